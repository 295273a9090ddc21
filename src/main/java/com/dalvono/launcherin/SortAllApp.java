/*
 * Reorders an app drawer list in place. Entries from a brand-specific rule asset take the first
 * slots, and gaps are filled with leftover apps. Then come the remaining system apps, the
 * user-downloaded apps named in the hot asset, and the rest of the user apps. The sorted and hot
 * flags on each DrawerItemInfo mark what has been placed, which is why checkSortEnable refuses a
 * list that already carries them.
 */
package com.dalvono.launcherin;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class SortAllApp {
    public static final String   BRAND_SAMSUNG    = "samsung";
    public static final String   BRAND_XIAOMI     = "Xiaomi";
    public static final String   BRAND_LENOVO     = "Lenovo";

    public static final String   HOT_FILE         = "hot";
    public static final String   DEFAULT_FILE     = "default";
    public static final String   XIAOMI_FILE      = "Xiaomi";
    public static final String   SANMSUNG_FILE    = "samsung";
    public static final String   LENOVO_FILE      = "Lenovo";
    public static final String   FILE_PATH        = "allAppSort/";

    private Context              mContext;
    /**
     * Grid width and height; the single-argument constructor leaves them at 4 by 4, so sorting
     * then needs more than 16 items.
     */
    protected int                mCellCountX      = 4;
    protected int                mCellCountY      = 4;

    public SortAllApp(Context context, int cellCountX, int cellCountY) {
        mContext = context;
        mCellCountX = cellCountX;
        mCellCountY = cellCountY;
    }

    public SortAllApp(Context context) {
        mContext = context;
    }

    /**
     * Returns true only when the list was rebuilt. It returns false with appItems untouched when
     * checkSortEnable rejects the list or a reserved slot cannot be filled. Every item must be an
     * ApplicationInfo, since each one is cast when the list is split.
     */
    public boolean sortAllApps(ArrayList<DrawerItemInfo> appItems) {
        final int count = appItems.size();
        boolean isSortSuccessful = false;

        boolean enableSort = checkSortEnable(appItems);
        if (enableSort) {
            ArrayList<DrawerItemInfo> sortedAppList = new ArrayList<DrawerItemInfo>(count);
            ArrayList<ApplicationInfo> sytemAppList = new ArrayList<ApplicationInfo>();
            ArrayList<ApplicationInfo> userAppList = new ArrayList<ApplicationInfo>();

            for (int i = 0; i < count; i++) {
                ApplicationInfo info = (ApplicationInfo) appItems.get(i);
                final boolean isUserDownloadApp = info.isDownloadApp();
                if (isUserDownloadApp) {
                    userAppList.add(info);
                } else {
                    sytemAppList.add(info);
                }
            }

            // User apps are ordered by LauncherModel's install-time comparator before any are
            // placed, which fixes the order of gap fillers and of the final tail.
            Collections.sort(userAppList, LauncherModel.APP_INSTALL_TIME_REVERSE_COMPARATOR);

            ArrayList<String> packageList = getRuleList();
            if (packageList != null && packageList.size() > 0) {
                for (int i = 0; i < packageList.size(); i++) {

                    String packageName = packageList.get(i);
                    DrawerItemInfo info = null;
                    // A rule line containing '|' lists alternatives, and the first one matching an
                    // unplaced system app takes the slot. If nothing matches, null is added so the
                    // slot keeps its position and is filled later.
                    if (packageName.indexOf("|") != -1) {
                        String[] packages = packageName.split("\\|");
                        for (int j = 0; j < packages.length; j++) {
                            info = packageInAppList(packages[j], sytemAppList);
                            if (info != null) {
                                break;
                            }
                        }
                    } else {
                        info = packageInAppList(packageName, sytemAppList);
                    }
                    if (info != null) {
                        info.sorted = true;
                    }
                    sortedAppList.add(info);

                    // On tall grids, reserve a whole row of empty slots after the first row
                    if (i == mCellCountX - 1 && mCellCountY >= 5) {
                        // On a 4-wide, 5-tall grid this runs after the fourth rule entry (i == 3)
                        // and adds slots 4 to 7, so the fifth rule entry lands at index 8.
                        for (int j = 0; j < mCellCountX; j++)
                            sortedAppList.add(null);
                    }
                }
            }

            // Each null slot takes the first unplaced system app, or else the first unplaced user
            // app; if both lists are used up, the method returns false before appItems is changed.
            for (int i = 0; i < sortedAppList.size(); i++) {
                DrawerItemInfo info = sortedAppList.get(i);
                if (info == null) {
                    info = findFirstUnSortedApp(sytemAppList);
                    if (info == null) {
                        info = findFirstUnSortedApp(userAppList);
                    }
                    if (info != null) {
                        info.sorted = true;
                        sortedAppList.set(i, info);
                    } else {
                        return isSortSuccessful;
                    }
                }
            }

            // Leftover system apps follow the rule block in their original order.
            for (DrawerItemInfo info : sytemAppList) {
                if (!info.sorted) {
                    sortedAppList.add(info);
                }
            }

            ArrayList<String> hotList = getHotList();
            // Hot entries match only unplaced user apps, and the hot flag keeps them out of the
            // final pass. A missing hot file leaves hotList null and skips this step.
            for (int i = 0; hotList != null && i < hotList.size(); i++) {
                String packaged = hotList.get(i);
                DrawerItemInfo info = packageInAppList(packaged, userAppList);
                if (info != null) {
                    info.hot = true;
                    sortedAppList.add(info);
                }
            }

            for (DrawerItemInfo info : userAppList) {
                if (!info.sorted && !info.hot) {
                    sortedAppList.add(info);
                }
            }
            // The caller's list is refilled in place, so existing references to it see the new
            // order.
            appItems.clear();
            appItems.addAll(sortedAppList);
            isSortSuccessful = true;
        }

        return isSortSuccessful;
    }

    /**
     * Returns the first item whose sorted flag is clear, or null when every item is placed or the
     * list is empty.
     */
    private DrawerItemInfo findFirstUnSortedApp(ArrayList<ApplicationInfo> appInfos) {
        DrawerItemInfo info = null;
        for (DrawerItemInfo itemInfo : appInfos) {
            if (!itemInfo.sorted) {
                info = itemInfo;
                break;
            }
        }
        return info;
    }

    /**
     * Matches the exact package name among unplaced items only, so an app already given a slot is
     * never picked twice; returns null when nothing matches.
     */
    private DrawerItemInfo packageInAppList(String packageName, ArrayList<ApplicationInfo> appInfos) {
        DrawerItemInfo info = null;
        for (ApplicationInfo itemInfo : appInfos) {
            if (!itemInfo.sorted) {
                String pName = itemInfo.getPackageName();
                if (pName != null && pName.equals(packageName)) {
                    info = itemInfo;
                    break;
                }
            }
        }
        return info;
    }

    /**
     * Sorting is allowed only when the list overflows one page (for example 17 or more items on a
     * 4 by 4 grid) and no item has itemType 1 or carries a sorted or hot flag.
     */
    public boolean checkSortEnable(ArrayList<DrawerItemInfo> appItems) {
        final int count = appItems.size();
        final boolean enableSort;

        if (count > mCellCountX * mCellCountY) {
            boolean isAllAppTab = true;
            for (int i = 0; i < count; i++) {
                DrawerItemInfo info = appItems.get(i);
                if (info.itemType == 1 || info.sorted || info.hot) {
                    isAllAppTab = false;
                    break;
                }
            }
            enableSort = isAllAppTab;
        } else {
            enableSort = false;
        }

        return enableSort;
    }

    private ArrayList<String> getRuleList() {
        // Build.BRAND is compared case-insensitively; any brand not listed falls back to the
        // default rule file.
        final String Brand = android.os.Build.BRAND;
        String fileName = DEFAULT_FILE;
        if (BRAND_SAMSUNG.equalsIgnoreCase(Brand)) {
            fileName = SANMSUNG_FILE;
        } else if (BRAND_XIAOMI.equalsIgnoreCase(Brand)) {
            fileName = XIAOMI_FILE;
        } else if (BRAND_LENOVO.equalsIgnoreCase(Brand)) {
            fileName = LENOVO_FILE;
        }
        ArrayList<String> packageList = getPackageList(fileName);

        return packageList;
    }

    private ArrayList<String> getHotList() {
        return getPackageList(HOT_FILE);
    }

    /**
     * Reads the asset allAppSort/<fileName> one package per line, blank lines included. If opening
     * fails the result is null; a failure mid-read returns the lines read so far. Errors while
     * closing are ignored.
     */
    private ArrayList<String> getPackageList(String fileName) {
        InputStream is = null;
        InputStreamReader isr = null;
        BufferedReader dr = null;
        ArrayList<String> packageList = null;
        try {
            is = mContext.getAssets().open(FILE_PATH + fileName);
            isr = new InputStreamReader(is);
            dr = new BufferedReader(isr);
            String packageName;
            packageList = new ArrayList<String>();
            while ((packageName = dr.readLine()) != null) {
                packageList.add(packageName);
            }
        } catch (IOException e) {
            Log.e("app", "read " + FILE_PATH + fileName + " error", e);
        } finally {
            try {
                if (dr != null)
                    dr.close();
                if (isr != null)
                    isr.close();
                if (is != null)
                    is.close();
            } catch (IOException e) {
            }
        }

        return packageList;
    }

    private boolean filterApp(int flags) {
        return ((flags & 1) == 0);
    }
}
