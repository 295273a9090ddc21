/*
 * Thin typed accessors over one private SharedPreferences file. Every call looks the file up
 * again, and every put opens an editor, writes one key and commits it.
 */
package com.calrenor.goldlib.base;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The gold box's own settings and the signed-in user (login_*, notify_enable, locker_enable,
 * servertime_interval), kept in one preference file.
 */
public class ConfigUtil {

	private static final String PREFS_NAME = "goldlib_config";

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static long getPreferenceLong(Context context, String key, long defValue) {
		return getPrefs(context).getLong(key, defValue);
	}

	public static void putPreferenceLong(Context context, String key, long value) {
		// commit() writes to disk before it returns, on the calling thread; its boolean result is
		// not read.
		getPrefs(context).edit().putLong(key, value).commit();
	}

	public static boolean getPreferenceBoolean(Context context, String key, boolean defValue) {
		return getPrefs(context).getBoolean(key, defValue);
	}

	public static void putPreferenceBoolean(Context context, String key, boolean value) {
		getPrefs(context).edit().putBoolean(key, value).commit();
	}

	/** An absent key reads as "". */
	public static String getPreferenceString(Context context, String key) {
		// Callers therefore cannot tell an absent key from one stored as an empty string.
		return getPrefs(context).getString(key, "");
	}

	public static void putPreferenceString(Context context, String key, String value) {
		getPrefs(context).edit().putString(key, value).commit();
	}

	public static int getPreferenceInt(Context context, String key, int defValue) {
		// A key stored under another type throws ClassCastException instead of returning defValue.
		return getPrefs(context).getInt(key, defValue);
	}

	public static void putPreferenceInt(Context context, String key, int value) {
		getPrefs(context).edit().putInt(key, value).commit();
	}
}
