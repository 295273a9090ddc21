/*
 * Single-step reward task: recording the install stores DONE_INSTALL_TASK for the package in the
 * status preferences and credits the reward right away. The open step does nothing. The static
 * saver writes the comma-separated record the task manager later turns back into this class.
 */
package com.calrenor.goldlib.task;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.calrenor.goldlib.base.Constants;
import com.calrenor.goldlib.base.GoldApi;

/**
 * 单安装广告流程完成类
 */
public class GoldenInstallTask extends AdvertTaskAbs {

	private String mPackageName;
	private float mPrize;
	private long mAdId;
	private Context mContext;
	private boolean mHasTaskInfo;

	public GoldenInstallTask(Context context, String packageName, long adId,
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
					Constants.INCOME_TYPE_INSTALL, mPackageName);
	}

	@Override
	public void doneInstallTask() {
		if (mHasTaskInfo) {
			SharedPreferences sp = mContext.getSharedPreferences(
					"GoldAppsStatusPackageName", Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putInt(mPackageName, AdvertTaskAbs.DONE_INSTALL_TASK);
			editor.commit();
			// Unlike the install-then-open task, the reward is credited on install, and this
			// method checks no earlier status before crediting.
			earnMoney();
		}

	}

	private boolean isDoneInstallTask() {
		boolean ret = false;
		if (mHasTaskInfo) {
			SharedPreferences sp = mContext.getSharedPreferences(
					"GoldAppsStatusPackageName", Activity.MODE_PRIVATE);
			ret = sp.getInt(mPackageName, AdvertTaskAbs.DONE__TASK_INIT) != AdvertTaskAbs.DONE__TASK_INIT;
		}
		return ret;
	}

	/**
	 * Install-only tasks have nothing to do on open.
	 */
	@Override
	public void doneOpenTask() {

	}

	public static void saveTaskInfo(Context context, int adid,
			double ChargePrices, String packageName) {

		SharedPreferences sp = context.getSharedPreferences(
				"GoldAppsPackageName", Activity.MODE_PRIVATE);

		SharedPreferences.Editor editor = sp.edit();
		StringBuffer goldInfo = new StringBuffer();
		goldInfo.append(adid);
		goldInfo.append(",");
		goldInfo.append(ChargePrices);
		goldInfo.append(",");
		// The INCOME_TYPE_INSTALL tag is what makes getTask rebuild this class.
		goldInfo.append(Constants.INCOME_TYPE_INSTALL);

		String pkName = packageName;
		if (pkName != null) {
			editor.putString(pkName, goldInfo.toString());
			editor.commit();
		}
	}
}
