/*
 * Single-instance enum whose check reads the external storage state on every call.
 */
package com.dalvono.cma.utils;

import android.os.Environment;

/**
 * Device state checks.
 */
public enum SystemUtils {
	INSTANCE;

	/** True when external storage (the SD card) is mounted. */
	public boolean isSdcardExisted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
