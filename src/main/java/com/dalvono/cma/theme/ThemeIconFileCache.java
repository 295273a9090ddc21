/*
 * Maps short icon keywords, such as dial or camera, to icon file names for system apps, so a
 * theme's icon for such an app can be found by keyword. The map lives in the single enum instance;
 * loadCache fills it and getIconFile only reads it.
 */
package com.dalvono.cma.theme;

import android.util.Log;

import java.util.HashMap;

/**
 * 主题文件中icon文件名的缓存,根据关键字找到对应的系统应用icon
 */
public enum ThemeIconFileCache {
	INSTANCE;
	
	private final String TAG = "ThemeIconFileCache";
	
	/**
	 * Starts empty and is filled only by loadCache.
	 */
	private HashMap<String, String> mCache;
	
	 ThemeIconFileCache() {
		mCache = new HashMap<String, String>();
	}
	
	/** 加载缓存 */
	public void loadCache() {
		// The emptiness check makes every call after the first load do nothing.
		if(mCache.isEmpty()) {
			// Each value is the package name followed by the full activity class name,
			// lower-cased, with dots replaced by underscores; for example, com.android.contacts
			// and com.android.contacts.activities.DialtactsActivity give this value.
			mCache.put("dial", "com_android_contacts_com_android_contacts_activities_dialtactsactivity");
			mCache.put("people", "com_android_contacts_com_android_contacts_activities_peopleactivity");
			mCache.put("mms", "com_android_mms_com_android_mms_ui_conversationlist");
			mCache.put("browser", "com_android_browser_com_android_browser_browseractivity");
			mCache.put("camera", "com_android_camera_com_android_camera_camera");
			mCache.put("gallery", "com_android_gallery3d_com_android_gallery3d_app_gallery");
			mCache.put("music", "com_android_music_com_android_music_musicbrowseractivity");
			mCache.put("setting", "com_android_settings_com_android_settings_settings");
			mCache.put("calculator", "com_android_calculator2_com_android_calculator2_calculator");
			mCache.put("clock", "com_android_deskclock_com_android_deskclock_deskclock");
			mCache.put("download", "com_android_providers_downloads_ui_com_android_providers_downloads_ui_downloadlist");
			mCache.put("calendar", "com_android_calendar_com_android_calendar_allinoneactivity");
			mCache.put("email", "com_android_email_com_android_email_activity_welcome");
			mCache.put("search", "com_android_quicksearchbox_com_android_quicksearchbox_searchactivity");
			mCache.put("video", "com_android_music_com_android_music_videobrowseractivity");
			mCache.put("beautify", "com_cyou_cma_clauncher_com_cyou_cma_beauty_center_beautycenterentrance");
			Log.i(TAG, "Load theme icon file name cache");
		}
	}
	
	/**
	 * 根据图标特征关键字，找到对应的包名.类名
	 * 
	 * @param keyword 关键字
	 * @return
	 */
	public String getIconFile(String keyword) {
		// Returns null for an unknown keyword, and for any keyword before loadCache has run.
		return mCache.get(keyword);
	}
}
