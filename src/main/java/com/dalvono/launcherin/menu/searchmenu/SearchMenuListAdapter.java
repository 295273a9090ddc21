/*
 * Backs the search menu's result list. Each SearchAppInfoModel row carries an AppInfoType whose
 * ordinal is its view type, and getView hands the row to a builder that inflates or reuses the
 * matching layout and fills it through the tag-cached ViewHolder lookup. Installed-app rows show
 * an UninstallToggle driven by SearchMenu's Common/Edit mode, which the local title's button
 * flips. Store rows load remote icons through an ImageFetcher and send the user to Google Play,
 * falling back to the web store page. The download handler records each started download in
 * SearchMenu's shared lists, caps concurrent downloads with a static counter, and registers a
 * callback with the package receiver so an installed package's button becomes an Open button.
 */
package com.dalvono.launcherin.menu.searchmenu;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calrenor.elegant.util.DiyThemeUtil;
import com.dalvono.cma.DownloadApkUtils;
import com.dalvono.cma.ToastMaster;
import com.dalvono.cma.picwall.Constants;
import com.dalvono.cma.utils.UmengUtils;
import com.dalvono.launcherin.Launcher;
import com.dalvono.launcherin.R;
import com.dalvono.launcherin.menu.CustomMenu;
import com.dalvono.launcherin.menu.bitmapfun.ImageCache;
import com.dalvono.launcherin.menu.bitmapfun.ImageFetcher;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class SearchMenuListAdapter extends BaseAdapter {
    /**
     * Upper limit on downloads started from this list at once; it is compared against
     * sDownloadingApkCount before a new download begins.
     */
    private static final int CONST_DOWNLOADING_COUNT = 2;
    /**
     * Subdirectory name handed to ImageCacheParams for the icon cache used by mImageFetcher.
     */
    private static final String IMAGE_CACHE_DIR = "images_cache";

    /**
     * Held by reference, not copied, so changes the caller makes to this list show up once the
     * adapter is notified.
     */
    private List<SearchAppInfoModel> mSearchResult;
    private SearchMenu mSearchMenu;
    private Context mContext;

    private ImageFetcher mImageFetcher;

    /**
     * Static, so the count is shared by every adapter instance; it rises in onDownloadStart and
     * falls on success or failure.
     */
    public static int sDownloadingApkCount = 0;
    /**
     * Search text appended to the web search URL; nothing in this class assigns it, so the caller
     * must set it before a web row is clicked.
     */
    public String mKeyword;

    public SearchMenuListAdapter(Context context, List<SearchAppInfoModel> result) {

        mContext = context;
        // The context must be the SearchMenu activity itself: this cast throws ClassCastException
        // for any other Context.
        mSearchMenu = (SearchMenu) mContext;
        mSearchResult = result;

        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(mContext, IMAGE_CACHE_DIR);
        mImageFetcher = new ImageFetcher(mContext, 128);
        // Until a remote icon has loaded, the image view shows this placeholder drawable.
        mImageFetcher.setLoadingImage(R.drawable.ic_download_app_placeholder);
        mImageFetcher.addImageCache(cacheParams);
        cacheParams.setMemCacheSizePercent(0.15f);
    }

    @Override
    public int getCount() {
        return mSearchResult.size();
    }

    @Override
    public Object getItem(int position) {
        return mSearchResult.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so rows cannot be told apart by id.
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The enum ordinal doubles as the view type, which keeps it within 0 to getViewTypeCount()
        // - 1, as ListView requires for recycling.
        return mSearchResult.get(position).type.ordinal();
    }

    @Override
    public int getViewTypeCount() {
        // One view type per AppInfoType constant, so a new constant widens the recycling pool
        // without other changes here.
        return SearchMenu.AppInfoType.values().length;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        SearchAppInfoModel app = mSearchResult.get(position);
        int typeId = getItemViewType(position);
        // ListView only passes a convertView recycled from a row of the same type, so each builder
        // can safely reuse its own layout.
        SearchMenu.AppInfoType type = SearchMenu.AppInfoType.values()[typeId];
        switch (type) {
        case Title_Local:
            convertView = createTitleLocal(position, convertView, parent);
            break;
        case Title_Mobo:
            convertView = createTitleMobo(position, convertView, parent);
            break;
        case Result_Local:
            convertView = createLocalView(app, position, convertView, parent);
            break;
        case Result_Mobo:
            convertView = createMoboView(app, position, convertView, parent);
            break;
        case Not_Found:
            convertView = createNotFound(position, convertView, parent);
            break;
        case Title_Web_Search:
            convertView = createTitleWebSearch(position, convertView, parent);
            break;
        case Result_Web_Search:
            convertView = createWebSearch(position, convertView, parent);
            break;
        // A type without a case returns convertView unchanged, which can be null.
        default:
            break;
        }

        return convertView;
    }

    /**
     * Builds the header over installed-app results; its button appears only when the current
     * keyword matches installed apps, and it switches SearchMenu between Common and Edit mode.
     */
    private View createTitleLocal(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.apps_search_list_item_title, null);
        }
        TextView tvTitle = ViewHolder.get(convertView, R.id.tv_title);
        tvTitle.setText(mSearchResult.get(position).Title);
        final Button btn = ViewHolder.get(convertView, R.id.btn_uninstall);
        // Hidden first because a recycled header may still show the button from an earlier
        // keyword.
        btn.setVisibility(View.GONE);
        // queryApp runs again on every bind of this header; a non-empty result is what makes the
        // button visible.
        if (mSearchMenu.queryApp(mSearchMenu.getKeyword()).size() > 0) {
            btn.setVisibility(View.VISIBLE);
            // The label names what a click would do: Uninstall while in Common mode, Cancel while
            // editing.
            if (mSearchMenu.getLocalResultMode() == SearchMenu.LocalResultModeType.Common) {
                btn.setText(R.string.search_menu_uninstall);
            } else {
                btn.setText(R.string.search_menu_cancel);
            }
        }
        // A new listener replaces the old one on every bind; it reads the mode when clicked, not
        // the mode seen at bind time.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSearchMenu.getLocalResultMode() == SearchMenu.LocalResultModeType.Common) {
                    btn.setText(R.string.search_menu_cancel);
                    mSearchMenu.setLocalResultMode(SearchMenu.LocalResultModeType.Edit);
                } else {
                    btn.setText(R.string.search_menu_uninstall);
                    mSearchMenu.setLocalResultMode(SearchMenu.LocalResultModeType.Common);
                }
                // Refreshing the local adapter makes its rows rebind, which is what switches each
                // UninstallToggle to the new mode.
                mSearchMenu.getLocalAdapter().notifyDataSetChanged();
            }
        });

        return convertView;
    }

    /**
     * Uses the same layout as the local header but sets only the title, with no button handling.
     */
    private View createTitleMobo(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.apps_search_list_item_title, null);
        }
        TextView tvTitle = ViewHolder.get(convertView, R.id.tv_title);
        tvTitle.setText(mSearchResult.get(position).Title);

        return convertView;
    }

    /**
     * Static header; nothing is bound to it.
     */
    private View createTitleWebSearch(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.apps_search_list_item_web_title, null);
        }
        return convertView;
    }

    private View createWebSearch(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.apps_search_list_item_web, null);
        }

        TextView tvContent = ViewHolder.get(convertView, R.id.tv_content);
        tvContent.setText(mContext.getResources().getString(R.string.web_search));

        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The base URL and mKeyword are read when the row is clicked, so the latest
                // keyword is used; the keyword is appended as it stands.
                String searchUrl = SearchSettings.getCrueentSearchUrl();
                String url = searchUrl + mKeyword;
                Intent intent = DiyThemeUtil.getPreferredBrowserIntent(mContext,url);
                // NO_HISTORY keeps the browser activity out of the history stack once the user
                // leaves it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                mContext.startActivity(intent);
            }
        });
        return convertView;

    }

    /**
     * Static row; nothing is bound to it.
     */
    private View createNotFound(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.apps_search_list_item_not_found, null);
        }

        return convertView;
    }

    private View createMoboView(SearchAppInfoModel app, int position, View convertView,
            ViewGroup parent) {
        // Every field is set on each bind because a recycled row still shows the previous app.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.apps_search_list_item_mobo, null);
        }

        // icon
        ImageView ivIcon = ViewHolder.get(convertView, R.id.iv_icon);
        mImageFetcher.loadImage(app.appIconPath, ivIcon);

        // app name
        TextView tvAppName = ViewHolder.get(convertView, R.id.tv_app_name);
        tvAppName.setText(app.appLabel);

        // size
        TextView tvAppSize = ViewHolder.get(convertView, R.id.tv_app_size);
        tvAppSize.setText(app.apkSize);

        // version
        TextView tvAppVersion = ViewHolder.get(convertView, R.id.tv_app_version);
        tvAppVersion.setText(app.version);

        // download
        Button btnDonwload = ViewHolder.get(convertView, R.id.btn_download);
        // This button does not download anything itself: its listener opens the store page for
        // app.packageName.
        btnDonwload.setOnClickListener(new ForwordGooglePlayCallback(app.packageName));

        return convertView;
    }

    /**
     * Installed-app row; the UninstallToggle's state and click action follow the current
     * SearchMenu mode.
     */
    private View createLocalView(final SearchAppInfoModel app, int position, View convertView,
            ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.apps_search_list_item_local, null);
        }

        // app name
        TextView tvAppName = ViewHolder.get(convertView, R.id.tv_app_name);
        tvAppName.setText(app.appLabel);

        // icon
        ImageView ivIcon = ViewHolder.get(convertView, R.id.iv_icon);
        ivIcon.setImageDrawable(app.appIcon);

        UninstallToggle uninstallToggle = (UninstallToggle) ViewHolder.get(convertView,
                R.id.uninstall_toggle);
        // Reset to enabled first, because a recycled row may carry the previous app's state. It is
        // then disabled when the FLAG_SYSTEM bit is clear: flags with the bit set keep it enabled,
        // flags without it turn it off.
        uninstallToggle.setEnabled(true);
        if ((app.appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
            uninstallToggle.setEnabled(false);
        }

        // In Edit mode a click on the toggle starts the Launcher's uninstall flow for this row's
        // ApplicationInfo.
        if(mSearchMenu.getLocalResultMode() == SearchMenu.LocalResultModeType.Edit) {
            uninstallToggle.toggleToUninstall();
            uninstallToggle.setLocalResultMode(mSearchMenu.getLocalResultMode());
            uninstallToggle.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Launcher.getLauncher().startApplicationUninstallActivity(app.appInfo);
                }
            });
        } else {
            // In Common mode the toggle shows its run state and no click listener is set here.
            uninstallToggle.toggleToRun();
            uninstallToggle.setLocalResultMode(mSearchMenu.getLocalResultMode());
        }

        return convertView;
    }

    /**
     * Caches child lookups per row. A SparseArray from view id to child view is kept in the row's
     * tag, so findViewById runs once per id per row view. The row's tag is reserved for this; any
     * other object stored there would fail the cast.
     */
    private static class ViewHolder {
        @SuppressWarnings("unchecked")
        public static <T extends View> T get(View view, int id) {
            SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
            if (viewHolder == null) {
                viewHolder = new SparseArray<View>();
                view.setTag(viewHolder);
            }
            View childView = viewHolder.get(id);
            // A child that findViewById cannot find is stored as null, so it is searched for again
            // on the next call.
            if (childView == null) {
                childView = view.findViewById(id);
                viewHolder.put(id, childView);
            }
            return (T) childView;
        }
    }

    /**
     * Click handler for a direct download. It installs an APK that is already on external storage,
     * refuses when the concurrency limit is reached, and otherwise records the button and app in
     * SearchMenu's shared lists before starting the download.
     */
    private class DownloadBtnCallback implements View.OnClickListener {
        private SearchAppInfoModel app;

        public DownloadBtnCallback(SearchAppInfoModel appInfoModel) {
            app = appInfoModel;
        }

        @Override
        public void onClick(View v) {
            UmengUtils.UserEvent(mContext, "menu_click_download");
            final Button btnDonwload = (Button) v;

            // Registered first so that when the downloaded package installs, the receiver can turn
            // this button into an Open button.
            if (mSearchMenu.getmInstallAppsReceiver() != null) {
                mSearchMenu.getmInstallAppsReceiver().setInstallAppsCallback(new InstallAppCallback());
            }

            // The file is looked up by app label, so an earlier download saved under the same
            // label is installed directly.
            if (checkApkIsExist(app)) {
                DownloadApkUtils.installAppByFilePath(mContext, createApkPath(app));
            } else if (sDownloadingApkCount >= CONST_DOWNLOADING_COUNT) {
                Toast.makeText(mContext,
                        mContext.getString(R.string.menu_search_downloading_max),
                        Toast.LENGTH_SHORT)
                        .show();
            } else {
                DownloadView downloadView = new DownloadView();
                downloadView.DownloadingView = btnDonwload;
                // The download URL is the key through which the success and failure callbacks find
                // this button again.
                downloadView.Id = app.apkDownloadUrl;
                mSearchMenu.getDownloadingViews().add(downloadView);
                mSearchMenu.getDownloadingApps().add(app);

                CustomMenu.CustomMenuUtils.downloadApk(mContext, app.appLabel,app.appLabel, app.apkDownloadUrl,
                        new SearchMenu.DownloadAppCallback() {
                            @Override
                            public void onDownloadStart() {
                                // The count rises only once the download has actually started, so
                                // the limit counts running downloads, not requested ones.
                                sDownloadingApkCount++;
                                btnDonwload
                                        .setText(R.string.menu_search_item_btn_text_downloading);
                                btnDonwload.setEnabled(false);
                            }

                            @Override
                            public void onDownloadSuccess(String apkUrl, String packageName) {
                                sDownloadingApkCount--;

                                DownloadView downloadview = getDownloadViewByApkUrl(apkUrl);
                                if (downloadview != null) {
                                    // Storing the package name lets InstallAppCallback find this
                                    // entry by package once the receiver reports the install.
                                    downloadview.PackageName = packageName;
                                    downloadview.DownloadingView.setEnabled(true);
                                    downloadview.DownloadingView
                                            .setText(R.string.menu_search_item_btn_text_downloaded);
                                }
                            }

                            @Override
                            public void onDonwloadFailure(String apkUrl) {
                                sDownloadingApkCount--;

                                DownloadView downloadview = getDownloadViewByApkUrl(apkUrl);
                                if (downloadview != null) {
                                    // On failure the button is enabled again with the download
                                    // label, so the user can retry.
                                    downloadview.DownloadingView.setEnabled(true);
                                    downloadview.DownloadingView
                                            .setText(R.string.menu_search_item_btn_text_download);
                                }

                            }
                        });
            }
        }
    }

    /**
     * Ties a download's URL (Id) and, after success, its package name to the button that started
     * it; entries live in SearchMenu's downloading list.
     */
    public class DownloadView {
        public String PackageName;

        public String Id;

        public Button DownloadingView;

        public DownloadView() {
            // Empty until the download succeeds, so a lookup by package name does not match before
            // then.
            PackageName = "";
        }
    }

    /**
     * Called by the package receiver after an install; the button of the matching download becomes
     * an Open button that launches the app.
     */
    private class InstallAppCallback implements SearchMenu.InstallAppsListener {

        @Override
        public void Installed(final String packageName) {
            DownloadView downloadView = getDownloadViewByPackageName(packageName);
            if (downloadView != null) {

                downloadView.DownloadingView.setText(R.string.menu_search_item_btn_text_open);
                downloadView.DownloadingView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        PackageManager packageManager = mContext.getPackageManager();
                        // Resolves the package's launch intent, and NEW_TASK starts the app in a
                        // task of its own.
                        Intent intent = packageManager.getLaunchIntentForPackage(packageName);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    }
                });
            }
        }
    }

    /**
     * Scans every entry and keeps the last match, so with duplicate package names the entry added
     * most recently wins; returns null when nothing matches.
     */
    private DownloadView getDownloadViewByPackageName(String packageName) {
        DownloadView downloadView = null;

        List<DownloadView> downloadViewList = mSearchMenu.getDownloadingViews();
        for (DownloadView view : downloadViewList) {
            if (view.PackageName.equals(packageName)) {
                downloadView = view;
            }
        }

        return downloadView;
    }

    /**
     * Joins the external storage root, a separator, APK_EXTERNALSTORAGE_DIR, then the label plus
     * .apk; checkApkIsExist builds the same string, so the two must stay in step.
     */
    private String createApkPath(SearchAppInfoModel app) {
        return Environment.getExternalStorageDirectory() + File.separator
                + Constants.APK_EXTERNALSTORAGE_DIR + app.appLabel + ".apk";
    }

    private boolean checkApkIsExist(SearchAppInfoModel app) {
        // Same path as createApkPath; if the two differ, an existing download is not found and
        // gets downloaded again.
        File fileDir = new File(Environment.getExternalStorageDirectory() + File.separator
                + Constants.APK_EXTERNALSTORAGE_DIR + app.appLabel + ".apk");
        return fileDir.exists();
    }

    /**
     * Same last-match scan as getDownloadViewByPackageName, keyed on the download URL; every entry
     * needs Id set, since equals is called on it.
     */
    private DownloadView getDownloadViewByApkUrl(String apkUrl) {
        DownloadView downloadView = null;
        List<DownloadView> downloadViewList = mSearchMenu.getDownloadingViews();
        for (DownloadView view : downloadViewList) {
            if (view.Id.equals(apkUrl)) {
                downloadView = view;
            }
        }
        return downloadView;
    }

    /**
     * Click handler for store rows: logs the download click event, then opens the package's store
     * page.
     */
    private class ForwordGooglePlayCallback implements View.OnClickListener {

        private String mPackageName;
        
        public ForwordGooglePlayCallback(String packageName){
            mPackageName = packageName;
        }
        
        @Override
        public void onClick(View view) {
            UmengUtils.UserEvent(mContext, "menu_click_download");
            
            forward2GooglePlay(mPackageName);
        }
        
    }

    /**
     * Tries the store app first with a market URI aimed at a fixed activity. If the store is not
     * installed, or starting it throws, this opens the web store page with a plain VIEW intent,
     * and shows a failure toast if that fails too.
     */
    public void forward2GooglePlay(String packageName) {
        try {
            if (isInstalledGooglePlay()) {
                String googlePlayUrl = getGooglePlayUrl(packageName);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(googlePlayUrl));
                // Pinning the component sends the URI to the store app only; if that activity does
                // not exist, startActivity throws and the outer catch falls back to the web page.
                intent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            } else {
                try {
                    String googlePlayUrl = getGooglePlayWebsiteUrl(packageName);
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(googlePlayUrl));
                    mContext.startActivity(intent);
                } catch (Exception e) {
                    ToastMaster.makeText(mContext, R.string.move_to_google_play_failure, 2000);
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            try {
                String googlePlayUrl = getGooglePlayWebsiteUrl(packageName);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(googlePlayUrl));
                mContext.startActivity(intent);
            } catch (Exception e2) {
                ToastMaster.makeText(mContext, R.string.move_to_google_play_failure, 2000);
                e2.printStackTrace();
            }
        }
    }

    private String getGooglePlayUrl(String packageName) {
        // The package name is appended as given, while the referrer value is already
        // percent-encoded so it stays a single query parameter.
        return "market://details?id=" + packageName
                + "&referrer=utm_source%3Dclauncher";
    }
    
    private String getGooglePlayWebsiteUrl(String packageName) {
        return "https://play.google.com/store/apps/details?id=" + packageName
                + "&referrer=utm_source%3Dclauncher";
    }

    /**
     * Checks presence only: getPackageInfo throws NameNotFoundException when the store package is
     * absent, and that maps to false.
     */
    private boolean isInstalledGooglePlay() {
        try {
            PackageInfo pif = mContext.getPackageManager().getPackageInfo("com.android.vending",
                    PackageManager.GET_ACTIVITIES);
            return pif != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private boolean isEnglishLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        // Matches on the end of the configuration locale's language code.
        return locale.getLanguage().endsWith("en");
    }
}
