/*
 * Shared static state for memory cleaning: broadcast actions and extra keys, receiver bit flags,
 * millisecond limits, and mutable last-known memory figures that CMBroadcastReceiver writes and
 * MemoryStatus reads.
 */
package com.dalvono.cma.cleanmemory;

import java.util.ArrayList;

public class Constants {

	/**
	 * Receiver flags are distinct single bits, so they can be combined in one mask.
	 */
	public static final int MAIN_CLEAN_CLEAN_RECEIVER = 0x0002;	
	public static final int QUICK_SETTING_CLEAN_RECEIVER = 0x0004;	
	public static final int ONE_KEY_CLEAN_RECEIVER = 0x0008;
	public static final int SHOW_APP_CLEAN_RECEIVER = 0x0010;
	public static final String CLEAR_MEM_RECEIVER_ACTION = "com.android.kill.started";
	public static final String CLEAR_MEM_RECEIVER_FINISH = "com.android.kill.finished";
 
	
	public static final int DEFAULT_FLAG_RECEIVER = 0x0001;
	
	public static final String KEY_MEMORY_INFO = "memoryInfo";
	
	public static final String RECEIVER_WHICH = "which";
	
	/**
	 * 20 s and 60 s in milliseconds.
	 */
	public static final int MIN_PERIOD = 20 * 1000;
	
	public static final int WIDGET_MIN_PERIOD = 60 * 1000;

	public static int OLD_AVAIL_MEM_PERCENT = 80;
	
	public static long widgetPreClearTime = 0;
	
	public static long mainPreClearTime = 0;
	
	//点击widget的时间
	public static long CLICK_TIME = 0;
	
	/**
	 * A value of zero or less means no valid reading yet; MemoryStatus then asks TaskUtils
	 * instead.
	 */
	public static long mTotalMem = 0;
	
	public static int percent = 0;
	
	public static long usedMem = 0;
	
	public static long availMem = 0;
	
	public static long freeMem = 0;
	
	public static ArrayList<String> lockedApps = new ArrayList<String>();

	
	public static ArrayList<AppInfo> runningAppInfo = new ArrayList<AppInfo>();
	
	
}
