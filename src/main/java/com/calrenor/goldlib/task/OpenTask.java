/*
 * Single-step reward task for opening an app: the open call stores DONE_OPEN_TASK for the package
 * in the status preferences and credits the reward at once, with no install step needed. Its
 * static saver writes the same comma-separated record as the other tasks, tagged INCOME_TYPE_OPEN.
 */
package com.calrenor.goldlib.task;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.calrenor.goldlib.base.Constants;
import com.calrenor.goldlib.base.GoldApi;

/**
 * 打开流程完成类
 */
public class OpenTask extends AdvertTaskAbs {

	private String mPackageName;
	private float mPrize;
	private long mAdId;
	private Context mContext;
	private boolean mHasTaskInfo;

	public OpenTask(Context context, String packageName, long adId,
			float prize) {
		mContext = context;
		mPackageName = packageName;
		mPrize = prize;
		mAdId = adId;
		mHasTaskInfo = true;
		
	}

	@Override
	public void earnMoney() {	
		if (mHasTaskInfo)
			GoldApi.doneTask(mContext, mAdId, mPrize,
					Constants.INCOME_TYPE_OPEN, mPackageName);
	}

	/**
	 * Open-only tasks ignore install events.
	 */
	@Override
	public void doneInstallTask() {
	}

	@Override
	public void doneOpenTask() {
		// No earlier status is checked, so every call runs earnMoney again.
		if (mHasTaskInfo) {
			SharedPreferences sp = mContext.getSharedPreferences(
					"GoldAppsStatusPackageName", Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putInt(mPackageName, AdvertTaskAbs.DONE_OPEN_TASK);
			editor.commit();
			earnMoney();
		}	
		
	}

	public static void saveTaskInfo(Context context, int adid, double ChargePrices,
			String packageName) {

		SharedPreferences sp = context.getSharedPreferences(
				"GoldAppsPackageName", Activity.MODE_PRIVATE);

		SharedPreferences.Editor editor = sp.edit();
		StringBuffer goldInfo = new StringBuffer();
		goldInfo.append(adid);
		goldInfo.append(",");
		goldInfo.append(ChargePrices);
		goldInfo.append(",");
		// This type tag is what makes getTask rebuild an OpenTask.
		goldInfo.append(Constants.INCOME_TYPE_OPEN);

		String pkName = packageName;
		if (pkName != null) {
			editor.putString(pkName, goldInfo.toString());
			editor.commit();
		}
	}
}
