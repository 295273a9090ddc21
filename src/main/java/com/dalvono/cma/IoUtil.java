/*
 * Wraps the platform's external-storage state checks and a directory-emptying delete built on
 * FileUtils.deleteFile; every method is static and the class keeps no state.
 */
package com.dalvono.cma;

import android.os.Environment;

import com.dalvono.cma.utils.FileUtils;

import java.io.File;

/**
 * External storage and file helpers.
 */
public final class IoUtil {

	/** True when external storage is mounted for reading and writing. */
	public static boolean isExternalStorageWritable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** The external storage root, or null when it is not mounted. */
	public static String getSDPath() {
		String state = Environment.getExternalStorageState();
		// Read-only media still yields a path, so a caller of getSDPath must not assume it can
		// write there; isExternalStorageWritable is the check for writing.
		if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			return Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		return null;
	}

	/**
	 * Deletes file; a directory loses all its content first. With deleteSelf false a directory
	 * itself is kept (emptied), a plain file is still deleted.
	 */
	public static void deleteFile(File file, boolean deleteSelf) {
		if (deleteSelf || !file.isDirectory()) {
			FileUtils.deleteFile(file);
			return;
		}
		File[] children = file.listFiles();
		// listFiles returns null when the directory cannot be listed, and then nothing is deleted.
		if (children != null) {
			for (File child : children) {
				FileUtils.deleteFile(child);
			}
		}
	}

	private IoUtil() {
	}
}
