/*
 * Stores a few app settings in one private SharedPreferences file: the cached total RAM size, two
 * saved view widths, whether the one-key clean shortcut was created, and whether the large-file
 * warning should show. Every accessor first calls getSharedPreferences so the static handle
 * exists, then reads or writes one key. Writes go through commit, so they finish on the calling
 * thread before the method returns.
 */
package com.dalvono.cma.cleanmemory;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceFile {
	public static final String MAIN_PREFER_FILE_NAME = "DoctorOptim";
	public static final String PHONE_RAM_TOTAL_SIZE = "ram_size";
	public static final String SURFACE_BIG_WIDTH = "surface_big_width";
	public static final String SURFACE_SMALL_WIDTH = "surface_small_width";
	public static final String FIRST_LAUNCH = "first_launch";
	public static final String ONE_KEY_WIDGET = "one_key_widget_clean";
	public static final String BIGFILE_CLEAR_WARNING_STATE = "bigfile_warning_1";
	
	/**
	 * Opened lazily from the first Context passed in, then shared by all later calls for the life
	 * of the process.
	 */
	private static SharedPreferences mMainSharedPreference;
	
	/**
	 * Returns the cached handle. The accessors ignore this return value and read the static field,
	 * which is non-null once this method has run.
	 */
	private final static SharedPreferences getSharedPreferences(Context context){
		if (mMainSharedPreference == null) {
			mMainSharedPreference = context.getSharedPreferences(MAIN_PREFER_FILE_NAME,Context.MODE_PRIVATE);
		}
		return mMainSharedPreference;
	}
	
	/**
	 * 获取手机物理内存大小
	 * @param context
	 * @return
	 */
	public static long getPhoneRamTotalSize(Context context){
		getSharedPreferences(context);
		// 0 is the "not yet saved" default. RamUtils reads /proc/meminfo again whenever it gets 0.
		return mMainSharedPreference.getLong(PHONE_RAM_TOTAL_SIZE, 0);
	}
	
	/**
	 * 保存手机物理内存大小
	 * @param context
	 */
	public static void savePhoneRamTotalSize(Context context,long size){
		getSharedPreferences(context);
		// The boolean result of commit is discarded. If a write fails, nothing reports it, and the
		// next read returns the old value or 0.
		mMainSharedPreference.edit().putLong(PHONE_RAM_TOTAL_SIZE, size).commit();
	}
	
	/**
	 * 保存task killer大弧度视图大小
	 * @param context
	 */
	public static void saveBigPercentSurfaceWidth(Context context, float size) {
		getSharedPreferences(context);
		mMainSharedPreference.edit().putFloat(SURFACE_BIG_WIDTH, size).commit();
	}
	
	/**
	 * 获取task killer大弧度视图大小
	 * @param context
	 * @return
	 */
	public static float getBigPercentSurfaceWidth(Context context) {
		getSharedPreferences(context);
		return mMainSharedPreference.getFloat(SURFACE_BIG_WIDTH, 0);
	}
	
	/**
	 * 保存task killer小弧度视图大小
	 * @param context
	 */
	public static void saveSmallPercentSurfaceWidth(Context context, float size) {
		getSharedPreferences(context);
		mMainSharedPreference.edit().putFloat(SURFACE_SMALL_WIDTH, size).commit();
	}
	
	/**
	 * 获取task killer小弧度视图大小
	 * @param context
	 * @return
	 */
	public static float getSmallPercentSurfaceWidth(Context context) {
		getSharedPreferences(context);
		return mMainSharedPreference.getFloat(SURFACE_SMALL_WIDTH, 0);
	}
	
	/**
	 * mark the one_key clean desktop shortcut as created
	 * @param context
	 */
	public static void createOneKeyShortcut(Context context) {
		getSharedPreferences(context);
		// Only ever stores true; nothing in this class sets the flag back to false.
		mMainSharedPreference.edit().putBoolean(ONE_KEY_WIDGET, true).commit();
	}
	
	/**
	 * get the state of desktop widget one_key clean shortcut.
	 * @param context
	 * @return
	 */
	public static boolean isCreateOneKeyShortcut(Context context) {
		getSharedPreferences(context);
		return mMainSharedPreference.getBoolean(ONE_KEY_WIDGET, false);
	}
	
	public static void setStateShowLargeFileWarnningDialog(Context context, boolean state) {
		getSharedPreferences(context);
		mMainSharedPreference.edit().putBoolean(BIGFILE_CLEAR_WARNING_STATE, state).commit();
	}
	
	public static boolean getStateShowLargeFileWarningDialog(Context context) {
		getSharedPreferences(context);
		// Defaults to true, so the warning shows until false has been saved.
		return mMainSharedPreference.getBoolean(BIGFILE_CLEAR_WARNING_STATE, true);
	}
}
