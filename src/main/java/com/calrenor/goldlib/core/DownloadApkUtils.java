/*
 * Guards apk downloads. downloadApk checks in turn for mounted external storage, an active network
 * and the apk folder, shows a toast and stops at the first that fails, then hands the URL to
 * DownLoadUtil and installs the file from its success callback. The two checks are public and can
 * also be used alone.
 */
package com.calrenor.goldlib.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.calrenor.goldlib.R;
import com.calrenor.goldlib.base.Constants;
import com.calrenor.goldlib.util.PackageUtil;
import com.calrenor.goldlib.util.ToastMaster;

import java.io.File;

/**
 * Downloads of app adverts' apks and the checks before them.
 */
public class DownloadApkUtils {

	public static boolean isExternalStorageEnable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives null info, which counts as unavailable, as does a network that
		// is not connected.
		return info != null && info.isConnected();
	}

	/**
	 * Downloads the apk at url (through DownLoadUtil, whose isDownLoading then knows it) into
	 * the advert apk folder as apkName.apk, where AdvertAppDetailActivity looks for it, and hands
	 * it to the installer when done. viewId, isFolderRecommend, appId and folderType say where the
	 * download was asked for; the gold box keeps no statistics of them.
	 */
	public static void downloadApk(Context context, final String apkName, String title, String url, int viewId,
			boolean isFolderRecommend, String appId, String folderType) {
		if (!isExternalStorageEnable()) {
			ToastMaster.showShort(context, R.string.SdCard_Notexisting);
			return;
		}
		if (!isNetworkAvailable(context)) {
			ToastMaster.showShort(context, R.string.httperror_network);
			return;
		}
		// The folder is the external storage root plus Constants.FILEPATH_ADVERT_APK.
		final File dir = new File(Environment.getExternalStorageDirectory() + File.separator
				+ Constants.FILEPATH_ADVERT_APK);
		// Created when missing; failing to create it is reported the same way as missing storage.
		if (!dir.exists() && !dir.mkdirs()) {
			ToastMaster.showShort(context, R.string.SdCard_Notexisting);
			return;
		}
		// The listener keeps the application context, which lives as long as the app, not the
		// context passed in, which may be an activity.
		final Context appContext = context.getApplicationContext();
		DownLoadUtil.downLoadFile(appContext, apkName, url, dir.toString(), new DownLoadListener<File>() {
			@Override
			public void onSuccess(File file, String key) {
				// Renames the downloaded file into the same folder: an apkName of game gives
				// dir/game.apk.
				File apk = new File(dir, apkName + ".apk");
				// The installer opens only when the rename succeeds.
				if (file.renameTo(apk)) {
					PackageUtil.installFile(appContext, apk.getAbsolutePath());
				}
			}

			@Override
			public void onFailure(int status, String key) {
				// status and key are not used, so every failure shows the same toast.
				ToastMaster.showShort(appContext, R.string.download_fialed);
			}
		});
	}
}
