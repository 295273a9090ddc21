/*
 * Creates and opens the SQLite file named by DatabaseConstants.DBNAME through Android's
 * SQLiteOpenHelper. On the first open of a missing file, onCreate builds three tables from the
 * DatabaseConstants names: two advert tables with the same columns and a downloads table keyed by
 * advert id. The version passed to the constructor decides whether the helper calls onCreate or
 * onUpgrade.
 */
package com.calrenor.goldlib.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SqlHelper extends SQLiteOpenHelper {
	// Database version
	public static final int VERSION = 4;

	/**
	 * The name argument is not passed on; the file is always DBNAME. The null factory gives
	 * default cursors, and version must be at least 1 for SQLiteOpenHelper.
	 */
	public SqlHelper(Context context, String name, int version) {
		super(context, DatabaseConstants.DBNAME, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// SQLiteOpenHelper calls this only when the file is first created; IF NOT EXISTS keeps a
		// rerun from failing. An INTEGER PRIMARY KEY id stands for the rowid, so inserting an id
		// that already exists fails unless the insert handles conflicts.
		String sql = "CREATE TABLE IF NOT EXISTS " + DatabaseConstants.TABLE_ADVERT_LIST + " ("
				+ DatabaseConstants.KEY_ADVERT_ID + " INTEGER PRIMARY KEY, " 
				+ DatabaseConstants.KEY_ADVERT_TYPE + " INTEGER, "
				+ DatabaseConstants.KEY_ADVERT_CONTENT + " text, " 
				+ DatabaseConstants.KEY_ADVERT_COVER + " text, "
				+ DatabaseConstants.KEY_ADVERT_LOGO + " text, " 
				+ DatabaseConstants.KEY_ADVERT_PRIZE + " float, "
				+ DatabaseConstants.KEY_ADVERT_PACKAGE_NAME + " text, "
				+ DatabaseConstants.KEY_ADVERT_TITLE + " text, " 
				+ DatabaseConstants.KEY_ADVERT_PITURE + " text, "
				+ DatabaseConstants.KEY_ADVERT_SIZE + " text, "
				+ DatabaseConstants.KEY_ADVERT_SLOGAN + " text, "
				+ DatabaseConstants.KEY_ADVERT_DESCRIPTION + " text, "
				+ DatabaseConstants.KEY_ADVERT_INSTRUCTION + " text, " + DatabaseConstants.KEY_ADVERT_STATUS
				+ " INTEGER, " + DatabaseConstants.KEY_ADVERT_LOCAL_IMAGE + " text)";
		db.execSQL(sql);

		// Same column list and types as advert_list, built from the screen keys.
		sql = "CREATE TABLE IF NOT EXISTS " + DatabaseConstants.TABLE_ADVERT_SCREEN + " ("
				+ DatabaseConstants.KEY_ADVERT_SCREEN_ID + " INTEGER PRIMARY KEY, "				
				+ DatabaseConstants.KEY_ADVERT_SCREEN_TYPE + " INTEGER, "
				+ DatabaseConstants.KEY_ADVERT_SCREEN_CONTENT + " text, "				
				+ DatabaseConstants.KEY_ADVERT_SCREEN_COVER + " text, "
				+ DatabaseConstants.KEY_ADVERT_SCREEN_LOGO + " text, " 
				+ DatabaseConstants.KEY_ADVERT_SCREEN_PRIZE + " float, "
				+ DatabaseConstants.KEY_ADVERT_SCREEN_PACKAGE_NAME + " text, " 
				+ DatabaseConstants.KEY_ADVERT_SCREEN_TITLE + " text, "
				+ DatabaseConstants.KEY_ADVERT_SCREEN_PITURE + " text, " 
				+ DatabaseConstants.KEY_ADVERT_SCREEN_SIZE + " text, "
				+ DatabaseConstants.KEY_ADVERT_SCREEN_SLOGAN + " text, " 
				+ DatabaseConstants.KEY_ADVERT_SCREEN_DESCRIPTION + " text, "
				+ DatabaseConstants.KEY_ADVERT_SCREEN_INSTRUCTION + " text, "
				+ DatabaseConstants.KEY_ADVERT_SCREEN_STATUS + " INTEGER, " 
				+ DatabaseConstants.KEY_ADVERT_SCREEN_LOCAL_IMAGE + " text)";
		db.execSQL(sql);

		// advertId is the primary key here, so a second download for the same advert has to
		// replace or update the existing row.
		sql = "CREATE TABLE IF NOT EXISTS " + DatabaseConstants.TABLE_DOWNLOAD + " ("
				+ DatabaseConstants.KEY_DOWNLOAD_ADID + " INTEGER PRIMARY KEY, " 
				+ DatabaseConstants.KEY_DOWNLOAD_URL + " text, "
				+ DatabaseConstants.KEY_DOWNLOAD_PACKAGENAME + " text, " 
				+ DatabaseConstants.KEY_DOWNLOAD_PATH + " text, "
				+ DatabaseConstants.KEY_DOWNLOAD_NAME + " text, " 
				+ DatabaseConstants.KEY_DOWNLOAD_PRIZE + " float, "
				+ DatabaseConstants.KEY_DOWNLOAD_STATUS + " INTEGER)";
		db.execSQL(sql);

	}

	/**
	 * With an empty body, raising the version leaves existing tables as they are, and onCreate is
	 * not run again, so schema changes in onCreate reach only new installs.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
