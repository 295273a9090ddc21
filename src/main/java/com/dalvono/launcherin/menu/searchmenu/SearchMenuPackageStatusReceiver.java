/*
 * Listens for the app's own package-added and package-removed broadcasts on behalf of the
 * SearchMenu activity. Every broadcast first rebuilds SearchMenu's installed-apps list. An added
 * package also has its downloaded APK removed, its download notification cancelled and the
 * registered install listener told; a removed package reruns the current search. registerself must
 * run before broadcasts can arrive, and unregisterself undoes it.
 */
package com.dalvono.launcherin.menu.searchmenu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import com.dalvono.cma.Constant;
import com.dalvono.cma.download.core.DownLoadNotify;
import com.dalvono.launcherin.menu.CustomMenu;

public class SearchMenuPackageStatusReceiver extends BroadcastReceiver {
    public static final String ACTION_SEARCH_MENU_PACKAGE_ADDED = "com.dalvono.cma.searchmenu.package.added";
    public static final String ACTION_SEARCH_MENU_PACKAGE_REMOVED = "com.dalvono.cma.searchmenu.package.removed";
    public static final String KEY_PACKAGE_NAME = "key_package_name";

    /**
     * Set by the list adapter's download handler and null until then, in which case installs are
     * not reported back to any button.
     */
    private SearchMenu.InstallAppsListener mInstallAppsCallback;

    private Context mContext;
    private SearchMenu mSearchMenu;
    private IntentFilter mInstallAppsFilter;

    public SearchMenuPackageStatusReceiver(Context context) {
        mContext = context;
        // The context must be the SearchMenu activity: this cast throws ClassCastException
        // otherwise.
        mSearchMenu = (SearchMenu) context;
        mInstallAppsFilter = new IntentFilter();
        mInstallAppsFilter.addAction(ACTION_SEARCH_MENU_PACKAGE_ADDED);
        mInstallAppsFilter.addAction(ACTION_SEARCH_MENU_PACKAGE_REMOVED);
    }

    public void setInstallAppsCallback(SearchMenu.InstallAppsListener callback) {
        mInstallAppsCallback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String packageName = intent.getStringExtra(KEY_PACKAGE_NAME);
        // Done for both actions before branching, so the re-search and the install callback work
        // from the refreshed app list.
        mSearchMenu.getAllAppsInfo().clear();
        mSearchMenu.getAllApps();
        Log.d("searchdebug", "onReceive - packageName:" + packageName);
        if (intent.getAction().equals(ACTION_SEARCH_MENU_PACKAGE_ADDED)) {

            CustomMenu.CustomMenuUtils.removeAPK(context, packageName);

            // The notification is cancelled only when the package was downloaded from this menu,
            // found by package name in the downloading list.
            SearchAppInfoModel appInfo = getAppInfoFromDownloadingApps(packageName);
            if (appInfo != null) {
                // clear notification
                DownLoadNotify.cancelNotification(appInfo.apkDownloadUrl);
            }
            if (mInstallAppsCallback != null) {
                mInstallAppsCallback.Installed(packageName);
            }

        } else if (intent.getAction().equals(ACTION_SEARCH_MENU_PACKAGE_REMOVED)) {
            // Rerunning the search with the current keyword drops the removed app from the
            // results.
            mSearchMenu.doSeach(mSearchMenu.getKeyword());
        }
    }

    public void registerself() {
        // From API 33 the flag keeps other apps from delivering these actions. Older versions have
        // no such flag: there the app's own signature permission does it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(this, mInstallAppsFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(this, mInstallAppsFilter, Constant.PERMISSION_PRIVATE_BROADCAST, null);
        }
    }

    public void unregisterself() {
        mContext.unregisterReceiver(this);
    }

    /**
     * Keeps the last match and returns null when no downloading app has this package name.
     */
    private SearchAppInfoModel getAppInfoFromDownloadingApps(String packageName) {
        SearchAppInfoModel appInfoResult = null;

        for (SearchAppInfoModel appInfo : mSearchMenu.getDownloadingApps()) {
            if (appInfo.packageName.equals(packageName)) {
                appInfoResult = appInfo;
            }
        }

        return appInfoResult;
    }
}
