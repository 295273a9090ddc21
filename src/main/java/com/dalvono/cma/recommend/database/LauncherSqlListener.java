/*
 * Stores recommended-app entries in a local SQLite database and reads them back, using two tables:
 * advert_position for items tied to a screen position and advert_folder for items shown in
 * folders. Each instance opens its own writable connection in the constructor; callers construct
 * one, make their calls and then call close(), as RecommendDBHelper does for every operation.
 * Insert helpers flatten a RecommendAppData or FolderRecommendData bean into ContentValues, and
 * the readers rebuild beans from cursor rows. The folder reader that filters by type also decodes
 * each row's local image file and builds a launcher icon from it.
 */
package com.dalvono.cma.recommend.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.dalvono.cma.recommend.FolderRecommendData;
import com.dalvono.cma.recommend.RecommendAppData;
import com.dalvono.launcherin.Utilities;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LauncherSqlListener {

	private static final String TAG = "SqlListener";

	/**
	 * Null if the constructor failed to open the database; every query, insert, update and delete
	 * goes through this one connection until close().
	 */
	private SQLiteDatabase db;
	private LauncherSqlHelper helper;

	/**
	 * Kept for building icon bitmaps in getFolderAdvertList(String) and for opening the helper.
	 */
	private Context mContext;

	public LauncherSqlListener(Context context) {
		mContext = context;
		helper = new LauncherSqlHelper(mContext,
				"launcher_advert.db", LauncherSqlHelper.VERSION);
		// If getWritableDatabase throws IllegalStateException it is only printed, so db stays null
		// and the other methods cannot work on this instance.
		try {

			db = helper.getWritableDatabase();
		} catch (final IllegalStateException isx) {
			isx.printStackTrace();
		}
	}

	/**
	 * Once closed, this instance's connection can't be reused; callers create a new
	 * LauncherSqlListener for the next operation.
	 */
	public void close() {
		try {
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, for example on a
	 * constraint the table defines.
	 */
	public long insertScreenAdvert(RecommendAppData advertBean) {
		ContentValues initialValues = advertBeanToContentValues(advertBean);
		return db.insert("advert_position", "",
				initialValues);
	}

	/**
	 * A null or empty list does nothing; otherwise each bean is inserted on its own, with no
	 * transaction, so a failing row does not stop the rest.
	 */
	public void insertScreenAdvert(List<RecommendAppData> advertList) {
		if (advertList == null || advertList.size() == 0) {
			return;
		}
		for (RecommendAppData bean : advertList) {
			insertScreenAdvert(bean);
		}
	}

	/**
	 * Not every bean field is written: cover and instruction always get empty strings, and status
	 * is not set, so it takes whatever the table gives a new row.
	 */
	private ContentValues advertBeanToContentValues(RecommendAppData advertBean) {
		ContentValues rst = new ContentValues();
		// Long.valueOf turns the bean's id into a Long for the id column; readers turn it back
		// into decimal text with cursor.getLong(...) + "".
		rst.put("id", Long.valueOf(advertBean.getId()));
		rst.put("type", advertBean.getType());
		rst.put("content", advertBean.getAppPath());
		rst.put("cover", "");
		rst.put("logo", advertBean.getThumbnail());
		rst.put("prize", advertBean.getPrize());
		rst.put("title", advertBean.getAppName());
		// Size is stored as text, e.g. 2048 becomes "2048", and readers parse it back with
		// Integer.valueOf.
		rst.put("size", advertBean.getSize() + "");
		rst.put("packageName", advertBean.getPackName());

		// In this table description holds the task description and slogan holds desc; the folder
		// table stores these two the other way round.
		rst.put("description",advertBean.getTaskDesc());
		rst.put("slogan", advertBean.getDesc());
		rst.put("instruction", "");
		rst.put("gpPath", advertBean.getGpPath());
		rst.put("foldertype", advertBean.getFolderType());

		// Screen and grid cell are packed as "screen,x,y", e.g. screen 2 at x 1, y 3 gives
		// "2,1,3"; no reader here splits it back.
		rst.put("position", advertBean.getScreen() + ","
				+ advertBean.getPosX() + "," + advertBean.getPosY());
		rst.put("local_image",
				advertBean.getLocalLogoPath());

		// Nothing is appended to sb, so screenshots is always stored as an empty string.
		StringBuffer sb = new StringBuffer();
		rst.put("screenshots", sb.toString());

		return rst;
	}

	/**
	 * Matches rows by numeric id; if no row has that id, nothing changes and no error is raised.
	 */
	public void changeAdvertStatus(long advert_id, int status) {
		ContentValues values = new ContentValues();
		values.put("status", status);
		db.update("advert_position", values,
				"id" + " = " + advert_id, null);
	}

	public void updateAdvertLocalImage(long advert_id, String local_path) {
		ContentValues values = new ContentValues();
		values.put("local_image", local_path);
		db.update("advert_position", values,
				"id" + " = " + advert_id, null);
	}

	/**
	 * Returns the number of rows removed, 0 when the id is not present.
	 */
	public int deleteScreenAdvert(long advert_id) {
		return db.delete("advert_position",
				"id" + " = " + advert_id, null);
	}

	/**
	 * 清空广告表
	 */
	public void cleanScreenAdvert() {
		// A null where clause makes SQLiteDatabase.delete remove every row of advert_position.
		db.delete("advert_position", null, null);
	}

	/**
	 * 获取广告
	 */
	public List<RecommendAppData> getScreenAdvertList(boolean isReadForCache) {

		List<RecommendAppData> advertList = new ArrayList<RecommendAppData>();
		Cursor cursor = null;
		try {

			// Reads all rows of advert_position with no filter or ordering; the isReadForCache
			// argument plays no part in the query.
			cursor = db.query("advert_position", null, null,
					null, null, null, null);
			// No rows gives an empty list, never null.
			if (cursor == null || cursor.getCount() == 0) {
				return advertList;
			}
			// getColumnIndex returns -1 for a column the table lacks, and reading at -1 throws,
			// which the catch below turns into an early, partial result.
			final int atvertIdIndex = cursor
					.getColumnIndex("id");
			final int typeIndex = cursor
					.getColumnIndex("type");
			final int contentIndex = cursor
					.getColumnIndex("content");
			final int coverIndex = cursor
					.getColumnIndex("cover");
			final int logoIndex = cursor
					.getColumnIndex("logo");
			final int prizeIndex = cursor
					.getColumnIndex("prize");
			final int titleIndex = cursor
					.getColumnIndex("title");
			final int screenShotsIndex = cursor
					.getColumnIndex("screenshots");

			final int packagenameIndex = cursor
					.getColumnIndex("packageName");

			final int sizeIndex = cursor
					.getColumnIndex("size");

			final int sloganIndex = cursor
					.getColumnIndex("slogan");
			final int descriptionIndex = cursor
					.getColumnIndex("description");

			final int instructionIndex = cursor
					.getColumnIndex("instruction");
			final int statusIndex = cursor
					.getColumnIndex("status");

			final int localImageIndex = cursor
					.getColumnIndex("local_image");

            final int folderTypeIndex = cursor.getColumnIndex("foldertype");
            final int gpIndex = cursor.getColumnIndex("gpPath");

			// Rows are added to the list in cursor order, one bean per row.
			if (cursor.moveToFirst()) {
				do {
					final RecommendAppData advertBean = new RecommendAppData();
					// The stored integer id comes back as text, e.g. 42 becomes "42".
					advertBean.setId(cursor.getLong(atvertIdIndex) + "");
					advertBean.setType(cursor.getInt(typeIndex));
					advertBean.setAppPath(cursor.getString(contentIndex));

					advertBean.setPackName(cursor.getString(packagenameIndex));

					advertBean.setThumbnail(cursor.getString(logoIndex));
					// The float read is widened to double by adding 0.0, e.g. 1.5f becomes 1.5.
					advertBean.setPrize(cursor.getFloat(prizeIndex) + 0.0);
					advertBean.setAppName(cursor.getString(titleIndex));

					// Text that doesn't parse as an int throws NumberFormatException here; the
					// catch swallows it, so the returned list holds only the rows read before that
					// one.
					advertBean.setSize(Integer.valueOf(cursor
							.getString(sizeIndex)));

					advertBean.setTaskDesc(cursor.getString(descriptionIndex));
					advertBean.setFolderType(cursor.getString(folderTypeIndex));
                    advertBean.setGpPath(cursor.getString(gpIndex));

					cursor.getString(screenShotsIndex);
					advertBean.setStatus(cursor.getInt(statusIndex));
					advertBean.setLocalLogoPath(cursor
							.getString(localImageIndex));

					advertList.add(advertBean);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			// Any failure is only printed, and the list is returned with the rows built so far.
			e.printStackTrace();
		} finally {
			// Runs on every path, including the early return on an empty cursor, so the cursor is
			// always closed once opened.
			try {
				if (cursor != null) {
					cursor.close();
					cursor = null;
				}
			} catch (Exception e) {
			}
		}

		return advertList;
	}

	/**
	 * Returns the local_image text of the first row with this id, or null when no row matches, the
	 * column is null or the query fails.
	 */
	public String getAdvertLocalImage(long advert_id) {
		Cursor cursor = null;
		try {

			String where = "id" + " = " + advert_id;
			cursor = db.query("advert_position", null,
					where, null, null, null, null);
			if (cursor == null || cursor.getCount() == 0) {
				return null;
			}

			if (cursor.moveToFirst()) {
				final int localImageIndex = cursor
						.getColumnIndex("local_image");
				String localImage = cursor.getString(localImageIndex);
				return localImage;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (cursor != null) {
					cursor.close();
					cursor = null;
				}
			} catch (Exception e) {
			}
		}
		return null;
	}

	/**
	 * Reads only the first row matching the id; returns null for no match or on any exception,
	 * including a size that won't parse.
	 */
	public RecommendAppData getScreenAdvert(long advert_id) {
		Cursor cursor = null;
		try {

			String where = "id" + " = " + advert_id;
			cursor = db.query("advert_position", null,
					where, null, null, null, null);
			if (cursor == null || cursor.getCount() == 0) {
				return null;
			}

			if (cursor.moveToFirst()) {
				final int atvertIdIndex = cursor
						.getColumnIndex("id");
				final int typeIndex = cursor
						.getColumnIndex("type");
				final int contentIndex = cursor
						.getColumnIndex("content");
				final int coverIndex = cursor
						.getColumnIndex("cover");

				final int logoIndex = cursor
						.getColumnIndex("logo");
				final int prizeIndex = cursor
						.getColumnIndex("prize");

				final int packagenameIndex = cursor
						.getColumnIndex("packageName");
				final int titleIndex = cursor
						.getColumnIndex("title");
				final int screenShotsIndex = cursor
						.getColumnIndex("screenshots");
				final int sizeIndex = cursor
						.getColumnIndex("size");
				final int sloganIndex = cursor
						.getColumnIndex("slogan");
				final int descriptionIndex = cursor
						.getColumnIndex("description");

				final int instructionIndex = cursor
						.getColumnIndex("instruction");
				final int statusIndex = cursor
						.getColumnIndex("status");

                final int folderTypeIndex = cursor.getColumnIndex("foldertype");
                final int gpIndex = cursor.getColumnIndex("gpPath");

				final int localImageIndex = cursor
						.getColumnIndex("local_image");

				RecommendAppData advertBean = new RecommendAppData();
				advertBean.setId(cursor.getLong(atvertIdIndex) + "");
				advertBean.setType(cursor.getInt(typeIndex));
				advertBean.setAppPath(cursor.getString(contentIndex));

				advertBean.setPrize(cursor.getFloat(prizeIndex) + 0.0);
				advertBean.setThumbnail(cursor.getString(logoIndex));

				advertBean.setAppName(cursor.getString(titleIndex));
				advertBean.setPackName(cursor.getString(packagenameIndex));

				// Same text-to-int conversion as in the list reader; a bad value sends control to
				// the catch and the method returns null.
				advertBean.setSize(Integer
						.valueOf(cursor.getString(sizeIndex)));

				advertBean.setTaskDesc(cursor.getString(descriptionIndex));

				advertBean.setFolderType(cursor.getString(folderTypeIndex));
                advertBean.setGpPath(cursor.getString(gpIndex));

				advertBean.setStatus(cursor.getInt(statusIndex));
				advertBean.setLocalLogoPath(cursor.getString(localImageIndex));

				return advertBean;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (cursor != null) {
					cursor.close();
					cursor = null;
				}
			} catch (Exception e) {
			}
		}
		return null;
	}

	/**
	 * 插入文件夹广告
	 */
	public long insertFolderAdvert(FolderRecommendData advertBean) {
		// Mirrors insertScreenAdvert but writes to advert_folder, returning the row id or -1.
		ContentValues initialValues = folderAdvertToContentValues(advertBean);
		return db.insert("advert_folder", "",
				initialValues);
	}

	public void insertFolderAdvert(List<FolderRecommendData> advertList) {
		if (advertList == null || advertList.size() == 0) {
			return;
		}
		for (FolderRecommendData bean : advertList) {
			insertFolderAdvert(bean);
		}
	}

	/**
	 * Differs from the screen mapping by also storing dl_progress and by putting desc in
	 * description and the task description in slogan.
	 */
	private ContentValues folderAdvertToContentValues(
			FolderRecommendData advertBean) {
		ContentValues rst = new ContentValues();
		rst.put("id", Long.valueOf(advertBean.getId()));
		rst.put("type", advertBean.getType());
		rst.put("content", advertBean.getAppPath());
		rst.put("cover", "");
		rst.put("logo", advertBean.getThumbnail());
		rst.put("prize", advertBean.getPrize());
		rst.put("title", advertBean.getAppName());
		rst.put("size", advertBean.getSize() + "");
		rst.put("packageName", advertBean.getPackName());

		rst.put("description",advertBean.getDesc());
		rst.put("slogan", advertBean.getTaskDesc());

		rst.put("instruction", "");
		rst.put("foldertype", advertBean.getFolderType());
        rst.put("gpPath", advertBean.getGpPath());

		// Saves the bean's current download percentage so updateFolderAdvertProgress and the
		// type-filtered reader share the same column.
		rst.put("dl_progress", advertBean.getDownloadPercentage());
		rst.put("position", advertBean.getScreen() + ","
				+ advertBean.getPosX() + "," + advertBean.getPosY());
		rst.put("local_image",
				advertBean.getLocalLogoPath());

		StringBuffer sb = new StringBuffer();
		rst.put("screenshots", sb.toString());

		return rst;
	}

	/**
	 * 获取文件夹广告
	 */
	public List<FolderRecommendData> getFolderAdvertList(
			boolean isReadForCache) {

		List<FolderRecommendData> advertList = new ArrayList<FolderRecommendData>();
		Cursor cursor = null;
		try {

			// Returns every folder row whatever its foldertype; the isReadForCache argument is not
			// consulted, and no bitmaps are built.
			cursor = db.query("advert_folder", null,
					null, null, null, null, null);
			if (cursor == null || cursor.getCount() == 0) {
				return advertList;
			}
			final int atvertIdIndex = cursor
					.getColumnIndex("id");
			final int typeIndex = cursor
					.getColumnIndex("type");
			final int contentIndex = cursor
					.getColumnIndex("content");
			final int coverIndex = cursor
					.getColumnIndex("cover");
			final int logoIndex = cursor
					.getColumnIndex("logo");
			final int prizeIndex = cursor
					.getColumnIndex("prize");
			final int titleIndex = cursor
					.getColumnIndex("title");
			final int screenShotsIndex = cursor
					.getColumnIndex("screenshots");

			final int packagenameIndex = cursor
					.getColumnIndex("packageName");

			final int sizeIndex = cursor
					.getColumnIndex("size");

			final int sloganIndex = cursor
					.getColumnIndex("slogan");
			final int descriptionIndex = cursor
					.getColumnIndex("description");

			final int instructionIndex = cursor
					.getColumnIndex("instruction");
			final int statusIndex = cursor
					.getColumnIndex("status");

			final int localImageIndex = cursor
					.getColumnIndex("local_image");
            final int gpIndex = cursor.getColumnIndex("gpPath");

			if (cursor.moveToFirst()) {
				do {
					final FolderRecommendData advertBean = new FolderRecommendData();
					advertBean.setId(cursor.getLong(atvertIdIndex) + "");
					advertBean.setType(cursor.getInt(typeIndex));
					advertBean.setAppPath(cursor.getString(contentIndex));

					advertBean.setPackName(cursor.getString(packagenameIndex));

					advertBean.setThumbnail(cursor.getString(logoIndex));
					advertBean.setPrize(cursor.getFloat(prizeIndex) + 0.0);
					advertBean.setAppName(cursor.getString(titleIndex));

					advertBean.setSize(Integer.valueOf(cursor.getString(sizeIndex)));

					// Reverses the insert mapping: slogan goes back to the task description and
					// description back to desc.
					advertBean.setTaskDesc(cursor.getString(sloganIndex));
					advertBean.setDesc(cursor.getString(descriptionIndex));
                    advertBean.setGpPath(cursor.getString(gpIndex));

					cursor.getString(screenShotsIndex);
					advertBean.setStatus(cursor.getInt(statusIndex));
					advertBean.setLocalLogoPath(cursor
							.getString(localImageIndex));

					advertList.add(advertBean);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (cursor != null) {
					cursor.close();
					cursor = null;
				}
			} catch (Exception e) {
			}
		}

		return advertList;
	}

	/**
	 *更新文件夹广告下载进度
	 */
	public void updateFolderAdvertProgress(int advert_id, float progress) {
		// Overwrites only dl_progress for the row with this id; other columns keep their values.
		ContentValues values = new ContentValues();

		values.put("dl_progress", progress);
		db.update("advert_folder", values,
				"id" + " = " + advert_id, null);
	}

	/**
	 * 更新文件夹广告本地图片地址
	 */
	public void updateFolderAdvertLocalPath(long advert_id, String local_path) {
		ContentValues values = new ContentValues();
		values.put("local_image", local_path);
		db.update("advert_folder", values,
				"id" + " = " + advert_id, null);
	}

	/*
	 *返回指定类型的文件夹推荐app列表，本地图片存在时生成在桌面使用需要的图标
	 */
	public List<FolderRecommendData> getFolderAdvertList(String folder_type) {
		List<FolderRecommendData> advertList = new ArrayList<FolderRecommendData>();
		Cursor cursor = null;
		// The folder type is bound as a parameter rather than pasted into the SQL, so its text is
		// matched exactly.
		String where = "foldertype" + " = ?";
		// String.valueOf(null) yields the text "null", so a null type matches rows whose
		// foldertype is literally "null".
		String[] whereArgs = new String[] { String.valueOf(folder_type) };

		try {

			cursor = db.query("advert_folder", null,
					where, whereArgs, null, null, null);
			// An empty list comes back when no row has this folder type.
			if (cursor == null || cursor.getCount() == 0) {
				return advertList;
			}
			final int atvertIdIndex = cursor
					.getColumnIndex("id");
			final int typeIndex = cursor
					.getColumnIndex("type");
			final int contentIndex = cursor
					.getColumnIndex("content");
			final int coverIndex = cursor
					.getColumnIndex("cover");
			final int logoIndex = cursor
					.getColumnIndex("logo");
			final int prizeIndex = cursor
					.getColumnIndex("prize");
			final int titleIndex = cursor
					.getColumnIndex("title");
			final int screenShotsIndex = cursor
					.getColumnIndex("screenshots");

			final int packagenameIndex = cursor
					.getColumnIndex("packageName");

			final int sizeIndex = cursor
					.getColumnIndex("size");

			final int sloganIndex = cursor
					.getColumnIndex("slogan");
			final int descriptionIndex = cursor
					.getColumnIndex("description");

			final int instructionIndex = cursor
					.getColumnIndex("instruction");
			final int statusIndex = cursor
					.getColumnIndex("status");

			final int localImageIndex = cursor
					.getColumnIndex("local_image");

			final int downloadProgressIndex = cursor
					.getColumnIndex("dl_progress");
            final int gpIndex = cursor.getColumnIndex("gpPath");

			if (cursor.moveToFirst()) {
				do {
					final FolderRecommendData advertBean = new FolderRecommendData();
					advertBean.setId(cursor.getLong(atvertIdIndex) + "");
					advertBean.setType(cursor.getInt(typeIndex));
					advertBean.setAppPath(cursor.getString(contentIndex));

					advertBean.setPackName(cursor.getString(packagenameIndex));

					advertBean.setThumbnail(cursor.getString(logoIndex));
					advertBean.setPrize(cursor.getFloat(prizeIndex) + 0.0);
					advertBean.setAppName(cursor.getString(titleIndex));

					advertBean.setSize(Integer.valueOf(cursor.getString(sizeIndex)));

					advertBean.setTaskDesc(cursor.getString(sloganIndex));
					advertBean.setDesc(cursor.getString(descriptionIndex));
					// Unlike the unfiltered reader, this one restores the download percentage
					// saved by updateFolderAdvertProgress.
					advertBean
							.setDownloadPercentage(cursor
									.getFloat(downloadProgressIndex));
					advertBean.setGpPath(cursor.getString(gpIndex));

					cursor.getString(screenShotsIndex);
					advertBean.setStatus(cursor.getInt(statusIndex));
					advertBean.setLocalLogoPath(cursor
							.getString(localImageIndex));
					// A bitmap is built only when a local path is set and the file exists;
					// otherwise the bean keeps no bitmap.
					if (!TextUtils.isEmpty(advertBean.getLocalLogoPath())) {
						final File file = new File(
								advertBean.getLocalLogoPath());

						if (file.exists()) {
							Bitmap orgBitmap = BitmapFactory
									.decodeFile(file.getAbsolutePath());
							advertBean.setBitmap(orgBitmap);
							// The decoded image is kept as is in bitmap and, after
							// Utilities.createIconBitmap, as the launcher-ready icon in
							// themeBitmap; decoding happens per row on the calling thread, which
							// loadFolderAdverts puts on LauncherModel's work handler.
							advertBean.setThemeBitmap(Utilities.createIconBitmap(
									orgBitmap, mContext, 1));
						}
					}

					advertList.add(advertBean);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			// As in the other readers, an error leaves the list with only the rows finished before
			// it.
			e.printStackTrace();
		} finally {
			try {
				if (cursor != null) {
					cursor.close();
					cursor = null;
				}
			} catch (Exception e) {
			}
		}

		return advertList;
	}


	/**
	 * 删除文件夹广告
	 */
	public int deleteFolderAdvert(long advert_id) {
		// Returns how many folder rows had this id, 0 when none.
		return db.delete("advert_folder",
				"id" + " = " + advert_id, null);
	}

	/**
	 * 清空文件夹广告表
	 */
	public void cleanFolderAdvert() {
		// Removes every folder row; refreshFolderAdverts calls this before inserting the new list
		// so the table then holds only that list.
		db.delete("advert_folder", null, null);
	}
}
