/*
 * getParamMapByUserData gathers the device facts into a string map and replaces every value that
 * may be unavailable with an empty string, so no key is ever missing or null.
 */
package com.calrenor.goldlib.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.calrenor.goldlib.activity.BaseActivity;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Helpers of the sign-in and sign-up screens.
 */
public class Utilities {

	/**
	 * The device facts sent with a sign-in or sign-up: model, OS release, IMEI (empty where the
	 * phone state may not be read), Android id, screen size as width*height, language, country and
	 * the app's version code.
	 */
	public static Map<String, String> getParamMapByUserData(BaseActivity activity) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("device", Build.MODEL);
		map.put("os", PhoneUtil.getDeviceRelease());
		String imei = null;
		try {
			// The exception is swallowed so that sign-in still proceeds without the permission.
			imei = PhoneUtil.getImei(activity);
		} catch (SecurityException e) {
		}
		map.put("imei", imei == null ? "" : imei);
		String androidId = PhoneUtil.getAndroidId(activity);
		map.put("pid", androidId == null ? "" : androidId);
		// Width comes first, for example 1080*1920 on a portrait phone; the pair follows the
		// current orientation.
		map.put("wh", Util.getScreenWidth(activity) + "*" + Util.getScreenHeight(activity));
		map.put("lang", Locale.getDefault().getLanguage());
		map.put("country", Locale.getDefault().getCountry());
		String version = "";
		try {
			PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			// versionCode is the integer build number from the manifest; the value stays empty
			// only when the package cannot be found.
			version = String.valueOf(info.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
		}
		map.put("version", version);
		return map;
	}
}
