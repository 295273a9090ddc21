/*
 * Reports the device's IMEI, channel id, app version code and Android release to the upgrade
 * endpoint in one GET request. The parameters are gathered once in the constructor and reused by
 * submit. submit calls scheduleSubmitTask when the network is unavailable, when the request
 * throws, or when the status is not 200; a 200 reply ends the work with nothing scheduled.
 */
package com.dalvono.cma.statistics.collector;

import android.content.Context;
import android.content.Intent;

import com.dalvono.cma.DownloadApkUtils;
import com.dalvono.cma.ServerConstants;
import com.dalvono.cma.statistics.Constants;
import com.dalvono.cma.statistics.StatisticsService;
import com.dalvono.cma.statistics.Utilities;

import java.util.HashMap;

import org.apache.http.HttpResponse;

public class UpgradeCollector implements ICollector {
	private static final int SUBMIT_INTERVAL_RANGE_FROM = 6;
	private static final int SUBMIT_INTERVAL_RANGE_TO = 12;
	private Context mContext;
	/**
	 * Filled once at construction, so values that change later are not sent until a new collector
	 * is built.
	 */
	private HashMap<String, String> paramMap;

	public UpgradeCollector(Context context) {
		mContext = context;
		paramMap = new HashMap<String, String>();
		paramMap.put(Constants.HttpParam.imei.toString(), Utilities.getImei(context));
		paramMap.put(Constants.HttpParam.channelId.toString(), Utilities.getChannelId(context));
		paramMap.put(Constants.HttpParam.appVersion.toString(), Utilities.getVersionCode(context));
		paramMap.put(Constants.HttpParam.androidVersion.toString(), android.os.Build.VERSION.RELEASE);
	}

	@Override
	public void submit() {
		if (!DownloadApkUtils.isNetworkAvailable(mContext)) {

			scheduleSubmitTask();
		} else {
			HttpResponse response = null;
			try {
				String url = Utilities.getUrl(paramMap, ServerConstants.UPGRADE_INFO_INTERFACE);
				response = Utilities.executeHttpGet(url);
			} catch (Exception e) {
				scheduleSubmitTask();
				return;
			}
			if (response.getStatusLine().getStatusCode() != 200) {
				scheduleSubmitTask();
			}
		}
	}

	@Override
	public void scheduleSubmitTask() {
		Intent intent = new Intent(mContext, StatisticsService.class);
		intent.putExtra(Constants.BUNDLE_COLLECTOR_TYPE, Constants.UPGRADE_COLLECTOR);
		Utilities.scheduleSubmitTask(mContext, intent, 1, SUBMIT_INTERVAL_RANGE_FROM, SUBMIT_INTERVAL_RANGE_TO);
	}

	/**
	 * Submits on every call; there is no check for an earlier successful report.
	 */
	public static void start(Context context) {
		new UpgradeCollector(context).submit();
	}
}
