/*
 * Opens or creates the launcher advert SQLite database and defines its schema from the names in
 * LauncherDatabaseConstants. SQLiteOpenHelper calls onCreate once, when the file does not exist
 * yet. onCreate creates the screen and folder advert tables with matching columns, and the folder
 * table also gets a download-progress column. A change of version goes to onUpgrade, which leaves
 * the stored tables as they are.
 */
package com.dalvono.cma.recommend.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LauncherSqlHelper extends SQLiteOpenHelper {

	/**
	 * Schema version 4. The constructor takes its version from the caller rather than reading this
	 * field.
	 */
	public static final int VERSION = 4;
	
	/**
	 * The file is always DBNAME because the name parameter is not passed on. The null
	 * CursorFactory makes SQLiteOpenHelper use its default cursors.
	 */
	public LauncherSqlHelper(Context context, String name, int version) {
		super(context, LauncherDatabaseConstants.DBNAME, null, version);
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		// In the screen table, id INTEGER PRIMARY KEY aliases SQLite's rowid, so an insert without
		// an id gets the next key automatically. IF NOT EXISTS stops a repeated run from failing
		// on an existing table.
		String sql = "CREATE TABLE IF NOT EXISTS" + " " + LauncherDatabaseConstants.TABLE_ADVERT_SCREEN + " " + "(" + LauncherDatabaseConstants.KEY_ADVERT_SCREEN_ID 
				+" INTEGER PRIMARY KEY, " + LauncherDatabaseConstants.KEY_ADVERT_SCREEN_TYPE + " INTEGER, " + LauncherDatabaseConstants.KEY_ADVERT_SCREEN_CONTENT + " text, " +
				LauncherDatabaseConstants.KEY_ADVERT_SCREEN_COVER + " text, " + LauncherDatabaseConstants.KEY_ADVERT_SCREEN_LOGO + " text, " + LauncherDatabaseConstants.KEY_ADVERT_SCREEN_PRIZE
				+ " float, " + LauncherDatabaseConstants.KEY_ADVERT_SCREEN_PACKAGE_NAME + " text, " + LauncherDatabaseConstants.KEY_ADVERT_SCREEN_TITLE + " text, " + 
				LauncherDatabaseConstants.KEY_ADVERT_SCREEN_PITURE + " text, " + LauncherDatabaseConstants.KEY_ADVERT_SCREEN_SIZE + " text, " + LauncherDatabaseConstants.KEY_ADVERT_SCREEN_SLOGAN
				+ " text, " + LauncherDatabaseConstants.KEY_ADVERT_SCREEN_DESCRIPTION + " text, " + LauncherDatabaseConstants.KEY_ADVERT_SCREEN_INSTRUCTION +" text, " 
				+ LauncherDatabaseConstants.KEY_ADVERT_SCREEN_STATUS + " INTEGER, " + LauncherDatabaseConstants.KEY_ADVERT_SCREEN_POSITION + " text, " + LauncherDatabaseConstants.KEY_ADVERT_SCREEN_FOLDERTYPE + " text, " +
				LauncherDatabaseConstants.KEY_ADVERT_SCREEN_GPPATH + " text, " + LauncherDatabaseConstants.KEY_ADVERT_SCREEN_LOCAL_IMAGE + " text" + ")";
		db.execSQL(sql);
		
		// The folder table mirrors the screen table and appends dl_progress as a float. The two
		// SCREEN keys used here share strings with their FOLDER counterparts, so the column names
		// come out the same.
		sql = "CREATE TABLE IF NOT EXISTS" + " " + LauncherDatabaseConstants.TABLE_ADVERT_FOLDER + " " + "(" + LauncherDatabaseConstants.KEY_ADVERT_FOLDER_ID
				+" INTEGER PRIMARY KEY, " + LauncherDatabaseConstants.KEY_ADVERT_FOLDER_TYPE + " INTEGER, " + LauncherDatabaseConstants.KEY_ADVERT_SCREEN_CONTENT + " text, " +
				LauncherDatabaseConstants.KEY_ADVERT_FOLDER_COVER + " text, " + LauncherDatabaseConstants.KEY_ADVERT_FOLDER_LOGO + " text, " + LauncherDatabaseConstants.KEY_ADVERT_FOLDER_PRIZE
				+ " float, " + LauncherDatabaseConstants.KEY_ADVERT_FOLDER_PACKAGE_NAME + " text, " + LauncherDatabaseConstants.KEY_ADVERT_FOLDER_TITLE + " text, " + 
				LauncherDatabaseConstants.KEY_ADVERT_FOLDER_PITURE + " text, " + LauncherDatabaseConstants.KEY_ADVERT_FOLDER_SIZE + " text, " + LauncherDatabaseConstants.KEY_ADVERT_FOLDER_SLOGAN
				+ " text, " + LauncherDatabaseConstants.KEY_ADVERT_FOLDER_DESCRIPTION + " text, " + LauncherDatabaseConstants.KEY_ADVERT_FOLDER_INSTRUCTION +" text, " 
				+ LauncherDatabaseConstants.KEY_ADVERT_FOLDER_STATUS + " INTEGER, " + LauncherDatabaseConstants.KEY_ADVERT_FOLDER_POSITION + " text, " + LauncherDatabaseConstants.KEY_ADVERT_FOLDER_FOLDERTYPE + " text, " +
				LauncherDatabaseConstants.KEY_ADVERT_SCREEN_GPPATH + " text, " + LauncherDatabaseConstants.KEY_ADVERT_FOLDER_DOWNLOAD_PROGRESS + " float, " + LauncherDatabaseConstants.KEY_ADVERT_FOLDER_LOCAL_IMAGE + " text" +")";
		db.execSQL(sql);
		
	}

	/**
	 * Does nothing. When the version passed in is higher than the stored one, no table is altered,
	 * so columns added to onCreate appear only in databases created afresh.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
