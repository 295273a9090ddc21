/*
 * Static helpers: two of them log only while Constants.ISDEBUG is set, and two read the current
 * display metrics from the context's resources.
 */
package com.calrenor.goldlib.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.util.DisplayMetrics;

import com.calrenor.goldlib.base.Constants;

/**
 * Logging and screen helpers of the gold box.
 */
public class Util {

	/** Debug log, written only while Constants.ISDEBUG is set. */
	public static void Log(String tag, String msg) {
		if (Constants.ISDEBUG) {
			// String.valueOf turns a null message into the text "null" instead of failing.
			android.util.Log.d(tag, String.valueOf(msg));
		}
	}

	/**
	 * Accepts only ActivityNotFoundException, the one failure that PackageUtil catches.
	 */
	public static void printException(ActivityNotFoundException e) {
		if (Constants.ISDEBUG) {
			e.printStackTrace();
		}
	}

	/** Screen width in pixels. */
	public static int getScreenWidth(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	/** Screen height in pixels. */
	public static int getScreenHeight(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}
}
