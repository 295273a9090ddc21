/*
 * Reads and writes theme and wallpaper rows through a content provider whose URIs come from the
 * Elegant config, and imports rows from older SQLite database files. Each provider call first
 * fetches a URI from getProviderUri, with 291 for theme rows and 564 for wallpaper rows. The
 * methods that change rows pass true as the first argument, except transferWallpaperData, which
 * passes false like the two queries. Rows are matched by the only_id column, and insertWallpaper
 * and insertTheme call isInserted first to choose between update and insert. Query and import
 * methods catch exceptions and report failure as null, false or a partly filled list.
 */
package com.calrenor.elegant.data;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.TextUtils;

import com.calrenor.elegant.ElegantHelper;
import com.calrenor.elegant.ElegantManager;
import com.calrenor.elegant.model.ThemeInfoModel;
import com.calrenor.elegant.model.WallPaperUnit;
import com.unicorn.downex.utils.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ElegantDataBaseHelper {
	
	/**
	 * Table names inside the old database files opened by transferWallpaperData and
	 * searchOldThemes; no provider call in this class uses them.
	 */
	public static final String PICWALL_PIC_DOWNLOAD_NAME = "mobo_pic_tb_download";
	
	public static final String THEME_RESOURCE_DOWNLOAD_NAME = "mobo_theme_tb_download";
	
	/**
	 * Upserts a wallpaper by its id. It first sets the caller's object to STATUS_DOWNLOADING so
	 * that this status goes into the values, then updates the matching only_id row or inserts a
	 * new one. Nothing is written if the conversion yields null.
	 */
	public static void insertWallpaper(Context context, WallPaperUnit wallPaperInfo) {
		if (context == null || wallPaperInfo == null) {
			return;
		}
		wallPaperInfo.mStatus = BaseTable.STATUS_DOWNLOADING;
		ContentValues values = WallpaperTable.WallpaperToContentValues(wallPaperInfo, true);
		if (values != null) {
			Uri insertUri = ElegantManager.getInstance().getElegantConfig(context)
					.getProviderUri(true, 564);
			if(isInserted(context, insertUri, wallPaperInfo.id)){
				context.getContentResolver().update(insertUri, values, BaseTable.COLUMN_ONLY_ID + " = ?", new String[]{wallPaperInfo.id});
			}else{
				context.getContentResolver().insert(insertUri, values);
			}
		}
	}
	
	/**
	 * Upserts a theme by _id and reports success. On the update path, id holds the affected-row
	 * count, so any count, zero included, returns true. On the insert path, parseId gives the new
	 * row id, or -1 when the returned URI has no last path segment.
	 */
	public static boolean insertTheme(Context context, ThemeInfoModel themeInfo) {
		if (context == null || themeInfo == null) {
			return false;
		}
		Uri insertUri = ElegantManager.getInstance().getElegantConfig(context)
				.getProviderUri(true, 291);
		long id = -1;
		if(isInserted(context, insertUri, themeInfo._id)){
			ContentValues values = ThemeTable.ThemeToContentValues(themeInfo, false);
			id = context.getContentResolver().update(insertUri, values, BaseTable.COLUMN_ONLY_ID + " = ?", new String[]{themeInfo._id});
		}else{
			ContentValues values = ThemeTable.ThemeToContentValues(themeInfo, true);
			Uri uri = context.getContentResolver().insert(insertUri, values);
			id = ContentUris.parseId(uri);
		}
		if (id <= -1) {
			return false;
		}
		return true;
	}
	
	/**
	 * Tries one bulkInsert. If the provider throws SQLiteException, it inserts each value
	 * separately, and exceptions from those single inserts reach the caller. Null or empty input
	 * does nothing.
	 */
	public static void bulkInsert(Context context, Uri uri, ContentValues[] values) {
		if(context == null || uri == null || values == null || values.length == 0){
			return;
		}
		try {
			context.getContentResolver().bulkInsert(uri, values);
		} catch (SQLiteException e) {
			for(ContentValues value : values){
				context.getContentResolver().insert(uri, value);
			}
		}
	}
	
	/**
	 * Unlike the other writes, this matches rows by the wallpaperId column and the object's
	 * wallPaperId field rather than only_id, and it sets no status.
	 */
	public static void updateWallpaper(Context context, WallPaperUnit wallPaperInfo) {
		if (context == null || wallPaperInfo == null) {
			return;
		}
		ContentValues values = WallpaperTable.WallpaperToContentValues(wallPaperInfo, false);
		if (values != null) {
			Uri insertUri = ElegantManager.getInstance().getElegantConfig(context)
					.getProviderUri(true, 564);
			context.getContentResolver().update(insertUri, values, "wallpaperId=?", new String[]{wallPaperInfo.wallPaperId});
		}
	}
	
	/**
	 * Overwrites the row whose only_id equals info._id; no row is created when none matches.
	 */
	public static void updateTheme(Context context, ThemeInfoModel info){
		if(context == null || info == null){
			return;
		}
		ContentValues values = ThemeTable.ThemeToContentValues(info, false);
		if(values != null){
			Uri updateUri = ElegantManager.getInstance().getElegantConfig(context).getProviderUri(true, 291);
			context.getContentResolver().update(updateUri, values, BaseTable.COLUMN_ONLY_ID + "=?", new String[]{info._id});
		}
	}
	
	/**
	 * Moves the USING mark: every row in STATUS_USING first drops back to STATUS_SUCCESS, then the
	 * row with mThemeId becomes USING. Running the second update first would let the first one
	 * demote the new theme again. A null mThemeId only clears the current mark.
	 */
	public static void applyTheme(Context context, String mThemeId) {
		if (context == null) {
			return;
		}
		ContentValues contentValues = new ContentValues();
		contentValues.put(BaseTable.COLUMN_STATUS, BaseTable.STATUS_SUCCESS);
		Uri uri = ElegantManager.getInstance().getElegantConfig(context)
				.getProviderUri(true, 291);
		context.getContentResolver().update(uri, contentValues, BaseTable.COLUMN_STATUS + "=?", new String[]{String.valueOf(BaseTable.STATUS_USING)});
		if (mThemeId != null) {
			ContentValues values = new ContentValues();
			values.put(BaseTable.COLUMN_STATUS, BaseTable.STATUS_USING);
			context.getContentResolver().update(uri, values, BaseTable.COLUMN_ONLY_ID + "=?", new String[]{mThemeId});
		}
	}
	
	/**
	 * Reports whether the given URI holds at least one row with this only_id. A null cursor, zero
	 * rows or any exception all count as absent, which sends the upsert callers down the insert
	 * path.
	 */
	public static boolean isInserted(Context context, Uri uri, String onlyID) {
		if (context == null) {
			return false;
		}
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, null,
					BaseTable.COLUMN_ONLY_ID + " = ?", new String[] { onlyID }, null);
			if (cursor == null || cursor.getCount() == 0) {
				return false;
			}
		} catch (Exception e) {
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return true;
	}
	
	/**
	 * Returns the first theme whose only_id matches the one derived from the package name, or
	 * null. Because queryThemes drops rows without an existing file, a stored row can still yield
	 * null here.
	 */
	public static ThemeInfoModel queryApkTheme(Context context, String apkPakage) {
		String only_id = ElegantHelper.getApkOnlyID(apkPakage);
		ArrayList<ThemeInfoModel> list = queryThemes(context, BaseTable.COLUMN_ONLY_ID + " = ?", new String[]{only_id});
		if(list == null || list.size() == 0){
			return null;
		}
		return list.get(0);
	}
	
	/**
	 * Loads themes newest id first and keeps only those backed by a file or directory that exists
	 * on disk. Returns null on a null context, a null cursor or any exception, and an empty list
	 * when no row qualifies.
	 */
	public static ArrayList<ThemeInfoModel> queryThemes(final Context context, String selection, String[] selectionArgs) {
		if (context == null) {
			return null;
		}
		Cursor cursor = null;
		//按id降序
		String sortOrder = BaseTable.KEY_ID + " DESC";
		try {
			Uri uri = ElegantManager.getInstance().getElegantConfig(context)
					.getProviderUri(false, 291);
			cursor = context.getContentResolver().query(uri, null, selection, selectionArgs, sortOrder);
			if (cursor == null) {
				return null;
			}
			final ArrayList<ThemeInfoModel> list = new ArrayList<ThemeInfoModel>();
			final ArrayList<ThemeInfoModel> dirtythemes = new ArrayList<ThemeInfoModel>();
			while (cursor.moveToNext()) {
				ThemeInfoModel themeInfo = ThemeTable.convertToThemeInfoModel(cursor, false);
				// file stays null for rows in other statuses and for uninstalled DIY themes, so
				// those rows are left out of the result.
				File file = null;
				if (themeInfo.mSatuts == BaseTable.STATUS_SUCCESS || themeInfo.mSatuts == BaseTable.STATUS_USING) {
					// A DIY theme counts only while its package is installed. Ids without the
					// launcher prefix get one added, so "12" is checked as
					// "com.dalvono.launcherin.theme.v12".
					if (TextUtils.equals(themeInfo.mResourceFrom, "DIY")) {
						// check if package exists
						String packageName = themeInfo._id;
						if (!themeInfo._id.startsWith("com.theme.launcher.android.")) {
							packageName = "com.dalvono.launcherin.theme.v" + themeInfo._id;
						}
						if (ElegantHelper.isAppInstalled(context, packageName)) {
							// An installed DIY theme is checked at mAmrDir when that is set,
							// otherwise at its mUrl.
							if (themeInfo.mAmrDir != null) {
								file = new File(themeInfo.mAmrDir);
							} else {
								file = new File(themeInfo.mUrl);
							}
						} else {
							dirtythemes.add(themeInfo);
						}
					} else {
						file = ElegantHelper.getThemeDownloadFile(context, themeInfo._id, themeInfo.mUrl);
					}
				} else if (themeInfo.mSatuts == BaseTable.STATUS_DOWNLOADING) {
					// A download in progress is recognised by a temp file in the theme directory,
					// looked up on the inner SD card first and then on the outer one.
					String dir = ElegantHelper.getInnerSDCardDir();
					dir = ElegantHelper.getThemeDir(dir, themeInfo._id);
					file = new File(dir + "/temp");
					if (!file.exists()) {
						dir = ElegantHelper.getOuterSDCardDir(context);
						dir = ElegantHelper.getThemeDir(dir, themeInfo._id);
						file = new File(dir + "/temp");
					}
				}
				// A regular file's absolute path replaces mAmrDir, while a directory leaves
				// mAmrDir unchanged. contains() relies on ThemeInfoModel.equals to skip
				// duplicates.
				if (file != null && file.exists()) {
					if (file.isFile()) {
						themeInfo.mAmrDir = file.getAbsolutePath();
					}
					if (!list.contains(themeInfo)) {
						list.add(themeInfo);
					}
				}
			}
			// Stale DIY rows are removed on a background thread, so this method returns without
			// waiting. The thread deletes each row and its files, then updates the backup with the
			// same list instance this method returns.
			if (!dirtythemes.isEmpty()) {
				Thread thread = new Thread() {
					@Override
					public void run() {
						for (ThemeInfoModel theme : dirtythemes) {
							deleteTheme(context, theme._id);
							ElegantHelper.deleteThemeFile(context, theme);
						}
						ElegantHelper.updateBackupFile(context, list);
					}
				};
				thread.start();
			}
			return list;
		} catch (Exception e) {
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * Loads wallpapers newest download_time first and skips rows that convert to null. Unlike
	 * queryThemes, an empty result is returned as null, the same as an error.
	 */
	public static ArrayList<WallPaperUnit> queryWallPapers(final Context context, String selection, String[] selectionArgs) {
		if (context == null) {
			return null;
		}
		Cursor cursor = null;
		String sortOrder = BaseTable.COLUMN_DOWNLOAD_TIME + " DESC";
		try {
			Uri uri = ElegantManager.getInstance().getElegantConfig(context)
					.getProviderUri(false, 564);
			cursor = context.getContentResolver().query(uri, null, selection, selectionArgs, sortOrder);
			if (cursor == null || cursor.getCount() == 0) {
				return null;
			}
			ArrayList<WallPaperUnit> wallPapers = new ArrayList<WallPaperUnit>();
			while (cursor.moveToNext()) {
				WallPaperUnit info = WallpaperTable.convertToWallPaperUnit(cursor);
				if (info != null) {
					wallPapers.add(info);
				}
			}
			return wallPapers;
		} catch (Exception e) {
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * Deletes theme rows by only_id and leaves files on disk alone; queryThemes' cleanup thread
	 * calls this before deleteThemeFile.
	 */
	public static void deleteTheme(Context context, String onlyID) {
		if (context == null || onlyID == null) {
			return;
		}
		Uri removeUri = ElegantManager.getInstance().getElegantConfig(context)
				.getProviderUri(true, 291);
		context.getContentResolver().delete(removeUri, BaseTable.COLUMN_ONLY_ID + "=?", new String[]{onlyID});
	}
	
	/**
	 * Deletes by only_id using the unit's id field, not the wallPaperId that updateWallpaper
	 * matches on.
	 */
	public static void deleteWallpaper(Context context, WallPaperUnit info) {
		if (context == null || info == null) {
			return;
		}
		Uri removeUri = ElegantManager.getInstance().getElegantConfig(context).getProviderUri(true, 564);
		context.getContentResolver().delete(removeUri, BaseTable.COLUMN_ONLY_ID + "=?", new String[]{info.id});
	}
	
	/**
	 * Adds themes from another theme database at dataPath to info, in place. Files are looked up
	 * beside the database: for dataPath "/x/db" and package "p", the package file is
	 * "/x/.ThemeResources/p/" plus the file key of mUrl and ".amr". A dataPath without a separator
	 * makes substring throw before the try, so that exception reaches the caller.
	 */
	public static void searchNewThemes(Context context, ArrayList<ThemeInfoModel> info, String dataPath) {
		Cursor cursor = null;
		SQLiteDatabase database = null;
		String themeResources = ".ThemeResources";
		String tableName = "theme";
		int index = dataPath.lastIndexOf(File.separator);
		String baseDir = dataPath.substring(0, index);
		try {
			database = SQLiteDatabase.openDatabase(dataPath, null, SQLiteDatabase.OPEN_READONLY);
			cursor = database.query(tableName, null, null, null, null, null, null);
			if (cursor == null || cursor.getCount() == 0) {
				return ;
			}
			String themeBase = baseDir + File.separator + themeResources + File.separator;
			while (cursor.moveToNext()) {
				ThemeInfoModel theme = ThemeTable.convertToThemeInfoModel(cursor, true);
				String packageName = theme._id;
				String md5Name = FileUtil.getFileKey(theme.mUrl);
				File amrFile = new File(themeBase + packageName, md5Name + ".amr");
				// Only rows whose package file exists and that are not already in info are added;
				// the rest are skipped without notice.
				if (amrFile.exists()) {
					if (!info.contains(theme)) {
						theme.mAmrDir = amrFile.getPath();
						// DIY themes get their thumbnail and previews pointed at local copies in
						// the same package directory, each named by its URL's file key plus
						// ".jpg". Their mUrl is set to the package file.
						if (TextUtils.equals(theme.mResourceFrom, "DIY")) {
							String thumbName = FileUtil.getFileKey(theme.mThemeThumbnailUrl);
							theme.mThemeThumbnailUrl = themeBase + packageName + File.separator + thumbName + ".jpg";
							List<ThemeInfoModel.Preview> previews = new ArrayList<ThemeInfoModel.Preview>();
							for (ThemeInfoModel.Preview preview : theme.mPreviews) {
								md5Name = FileUtil.getFileKey(preview.mUrl);
								previews.add(new ThemeInfoModel.Preview(themeBase + packageName + File.separator + md5Name + ".jpg"));
							}
							theme.mPreviews = previews;
							theme.mUrl = amrFile.getPath();
						}
						info.add(theme);
					}
				}
			}
			return;
		} catch (Exception e) {
			return ;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (database != null) {
				database.close();
			}
		}
	}
	
	/**
	 * Adds every row of the old download table to info without checking files, and points each
	 * mAmrDir at the goldenlauncher.dalvono.inc directory beside the database. Themes already in
	 * info are skipped, and a dataPath without a separator throws before the try.
	 */
	public static void searchOldThemes(final Context context, ArrayList<ThemeInfoModel> info, String dataPath) {
		Cursor cursor = null;
		SQLiteDatabase database = null;
		int index = dataPath.lastIndexOf(File.separator);
		String baseDir = dataPath.substring(0, index);
		try {
			database = SQLiteDatabase.openDatabase(dataPath, null, SQLiteDatabase.OPEN_READONLY);
			cursor = database.query(THEME_RESOURCE_DOWNLOAD_NAME, null, null, null, null, null, null);
			if (cursor == null || cursor.getCount() == 0) {
				return ;
			}
			String themeBase = baseDir + File.separator + "goldenlauncher.dalvono.inc";
			while (cursor.moveToNext()) {
				ThemeInfoModel theme = ThemeTable.convertOldData(cursor);
				theme.mAmrDir = themeBase;
				if (!info.contains(theme)) {
					info.add(theme);
				}
			}
			return;
		} catch (Exception e) {
			return ;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (database != null) {
				database.close();
			}
		}
	}
	
	/**
	 * Moves downloaded wallpapers from the old directory to the new one and records each moved
	 * file in the provider through bulkInsert. Returns false if the old table is empty or anything
	 * throws, including bulkInsert's per-row fallback, and true otherwise, even when no file
	 * moved.
	 */
	public static boolean transferWallpaperData(final Context context, String dataPath) {
		Cursor cursor = null;
		SQLiteDatabase database = null;
		int index = dataPath.lastIndexOf(File.separator);
		String baseDir = dataPath.substring(0, index);
		// For dataPath "/x/db", old files sit under
		// "/x/goldenlauncher.dalvono.inc/CYOUPicResources".
		String oldDir = baseDir + File.separator + "goldenlauncher.dalvono.inc" + File.separator + "CYOUPicResources";
		String newDir = baseDir + File.separator + "goldenlauncher.dalvono.inc" + File.separator + "elegant" + File.separator + ".WallpaperResources";
		try {
			database = SQLiteDatabase.openDatabase(dataPath, null, SQLiteDatabase.OPEN_READONLY);
			cursor = database.query(PICWALL_PIC_DOWNLOAD_NAME, null, null, null, null, null, null);
			if (cursor == null || cursor.getCount() == 0) {
				return false;
			}
			ArrayList<ContentValues> valuesArray = new ArrayList<ContentValues>();
			while (cursor.moveToNext()) {
				String url = cursor.getString(cursor.getColumnIndexOrThrow("wallpaperurl"));
				String path = File.separator + FileUtil.getFileKey(url);
				String oldPath = oldDir + path;
				String newPath = newDir + path;
				// The timestamp is read from the old path before moveWallpaper runs;
				// File.lastModified returns 0 for a path that does not exist.
				long downloadTime = new File(oldPath).lastModified();
				// Only files that moveWallpaper reports as moved get a row, and that row holds
				// just the URL and download_time.
				if (ElegantHelper.moveWallpaper(oldPath, newPath)) {
					ContentValues values = new ContentValues();
					values.put("wallpaperurl", url);
					values.put(BaseTable.COLUMN_DOWNLOAD_TIME, downloadTime);
					valuesArray.add(values);
				}
			}
			if (valuesArray.isEmpty()) {
				return true;
			}
			Uri insertUri = ElegantManager.getInstance().getElegantConfig(context)
					.getProviderUri(false, 564);
			bulkInsert(context, insertUri, valuesArray.toArray(new ContentValues[0]));
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (database != null) {
				database.close();
			}
		}
	}
	
}
