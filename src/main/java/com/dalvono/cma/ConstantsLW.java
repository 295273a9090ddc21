/*
 * Gathers the string and number constants for the search and content-download code: database table
 * and column names, JSON field tags, hash-map keys, a broadcast action with its extra key, cache
 * tags and intent extras.
 */
package com.dalvono.cma;

public class ConstantsLW {
	// 桌面搜索相关数据库表名
	public static final String DB_NAME_TABLE_NAME_HOT = "table_hot";
	public static final String DB_NAME_TABLE_NAME_NATIVE = "table_native";
	public static final String DB_NAME_TABLE_NAME_NEW = "table_new";
	public static final String JSON_TAG_DATA = "data";
	public static final String JSON_TAG_PATH = "path";
	public static final String JSON_TAG_ID = "id";
	public static final String JSON_TAG_NAME = "name";
	public static final String JSON_TAG_PATH_IMAGE = "imagePath";
	public static final String JSON_TAG_PATH_ICON = "iconPath";
	public static final String JSON_TAG_PATH_APK = "apkPath";
	public static final String JSON_TAG_LIVEWALLPAPERLIST = "liveWallpaperList";
	public static final String JSON_TAG_APPPICTURES = "appPictures";
	public static final String JSON_TAG_TYPECODE_SON = "typeCode";
	public static final String JSON_TAG_TYPECODE_MAIN = "mtypeCode";
	public static final String STORAGE_HASHMAP_TAG_ID = "id";
	public static final String STORAGE_HASHMAP_TAG_BITMAP = "bitmap";
	public static final String STORAGE_HASHMAP_TAG_NAME = "name";
	public static final String STORAGE_HASHMAP_TAG_PACKAGENAME = "packageName";
	/**
	 * The column names reuse the same text as the JSON tags above (id, iconPath, imagePath,
	 * apkPath, name), so a parsed JSON field and its database column share one key.
	 */
	public static final String SQLColumeNameId = "id";
	public static final String SQLColumeNameIconPath = "iconPath";
	public static final String SQLColumeNameImagePath = "imagePath";
	public static final String SQLColumeNameApkPath = "apkPath";
	public static final String SQLColumeNameName = "name";
	// URL前半部分
	public static final String UPLOAD_URL_HALF = "http://upload.content.example/";
	/**
	 * Request code for an activity result; it must differ from any other request code the same
	 * caller uses.
	 */
	public final static int REQUEST_UNINSTALL = 1000;
	// 缓存常量
	public static final String VIEWHOLDER_DEFAULT_TAG = "image_id";
	public final static String UNDOWNLOAG_OVER_FLAG = "$";
	public static final String DOWNLOAD_SIZE_FILE = "downloaded_size_file";
	public static final String BROADCAST_UPDATE_PROGRESSBAR = "com.dalvono.cma.update.progressbar";
	public static final String BROADCAST_DEFAULT_TAG = "tag";
	/**
	 * Negative, so it cannot be mistaken for a count of zero or more.
	 */
	public static final int DOWNLOAD_CONTENT_NOT_FOUND_DEFAULT = -100;
	// 复用SP时候的分割符
	public static final String SPLIT_CHAR = "#";
	public static final String INTENT_TAG_NEW2PREVIEW = "new_preview";
	public static final String INTENT_TAG_NATIVE2PREVIEW = "native_preview";

}
