/*
 * Keeps daily usage counts in the user-behavior SharedPreferences and uploads them as JSON, one
 * GET request per stored day. Each entry is keyed "date:versionCode", with a yyyy-MM-dd date from
 * Utilities.getBeijingTime. Its value holds colon-separated counts whose positions follow
 * StatisticsItems order, and saveStatisticsData adds new counts into today's entry. submit first
 * makes sure today's key exists, then turns every entry into JSON and removes each one the server
 * accepts. It schedules another run on every path.
 */
package com.dalvono.cma.statistics.collector;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.dalvono.cma.DownloadApkUtils;
import com.dalvono.cma.ServerConstants;
import com.dalvono.cma.statistics.Constants;
import com.dalvono.cma.statistics.StatisticsItems;
import com.dalvono.cma.statistics.StatisticsService;
import com.dalvono.cma.statistics.Utilities;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserBehaviorCollector implements ICollector {

	private static final int SUBMIT_INTERVAL_RANGE_FROM = 12;
	private static final int SUBMIT_INTERVAL_RANGE_TO = 24;
	private Context mContext;

	public UserBehaviorCollector(Context context) {
		mContext = context;
	}

	@Override
	public void submit() {

		// Runs before the network check so that today always gets an entry, empty if nothing was
		// counted, which is later sent with active set to false.
		saveRemainUserDataIfNeeded(mContext);
		if (!DownloadApkUtils.isNetworkAvailable(mContext)) {

			scheduleSubmitTask();
		} else {
			SharedPreferences spf = Utilities.getUserBehaviorSPF(mContext);
			Map<String, String> items = getStatisticsData(mContext, spf);
			// A null map means reading the preferences failed, and an empty one means there are no
			// valid entries; both only reschedule.
			if (items == null || items.size() == 0) {
				scheduleSubmitTask();
				return;
			}
			Iterator<String> iterator = items.keySet().iterator();
			String key = null;
			while (iterator.hasNext()) {
				key = iterator.next();
				// The JSON map is keyed by the stored preference key, so a 200 reply removes
				// exactly the entry that was sent; failed entries stay for the next run.
				if (submitContent(items.get(key))) {
					spf.edit().remove(key).commit();
				}
			}
			// need schedule for remain content
			scheduleSubmitTask();
		}
	}

	/**
	 * Adds the colon-separated counts of the new items to the old ones.
	 * 
	 * @param oldItemsString
	 *            the stored colon-separated counts
	 * @param newItemsString
	 *            the new colon-separated counts
	 * @return updated value, or null if the item counts differ
	 */
	private static String getUpdatedFormatString(String oldItemsString, String newItemsString) {
		// An empty or missing old value means there is nothing to merge, so the new string is kept
		// as it is.
		if (oldItemsString == null || "".equals(oldItemsString)) {
			return newItemsString;
		}
		StringBuffer buff = new StringBuffer();
		String[] oldItems = oldItemsString.split(":");
		String[] newItems = newItemsString.split(":");
		// Counts of different lengths cannot be added position by position; null tells
		// saveStatisticsData to drop the stored entry.
		if (oldItems.length != newItems.length) {
			return null;
		}
		for (int i = 0; i < newItems.length; i++) {
			// Adds the separator only after the first number, so old "1:2:3" plus new "4:0:1"
			// gives "5:2:4".
			String spliter = (buff.length() == 0) ? "" : ":";
			int tmpNew = 0;
			int tmpOld = 0;
			try {
				tmpNew = Integer.parseInt(newItems[i]);
				tmpOld = Integer.parseInt(oldItems[i]);
			} catch (Exception e) {
				tmpOld = 0;
				tmpNew = 0;
			}
			buff.append(spliter).append(tmpNew + tmpOld);
		}
		return buff.toString();
	}

	public static void saveStatisticsData(Context context, String data) {
		if (data == null || "".equals(data))
			return;
		// One entry per day and app version code, so counts from different versions on the same
		// day stay apart.
		String keyString = Utilities.getBeijingTime("yyyy-MM-dd", new Date()) + ":" + Utilities.getVersionCode(context);
		try {
			SharedPreferences spf = Utilities.getUserBehaviorSPF(context);
			Map<String, ?> items = spf.getAll();
			if (items != null && items.containsKey(keyString)) {
				String updateString = getUpdatedFormatString((String) items.get(keyString), data);
				// When the counts cannot be merged, the stored entry is removed and the new data
				// is not written either.
				if (updateString == null) {
					spf.edit().remove(keyString).commit();
				} else {
					spf.edit().putString(keyString, updateString).commit();
				}
			} else {
				spf.edit().putString(keyString, data).commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private static Map<String, String> getStatisticsData(Context context, SharedPreferences spf) {
		Map<String, String> items = new HashMap<String, String>();
		try {
			items = (Map<String, String>) spf.getAll();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		items = getJsonStatisticsData(context, spf, items);
		return items;
	}

	private static Map<String, String> getJsonStatisticsData(Context context, SharedPreferences spf,
			Map<String, ?> items) {
		HashMap<String, String> jsonItems = new HashMap<String, String>();
		Iterator<String> iterator = items.keySet().iterator();
		String key = null;
		while (iterator.hasNext()) {
			key = iterator.next();
			String keyStrings[] = key.split(":");
			String valueString = (String) items.get(key);
			// A key must split on ':' into exactly two parts; any other key is deleted from the
			// preferences and never sent.
			if (keyStrings.length != 2) {
				// remove key with unexpected format
				spf.edit().remove(key).commit();
			} else {
				// fall back to the current version code if the stored one is not numeric
				try {
					Integer.parseInt(keyStrings[1]);
				} catch (Exception e) {
					// Only the JSON gets the current version code; the stored key keeps its
					// original text, so removal after upload still matches it.
					keyStrings[1] = Utilities.getVersionCode(context);
				}
				jsonItems.put(key, createJsonString(context, keyStrings[0], keyStrings[1], valueString));
			}
		}
		return jsonItems;
	}

	/*
	 * Save the last data if it has not been saved.
	 */
	private static void saveRemainUserDataIfNeeded(Context context) {
		String keyString = Utilities.getBeijingTime("yyyy-MM-dd", new Date()) + ":" + Utilities.getVersionCode(context);
		try {
			SharedPreferences spf = Utilities.getUserBehaviorSPF(context);
			Map<String, ?> items = spf.getAll();
			// Adds an empty value only when today's key is missing, so existing counts are never
			// overwritten.
			if (items != null && !items.containsKey(keyString)) {
				spf.edit().putString(keyString, "").commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean submitContent(String content) {
		boolean result = false;
		HttpResponse response = null;
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put(Constants.HttpParam.content.toString(), content);
		try {
			String url = Utilities.getUrl(paramMap, ServerConstants.USER_BEHAVIOR_INTERFACE);
			response = Utilities.executeHttpGet(url);
		} catch (Exception e) {
			return result;
		}
		if (response.getStatusLine().getStatusCode() == 200) {
			result = true;
		}
		return result;
	}

	@Override
	public void scheduleSubmitTask() {
		Intent intent = new Intent(mContext, StatisticsService.class);
		intent.putExtra(Constants.BUNDLE_COLLECTOR_TYPE, Constants.USER_BEHAVIOR_COLLECTOR);
		Utilities.scheduleSubmitTask(mContext, intent, 3, SUBMIT_INTERVAL_RANGE_FROM, SUBMIT_INTERVAL_RANGE_TO);
	}

	public static void start(Context context) {
		(new UserBehaviorCollector(context)).submit();
	}

	private static String createJsonString(Context context, String dateString, String versionString, String valueString) {
		JSONObject rootJson = new JSONObject();
		String[] values = valueString.split(":");
		try {
			rootJson.put(Constants.HttpParam.imei.toString(), Utilities.getImei(context));
			rootJson.put(Constants.HttpParam.date.toString(), dateString);
			rootJson.put(Constants.HttpParam.appVersion.toString(), versionString);
			rootJson.put(Constants.HttpParam.androidVersion.toString(), android.os.Build.VERSION.RELEASE);
			// active is "true" whenever any count string was stored for the day, and "false" for
			// the empty entry written by saveRemainUserDataIfNeeded.
			rootJson.put(Constants.HttpParam.active.toString(), (valueString.length() > 0) ? "true" : "false");
			rootJson.put(Constants.HttpParam.channelId.toString(), Utilities.getChannelId(context));
			rootJson.put(Constants.HttpParam.networkType.toString(), Utilities.getActiveNetworkType(context));
			rootJson.put(Constants.HttpParam.androidId.toString(), Utilities.getAndroidId(context));
			rootJson.put(Constants.HttpParam.mac.toString(), Utilities.getLocalMacAddress(context));
			JSONArray statisticArray = new JSONArray();
			if (valueString.length() > 0 && values != null) {
				StatisticsItems[] types = StatisticsItems.values();
				for (int i = 0; i < types.length; i++) {
					JSONObject childJson = new JSONObject();
					int count = 0;
					try {
						// Counts are read by StatisticsItems position. A missing position, a
						// non-numeric one or a negative one becomes 0, so "3:-1" with three item
						// types gives 3, 0, 0.
						count = Integer.parseInt(values[i]);
					} catch (Exception e) {
					}
					if (count < 0)
						count = 0;
					childJson.put(types[i].getId(), count);
					statisticArray.put(childJson);
				}
			}
			rootJson.put(Constants.HttpParam.statistics.toString(), statisticArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return rootJson.toString();
	}
}
