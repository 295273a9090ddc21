/*
 * Maps the stored drawer sort setting to an app comparator and places newly installed apps into
 * the drawer by that setting. The three setting strings appear both in SORT_ARRAY and as named
 * constants. getSortComparator falls back to the name comparator. addAppsInRightPlaceBySort reads
 * the preference and appends the new apps to the caller's drawer list. For the install-before and
 * alphabetical settings, it also renumbers mAllAppIndex around the stored apps, writes every index
 * back in one bulk call and re-sorts the caller's list by index.
 */
package com.dalvono.launcherin;

import android.content.Context;

import com.dalvono.cma.BasePreference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AppSortFactory {

    private Context mContext;

    public static final String[] SORT_ARRAY = {
            "sort_by_alphabet", "sort_by_install_before", "sort_by_install_after"
    };
    public static final String APP_SORT_BY_ALPHA = "sort_by_alphabet";
    public static final String APP_SORT_BY_INSTALL_BEFORE = "sort_by_install_before";
    public static final String APP_SORT_BY_INSTALL_AFTER = "sort_by_install_after";

    /**
     * Position of sort in SORT_ARRAY, or -1 when it matches none; a null argument also gives -1.
     */
    public int indexOf(String sort){
        int index = -1;
        for(int i = 0; i < SORT_ARRAY.length;  i++){
            if (SORT_ARRAY[i].equals(sort)) {
                index = i;
                break;
            }
        }

        return index;
    }

    public AppSortFactory(Context context){
        this.mContext = context;
    }

    public static AppSortFactory newInstatnce(Context context){
        return new AppSortFactory(context);
    }

    /**
     * Any unknown or null sort type gets the name comparator, the same as APP_SORT_BY_ALPHA.
     */
    public static Comparator<ApplicationInfo> getSortComparator(String sortType){
        Comparator<ApplicationInfo> result = null;
        if (APP_SORT_BY_ALPHA.equals(sortType)){
            result = LauncherModel.APP_NAME_COMPARATOR;
        }else if (APP_SORT_BY_INSTALL_BEFORE.equals(sortType)){
            result = LauncherModel.APP_INSTALL_TIME_COMPARATOR;
        }else if (APP_SORT_BY_INSTALL_AFTER.equals(sortType)){
            result = LauncherModel.APP_INSTALL_TIME_REVERSE_COMPARATOR;
        }else{
            result = LauncherModel.APP_NAME_COMPARATOR;
        }
        return result;
    }

    /**
     * Returns at once for null or empty input. A null mDrawerItems is allowed: indices are still
     * renumbered and stored, and only the in-memory list is skipped.
     */
    public static void addAppsInRightPlaceBySort(Context context, ArrayList<ApplicationInfo> addedApps, ArrayList<DrawerItemInfo> mDrawerItems){
        if(null == addedApps || addedApps.size() == 0) return;
        String sortStr = BasePreference.getInstance().getSortStr(null);
        // With no setting or APP_SORT_BY_INSTALL_AFTER, the apps are just appended and no stored
        // index changes. A value outside the three constants matches no branch and changes
        // nothing.
        if(sortStr == null || APP_SORT_BY_INSTALL_AFTER.equals(sortStr)) {
            if (mDrawerItems != null) {
                mDrawerItems.addAll(addedApps);
            }
            return;
        }
        if (APP_SORT_BY_INSTALL_BEFORE.equals(sortStr)){
            ArrayList<ApplicationInfo> appsInDb = AllAppDbHelper.getDrawerItemsOfApp();
            // the added apps are in the cache already: they are placed, not counted as stored
            appsInDb.removeAll(addedApps);
            // Numbering starts at the first stored app's index, or just after the highest folder
            // index when no app is stored. The added apps are put in front and everything is
            // renumbered consecutively: stored X=3 and Y=4 plus new A give A=3, X=4, Y=5.
            int startIndex = -1;
            if(appsInDb.size() > 0 ){
                startIndex = appsInDb.get(0).mAllAppIndex;
            }else{
                startIndex = AllAppDbHelper.getFoldersMaxAppIndex() + 1;
            }
            if (mDrawerItems != null){
                mDrawerItems.addAll(addedApps);
            }
            appsInDb.addAll(0, addedApps);
            ArrayList<DrawerItemInfo> newDrawerItems = new ArrayList<DrawerItemInfo>(appsInDb.size());
            for(int i = 0; i<appsInDb.size(); i++){
                ApplicationInfo app = appsInDb.get(i);
                app.mAllAppIndex = startIndex+i;
                newDrawerItems.add(app);
            }
            AllAppDbHelper.bulkMoveItemIndexForAllApp(context, newDrawerItems);
            // Sorting by index moves the appended apps to their new places in the caller's list.
            if (mDrawerItems != null){
                Collections.sort(mDrawerItems, LauncherModel.APP_INDEX_COMPARATOR);
            }
        } else if (APP_SORT_BY_ALPHA.equals(sortStr)) {
            // 找到应该插入的地方
            ArrayList<ApplicationInfo> appsInDb = AllAppDbHelper.getDrawerItemsOfApp();
            // Dropped here so that each added app is inserted once, by the loop below.
            appsInDb.removeAll(addedApps);

            // Each added app is placed by scanning appsInDb in order, so later added apps already
            // see earlier ones in the list.
            for (int i = 0; i < addedApps.size(); i++) {
                ApplicationInfo addApp = addedApps.get(i);
                if (mDrawerItems != null) {
                    mDrawerItems.add(addApp);
                }
                String addTitle = null;
                if (addApp.title == null) {
                    addTitle = "";
                } else {
                    addTitle = addApp.title.toString();
                }
                boolean isFind = false;
                int insertIndex = appsInDb.size();
                for (int j = 0; j < appsInDb.size(); j++) {
                    ApplicationInfo itemInDb = appsInDb.get(j);
                    if (isFind || itemInDb.title == null) {
                        // 根据j的值, 所有插入点以后的mAllAppIndex加1
                        itemInDb.mAllAppIndex++;
                        continue;
                    }
                    String dbTitle = itemInDb.title == null ? "" : itemInDb.title.toString();
                    // 决定插入的位置
                    int cresult = LauncherModel.compareName(addTitle, dbTitle);
                    // The first stored title that compareName puts at or after the new title is
                    // the insertion point: the new app takes its index, and it and every later
                    // item move up by one. With B=5, D=6 and new C, this gives C=6, D=7, and C is
                    // inserted at position 1. An item with a null title is never compared and is
                    // always moved up.
                    if (cresult <= 0) {
                        addApp.mAllAppIndex = itemInDb.mAllAppIndex;
                        itemInDb.mAllAppIndex = addApp.mAllAppIndex + 1;
                        isFind = true;
                        insertIndex = j;
                        // 找到相应的出入点后就无需再查找了
                    }
                }
                // No stored title is greater: the app goes after the last one.
                if (!isFind) {
                    addApp.mAllAppIndex = appsInDb.isEmpty()
                            ? AllAppDbHelper.getFoldersMaxAppIndex() + 1
                            : appsInDb.get(appsInDb.size() - 1).mAllAppIndex + 1;
                }
                appsInDb.add(insertIndex, addApp);

            }

            // Indices were set during insertion, so the list is written back in its current order
            // without further changes.
            ArrayList<DrawerItemInfo> newDrawerItems = new ArrayList<DrawerItemInfo>(appsInDb.size());
            for (int i = 0; i < appsInDb.size(); i++) {
                ApplicationInfo app = appsInDb.get(i);
                newDrawerItems.add(app);
            }
            AllAppDbHelper.bulkMoveItemIndexForAllApp(context, newDrawerItems);
            if (mDrawerItems != null) {
                Collections.sort(mDrawerItems, LauncherModel.APP_INDEX_COMPARATOR);
            }
        }
    }
}
