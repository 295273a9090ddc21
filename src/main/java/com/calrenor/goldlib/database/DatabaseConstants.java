/*
 * Holds the shared integer codes, table names and column names for the local advert database, so
 * that SqlHelper's schema and any code that reads or writes rows use the same strings. Download
 * and advert rows keep their state in INTEGER status columns, so the int codes here are what those
 * columns hold and what queries compare against. The two advert tables are built from separate key
 * sets that carry identical strings, which gives them the same column layout.
 */
package com.calrenor.goldlib.database;

public class DatabaseConstants {
	/**
	 * Download states are plain ints from -1 to 3, each one distinct, so code should compare
	 * against these names rather than against bare numbers.
	 */
	public static final int DOWNLOAD_FINISH_TASK = -1;
	public static final int DOWNLOAD_STARTED = 0;
	public static final int DOWNLOAD_PAUSE = 1;
	public static final int DOWNLOAD_DOWNLOADED = 2;
	public static final int DOWNLOAD_INSTALLED = 3;

	// Database file name
	public static final String DBNAME = "advert.db";

	/**
	 * Columns of the downloads table, where SqlHelper makes advertId the INTEGER PRIMARY KEY,
	 * which allows one download row per advert id.
	 */
	public static final String TABLE_DOWNLOAD = "downloads";
	public static final String KEY_DOWNLOAD_URL = "url";
	public static final String KEY_DOWNLOAD_PACKAGENAME = "packageName";
	public static final String KEY_DOWNLOAD_STATUS = "status";
	public static final String KEY_DOWNLOAD_PATH = "path";
	public static final String KEY_DOWNLOAD_NAME = "name";
	public static final String KEY_DOWNLOAD_ADID = "advertId";
	public static final String KEY_DOWNLOAD_PRIZE = "prize";

	/**
	 * Both advert tables use the same column names; only the table name tells a list row from a
	 * position row.
	 */
	public static final String TABLE_ADVERT_LIST = "advert_list";
	public static final String TABLE_ADVERT_SCREEN = "advert_position";
	// common key
	public static final String KEY_ADVERT_TYPE = "type";
	/**
	 * These common keys name the advert_list columns that SqlHelper creates, in addition to the id
	 * key below.
	 */
	public static final String KEY_ADVERT_CONTENT = "content";
	public static final String KEY_ADVERT_COVER = "cover";
	public static final String KEY_ADVERT_LOGO = "logo";
	public static final String KEY_ADVERT_PRIZE = "prize";
	public static final String KEY_ADVERT_PACKAGE_NAME = "packageName";
	public static final String KEY_ADVERT_TITLE = "title";
	public static final String KEY_ADVERT_PITURE = "screenshots";
	public static final String KEY_ADVERT_SIZE = "size";
	public static final String KEY_ADVERT_SLOGAN = "slogan";
	public static final String KEY_ADVERT_DESCRIPTION = "description";
	public static final String KEY_ADVERT_INSTRUCTION = "instruction";
	public static final String KEY_ADVERT_STATUS = "status";
	public static final String KEY_ADVERT_LOCAL_IMAGE = "local_image";

	// advert list key
	public static final String KEY_ADVERT_ID = "id";

	// advert screen key
	public static final String KEY_ADVERT_SCREEN_ID = "id";
	/**
	 * The screen keys, including the id key above, repeat the common key strings exactly, so a
	 * column name on advert_position matches the one on advert_list; changing one set alone makes
	 * the two schemas differ.
	 */
	public static final String KEY_ADVERT_SCREEN_TYPE = "type";
	public static final String KEY_ADVERT_SCREEN_CONTENT = "content";
	public static final String KEY_ADVERT_SCREEN_COVER = "cover";
	public static final String KEY_ADVERT_SCREEN_LOGO = "logo";
	public static final String KEY_ADVERT_SCREEN_SIZE = "size";
	public static final String KEY_ADVERT_SCREEN_PRIZE = "prize";
	public static final String KEY_ADVERT_SCREEN_PITURE = "screenshots";
	public static final String KEY_ADVERT_SCREEN_TITLE = "title";
	public static final String KEY_ADVERT_SCREEN_SLOGAN = "slogan";
	public static final String KEY_ADVERT_SCREEN_DESCRIPTION = "description";
	public static final String KEY_ADVERT_SCREEN_INSTRUCTION = "instruction";
	public static final String KEY_ADVERT_SCREEN_PACKAGE_NAME = "packageName";
	public static final String KEY_ADVERT_SCREEN_STATUS = "status";
	public static final String KEY_ADVERT_SCREEN_LOCAL_IMAGE = "local_image";

	/**
	 * Codes for the advert status INTEGER column: 0 for normal and 1 for done.
	 */
	public static final int ADVERT_STATUS_NORMAL = 0;
	public static final int ADVERT_STATUS_DONE = 1;

	/**
	 * Sync codes 0 to 3, kept apart from the download and advert status codes even though their
	 * values overlap.
	 */
	public final static int SYNC_STATUS_NORMAL = 0;
	public final static int SYNC_STATUS_ADD = 1;
	public final static int SYNC_STATUS_DELETE = 2;
	public final static int SYNC_STATUS_UPDATE = 3;

}
