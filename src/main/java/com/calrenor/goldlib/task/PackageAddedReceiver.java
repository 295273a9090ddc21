/*
 * For every install broadcast, looks up a saved task by the new package name and, if one exists,
 * lets it record the install. The download table is updated for the package in every case.
 */
package com.calrenor.goldlib.task;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calrenor.goldlib.database.SqlListener;

/**
 * Told when an app is installed: if it is the app of an advert task (GoldenTaskManager), the
 * install part of the task is done (an install task earns its prize now, an install-and-open task
 * once the app is opened), and its download row is marked installed.
 */
public class PackageAddedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The broadcast data is a package: URI, and its scheme-specific part is the package name.
		String packageName = intent.getData().getSchemeSpecificPart();
		AdvertTaskAbs task = GoldenTaskManager.getTask(context, packageName);
		if (task != null) {
			task.doneInstallTask();
		}
		SqlListener sql = new SqlListener(context);
		sql.updateInstallStatus(context, packageName);
		sql.close();
	}
}
