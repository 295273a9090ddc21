/*
 * Maps theme records between ThemeInfoModel objects and rows of the SQLite theme table, and holds
 * that table's create and drop statements. ThemeToContentValues builds a row for insert or update,
 * storing the preview URLs as one comma-joined string. convertToThemeInfoModel reads a row back,
 * splitting that string and reclassifying legacy values. convertOldData reads rows in an older
 * layout that kept previews in a previewurl column. Each reader expects a cursor already moved to
 * the row it should read.
 */
package com.calrenor.elegant.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.calrenor.elegant.model.ThemeInfoModel;

import java.util.ArrayList;

/**
 * 主题信息表
 * @ClassName: ThemeTable
 *
 */
public class ThemeTable extends BaseTable{
	
	
	public static final String COLUMN_THEME_ID = "theme_id";
	public static final String COLUMN_URL = "url";
	public static final String COLUMN_THUMBNAIL = "thumbnail";
	public static final String COLUMN_PREVIEW = "preview";
	public static final String COLUMN_TITLE = "title";
	public static final String COLUMN_DESCRIPTION = "description";
	public static final String COLUMN_AUTHOR = "author";
	public static final String COLUMN_RESOURCE_FROM = "resource_from";
	
	public static final String THEME_TABLE_NAME = "theme";
	
	/**
	 * The autoincrement id is the row key; only_id holds the model's _id, and status and
	 * download_time hold its state. No in_use column is created here.
	 */
	public static final String SQL_CREATE_THEME_TABLE = "CREATE TABLE " + THEME_TABLE_NAME + "(id"
			+ " integer primary key autoincrement,only_id TEXT,"
            + COLUMN_THEME_ID + " TEXT," 
			+ COLUMN_URL + " TEXT,"
			+ COLUMN_THUMBNAIL + " TEXT,"
			+ COLUMN_PREVIEW + " TEXT,"
			+ COLUMN_TITLE + " TEXT," 
			+ COLUMN_DESCRIPTION + " TEXT,"
			+ COLUMN_AUTHOR + " TEXT," 
			+ COLUMN_RESOURCE_FROM + " TEXT,"
            + "download_time INTEGER,"
            + "status INTEGER"
            + ")";
	
	public static final String SQL_DELETE_THEME_TABLE = "DROP TABLE IF EXISTS " + THEME_TABLE_NAME;
	
	/**
	 * Read only when convertToThemeInfoModel runs with isUpgrade set, from a cursor whose table
	 * has this column; CURRENT_IN_USE is the value that marks the theme as in use.
	 */
	public static final String COLUMN_NAME_IN_USE = "in_use";
	

	public static final String CURRENT_IN_USE = "1";
	
	/**
	 * With isInsert true, the download_time taken from the model is overwritten with the current
	 * clock, so a new row records when it was stored while an update keeps the model's time.
	 */
	public static ContentValues ThemeToContentValues(ThemeInfoModel theme,boolean isInsert) {
		ContentValues cv = new ContentValues();
    	cv.put("only_id", theme._id);
    	cv.put(COLUMN_THEME_ID, theme.mId);
		cv.put(COLUMN_URL, theme.mUrl);
		cv.put(COLUMN_THUMBNAIL, theme.mThemeThumbnailUrl);
		// Previews are joined in list order with commas and no trailing comma: URLs a and b give
		// a,b; a null or empty list gives an empty string. A URL that itself contains a comma
		// reads back as two previews.
		StringBuffer buf = new StringBuffer("");
		if(theme.mPreviews != null) {
			int size = theme.mPreviews.size();
			for(int i=0;i<size;i++){
				buf.append(theme.mPreviews.get(i).mUrl);
				if(i+1 < size)
					buf.append(",");
			}
		}
		cv.put(COLUMN_PREVIEW, buf.toString());
		cv.put(COLUMN_TITLE, theme.mTitle);
		cv.put(COLUMN_DESCRIPTION, theme.mDescription);
		cv.put(COLUMN_AUTHOR, theme.mAuthor);
		cv.put(COLUMN_RESOURCE_FROM, theme.mResourceFrom);
		cv.put("download_time", theme.mDownloadTime);
		if(isInsert)
			cv.put("download_time", System.currentTimeMillis());
		cv.put("status", theme.mSatuts);
        return cv;
    }
	
	/**
	 * Returns null for a null cursor. It sets neither download time nor status, leaving the
	 * model's defaults, and needs the previewurl column; any missing column makes
	 * getColumnIndexOrThrow throw.
	 */
	public static ThemeInfoModel convertOldData(Cursor cursor) {
		ThemeInfoModel data = null;
		if(cursor != null) {
			data = new ThemeInfoModel();
			data.mId = cursor.getString(cursor
            		.getColumnIndexOrThrow(ThemeTable.COLUMN_THEME_ID));
			data.mTitle = cursor.getString(cursor.getColumnIndexOrThrow(ThemeTable.COLUMN_TITLE));
			data.mThemeThumbnailUrl = cursor.getString(cursor
            		.getColumnIndexOrThrow(ThemeTable.COLUMN_THUMBNAIL));
			data.mDescription = cursor.getString(cursor
            		.getColumnIndexOrThrow(ThemeTable.COLUMN_DESCRIPTION));
			data.mAuthor = cursor.getString(cursor
            		.getColumnIndexOrThrow(ThemeTable.COLUMN_AUTHOR));
			data.mUrl = cursor.getString(cursor
            		.getColumnIndexOrThrow(ThemeTable.COLUMN_URL));
			String previewUrl = cursor.getString(cursor
            		.getColumnIndexOrThrow("previewurl"));
			// A null column value leaves mPreviews as the model created it; otherwise it is
			// replaced by a new list built from the split pieces.
			String[] split = previewUrl == null ? null : previewUrl.split(",");
			if(split != null) {
				ArrayList<ThemeInfoModel.Preview> previews = new ArrayList<ThemeInfoModel.Preview>();
				for(int i=0;i<split.length;i++) {
					previews.add(new ThemeInfoModel.Preview(split[i]));
				}
				data.mPreviews = previews;
			}
			data._id = cursor.getString(cursor.getColumnIndexOrThrow("only_id"));
			data.mResourceFrom = cursor.getString(cursor.getColumnIndexOrThrow(ThemeTable.COLUMN_RESOURCE_FROM));
		}
		return data;
	}
	
    /**
     * The cursor must be non-null and positioned on a row that has every column read below, plus
     * in_use when isUpgrade is true.
     */
    public static ThemeInfoModel convertToThemeInfoModel(Cursor cursor,boolean isUpgrade) {
		ThemeInfoModel data = new ThemeInfoModel();
		data._id = cursor.getString(cursor.getColumnIndexOrThrow("only_id"));
    	data.mId = cursor.getString(cursor.getColumnIndexOrThrow(ThemeTable.COLUMN_THEME_ID));
    	data.mUrl = cursor.getString(cursor.getColumnIndexOrThrow(ThemeTable.COLUMN_URL));
    	data.mThemeThumbnailUrl = cursor.getString(cursor
                .getColumnIndexOrThrow(ThemeTable.COLUMN_THUMBNAIL));
    	
    	String previewurl = cursor.getString(cursor
                .getColumnIndexOrThrow(ThemeTable.COLUMN_PREVIEW));
    	// Preview URLs are appended to the model's existing mPreviews list; splitting reverses the
    	// comma join, so a,b gives two Preview objects in that order.
    	if(previewurl != null){
    		String[] previewUrls = previewurl.split(",");
    		for(int i=0;i<previewUrls.length;i++){
    			data.mPreviews.add(new ThemeInfoModel.Preview(previewUrls[i]));
    		}
    	}
    	
    	data.mTitle = cursor.getString(cursor.getColumnIndexOrThrow(ThemeTable.COLUMN_TITLE));
    	data.mDescription = cursor.getString(cursor
                .getColumnIndexOrThrow(ThemeTable.COLUMN_DESCRIPTION));
    	
    	data.mAuthor = cursor.getString(cursor
                .getColumnIndexOrThrow(ThemeTable.COLUMN_AUTHOR));
    	
    	data.mResourceFrom = cursor.getString(cursor
                .getColumnIndexOrThrow(ThemeTable.COLUMN_RESOURCE_FROM));
    	
    	// 旧数据按地址区分网络资源和本地资源
    	if(TextUtils.equals(data.mResourceFrom, "OLD")) {
    		if(URLUtil.isNetworkUrl(data.mUrl))
    			data.mResourceFrom = "AMR";
    		else
    			data.mResourceFrom = "DIY";
    	}
    	
    	data.mDownloadTime = cursor.getLong(cursor
                .getColumnIndexOrThrow("download_time"));
    	
    	// During upgrade the status comes from the in_use text: exactly 1 maps to STATUS_USING,
    	// any other value including null maps to STATUS_SUCCESS. Otherwise the stored status
    	// integer is used as is.
    	if(isUpgrade) {
    		String useState = cursor.getString(cursor
                    .getColumnIndexOrThrow(ThemeTable.COLUMN_NAME_IN_USE));
    		if(ThemeTable.CURRENT_IN_USE.equals(useState))
    		{
    			// 使用中
    			data.mSatuts = BaseTable.STATUS_USING;
    		}
    		else {
    			// 已下载
    			data.mSatuts = BaseTable.STATUS_SUCCESS;
    		}
    	}else {
    		data.mSatuts = cursor
                    .getInt(cursor
                            .getColumnIndexOrThrow("status"));
    	}
    	
    	return data;
	}
    
}
