/*
 * Maps stored task records to task objects. saveTaskInfo picks the writer by category. getTask
 * reads the "adId,price,type" string back from "GoldAppsPackageName" and builds the matching
 * subclass. deleteTaskInfo clears the record.
 */
package com.calrenor.goldlib.task;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.calrenor.goldlib.base.Constants;

public class GoldenTaskManager {
	public static void saveTaskInfo(Context context, int adId, int catagory, double prize, String packageName){
		// An unknown category stores nothing.
		switch (catagory) {
		case Constants.INCOME_TYPE_INSTALL_OPEN:
			GoldenInstallOpenTask.saveTaskInfo(context, adId, prize, packageName);
			break;
		case Constants.INCOME_TYPE_OPEN:
			OpenTask.saveTaskInfo(context, adId, prize, packageName);
			break;
		case Constants.INCOME_TYPE_INSTALL:
			// INSTALL falls through into default, which only breaks, so the outcome matches the
			// other cases.
			GoldenInstallTask.saveTaskInfo(context, adId, prize, packageName);
		default:
			break;
		}
	}
	
	public static void deleteTaskInfo(Context context, String packageName){
		SharedPreferences sp = context.getSharedPreferences(
				"GoldAppsPackageName", Activity.MODE_PRIVATE);
		// Putting null for a key removes it in SharedPreferences, so a later getTask for this
		// package returns null.
		sp.edit().putString(packageName, null).commit();
	}
	
	public static AdvertTaskAbs getTask(Context context, String packageName){
		AdvertTaskAbs task = null;
		SharedPreferences sp = context.getSharedPreferences(
				"GoldAppsPackageName", Activity.MODE_PRIVATE);
		String goldTask = sp.getString(packageName, null);
		if (goldTask != null) {
			String[] strs = goldTask.split(",");
			// Parsing expects exactly the three-field format; a malformed record throws. The price
			// is written as a double but read back as a float.
			long adId = Long.valueOf(strs[0]);
			float prize = Float.valueOf(strs[1]);
			int catagory = Integer.valueOf(strs[2]);
			switch (catagory) {
			case Constants.INCOME_TYPE_INSTALL_OPEN :
				task = new GoldenInstallOpenTask(context, packageName, adId, prize);
				break;
			case Constants.INCOME_TYPE_OPEN :
				task = new OpenTask(context, packageName, adId, prize);
				break;
			case Constants.INCOME_TYPE_INSTALL :
				task = new GoldenInstallTask(context, packageName, adId, prize);
			default:
				break;
			}
		}
		// Null when there is no record or the category is unknown.
		return task;
	}
	
}
