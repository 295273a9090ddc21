package com.dalvono.launcherin.configs;

import android.content.Context;
import android.content.SharedPreferences;

public final class StartupConfigs {

	private final String STARTUP_CONFIGS_NAME = "startup";

	private final String STARTUP_KEY_TIMES = "times";
	private final String STARTUP_KEY_NEED_WAKE = "wake";

	public static final int DEFAULT_MAX_RECORD_TIMES = 3;

	private SharedPreferences mConfigs;
	private SharedPreferences.Editor mEditor;

	/**
	 * Constructor
	 * 
	 * @param mContext
	 *            the context of this application
	 */
	public StartupConfigs(Context mContext) {
		mConfigs = mContext.getSharedPreferences(STARTUP_CONFIGS_NAME,
				Context.MODE_PRIVATE);
		// One editor is kept and reused by both setters; apply saves asynchronously, so the call
		// does not wait for the write to disk.
		mEditor = mConfigs.edit();
	}

	/**
	 * Get the times of latest startups
	 */
	public int getStartupTimes() {
		// Returns 0 until setStartupTimes has been called at least once.
		return mConfigs.getInt(STARTUP_KEY_TIMES, ConfigConstants.DEFAULT_VALUE_INTEGER);
	}

	/**
	 * Get the flag of whether or not need wake
	 */
	public boolean isNeedWake() {
		// Defaults to true, not the shared false default, so a fresh install reports that wake is
		// needed.
		return mConfigs.getBoolean(STARTUP_KEY_NEED_WAKE, true);
	}

	/**
	 * Set the times of latest startup
	 * 
	 * @param times
	 */
	public void setStartupTimes(int times) {
		mEditor.putInt(STARTUP_KEY_TIMES, times);
		mEditor.apply();
	}

	/**
	 * Set whether or not need wake
	 * 
	 * @param wake
	 */
	public void setNeedWake(boolean wake) {
		mEditor.putBoolean(STARTUP_KEY_NEED_WAKE, wake);
		mEditor.apply();
	}
}
