/*
 * Writes info-level platform log lines under one fixed tag; String.valueOf makes a null message
 * print as "null".
 */
package com.dalvono.cma;

import android.util.Log;

/**
 * Info-level log lines of the recommend code, under one tag.
 */
public final class LogUtil {
	private static final String TAG = "cma";

	public static void info(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	private LogUtil() {
	}
}
