/*
 * Sends a one-time set of device and app details to the user-info endpoint, including the ua value
 * passed to start. The enabled state of the FirstTimeStartup component records whether this has
 * been done: isNeedSubmit reads it, and submit disables it after a 200 reply. start saves the
 * activation date before building the collector, because the constructor reads that date into the
 * parameters. A missing network or a failed request goes through scheduleSubmitTask.
 */
package com.dalvono.cma.statistics.collector;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.dalvono.cma.DownloadApkUtils;
import com.dalvono.cma.ServerConstants;
import com.dalvono.cma.statistics.Constants;
import com.dalvono.cma.statistics.FirstTimeStartup;
import com.dalvono.cma.statistics.StatisticsService;
import com.dalvono.cma.statistics.Utilities;

import java.util.HashMap;

import org.apache.http.HttpResponse;

public class UserInformationCollector implements ICollector {

	private static int SUBMIT_INTERVAL_RANGE_FROM = 2;
	private static int SUBMIT_INTERVAL_RANGE_TO = 5;
	private Context mContext;
	HashMap<String, String> paramMap;

	public UserInformationCollector(Context context, String ua) {
		mContext = context;
		paramMap = new HashMap<String, String>();
		paramMap.put(Constants.HttpParam.date.toString(), Utilities.getActivationDate(mContext));
		paramMap.put(Constants.HttpParam.imei.toString(), Utilities.getImei(mContext));
		paramMap.put(Constants.HttpParam.channelId.toString(), Utilities.getChannelId(mContext));
		paramMap.put(Constants.HttpParam.appVersion.toString(), Utilities.getVersionCode(mContext));
		paramMap.put(Constants.HttpParam.model.toString(), android.os.Build.MODEL);
		paramMap.put(Constants.HttpParam.resolutionName.toString(), Utilities.getResolution(context));
		paramMap.put(Constants.HttpParam.androidVersion.toString(), android.os.Build.VERSION.RELEASE);
		paramMap.put(Constants.HttpParam.networkType.toString(), Utilities.getActiveNetworkType(context));
		paramMap.put(Constants.HttpParam.androidId.toString(), Utilities.getAndroidId(context));
		paramMap.put(Constants.HttpParam.mac.toString(), Utilities.getLocalMacAddress(context));
		paramMap.put(Constants.HttpParam.ua.toString(), ua);
		paramMap.put(Constants.HttpParam.locale.toString(), Utilities.getLocalIpAddress());
		paramMap.put(Constants.HttpParam.launchers.toString(), Utilities.getLauncherPackageNames(mContext));
	}

	/**
	 * Any state other than disabled, including the default state, counts as not yet submitted.
	 */
	public static boolean isNeedSubmit(Context context) {
		PackageManager pm = context.getPackageManager();
		ComponentName name = new ComponentName(context, FirstTimeStartup.class);
		return pm.getComponentEnabledSetting(name) != PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
	}

	private void setAlreadySubmited() {
		PackageManager pm = mContext.getPackageManager();
		ComponentName name = new ComponentName(mContext, FirstTimeStartup.class);
		// DONT_KILL_APP lets the process keep running while the component is switched off; once it
		// is disabled, start skips any further submission.
		pm.setComponentEnabledSetting(name, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				PackageManager.DONT_KILL_APP);
	}

	@Override
	public void submit() {
		if (!DownloadApkUtils.isNetworkAvailable(mContext)) {

			scheduleSubmitTask();
		} else {
			HttpResponse response = null;
			try {
				String url = Utilities.getUrl(paramMap, ServerConstants.USER_INFO_INTERFACE);
				response = Utilities.executeHttpGet(url);
			} catch (Exception e) {
				scheduleSubmitTask();
				return;
			}
			// Only a 200 reply marks the report as done; any other status or an exception
			// reschedules, and the component stays enabled.
			if (response.getStatusLine().getStatusCode() == 200) {
				setAlreadySubmited();
			} else {
				scheduleSubmitTask();
			}
		}
	}

	@Override
	public void scheduleSubmitTask() {
		Intent intent = new Intent(mContext, StatisticsService.class);
		intent.putExtra(Constants.BUNDLE_COLLECTOR_TYPE, Constants.USER_INFORMATION_COLLECTOR);
		Utilities.scheduleSubmitTask(mContext, intent, 4, SUBMIT_INTERVAL_RANGE_FROM, SUBMIT_INTERVAL_RANGE_TO);
	}

	public static void start(Context context, String ua) {
		if (isNeedSubmit(context)) {
			// Must come before the constructor, which reads the activation date into the date
			// parameter.
			Utilities.saveActivationDate(context);
			new UserInformationCollector(context, ua).submit();
		}
	}
}
