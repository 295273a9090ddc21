/*
 * Holds shared storage paths, the database version and preference key strings for the picture-wall
 * code. The cache directories are relative paths under BASE_DIR that end in a separator, so
 * ImageFileCache prefixes the external storage root and callers append file names directly. The
 * database file instead sits at the root returned by IoUtil.getSDPath.
 */
package com.dalvono.cma.picwall;

import com.dalvono.cma.IoUtil;

import java.io.File;

public class Constants {

	public static final String BASE_DIR = "goldenlauncher.dalvono.inc";
	public static final int DB_VERSION = 21;
	public static final String LIST_IMAGE_CACHDIR = BASE_DIR + File.separator + "CYOUThemeResources" + File.separator;
	public static final String ICON_BG_CACHDIR = BASE_DIR + File.separator + "GoldenlauncherIconBgLogo" + File.separator;
	public static final String PIC_IMAGE_CACHDIR = BASE_DIR + File.separator + "GoldenLauncherResources" + File.separator;
	public static final String APK_EXTERNALSTORAGE_DIR = BASE_DIR + File.separator + "apk" + File.separator;
	
	public static int wallPaperPosition = 0;
	
	public static String theme_id = "theme_id";
	public static String theme_title = "title";
	public static String theme_nail = "thumbnail";
	public static String selected_Id = "selectedId";
	
	public static String getBeautyDBName(){
		return IoUtil.getSDPath() + File.separator + "cyou_nad_picwall.db";
	}
	
}
