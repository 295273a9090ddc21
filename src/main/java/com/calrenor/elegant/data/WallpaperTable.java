/*
 * Maps wallpaper records between WallPaperUnit objects and rows of the wallaper table, and holds
 * its create and drop statements. Writer and reader use the same column names, so a unit written
 * with WallpaperToContentValues reads back with its id, wallpaper id, path, status and download
 * time.
 */
package com.calrenor.elegant.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.calrenor.elegant.model.WallPaperUnit;

/**
 * 壁纸信息表
 * @ClassName: WallpaperTable
 *
 */
public class WallpaperTable extends BaseTable{
	
	
	public static final String COLUMN_WALLPAPER_ID = "wallpaperId";
	public static final String COLUMN_WALLPAPER_PATH = "wallpaperurl";
	
	
	public static final String WALLPAER_TABLE_NAME = "wallaper";
	
	public static final String SQL_CREATE_WALLPAPER_TABLE = "CREATE TABLE " + WALLPAER_TABLE_NAME + "(id" + " integer primary key autoincrement,"
			+ "only_id TEXT," 
			+ COLUMN_WALLPAPER_ID + " TEXT," 
            + COLUMN_WALLPAPER_PATH + " TEXT,"
            + "download_time INTEGER,"
            + "status INTEGER)";
	
	public static final String SQL_DELETE_WALLPAPER_TABLE = "DROP TABLE IF EXISTS " + WALLPAER_TABLE_NAME;
	
	/**
	 * Returns null for a null unit. download_time is put only on insert, so an update leaves the
	 * stored time unchanged.
	 */
	public static ContentValues WallpaperToContentValues(WallPaperUnit wallPaper,boolean isInsert) {
		ContentValues cv = null;
		if(null != wallPaper) {
			cv = new ContentValues();
	    	cv.put("only_id", wallPaper.id);
	    	cv.put(COLUMN_WALLPAPER_ID, wallPaper.wallPaperId);
	    	cv.put(COLUMN_WALLPAPER_PATH, wallPaper.path);
	    	cv.put("status", wallPaper.mStatus);
	    	if(isInsert)
	    		cv.put("download_time", System.currentTimeMillis());
		}
        return cv;
    }
	
    /**
     * Returns null for a null cursor; otherwise reads the row the cursor is on, which must carry
     * all five columns or getColumnIndexOrThrow throws.
     */
    public static WallPaperUnit convertToWallPaperUnit(Cursor cursor) {
    	WallPaperUnit paperData = null;
		if(null != cursor) {
			paperData = new WallPaperUnit();
			paperData.id = cursor.getString(cursor
                    .getColumnIndexOrThrow("only_id"));
			paperData.wallPaperId = cursor.getString(cursor
                    .getColumnIndexOrThrow(WallpaperTable.COLUMN_WALLPAPER_ID));
			paperData.mStatus = cursor.getInt(cursor
                    .getColumnIndexOrThrow("status"));
			paperData.path = cursor.getString(cursor
                    .getColumnIndexOrThrow(WallpaperTable.COLUMN_WALLPAPER_PATH));
			paperData.mDownloadTime = cursor.getLong(cursor
                    .getColumnIndexOrThrow("download_time"));
		}
		return paperData;
	}
    
}
