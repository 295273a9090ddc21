package com.calrenor.goldlib.task;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class GoldenTaskManager {
	public static void saveTaskInfo(Context context, int adId, int catagory, double prize, String packageName){
		switch (catagory) {
		case 2:
			GoldenInstallOpenTask.saveTaskInfo(context, adId, prize, packageName);
			break;
		case 8:
			OpenTask.saveTaskInfo(context, adId, prize, packageName);
			break;
		case 9:
			GoldenInstallTask.saveTaskInfo(context, adId, prize, packageName);
		default:
			break;
		}
	}
	
	public static void deleteTaskInfo(Context context, String packageName){
		SharedPreferences sp = context.getSharedPreferences(
				"GoldAppsPackageName", Activity.MODE_PRIVATE);
		sp.edit().putString(packageName, null).commit();
	}
	
	public static AdvertTaskAbs getTask(Context context, String packageName){
		AdvertTaskAbs task = null;
		SharedPreferences sp = context.getSharedPreferences(
				"GoldAppsPackageName", Activity.MODE_PRIVATE);
		String goldTask = sp.getString(packageName, null);
		if (goldTask != null) {
			String[] strs = goldTask.split(",");
			long adId = Long.valueOf(strs[0]);
			float prize = Float.valueOf(strs[1]);
			int catagory = Integer.valueOf(strs[2]);
			switch (catagory) {
			case 2 :
				task = new GoldenInstallOpenTask(context, packageName, adId, prize);
				break;
			case 8 :
				task = new OpenTask(context, packageName, adId, prize);
				break;
			case 9 :
				task = new GoldenInstallTask(context, packageName, adId, prize);
			default:
				break;
			}
		}
		return task;
	}
	
}
