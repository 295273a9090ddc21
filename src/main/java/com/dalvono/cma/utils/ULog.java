/*
 * Every method ends in one of the two empty d overloads, so no call has any effect, whatever flag
 * is passed.
 */
package com.dalvono.cma.utils;

/**
 * Logging helper; logging is switched off, so these methods do nothing.
 */
public final class ULog {
	public static final boolean DEGBUG = false;
	private static final String FILTER = "fengming --> ";
	private static final String TAG_DEFAULT = "fengming";

	public static final void d(Object info) {
	}

	public static final void d(String tag, Object info) {
	}

	/**
	 * k forwards only when bool is true, picking the d overload with or without a tag.
	 */
	public static final void k(boolean bool, Object info) {
		if (bool) {
			d(info);
		}
	}

	public static final void k(boolean bool, String tag,
			Object info) {
		if (bool) {
			d(tag, info);
		}
	}

	public static final void debugIf(boolean bool, String info) {
		k(bool, info);
	}
}
