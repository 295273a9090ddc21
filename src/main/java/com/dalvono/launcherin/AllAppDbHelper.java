/*
 * Keeps the app drawer table and two static caches in step: sDrawerItems holds every drawer item
 * by id and folderMap holds folders. Add, move, update and delete calls change the caches at once
 * and post the matching ContentResolver write to LauncherModel's work handler, though some
 * variants run synchronously. The getDrawerItems* methods set sIterating while looping over
 * sDrawerItems; cache changes made meanwhile are queued in sAddItems or sRemoveItems and applied
 * by addOrRemoveItems once the loop ends.
 */
package com.dalvono.launcherin;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.dalvono.launcherin.common.VersionManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AllAppDbHelper {
	/**
	 * Keyed by the item's database id; holds apps and folders of the all-app container, hidden
	 * ones included.
	 */
	private static final Map<Long, DrawerItemInfo> sDrawerItems = new ConcurrentHashMap<Long, DrawerItemInfo>();
	// folders kept separately from the other drawer items
	private static final HashMap<Long, FolderInfo> folderMap = new HashMap<Long, FolderInfo>();

	/**
	 * True only while a getDrawerItems* loop runs; checkIterator reads it to decide whether a
	 * cache change must be queued.
	 */
	static boolean sIterating = false;
	static ArrayList<DrawerItemInfo> sAddItems = new ArrayList<DrawerItemInfo>();
	static ArrayList<DrawerItemInfo> sRemoveItems = new ArrayList<DrawerItemInfo>();

	LauncherModel mModel;

	public AllAppDbHelper(LauncherModel model) {
		mModel = model;
	}

	/**
	 * Returns true when the change was queued, telling the caller not to touch sDrawerItems
	 * itself.
	 */
	private static boolean checkIterator(DrawerItemInfo item, boolean isAdd) {
		if (sIterating) {
			if (isAdd) {
				sAddItems.add(item);
			} else {
				sRemoveItems.add(item);
			}
		}
		return sIterating;
	}

	private static void addOrRemoveItems() {
		ArrayList<DrawerItemInfo> itemsCopy;
		// handle adds
		ArrayList<DrawerItemInfo> addItems = sAddItems;
		// Each pass clones and clears the queue before applying it, so items queued during a pass
		// are handled by the next pass and the loop ends only when the queue is empty.
		while (addItems.size() > 0) {
			itemsCopy = (ArrayList<DrawerItemInfo>) addItems.clone();
			addItems.clear();
			int count = itemsCopy.size();
			for (int i = 0; i < count; i++) {
				DrawerItemInfo item = itemsCopy.get(i);
				sDrawerItems.put(item.id, item);
			}
		}
		// handle removes
		ArrayList<DrawerItemInfo> removeItems = sRemoveItems;
		// Removes run after all adds, so an item queued for both ends up absent from the cache.
		while (removeItems.size() > 0) {
			itemsCopy = (ArrayList<DrawerItemInfo>) removeItems.clone();
			removeItems.clear();
			int count = itemsCopy.size();
			for (int i = 0; i < count; i++) {
				DrawerItemInfo item = itemsCopy.get(i);
				sDrawerItems.remove(item.id);
			}
		}
	}

	/**
	 * Add an item to app drawer database.
	 */
	static public void addItemToDatabaseForAllApp(Context context,
			DrawerItemInfo item) {
		addItemToDatabaseForAllApp(context, item, true, true);
	}

	/**
	 * updateItems false writes only the database row and leaves both caches untouched. async true
	 * posts the insert to the work handler; false inserts on the calling thread. itemType 0 is an
	 * app; anything else is stored with folder_type.
	 */
	static public void addItemToDatabaseForAllApp(Context context,
			DrawerItemInfo item, boolean updateItems, boolean async) {
		final ContentValues values = new ContentValues();

		values.put("app_index", item.mAllAppIndex);
		values.put("title", item.title == null ? ""
				: item.title.toString());
		values.put("item_type", item.itemType);
		values.put("container", item.container);
		values.put("hide", 0);
		values.put("is_classify_folder", 0);

		// A non-app item is cast to nothing; only its folderType is stored.
		if (item.itemType == LauncherSettings.BaseAllAppColumns.ITEM_TYPE_APP) {
			final ApplicationInfo appInfo = (ApplicationInfo) item;
			final ComponentName componentName = appInfo.componentName;
			values.put("package_name",
					componentName.getPackageName());
			values.put("class_name",
					componentName.getClassName());
			values.put("is_new_install",
					((ApplicationInfo) item).newInstall ? 1 : 0);
		} else {// folder
			values.put("folder_type", item.folderType);
		}
		final LauncherProvider provider = ((LauncherApplication) context
				.getApplicationContext()).getLauncherProvider();
		// The id is always newly generated, replacing any id the item carried before.
		item.id = provider.generateAllappNewId();
		values.put("_id", item.id);
		if (updateItems) {
			// A clash returns before the insert is posted, so no database row is written either.
			if (sDrawerItems.containsKey(item.id)) {
				Log.e("app",
						"Error: ItemInfo id (" + item.id
								+ ") passed to addItemToDatabaseForAllApp already exists."
								+ item.toString(), null);
				return;
			}
			if (!checkIterator(item, true)) {
				sDrawerItems.put(item.id, item);
			}
			// folderMap is updated at once even when the sDrawerItems put was queued.
			if (item.itemType == LauncherSettings.BaseAllAppColumns.ITEM_TYPE_FOLDER) {
				folderMap.put(item.id, (FolderInfo) item);
			}
		}
		final ContentResolver cr = context.getContentResolver();
		Runnable r = new Runnable() {
			public void run() {
				cr.insert(LauncherSettings.BaseAllAppColumns.CONTENT_URI_NO_NOTIFICATION,
						values);
			}
		};
		// With async false the insert runs on the calling thread, so the row exists when the
		// method returns.
		if (async) {
			LauncherModel.getStaticWorkHandler().post(r);
		} else {
			r.run();
		}
	}

	/**
	 * Remove an item from the database.
	 */
	static public void deleteItemFromDatabaseForAllApp(Context context,
			final DrawerItemInfo item) {
		final ContentResolver cr = context.getContentResolver();
		final Uri uriToDelete = LauncherSettings.BaseAllAppColumns.getContentUri(item.id, false);
		// Folders leave folderMap immediately; apps leave the cache only if their container is the
		// all-app one, while items in other containers lose just their row.
		if (item.itemType == LauncherSettings.BaseAllAppColumns.ITEM_TYPE_FOLDER) {
			folderMap.remove(item.id);
			if (!checkIterator(item, false)) {
				sDrawerItems.remove(item.id);
			}
		} else if (item.container == LauncherSettings.BaseAllAppColumns.ITEM_CONTAINER_ALL_APP) {
			if (!checkIterator(item, false)) {
				sDrawerItems.remove(item.id);
			}
		}
		Runnable r = new Runnable() {
			public void run() {
				try {
					cr.delete(uriToDelete, null, null);
				} catch (Exception e) {
					Log.e("app", "deleteItemFromDatabaseForAllApp "
							+ item.title + " error", e);
				}
			}
		};
		LauncherModel.getStaticWorkHandler().post(r);
	}

	/**
	 * Delete the app or folder from the database.
	 * 
	 * @param id
	 *            delete this app's id
	 */
	static void deleteItemFromDatabaseByid(Context context,
			final long id) {

		// Deletes only the row; neither cache is changed.
		Runnable r = new Runnable() {
			public void run() {
				try {
					context.getContentResolver().delete(
							LauncherSettings.BaseAllAppColumns
									.getContentUri(id, false),
							null,
							null);
				} catch (Exception e) {
					Log.e("app", "deleteItemFromDatabaseByid " + id + " error", e);
				}
			}
		};
		LauncherModel.getStaticWorkHandler().post(r);
	}

    /**
     * Same as deleteItemFromDatabaseByid but runs on the calling thread; failures are logged, not
     * thrown.
     */
    static void deleteItemFromDatabaseByidImmediately(Context context, long id){
        try {
            context.getContentResolver().delete(LauncherSettings.BaseAllAppColumns.getContentUri(id, false), null, null);
        } catch (Exception e) {
            Log.e("app", "deleteItemFromDatabaseByidImmediately " + id + " error", e);
        }
    }
	
	/**
	 * Move an item. That is change it's container.
	 */
	static public void moveItemInDatabaseForAllApp(Context context,
			DrawerItemInfo item, long container, boolean updateItems) {
		final ContentValues values = new ContentValues();
		// The item object is changed before the write, so the cache reflects the new container
		// even if the later update fails.
		item.container = container;
		values.put("app_index", item.mAllAppIndex);
		values.put("container", item.container);
		updateItemInDatabaseHelperForAllApp(context, values, item, updateItems);
	}

	static public void updateNewInstallState(Context context, ApplicationInfo item){
		final ContentValues values = new ContentValues();
		values.put("is_new_install",
				item.newInstall ? 1 : 0);
		// updateItems false: only the row changes, the cache keeps the same object.
		updateItemInDatabaseHelperForAllApp(context, values, item, false);
	}

	static public void updateTitle(Context context, DrawerItemInfo item) {
		final ContentValues values = new ContentValues();
		values.put("title", item.title.toString());
		updateItemInDatabaseHelperForAllApp(context, values, item, false);
	}
	/**
	 * Update an item in the database; the in-memory list is only updated
	 * when updateItems is set.
	 */
	static void updateItemInDatabaseHelperForAllApp(Context context,
			final ContentValues values, final DrawerItemInfo item,
		boolean updateItems) {
		
		final long itemId = item.id;
		final Uri uri = LauncherSettings.BaseAllAppColumns.getContentUri(itemId, false);
		final ContentResolver cr = context.getContentResolver();
		if (updateItems) {
			if (item.container == LauncherSettings.BaseAllAppColumns.ITEM_CONTAINER_ALL_APP) {
				// Short-circuit order matters: checkIterator runs only when the id is absent, so
				// an item already cached is never queued a second time.
				if (!sDrawerItems.containsKey(itemId) && !checkIterator(item, true)) {
					sDrawerItems.put(itemId, item);
				}
			} else if((!checkIterator(item, false))){
				sDrawerItems.remove(itemId);
			}
		}
		Runnable r = new Runnable() {
			public void run() {
				try {
					cr.update(uri, values, null, null);
				} catch (Exception e) {
					Log.e("app", "updateItemInDatabaseHelperForAllApp "
							+ item.title + " error", e);
				}
			}
		};
		LauncherModel.getStaticWorkHandler().post(r);
	}

	/**
	 * Update item’s index in bulk.
	 */
	static public void bulkMoveItemIndexForAllApp(Context context,
			final ArrayList<DrawerItemInfo> list) {
		if (list == null || list.size() == 0) {
			return;
		}
		final ContentValues values = new ContentValues();
		final ContentResolver cr = context.getContentResolver();
		// The list is read when the runnable runs, so changes made to it before then are what gets
		// written.
		Runnable r = new Runnable() {
			public void run() {
				// One update per item with a shared ContentValues cleared each pass; an exception
				// stops the remaining items.
				try {
					for (int i = 0; i < list.size(); i++) {
						values.clear();
						DrawerItemInfo item = list.get(i);
						values.put("app_index",
								item.mAllAppIndex);
						final Uri uri = LauncherSettings.BaseAllAppColumns.getContentUri(
								item.id, false);
						cr.update(uri, values, null, null);
					}
				} catch (Exception e) {
					Log.e("app", "bulkMoveItemIndexForAllApp error", e);
				}
			}
		};
		LauncherModel.getStaticWorkHandler().post(r);
	}

	static public void updateHideState(Context context,
			final ArrayList<ApplicationInfo> list, boolean hide) {
		if (list.size() == 0) {
			return;
		}
		final ContentValues mContentValues = new ContentValues();
		mContentValues.put("hide", hide ? 1 : 0);
		Runnable r = new Runnable() {
			public void run() {
				// Builds an id list clause, e.g. ids 5 and 9 give "_id in(5,9)".
				StringBuilder sb = new StringBuilder("_id");
				sb.append(" in(");
				int count = list.size();
				for (int i = 0; i < count; i++) {
					sb.append(list.get(i).id);
					if (i < count - 1) {
						sb.append(",");
					}
				}
				sb.append(")");
				String where = sb.toString();
				// Only the rows change; isHide on the cached objects is left as it is.
				context.getContentResolver().update(
						LauncherSettings.BaseAllAppColumns.CONTENT_URI, mContentValues, where,
						null);
			}
		};
		LauncherModel.getStaticWorkHandler().post(r);
	}

	/**
	 * Delete the app from the database.
	 */
	static public void bulkDeleteApps(Context context,
			ArrayList<ApplicationInfo> list) {
		if (list == null || list.size() <= 0) {
			return;
		}
		// Same "_id in(...)" clause as updateHideState; the delete runs synchronously and the
		// caches are untouched.
		StringBuilder sb = new StringBuilder("_id");
		sb.append(" in(");
		final int count = list.size();
		for (int i = 0; i < count; i++) {
			sb.append(list.get(i).id);
			if (i < count - 1) {
				sb.append(",");
			}
		}
		sb.append(")");
		String where = sb.toString();
		context.getContentResolver().delete(LauncherSettings.BaseAllAppColumns.CONTENT_URI,
				where, null);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	static public void addAppListIndexByOne(Context context,
			final ArrayList<DrawerItemInfo> list, final int startIndex) {

		final ContentResolver cr = context.getContentResolver();
		// The list and start index travel in a Bundle to the provider's custom method
		// "addAppListIndexByOne"; both code paths pass the same Bundle.
		final Bundle b = new Bundle();
		b.putSerializable("app_list", list);
		b.putInt("start_index", startIndex);
		Runnable r = new Runnable() {
			public void run() {
				if (VersionManager.isLaterThanHoneyComb()) {
					cr.call(
							LauncherSettings.BaseAllAppColumns.CONTENT_URI_NO_NOTIFICATION,
							"addAppListIndexByOne", null, b);

				} else {
					// 低于API11时没有ContentResolver.call，直接调用LauncherProvider（content provider的实现类）
					ContentProviderClient client = cr
							.acquireContentProviderClient(LauncherSettings.BaseAllAppColumns.CONTENT_URI_NO_NOTIFICATION);
					LauncherProvider provider = (LauncherProvider) client
							.getLocalContentProvider();
					provider.callCustomMethod("addAppListIndexByOne", null, b);
				}
			}
		};
		LauncherModel.getStaticWorkHandler().post(r);
	}

	/**
	 * Get app max appindex from the database.
	 */
	static public int queryMaxAppIndex(Context context) {
		// Returned unchanged when the query gives no cursor or no first row.
		int maxAppIndex = 300;
		ContentResolver contentResolver = context.getContentResolver();
		String[] projection = new String[] { "MAX(app_index)" };
		Cursor cursor = contentResolver.query(
				LauncherSettings.BaseAllAppColumns.CONTENT_URI_NO_NOTIFICATION, projection, null, null, null);
		if (cursor != null) {
			// 定位到第一条位置
			if (cursor.moveToFirst()) {
				// 读出第一条数据
				maxAppIndex = cursor.getInt(0);
			}
			try {
				cursor.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return maxAppIndex;
	}

	/**
	 * 查询某个app是否在all app表中
	 */
	static public boolean isExistInDatabase(Context context,
			String packageName, String className) {
		ContentResolver contentResolver = context.getContentResolver();
		String[] projection = new String[] { "_id" };
		String selection = "package_name=? and class_name=?";
		String[] selectionArgs = new String[] { packageName, className };
		Cursor cursor = contentResolver.query(LauncherSettings.BaseAllAppColumns.CONTENT_URI_NO_NOTIFICATION,
				projection, selection, selectionArgs, null);
		if (cursor != null) {
			// true when one or more rows match; a null cursor counts as not found.
			boolean isCursorEmpty = cursor.getCount() == 0;
			try {
				cursor.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return !isCursorEmpty;
		}
		return false;
	}

	public static Map<Long, DrawerItemInfo> getDrawerItems() {
		// Returns the live map, so changes through it skip the iteration queue.
		return sDrawerItems;
	}
	
	public static HashMap<Long, FolderInfo> getFolders() {
		return folderMap;
	}
	/**
	 * Return an ArrayList of all the visible DrawerItemInfos, sorted by app index.
	 */
	static public ArrayList<DrawerItemInfo> getDrawerItemsAsList() {
		ArrayList<DrawerItemInfo> list = new ArrayList<DrawerItemInfo>(
				sDrawerItems.size());
		sIterating = true;
		ArrayList<ApplicationInfo> folderApps;
		for (DrawerItemInfo info : sDrawerItems.values()) {
			if (info.itemType == LauncherSettings.BaseAllAppColumns.ITEM_TYPE_FOLDER) {
				folderApps = ((DrawerFolderInfo) info).contents;
				// Folders with no contents are skipped without entering the lock.
				if (folderApps.size() == 0) {
					continue;
				}
				synchronized (folderApps) {// 同步用于防止iteration错误
					Iterator<ApplicationInfo> it = folderApps.iterator();
					while (it.hasNext()) {
						ApplicationInfo sInfo = it.next();
						// The hidden app is removed from the folder's contents for good, not just
						// from the result: a folder holding hidden A and visible B keeps only B.
						if (sInfo.isHide) {
							it.remove();
						}
					}
				}

				// A folder left empty after dropping hidden apps is not listed; a folder's own
				// isHide is never checked.
				if (((DrawerFolderInfo) info).contents.size() == 0) {
					continue;
				}
			} else if (info.isHide) {
				continue;
			}
			list.add(info);
		}
		sIterating = false;
		// Applies changes queued by add, update or delete calls made during the loop.
		addOrRemoveItems();
		Collections.sort(list, LauncherModel.APP_INDEX_COMPARATOR);

		return list;
	}

	/**
	 * 返回所有项（包括隐藏项），按app index排序
	 * 
	 */
	static public ArrayList<DrawerItemInfo> getDrawerItemsAsListHasHide() {
		ArrayList<DrawerItemInfo> list = new ArrayList<DrawerItemInfo>(
				sDrawerItems.size());
		sIterating = true;
		for (DrawerItemInfo info : sDrawerItems.values()) {
			list.add(info);
		}
		sIterating = false;
		addOrRemoveItems();
		Collections.sort(list, LauncherModel.APP_INDEX_COMPARATOR);

		return list;
	}

	/**
	 * Return an ArrayList of all the app items (no folders), sorted by app index.
	 */
	static public ArrayList<ApplicationInfo> getDrawerItemsOfApp() {
		ArrayList<ApplicationInfo> list = new ArrayList<ApplicationInfo>(
				sDrawerItems.size());
		sIterating = true;
		for (DrawerItemInfo info : sDrawerItems.values()) {
			// Every non-folder item is cast to ApplicationInfo.
			if (info.itemType != LauncherSettings.BaseAllAppColumns.ITEM_TYPE_FOLDER) {
				list.add((ApplicationInfo) info);
			}
		}
		sIterating = false;
		addOrRemoveItems();
		Collections.sort(list, LauncherModel.APP_INDEX_COMPARATOR);
		return list;
	}	

	static public int getFoldersMaxAppIndex() {
		// Returns 0 when there are no folders or no index above 0.
		int result = 0;
		for (FolderInfo info : folderMap.values()) {
			int appIndex = info.mAllAppIndex;
			if (result < appIndex)
				result = appIndex;
		}
		return result;
	}
	
	static public int getMaxAppIndex(Context ctx) {
		// Hidden items count too; the last item in APP_INDEX_COMPARATOR order gives the result.
		ArrayList<DrawerItemInfo> appList = AllAppDbHelper.getDrawerItemsAsListHasHide();
		int maxAppIndex = 0;
		int size = appList.size();
		if (size == 0) {
			// An empty cache falls back to the table, which yields 300 when the query returns no
			// row.
			maxAppIndex = AllAppDbHelper.queryMaxAppIndex(ctx);
		} else {
			maxAppIndex = appList.get(size-1).mAllAppIndex;
		}
		return maxAppIndex;
	}
	
	static public int getFolderCount() {
		// Counts only the folders that the add and delete methods here put into or took out of
		// folderMap.
		return folderMap.size();
	}
}
