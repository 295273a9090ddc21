/*
 * Deletes every database and empties the shared_prefs, files and cache directories, while the
 * directories themselves are left in place.
 */
package com.dalvono.launcherin;

import android.content.Context;

import java.io.File;

/**
 * Clears the app's own data, as the system's "clear data" does: its databases, shared
 * preferences, files and cache. Used by the desktop reset before the launcher is restarted.
 */
public class DataClean {

	public static void cleanApplicationData(Context context) {
		for (String name : context.databaseList()) {
			context.deleteDatabase(name);
		}
		// shared_prefs has no Context getter, so it is reached as a sibling of the files directory
		// under the app's data directory.
		File dataDir = context.getFilesDir().getParentFile();
		deleteContents(new File(dataDir, "shared_prefs"));
		deleteContents(context.getFilesDir());
		deleteContents(context.getCacheDir());
	}

	/**
	 * Empties dir depth-first, so each subdirectory is emptied before its own delete. A null,
	 * missing or non-directory argument gives a null listing and returns at once.
	 */
	private static void deleteContents(File dir) {
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				deleteContents(file);
			}
			file.delete();
		}
	}
}
