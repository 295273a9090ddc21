/*
 * Stores and reads the chosen workspace row count as a string in the package's default shared
 * preferences. When nothing has been saved, it falls back to the model's current row count.
 */
package com.dalvono.launcherin;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The row count chosen on the grid settings page ("4" or "5", R.array.workspace_row_setting_value),
 * kept in the package's default preferences; the workspace's own count until one is chosen.
 */
public class WorkspaceRowColumnUtil {
	private static final String KEY_WORKSPACE_ROW_SETTING = "workspace_row_setting";

	public static void saveCustomeRow(Context context, String row) {
		// commit writes before it returns, so the value is stored once this call ends.
		preferences(context).edit().putString(KEY_WORKSPACE_ROW_SETTING, row).commit();
	}

	public static String getRowColumAsString(Context context) {
		return preferences(context).getString(KEY_WORKSPACE_ROW_SETTING,
				String.valueOf(LauncherModel.getCellCountY()));
	}

	private static SharedPreferences preferences(Context context) {
		// The name packageName_preferences is the file that PreferenceManager uses by default, so
		// this class shares values with the settings screens. MODE_MULTI_PROCESS has the file
		// reread when another process has changed it.
		return context.getSharedPreferences(context.getPackageName() + "_preferences",
				Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
	}
}
