/*
 * Keeps the in-memory list of launchable apps for the app drawer and keeps it in step with
 * AllAppDbHelper and the IconCache as packages are installed, updated or removed. The data list is
 * the master copy, while added, removed and modified gather the entries touched by each change
 * until clear() empties all four together. The package methods ask the PackageManager for
 * MAIN/LAUNCHER activities and compare them with data by ComponentName. They write each new or
 * dropped entry through AllAppDbHelper as well. The remaining methods return filtered views of
 * data: visible apps, apps outside folders, or hidden apps in one folder.
 */
package com.dalvono.launcherin;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stores the list of all applications for the all apps view.
 */
public class AllAppsList {
	/**
	 * Initial capacity for data and added; both lists still grow past it.
	 */
	public static final int DEFAULT_APPLICATIONS_NUMBER = 42;

	/** The list off all apps. */
	public ArrayList<ApplicationInfo> data = new ArrayList<ApplicationInfo>(
			DEFAULT_APPLICATIONS_NUMBER);
	/** The list of apps that have been added. */
	public ArrayList<ApplicationInfo> added = new ArrayList<ApplicationInfo>(
			DEFAULT_APPLICATIONS_NUMBER);
	/** The list of apps that have been removed. */
	public ArrayList<ApplicationInfo> removed = new ArrayList<ApplicationInfo>();
	/** The list of apps that have been modified. */
	public ArrayList<ApplicationInfo> modified = new ArrayList<ApplicationInfo>();

	/**
	 * Set once in the constructor; components that leave data are evicted from it, and refreshed
	 * entries get their title and icon through it.
	 */
	private IconCache mIconCache;

	public AllAppsList(IconCache iconCache) {
		mIconCache = iconCache;
	}

	private LauncherModel mModel;
	public void setLauncherModel(LauncherModel launcherModel) {
		mModel = launcherModel;
	}
	/**
	 * Add the supplied ApplicationInfo objects to the list and to the added
	 * list. If the app is already in the list, doesn't add it.
	 */
	public void add(ApplicationInfo info) {
		// Duplicates are found by full ComponentName equality over data, so a second
		// ApplicationInfo for the same activity is dropped and never reaches added.
		if (findActivity(data, info.componentName)) {
			return;
		}
		data.add(info);
		added.add(info);
	}

	/**
	 * Like add, but puts the entry only into data and not into added; it returns true when the
	 * entry was inserted and false when the component was already present.
	 */
	public boolean addToData(ApplicationInfo info) {
	    boolean shouldAddToDb = false;
		if (findActivity(data, info.componentName)) {
			return shouldAddToDb;
		}
		data.add(info);
		shouldAddToDb = true;
		return shouldAddToDb;

	}

	public void clear() {
		data.clear();
		added.clear();
		removed.clear();
		modified.clear();
	}

	public int size() {
		return data.size();
	}

	public ApplicationInfo get(int index) {
		return data.get(index);
	}

	/**
	 * Add the icons for the supplied apk called packageName.
	 */
	public void addPackage(Context context, String packagename) {
		// Treats the package as a fresh install.
		addPackage(context, packagename, true);
	}

	/**
	 * Builds an ApplicationInfo for each launcher activity of the package. An activity that
	 * AllAppDbHelper does not know yet gets the next index, is marked as a drawer app, is stored
	 * and is added. For a known activity on a non-fresh install, the matching entry in data is
	 * revived in place if it is marked unAvailable. A known activity on a fresh install is left
	 * alone.
	 */
	public void addPackage(Context context, String packageName,
			boolean newInstall) {
		List<ResolveInfo> matches = findActivitiesForPackage(context,
				packageName);

		if (matches.size() > 0) {
			// Offset on top of the stored maximum index, so the first new activity in one call
			// gets that maximum plus 1, the next plus 2, and so on.
			int addOrder = 1;
			for (ResolveInfo info : matches) {
				ApplicationInfo applicationInfo = new ApplicationInfo(
						context.getPackageManager(), info, mIconCache, null);

				if (!AllAppDbHelper.isExistInDatabase(context, packageName,
						applicationInfo.getClassName())) {
					Log.i("app", "addPackage title=" + applicationInfo.title);

					applicationInfo.mAllAppIndex = AllAppDbHelper
							.getMaxAppIndex(context) + addOrder;
					addOrder++;

					applicationInfo.container = LauncherSettings.BaseAllAppColumns.ITEM_CONTAINER_ALL_APP;
					applicationInfo.target = ItemInfo.TARGET_DRAWER;
					applicationInfo.itemType = LauncherSettings.BaseAllAppColumns.ITEM_TYPE_APP;
					applicationInfo.newInstall = newInstall;
					AllAppDbHelper.addItemToDatabaseForAllApp(context,
							applicationInfo, true, newInstall);
					add(applicationInfo);
				} else {
					if (!newInstall) {
						ApplicationInfo rmApp = findAppInfo(data,
								applicationInfo.componentName);
						if (rmApp != null && rmApp.unAvailable) {
							// Only a revived unAvailable entry sets this; the entry then takes the
							// newly resolved intent, flags, install time, icon and title.
							refreshAllAppPage = true;

							rmApp.unAvailable = false;
							rmApp.intent = applicationInfo.intent;
							rmApp.flags = applicationInfo.flags;
							rmApp.firstInstallTime = applicationInfo.firstInstallTime;
							rmApp.iconBitmap = applicationInfo.iconBitmap;
							rmApp.title = applicationInfo.title;
						}
					}

				}
			}
		}
	}

	/**
	 * Remove the apps for the given apk identified by packageName.
	 */
	public void removePackage(Context context, String packageName) {
		ArrayList<ApplicationInfo> data = this.data;
		// Walks backwards so that removing index i does not shift entries still to be visited.
		for (int i = data.size() - 1; i >= 0; i--) {
			ApplicationInfo info = data.get(i);
			final ComponentName component = info.componentName;
			// Each match is recorded in removed, deleted through AllAppDbHelper and evicted from
			// the icon cache.
			if (packageName.equals(component.getPackageName())) {
				removed.add(info);
				data.remove(i);
				Log.i("app", "removePackage title=" + info.title);
				AllAppDbHelper.deleteItemFromDatabaseForAllApp(context, info);
				mIconCache.remove(component);
			}
		}
	}

	/**
	 * Removes this exact entry, matched by ApplicationInfo.equals through List.remove, and calls
	 * AllAppDbHelper only if it was present. Unlike removePackage, it neither records the entry in
	 * removed nor touches the icon cache.
	 */
	public void removeFromUser(Context context, ApplicationInfo info) {
		final ArrayList<ApplicationInfo> dataAll = data;
		boolean rmed = dataAll.remove(info);
		Log.i("app2", "removeFromUser removed=" + rmed);
		if (rmed) {
			AllAppDbHelper.deleteItemFromDatabaseForAllApp(context, info);

		}
	}

	/**
	 * Removes all the apps from the packageName and recreates the list of
	 * active the apps.
	 */
	public void updatePackage(Context context, String packageName) {
		List<ResolveInfo> matches = findActivitiesForPackage(context,
				packageName);

		// With launcher activities present, two passes run: the first drops entries of this
		// package whose class is no longer resolved, the second adds new activities or refreshes
		// existing ones. With none, every entry of the package goes, as in removePackage.
		if (matches.size() > 0) {
			// Find disabled/removed activities and remove them from data and
			// add them
			// to the removed list.
			for (int i = data.size() - 1; i >= 0; i--) {
				final ApplicationInfo applicationInfo = data.get(i);
				final ComponentName component = applicationInfo.componentName;
				if (packageName.equals(component.getPackageName())) {
					// Matches on class name alone; the query already limited every result to
					// packageName.
					if (!findActivity(matches, component)) {
						removed.add(applicationInfo);
						mIconCache.remove(component);
						data.remove(i);
						AllAppDbHelper.deleteItemFromDatabaseForAllApp(context,
								applicationInfo);
					}
				}
			}

			final int N = matches.size();
			// Now, add all the matching apps into the list.
			for (int i = 0; i < N; i++) {
				ResolveInfo info = matches.get(i);

				// Looked up by package and class name. A missing activity is added only when
				// AllAppDbHelper lacks it too, so an already stored row is not added twice.
				final ApplicationInfo applicationInfo = findApplicationInfoLocked(
						info.activityInfo.applicationInfo.packageName,
						info.activityInfo.name);
				if (applicationInfo == null) {
					ApplicationInfo itemInfo = new ApplicationInfo(
							context.getPackageManager(), info, mIconCache, null);
					if (!AllAppDbHelper.isExistInDatabase(context, packageName,
							itemInfo.getClassName())) {
						// Each new activity takes the stored maximum index plus one, read again
						// for every item.
						itemInfo.mAllAppIndex = AllAppDbHelper
								.getMaxAppIndex(context) + 1;
						itemInfo.container = LauncherSettings.BaseAllAppColumns.ITEM_CONTAINER_ALL_APP;
						itemInfo.target = ItemInfo.TARGET_DRAWER;
						itemInfo.itemType = LauncherSettings.BaseAllAppColumns.ITEM_TYPE_APP;
						AllAppDbHelper
								.addItemToDatabaseForAllApp(context, itemInfo);
						add(itemInfo);
					}

				} else {
					IconCache.CacheEntry entry = mIconCache.mCache
							.get(applicationInfo.componentName);
					// A cache entry whose code is "n/a" or empty is evicted before getTitleAndIcon
					// fills in the title and icon; other cache entries are kept.
					if (entry != null
							&& ("n/a".equals(entry.code) || TextUtils
									.isEmpty(entry.code))) {
						mIconCache.remove(applicationInfo.componentName);
					}

					mIconCache.getTitleAndIcon(applicationInfo, info, null);
					// Refreshed entries are reported in modified, while new ones reach added
					// through add().
					modified.add(applicationInfo);
				}
			}
		} else {
			// Remove all data for this package.
			for (int i = data.size() - 1; i >= 0; i--) {
				final ApplicationInfo applicationInfo = data.get(i);
				final ComponentName component = applicationInfo.componentName;

				if (packageName.equals(component.getPackageName())) {
					removed.add(applicationInfo);
					mIconCache.remove(component);
					data.remove(i);
					AllAppDbHelper.deleteItemFromDatabaseForAllApp(context,
							applicationInfo);
				}
			}
		}
	}

	/**
	 * Query the package manager for MAIN/LAUNCHER activities in the supplied
	 * package.
	 */
	public static List<ResolveInfo> findActivitiesForPackage(Context context,
			String packageName) {
		// The query is limited to packageName, and a null result becomes an empty list, so callers
		// can test size() without a null check.
		final PackageManager packageManager = context.getPackageManager();

		final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		mainIntent.setPackage(packageName);

		final List<ResolveInfo> apps = packageManager.queryIntentActivities(
				mainIntent, 0);
		return apps != null ? apps : new ArrayList<ResolveInfo>();
	}

	/**
	 * Returns whether <em>apps</em> contains <em>component</em>.
	 */
	private static boolean findActivity(List<ResolveInfo> apps,
			ComponentName component) {
		// Compares class names only; the package of component is not checked.
		final String className = component.getClassName();
		for (ResolveInfo info : apps) {
			final ActivityInfo activityInfo = info.activityInfo;
			if (activityInfo.name.equals(className)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns whether <em>apps</em> contains <em>component</em>.
	 */
	private static boolean findActivity(ArrayList<ApplicationInfo> apps,
			ComponentName component) {
		// Matches on the full ComponentName, both package and class.
		final int N = apps.size();
		for (int i = 0; i < N; i++) {
			final ApplicationInfo info = apps.get(i);
			if (info.componentName.equals(component)) {
				return true;
			}
		}
		return false;
	}

	private static ApplicationInfo findAppInfo(
			ArrayList<ApplicationInfo> apps, ComponentName component) {
		// Same search as findActivity over data, but returns the first matching entry, or null.
		final int N = apps.size();
		for (int i = 0; i < N; i++) {
			final ApplicationInfo info = apps.get(i);
			if (info.componentName.equals(component)) {
				return info;
			}
		}
		return null;
	}

	/**
	 * Returns the app with the given package and class name, or null.
	 */
	private ApplicationInfo findApplicationInfoLocked(String packageName,
			String className) {
		for (ApplicationInfo applicationInfo : data) {
			final ComponentName component = applicationInfo.componentName;
			if (packageName.equals(component.getPackageName())
					&& className.equals(component.getClassName())) {
				return applicationInfo;
			}
		}
		return null;
	}

	/******************** 获取当前数组中所有可见的APP *********************/

	public ArrayList<ApplicationInfo> getVisibleAppList(
			ArrayList<ApplicationInfo> sourceAppList){
		// Returns a new list, in source order, of entries whose isHide is false; a null source
		// throws RuntimeException. The result is sized to the source and trimmed only when
		// something was dropped. For example, five apps with two hidden give a three-item list.
		if (sourceAppList == null)
			throw new RuntimeException("  please provider a  valide source data ");
		ArrayList<ApplicationInfo> resultAppList = new ArrayList<ApplicationInfo>(
				sourceAppList.size());

		ApplicationInfo itemInfo;

		int len = sourceAppList.size();
		for (int i = 0; i < len; i++) {
			itemInfo = sourceAppList.get(i);
			if (!itemInfo.isHide) {
				resultAppList.add(itemInfo);
			}
		}
		if( sourceAppList.size()!=resultAppList.size()){
			resultAppList.trimToSize();
		}
		return resultAppList;
	}

	public ArrayList<ApplicationInfo> getVisibleAppList() {
		return getVisibleAppList( data);
	}

	// 拖动时的顺序，所有的情况都不包含FOLDER 内的项
	public ArrayList<ApplicationInfo> getNotFolderChildApp( ArrayList<ApplicationInfo> sourceAppList){
		// Keeps only entries that sit directly in the all-apps container and are not hidden. Apps
		// whose container is a folder id, as hasHideInFolder checks, are left out.
		ArrayList<ApplicationInfo> resultAppList = new ArrayList<ApplicationInfo>( sourceAppList.size());
		ApplicationInfo itemInfo;
		int len = sourceAppList.size();
		for (int i = 0; i < len; i++) {
			itemInfo = sourceAppList.get(i);
			if (itemInfo.container == LauncherSettings.BaseAllAppColumns.ITEM_CONTAINER_ALL_APP && !itemInfo.isHide) {
				resultAppList.add(itemInfo);
			}
		}

		if( sourceAppList.size()!=resultAppList.size()){
			resultAppList.trimToSize();
		}
		return  resultAppList;
	}

	public ArrayList<ApplicationInfo> getNotFolderChildApp() {
		return getNotFolderChildApp( data);
	}

    /**
     * Replaces the first entry in data with the same id. The replacement is appended at the end
     * rather than put in the old position, and data stays unchanged when no id matches.
     */
    public void replaceAppWithSameId(ApplicationInfo info){
        boolean exist = false;
        Iterator<ApplicationInfo> itr = this.data.iterator();
        while(itr.hasNext()){
            ApplicationInfo dataInfo = itr.next();
            if(dataInfo.id == info.id){
                itr.remove();
                exist = true;
                break;
            }
        }
        if (exist) {
            this.data.add(info);
        }
    }

	/**
	 * Set to true by addPackage when an unavailable entry is revived; nothing in this class clears
	 * it.
	 */
	boolean refreshAllAppPage;

	/**
	 * True when any hidden entry in data has this folder's id as its container.
	 */
	public boolean hasHideInFolder(FolderInfo folderInfo) {
		for (ApplicationInfo appInfo : data) {
			if (appInfo.container == folderInfo.id && appInfo.isHide) {
				return true;
			}
		}

		return false;
	}

	/**
	 * The argument must be a DrawerFolderInfo, or the cast throws. Hidden apps in the folder are
	 * appended (once) to the folder's own contents list, which is returned rather than copied.
	 */
	public ArrayList<ApplicationInfo> getAllAppInFolder(FolderInfo folderInfo){
		DrawerFolderInfo drawerFolderInfo = (DrawerFolderInfo) folderInfo;
		ArrayList<ApplicationInfo> contents = drawerFolderInfo.contents;
		for(ApplicationInfo appInfo : data){
			if (appInfo.container == folderInfo.id && appInfo.isHide && !contents.contains(appInfo)) {
				contents.add(appInfo);
			}
		}

		return contents;
	}
}
