/*
 * Gathers the static helpers the particle engine shares: debug-gated logging under one tag,
 * splitting of comma-separated config values, and a tolerant zero test for floats.
 */
package com.dalvono.cma.cengine.base.particle;

import android.util.Log;

/**
 * Small helpers of the particle engine: its log, the reading of the comma-separated values of a
 * stage's config file, and the comparison of a float with zero.
 */
public final class CyTool {
	private static final String TAG = "CyParticle";
	private static final float EPSILON = 0.000001f;

	private CyTool() {
	}

	/** Logs only while CyParticleConfig.isDebug is set. */
	public static void log(String msg) {
		if (CyParticleConfig.isDebug) {
			Log.d(TAG, msg);
		}
	}

	/**
	 * The fields of a config value: "10, 20,match_parent" gives {"10", "20", "match_parent"}; the
	 * spaces and line breaks around each field are dropped.
	 */
	public static String[] getAry(String value) {
		// Trimming first keeps blanks out of the first and last field; an empty value gives one
		// empty field.
		return value.trim().split("\\s*,\\s*");
	}

	public static boolean equalsZero(float value) {
		// Values within one millionth of zero count as zero, so rounding residue such as 1e-7f
		// reads as zero.
		return Math.abs(value) < EPSILON;
	}
}
