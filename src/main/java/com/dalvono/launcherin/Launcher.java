/*
 * The home activity wires the workspace, dock, page indicator, drawer and drop targets to one
 * DragController, starts the model loader, and then creates views in the model's bind callbacks.
 * Clicks and long presses on those views come back here: shortcuts start activities or
 * recommendations, folders open, empty cells open the add-to-home sheet, and items start drags.
 * Overlay pages are added to the drag layer and tracked in fields, so the back key and a home
 * intent can close them in a fixed order. A static reference to the live instance lets other
 * classes reach it.
 */
package com.dalvono.launcherin;

import android.app.Activity;
import android.app.SearchManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvono.cma.BasePreference;
import com.dalvono.cma.Constant;
import com.dalvono.cma.CyParticleHelper;
import com.dalvono.cma.adapt.AdaptConfigs;
import com.dalvono.cma.appsearch.ActivityAppsSearch;
import com.dalvono.cma.cengine.base.particle.CySceneInterface;
import com.dalvono.cma.cmawidget.CmaWidgetProviderInfo;
import com.dalvono.cma.cmawidget.manager.CmaWidgetHostManager;
import com.dalvono.cma.cmawidget.service.ICmaWidgetService;
import com.dalvono.cma.recommend.receiver.RecommendReceiver;
import com.dalvono.cma.statistics.StatisticsItems;
import com.dalvono.cma.welcomeActivity.Whatsnews;
import com.dalvono.cma.welcomeActivity.WhatsnewsUtils;
import com.dalvono.cma.welcomeActivity.welcomeItems.WhatsnewsItemBase;
import com.dalvono.launcherin.allapplist.AppListLayout;
import com.dalvono.launcherin.menu.CustomMenu;
import com.dalvono.launcherin.screenmanager.ScreenManager;
import com.dalvono.launcherin.shortcutmenu.CustomShortcutMenu;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

/**
 * The home screen. It shows the workspace pages, the dock and the page indicator in a DragLayer,
 * binds what the LauncherModel loads (shortcuts, folders, built-in widgets), starts the apps of
 * clicked shortcuts, opens folders, and is the place other views reach for the drag layer, the
 * workspace, the model and the icon cache.
 */
public final class Launcher extends Activity implements View.OnClickListener,
        View.OnLongClickListener, LauncherModel.Callbacks, CustomMenu.MenuCallback,
        CustomShortcutMenu.ShortcutMenuCallback {
    static final String TAG = "Launcher";

    /** The home page the launcher starts with; ScreenUtil keeps the user's choice. */
    public static final int DEFAULT_SCREEN = ScreenUtil.DEFAULT_DEFAULT_SCREEN;

    /** Preferences file the desktop reset writes the locale and mobile network into. */
    static final String PREFERENCES = "launcher.preferences";

    /** True while the workspace is shrunk for the screen manager. */
    public static boolean sShrinkState = false;

    /** Set while a live wallpaper of a theme is being applied. */
    public static boolean applyingLiveWallpaper = false;

    /** The folders of the home screen by their id; the model fills it. */
    public static final HashMap<Long, FolderInfo> sFolders = new HashMap<Long, FolderInfo>();

    /**
     * Set in onCreate and onResume, and cleared in onDestroy only while it still points at the
     * dying instance, so a newer instance that already set itself is not lost.
     */
    private static Launcher sLauncher;

    /**
     * Process-wide, written only through setCmaWidgetService by mCmaWidgetConnection. It is null
     * before the service connects and after it disconnects.
     */
    private static ICmaWidgetService sCmaWidgetService;

    /**
     * Shared across instances, so the preferences file is read once per process. Later instances
     * compare against what the first read stored or the last change wrote.
     */
    private static LocaleConfiguration sLocaleConfiguration = null;

    private LayoutInflater mInflater;

    private Workspace mWorkspace;
    private View mWorkspaceContent;
    private DragLayer mDragLayer;
    private DragController mDragController;

    /**
     * System widgets and CMA widgets each get their own host, created with the distinct ids below.
     */
    private LauncherAppWidgetHost mAppWidgetHost;
    private LauncherCmaWidgetHost mCmaWidgetHost;
    static final int APPWIDGET_HOST_ID = 1024;
    static final int CMAWIDGET_HOST_ID = 2048;

    private Hotseat mHotseat;
    private ScreenNumView mScreenNumView;
    private DropTargetBar mDropTargetBar;

    /** The all-apps drawer. */
    public AppsCustomizeHost mAppsCustomizeTabHost;
    public AppsCustomizePagedView mAppsCustomizeContent;

    /** The sort names of the drawer, in the order of R.array.all_app_sort. */
    public final List<String> sortFactory = Arrays.asList(AppSortFactory.SORT_ARRAY);

    private LauncherModel mModel;
    private IconCache mIconCache;

    /** True between onPause and onResume. */
    public boolean mPaused = true;
    /**
     * True from creation, and again from startBinding, until finishBindingItems runs, so callers
     * can tell when the workspace is only half bound.
     */
    private boolean mWorkspaceLoading = true;

    /** Set by menu items that keep the custom menu shown after their click. */
    public boolean stopHideMenu = false;

    /** Set when a recommended app was clicked, until the launcher shows again. */
    public boolean isRecommendAppClicked = false;

    /**
     * Kept in step by showAllApps and showWorkspace. It decides what the back, menu and search
     * keys do and whether the custom menu may open.
     */
    private boolean mAllAppsVisible = false;

    private SelectAppLayout mSelectAppLayout;
    private View mPrivacyView;
    private AppListLayout mAppsManager;
    private ChooseApps mChooseApps;

    /** Request code of the app search started from the drawer. */
    static final int REQUEST_APP_SEARCH = 13;

    /** Request codes of the system widget and shortcut picked in the add-to-home sheet. */
    static final int REQUEST_PICK_APPWIDGET = 14;
    static final int REQUEST_CREATE_APPWIDGET = 15;
    static final int REQUEST_PICK_SHORTCUT = 16;
    static final int REQUEST_CREATE_SHORTCUT = 17;

    /** The menu of the menu key, the add-to-home sheet and the screen manager. */
    private CustomMenu mCustomMenu;
    private CustomShortcutMenu mShortcutMenu;
    private ScreenManager mScreenManager;
    /** The widget id handed to the widget picker, given back when nothing is picked. */
    private int mPendingAppWidgetId = -1;

    /** What the privacy space reports: its closing and the apps to hide or show. */
    private final PrivacyView.PrivacyCallback mPrivacyCallback = new PrivacyView.PrivacyCallback() {
        public void setClick() {
            closePrivacyView();
        }

        public void hiddenPrivacyView() {
            closePrivacyView();
        }

        public void privacyResult(ArrayList<ApplicationInfo> modifyList,
                ArrayList<ApplicationInfo> fullList) {
            applyHiddenApps(modifyList, fullList);
        }

        public void startActivitySafly(ApplicationInfo info) {
            startActivitySafely(info.intent, info);
        }
    };
    /**
     * Non-null only while a guide page is open; it is the first thing onBackPressed closes.
     */
    private ClingContainer mOpenClingPage;

    public static Launcher getLauncher() {
        return sLauncher;
    }

    /**
     * The binder of the third-party CMA widget service, or null while it is not bound.
     */
    public static ICmaWidgetService getCmaWidgetService() {
        return sCmaWidgetService;
    }

    public static void setCmaWidgetService(ICmaWidgetService service) {
        sCmaWidgetService = service;
    }

    /**
     * The steps depend on their order: the static reference, the model and the icon cache, then
     * the widget hosts, the locale check, the views, the receivers, and last the loader whose
     * callbacks need all of them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first, before the model and views exist, so code run during setup that calls
        // getLauncher already gets this instance.
        sLauncher = this;
        LauncherApplication app = ((LauncherApplication) getApplication());
        // setLauncher hands this activity to the application's model and returns that model. Its
        // bind callbacks come back through LauncherModel.Callbacks.
        mModel = app.setLauncher(this);
        mIconCache = app.getIconCache();
        app.holdActivity(this);
        mDragController = new DragController(this);
        mInflater = getLayoutInflater();

        // Both hosts are listening before startLoader below, so the widget views that bindItems
        // creates from them are served from the start.
        mAppWidgetHost = new LauncherAppWidgetHost(this, APPWIDGET_HOST_ID);
        mAppWidgetHost.startListening();
        // Third-party CMA widgets: their views come through the host, their ids and providers
        // through the CMA widget service of this app.
        getCmaWidgetHost().startListening();
        // The binding is asynchronous. Third-party widgets that bindCmaWidget meets before the
        // manager reports the service as bound are queued in mPendingCmaWidgets and replayed in
        // onServiceConnected. setPackage keeps the intent inside this app.
        bindService(new Intent(CmaWidgetHostManager.CMAWIDGATE_SERVICE).setPackage(getPackageName()),
                mCmaWidgetConnection, BIND_AUTO_CREATE);

        // Runs before the views and the loader, so an icon cache flushed by a locale change is
        // refilled with labels in the new locale.
        checkForLocaleChange();
        setContentView(R.layout.launcher);
        // setupViews looks everything up in the layout set just above; anything that reads
        // mWorkspace or mDragLayer has to come after it.
        setupViews();

        // The keep-alive service runs as long as the home screen does.
        startService(new Intent(this, AppService.class));
        // The recommended apps of the home screen and the folders are refreshed on the clock's ticks.
        RecommendReceiver.register(this, mRecommendReceiver);
        // Themes sent by the theme store and theme packages are applied here.
        registerReceiver(mThemeApplyReceiver, ThemeApplyReceiver.getIntentFilter());

        // Loading starts only now because the bind callbacks add views to the workspace and drawer
        // that setupViews found.
        mModel.startLoader(this, true, false, false);

        // The what's-new pages, once after an install or an upgrade.
        if (WhatsnewsUtils.isNeedShowWhatsnews(this)) {
            startActivityForResult(new Intent(this, Whatsnews.class), REQUEST_WHATSNEWS);
        }
    }

    /**
     * Created with the instance, before onCreate runs, so it exists when onCreate registers it.
     * onDestroy unregisters it.
     */
    private final RecommendReceiver mRecommendReceiver = new RecommendReceiver();

    /**
     * Same lifetime as mRecommendReceiver: registered in onCreate with ThemeApplyReceiver's filter
     * and unregistered in onDestroy.
     */
    private final ThemeApplyReceiver mThemeApplyReceiver = new ThemeApplyReceiver();

    /** Request code of the what's-new pages. */
    static final int REQUEST_WHATSNEWS = 21;

    /** True while the particle effect is on the home screen. */
    private boolean mParticleShown;

    /** Third-party widgets of the workspace that wait for the CMA widget service. */
    private final ArrayList<LauncherCmaWidgetInfo> mPendingCmaWidgets =
            new ArrayList<LauncherCmaWidgetInfo>();

    /**
     * The CMA widget service's binder becomes the one Launcher.getCmaWidgetService gives; the
     * third-party widgets loaded before it came are bound then.
     */
    private final ServiceConnection mCmaWidgetConnection = new ServiceConnection() {
        // Called on the main thread once bindService succeeds; from then on getCmaWidgetService
        // returns the new binder.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            setCmaWidgetService(ICmaWidgetService.Stub.asInterface(service));
            // The queue is copied and cleared before replaying, because bindCmaWidget adds an item
            // back to mPendingCmaWidgets if the manager does not yet report the service as bound.
            // Iterating the live list while it grows would fail.
            ArrayList<LauncherCmaWidgetInfo> pending =
                    new ArrayList<LauncherCmaWidgetInfo>(mPendingCmaWidgets);
            mPendingCmaWidgets.clear();
            for (LauncherCmaWidgetInfo info : pending) {
                bindCmaWidget(info);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Widgets already on screen stay; only the static binder is dropped until the service
            // connects again.
            setCmaWidgetService(null);
        }
    };

    /**
     * The locale and mobile network the launcher last ran with, kept in launcher.preferences (in
     * this order: locale, mcc, mnc). A change clears the icon cache so labels are read again.
     */
    private void checkForLocaleChange() {
        // The first call in the process reads the stored values. A missing file leaves locale null
        // and mcc and mnc at -1, so the comparison below reports a change and the file is written.
        if (sLocaleConfiguration == null) {
            LocaleConfiguration localeConfiguration = new LocaleConfiguration();
            readConfiguration(this, localeConfiguration);
            sLocaleConfiguration = localeConfiguration;
        }

        final Configuration configuration = getResources().getConfiguration();

        final String previousLocale = sLocaleConfiguration.locale;
        final String locale = configuration.locale.toString();

        final int previousMcc = sLocaleConfiguration.mcc;
        final int mcc = configuration.mcc;

        final int previousMnc = sLocaleConfiguration.mnc;
        final int mnc = configuration.mnc;

        // Any one difference counts. The same locale with mnc going from 1 to 2 still flushes the
        // icon cache and rewrites the file.
        boolean localeChanged = !locale.equals(previousLocale) || mcc != previousMcc
                || mnc != previousMnc;

        if (localeChanged) {
            sLocaleConfiguration.locale = locale;
            sLocaleConfiguration.mcc = mcc;
            sLocaleConfiguration.mnc = mnc;

            if (mIconCache != null) {
                mIconCache.flush();
            }

            // The shared object is written on a background thread to keep file I/O off the main
            // thread; the thread writes whatever the object holds when it runs.
            final LocaleConfiguration localeConfiguration = sLocaleConfiguration;
            new Thread("WriteLocaleConfiguration") {
                @Override
                public void run() {
                    writeConfiguration(Launcher.this, localeConfiguration);
                }
            }.start();
        }
    }

    /**
     * The locale and mobile network stored in launcher.preferences.
     */
    public static class LocaleConfiguration {
        public String locale;
        public int mcc = -1;
        public int mnc = -1;
    }

    private static void readConfiguration(Context context, LocaleConfiguration configuration) {
        DataInputStream in = null;
        try {
            in = new DataInputStream(context.openFileInput(PREFERENCES));
            // Fields are read in the order writeConfiguration writes them: UTF locale, then mcc,
            // then mnc. A read error keeps what was read so far and leaves the rest at their
            // earlier values.
            configuration.locale = in.readUTF();
            configuration.mcc = in.readInt();
            configuration.mnc = in.readInt();
        } catch (FileNotFoundException e) {
            // Ignore
        } catch (IOException e) {
            // Ignore
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // Ignore
                }
            }
        }
    }

    private static void writeConfiguration(Context context, LocaleConfiguration configuration) {
        DataOutputStream out = null;
        try {
            // MODE_PRIVATE replaces the whole file. If a write throws IOException the file is
            // deleted, so a later read finds nothing instead of a partial record and the next
            // start counts as a change.
            out = new DataOutputStream(context.openFileOutput(PREFERENCES, MODE_PRIVATE));
            out.writeUTF(configuration.locale);
            out.writeInt(configuration.mcc);
            out.writeInt(configuration.mnc);
            out.flush();
        } catch (FileNotFoundException e) {
            // Ignore
        } catch (IOException e) {
            //noinspection ResultOfMethodCallIgnored
            context.getFileStreamPath(PREFERENCES).delete();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // Ignore
                }
            }
        }
    }

    /**
     * Finds all the views we need and configure them properly.
     */
    private void setupViews() {
        final DragController dragController = mDragController;

        mDragLayer = (DragLayer) findViewById(R.id.drag_layer);
        mWorkspace = (Workspace) mDragLayer.findViewById(R.id.workspace);
        // The workspace's parent groups the pages, indicator and dock. setContentVisibility,
        // animHideContent and the particle effect all act on this view.
        mWorkspaceContent = (View) mWorkspace.getParent();

        // Setup the drag layer
        mDragLayer.setup(this, dragController);

        // Setup the hotseat
        mHotseat = (Hotseat) findViewById(R.id.hotseat);
        if (mHotseat != null) {
            mHotseat.setup(this);
        }

        // Setup the workspace
        mWorkspace.setHapticFeedbackEnabled(false);
        mWorkspace.setOnLongClickListener(this);
        // The workspace is a drag listener and, below, the first drop target and the first drag
        // scroller.
        mWorkspace.setup(this, dragController);
        dragController.addDragListener(mWorkspace);

        // The page indicator follows the workspace
        mScreenNumView = (ScreenNumView) findViewById(R.id.screen_num_view);
        mScreenNumView.setPagedView(mWorkspace);
        // Shows the page count before loading; finishBindingItems calls initScreen again with the
        // loaded count.
        mScreenNumView.initScreen(mWorkspace.getPageCount(), mWorkspace.getCurrentPage());
        mWorkspace.setPageSwitchListener(new PagedView.PageSwitchListener() {
            @Override
            public void onPageSwitch(View newPage, int newPageIndex) {
                // Skipped while the indicator reports its scroll state, so it is not pulled away
                // from the position under the finger.
                if (mScreenNumView != null && !mScreenNumView.isScrollState()) {
                    mScreenNumView.snapToPage(newPageIndex);
                }
            }
        });

        // Get the all apps view
        mAppsCustomizeTabHost = (AppsCustomizeHost) findViewById(R.id.apps_customize_pane);
        if (mAppsCustomizeTabHost != null) {
            mAppsCustomizeContent = (AppsCustomizePagedView) mAppsCustomizeTabHost
                    .findViewById(R.id.apps_customize_pane_content);
        }

        // Setup the drag controller (drop targets have to be added in reverse order in priority)
        dragController.setDragScroller(mWorkspace);
        // The workspace was made the drag scroller just above; checkDragScroll switches it to the
        // drawer pages while the drawer shows and back in showWorkspace.
        dragController.setScrollView(mDragLayer);
        dragController.addDropTarget(mWorkspace);
        if (mAppsCustomizeContent != null) {
            // takes drops while the drawer shows, before the workspace under it
            dragController.addDropTarget(mAppsCustomizeContent);
        }

        mDropTargetBar = (DropTargetBar) mDragLayer.findViewById(R.id.qsb_bar);
        if (mDropTargetBar != null) {
            mDropTargetBar.setup(this, dragController);
        }

        // Made once here. isMenuShow and showOptionMenu treat a null menu as hidden, so keys
        // pressed before this line do nothing.
        mCustomMenu = new CustomMenu(this, this);
    }

    /**
     * Creates a view representing a shortcut.
     *
     * @param info The data structure describing the shortcut.
     * @return A View inflated from R.layout.application.
     */
    public View createShortcut(ShortcutInfo info) {
        // Inflates against the current page only for layout parameters. The caller still has to
        // place the view with addInScreen.
        return createShortcut(R.layout.application,
                (ViewGroup) mWorkspace.getChildAt(mWorkspace.getCurrentPage()), info);
    }

    /**
     * Creates a view representing a shortcut inflated from the specified resource.
     *
     * @param layoutResId The id of the XML layout used to create the shortcut.
     * @param parent The group the shortcut belongs to.
     * @param info The data structure describing the shortcut.
     * @return A View inflated from layoutResId.
     */
    public View createShortcut(int layoutResId, ViewGroup parent, ShortcutInfo info) {
        // attachToRoot is false, so parent only supplies layout parameters. The launcher is the
        // click listener, so onClick receives every shortcut tap.
        BubbleTextView favorite = (BubbleTextView) mInflater.inflate(layoutResId, parent, false);
        favorite.applyFromShortcutInfo(info, mIconCache);
        favorite.setContentDescription(info.title);
        favorite.setOnClickListener(this);
        return favorite;
    }

    /**
     * Makes the view of a built-in widget: the layout its info names, inside a host frame.
     *
     * @return the host view, or null when the widget gives no view
     */
    public CmaWidgetHostView createCmaWidget(CmaWidgetInfo info, ViewGroup parent) {
        View content = null;
        int resId = info.getInflaterResId();
        // A layout id is used when there is one; otherwise the info builds its own view. Only that
        // custom-view path can give null, and then no host is made.
        if (resId != CmaWidgetInfo.INVALID_RES_ID) {
            content = mInflater.inflate(resId, null, false);
        } else {
            content = info.getCustomeView(this);
        }
        if (content == null) {
            return null;
        }
        CmaWidgetHostView host = new CmaWidgetHostView(this);
        // The content fills the host. The host carries the info as its tag, which onLongClick and
        // drags read.
        host.addView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        host.setTag(info);
        host.setOnLongClickListener(this);
        return host;
    }

    /**
     * A new folder at a cell of a page or the dock, stored in the database.
     */
    public FolderIcon addFolder(CellLayout layout, long container, final int screen, int cellX,
            int cellY, String title, String folderType) {
        final WorkspaceFolderInfo folderInfo = new WorkspaceFolderInfo();
        folderInfo.title = title;
        folderInfo.folderType = folderType;

        // Update the model
        LauncherModel.addItemToDatabase(Launcher.this, folderInfo, container, screen, cellX,
                cellY, false);
        // sFolders is keyed by folderInfo.id as it stands after the database insert above, so
        // folder clicks and lookups can find the new folder by id.
        sFolders.put(folderInfo.id, folderInfo);

        // Create the view
        FolderIcon newFolder = FolderIcon.fromXml(R.layout.folder_icon, this, layout, folderInfo,
                mIconCache);
        // A folder always takes one cell, on the container and screen it was stored with.
        mWorkspace.addInScreen(newFolder, container, screen, cellX, cellY, 1, 1);
        return newFolder;
    }

    public void removeFolder(FolderInfo folder) {
        // Only the static map is updated; the view and the database row are left to the caller.
        sFolders.remove(folder.id);
    }

    /**
     * Forgets the view of a system widget; the caller gives its id back to the host.
     */
    public void removeAppWidget(LauncherAppWidgetInfo launcherInfo) {
        launcherInfo.hostView = null;
    }

    public LauncherAppWidgetHost getAppWidgetHost() {
        return mAppWidgetHost;
    }

    /**
     * The host of third-party CMA widgets, made on first use.
     */
    public LauncherCmaWidgetHost getCmaWidgetHost() {
        // Created lazily so that onCreate, addCmaWidget, bindCmaWidget and onDestroy all share one
        // host, whichever reaches it first.
        if (mCmaWidgetHost == null) {
            mCmaWidgetHost = new LauncherCmaWidgetHost(this, CMAWIDGET_HOST_ID);
        }
        return mCmaWidgetHost;
    }

    public LauncherModel getLauncherModel() {
        return mModel;
    }

    public IconCache getIconCache() {
        return mIconCache;
    }

    public DragLayer getDragLayer() {
        return mDragLayer;
    }

    public DragController getDragController() {
        return mDragController;
    }

    public Workspace getWorkspace() {
        return mWorkspace;
    }

    public Hotseat getHotseat() {
        return mHotseat;
    }

    public ScreenNumView getScreenNumView() {
        return mScreenNumView;
    }

    public DropTargetBar getDropTargetBar() {
        return mDropTargetBar;
    }

    public AppsCustomizePagedView getAppsCustomizeContent() {
        return mAppsCustomizeContent;
    }

    /**
     * The page (or the dock's grid) an item of the given container and screen lives on.
     */
    public CellLayout getCellLayout(long container, int screen) {
        return mWorkspace.getCellLayout(container, screen);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPaused = false;
        // Restored on every resume in case onDestroy of an older instance cleared it or another
        // instance replaced it.
        sLauncher = this;
        if (mDropTargetBar != null) {
            mDropTargetBar.onResume();
        }
        if (mAppsCustomizeTabHost != null) {
            mAppsCustomizeTabHost.onResume();
        }
        // Both flags last for one trip away from the home screen. Clicks and menu items set them
        // before leaving, and onPause reads stopHideMenu.
        isRecommendAppClicked = false;
        stopHideMenu = false;
        // Called on every resume, but it counts at most once per local day.
        countUsedDay();
        // The page effect may have been changed in the desktop settings.
        mWorkspace.loadSelectedEffect();
        // Built-in widget layers hear that the screen is on at every resume, matching the
        // onScreenOff calls in onPause and onDestroy.
        for (ICmaWidgetLayer layer : mWorkspace.getCmaWidgetLayers()) {
            layer.onScreenOn();
        }
        // The particle effect follows its preference, which may have changed meanwhile.
        updateParticAnim();
        // updateParticAnim returns early when nothing changed; this call then resumes the scene
        // that onPause paused.
        restartParticAnim();
    }

    /**
     * Out of sight, the drawer's pages let go of what they draw; onResume shows them again.
     */
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // TRIM_MEMORY_UI_HIDDEN and every larger level all mean the UI is no longer visible, so
        // the comparison covers all background levels. The smaller running-low levels are ignored.
        if (level >= TRIM_MEMORY_UI_HIDDEN && mAppsCustomizeTabHost != null) {
            mAppsCustomizeTabHost.onTrimMemory();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPaused = true;
        // The behaviour counted so far is handed to the statistics service, which keeps it for
        // the day's report.
        StatisticsItems.saveToStatisticsService(getApplication());
        // A drag in progress is abandoned, so nothing is left half-dropped while another activity
        // is in front.
        mDragController.cancelDrag();
        // Leaving the home screen closes the menu, unless its item asked to keep it.
        if (!stopHideMenu && isMenuShow()) {
            // Skipped when a menu item set stopHideMenu just before leaving, so the menu is still
            // there when the user comes back.
            mCustomMenu.hideCustomMenu(false, 0);
        }
        // Pairs with the onScreenOn calls in onResume.
        for (ICmaWidgetLayer layer : mWorkspace.getCmaWidgetLayers()) {
            layer.onScreenOff();
        }
        pauseParticAnim();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Close the menu
        if (Intent.ACTION_MAIN.equals(intent.getAction())) {
            getWindow().closeAllPanels();

            // FLAG_ACTIVITY_BROUGHT_TO_FRONT is set when the home task was brought up from behind
            // another app. Its absence means the launcher was already in front, so this was a home
            // press while on home.
            boolean alreadyOnHome = ((intent.getFlags()
                    & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)
                    != Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

            Folder openFolder = mWorkspace.getOpenFolder();
            // In all these cases, only animate if we're already on home
            mWorkspace.setShrinkState(Workspace.ShrinkState.NORMAL);
            // Only a home press made while nothing is open goes back to the default page.
            // Otherwise the press just closes what was open, the shrink having been left just
            // above, and the current page stays.
            if (alreadyOnHome && openFolder == null && !mAllAppsVisible
                    && !isMenuShow()) {
                mWorkspace.moveToDefaultScreen(true);
            }
            // Runs after the checks above, since it closes the folder, drawer and menu that those
            // checks read.
            closeOverLayerViews();
            showWorkspace(alreadyOnHome);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared only when it still points here, so a newer launcher that already set itself is
        // kept.
        if (sLauncher == this) {
            sLauncher = null;
        }
        ((LauncherApplication) getApplication()).releaseActivity(this);
        unregisterReceiver(mRecommendReceiver);
        unregisterReceiver(mThemeApplyReceiver);
        // The shared particle helper is torn down only if this instance set it up.
        if (mParticleShown) {
            CyParticleHelper.getInstance().onDestroy();
        }
        // A NullPointerException from stopListening is logged instead of stopping the rest of the
        // teardown.
        try {
            mAppWidgetHost.stopListening();
        } catch (NullPointerException ex) {
            Log.w(TAG, "problem while stopping AppWidgetHost during Launcher destruction", ex);
        }
        mAppWidgetHost = null;
        // The service connection made in onCreate is released and the CMA host stops listening.
        // After that any drag is cancelled and the layers get a last screen-off.
        unbindService(mCmaWidgetConnection);
        getCmaWidgetHost().stopListening();
        mDragController.cancelDrag();
        for (ICmaWidgetLayer layer : mWorkspace.getCmaWidgetLayers()) {
            layer.onScreenOff();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Acts on key release and ignores canceled releases, toggling the menu from its current
        // state. Returning true keeps the system from also handling the key.
        if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_MENU
                && !event.isCanceled()) {
            showOptionMenu(!isMenuShow());
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * A touch above the custom menu closes it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When the menu consumes the event, the views below never see it.
        if (mCustomMenu != null && mCustomMenu.dispatchCustomMenuTouchEvent(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        // Each press closes only the topmost thing, in a fixed order from guide page down to
        // leaving the shrink state. With nothing open it returns to the default page; the activity
        // is never finished here.
        if (mOpenClingPage != null) {
            closeClingPage();
        } else if (mScreenManager != null) {
            // closeScreenManager(true) leaves the custom menu as it was, so the next press closes
            // that.
            closeScreenManager(true);
        } else if (mShortcutMenu != null && mShortcutMenu.isShortcutMenuVisibility()) {
            hideShortcutMenu();
        } else if (mAppsManager != null) {
            closeAppsManager();
        } else if (mChooseApps != null) {
            closeChooseApps();
        } else if (isPrivacyViewOpen()) {
            closePrivacyView();
        } else if (mSelectAppLayout != null) {
            closeSelectApp();
        } else if (isMenuShow()) {
            showOptionMenu(false);
        } else if (mWorkspace.getOpenFolder() != null) {
            Folder openFolder = mWorkspace.getOpenFolder();
            // A folder whose name is being edited first leaves editing; a second press closes it.
            if (openFolder.isEditingName()) {
                openFolder.dismissEditingName();
            } else {
                closeFolder();
            }
        } else if (mAllAppsVisible) {
            showWorkspace(true);
        } else if (mWorkspace.isShrinkTop()) {
            mWorkspace.setShrinkState(Workspace.ShrinkState.NORMAL);
        } else {
            mWorkspace.moveToDefaultScreen(true);
        }
    }

    /**
     * Launches the intent referred by the clicked shortcut, or opens the clicked folder.
     *
     * @param v The view representing the clicked shortcut.
     */
    public void onClick(View v) {
        // Make sure that rogue clicks don't get through while allapps is launching, or after the
        // view has detached (it's possible for this to happen if the view is removed mid touch).
        if (v.getWindowToken() == null) {
            // A null window token means the view has been detached, so nothing is started.
            return;
        }
        // Clicks are ignored while the workspace is shrunk.
        if (mWorkspace.isShrinkTop()) {
            return;
        }

        Object tag = v.getTag();
        if (tag instanceof ShortcutInfo) {
            final ShortcutInfo info = (ShortcutInfo) tag;
            // The dock's all-apps shortcut, as AdaptConfigs recognises it, opens the drawer
            // instead of starting an activity.
            if (AdaptConfigs.isAllAppShortCut(info)) {
                onClickAllAppsButton(v);
                return;
            }
            // The touch feedback runs for every other shortcut, recommendations included, before
            // the branches below.
            if (v instanceof BubbleTextView) {
                ((BubbleTextView) v).itemOnTouch();
            }
            // Recommendations are handled before keyCode and intent, so their
            // RecommendDownloadActivity intent is never started directly from here.
            if (HomeRecommendApps.isRecommendApp(info)) {
                HomeRecommendApps.open(this, info);
                return;
            }
            final Intent intent;
            // keyCode "setting" swaps the stored intent for the quick switches page.
            if ("setting".equals(info.keyCode)) {
                intent = navToSettingsShortcutMenu();
            } else {
                intent = info.intent;
            }
            if (intent == null) {
                return;
            }
            // The view's screen bounds go on the intent as its source. A 96x120 icon at (200, 400)
            // gives Rect(200, 400, 296, 520).
            int[] pos = new int[2];
            v.getLocationOnScreen(pos);
            intent.setSourceBounds(new Rect(pos[0], pos[1],
                    pos[0] + v.getWidth(), pos[1] + v.getHeight()));
            startActivitySafely(intent, tag);
        } else if (tag instanceof FolderInfo) {
            // Only a FolderIcon view opens a folder; any other view tagged with FolderInfo does
            // nothing.
            if (v instanceof FolderIcon) {
                FolderIcon fi = (FolderIcon) v;
                handleFolderClick(fi);
            }
        }
    }

    /**
     * Opens the drawer; the dock's all-apps shortcut and the all-apps widget call this.
     */
    public void onClickAllAppsButton(View v) {
        showAllApps(true);
    }

    private void handleFolderClick(FolderIcon folderIcon) {
        final FolderInfo info = folderIcon.mInfo;
        Folder openFolder = mWorkspace.getOpenFolder();

        // If the folder info reports that the associated folder is open, then verify that
        // it is actually opened. There have been a few instances where this gets out of sync.
        if (info.opened && openFolder == null) {
            // A stale flag is cleared, so the click below opens the folder instead of trying to
            // close one that is not there.
            info.opened = false;
        }

        // Clicking a closed folder first closes any other open folder, so only one is open at a
        // time. Clicking the open one closes it.
        if (!info.opened) {
            // Close any open folder
            closeFolder();
            // Open the requested folder
            openFolder(folderIcon);
        } else {
            // Find the open folder...
            if (openFolder != null && openFolder.getInfo() == info) {
                closeFolder(openFolder);
            }
        }
    }

    /**
     * Opens the user folder described by the specified tag. The opening of the folder is
     * animated relative to the specified View.
     */
    public void openFolder(FolderIcon folderIcon) {
        Folder folder = folderIcon.mFolder;
        FolderInfo info = folder.mInfo;

        // opened is set before the animation, so a quick second click in handleFolderClick already
        // sees it open.
        info.opened = true;

        // Just verify that the folder hasn't already been added to the DragLayer.
        // There was a one-off crash where the folder had a parent already.
        if (folder.getParent() != null) {
            Log.w(TAG, "Opening folder (" + folder + ") which already has a parent (" +
                    folder.getParent() + ").");
        }
        folder.animateOpen();
        // While open, the folder is a drop target. It is added after the workspace, so by the
        // order rule in setupViews it takes drops first, and closeFolder removes it again.
        mDragController.addDropTarget(folder);
    }

    public void closeFolder() {
        Folder folder = mWorkspace.getOpenFolder();
        if (folder != null) {
            if (folder.isEditingName()) {
                folder.dismissEditingName();
            }
            closeFolder(folder);
        }
    }

    public void closeFolder(Folder folder) {
        // Reverses openFolder: the drop target goes first, then the flag is cleared, then the
        // animation runs.
        mDragController.removeDropTarget(folder);
        folder.getInfo().opened = false;
        folder.animateClosed();
    }

    /**
     * Puts the chosen apps into a folder and takes the unchosen ones out (the folder's "add
     * apps" page).
     */
    public void addOrRemoveItemInFolder(Folder folder, ArrayList<ShortcutInfo> addList,
            ArrayList<ShortcutInfo> removeList) {
        FolderInfo info = folder.getInfo();
        // Removed items lose their rows as well as their place in the folder.
        for (ShortcutInfo si : removeList) {
            info.remove(si);
            LauncherModel.deleteItemFromDatabase(this, si);
        }
        for (ShortcutInfo si : addList) {
            // -1, the value ItemInfo starts with, marks the added items as not yet placed in a
            // cell.
            si.cellX = -1;
            si.cellY = -1;
            info.add(si);
        }
    }

    /**
     * A recommended app left or joined a folder: a shortcut of RecommendDownloadActivity that
     * is removed from a folder is deleted from the database.
     */
    public void notiyViewChangeToRecommendAct(ItemInfo item, boolean removed) {
        // Only removals of shortcuts matter; a recommendation joining a folder is left alone.
        if (!(item instanceof ShortcutInfo) || !removed) {
            return;
        }
        ShortcutInfo si = (ShortcutInfo) item;
        // The same component test that isRecommendApp uses, without its app id check. A negative
        // container is the desktop (-100), the dock (-101) or the drawer (-200), never a folder
        // id, so the row is deleted only once the item sits outside a folder.
        if (si.intent != null && si.intent.getComponent() != null
                && com.dalvono.cma.recommend.RecommendDownloadActivity.class.getName().equals(
                        si.intent.getComponent().getClassName())
                && si.container < 0) {
            LauncherModel.deleteItemFromDatabase(this, si);
        }
    }

    public boolean onLongClick(View v) {
        // Returning false during a shrink or a running drag lets the view's default long-press
        // handling go on.
        if (mWorkspace.isShrinkTop() || mDragController.isDragging()) {
            return false;
        }
        if (!(v instanceof CellLayout)) {
            // A long press comes from the CellLayout itself or from an item inside it. For an item
            // its grandparent is tried, and anything that is still not a CellLayout is refused
            // below.
            v = (View) v.getParent().getParent();
        }
        if (!(v instanceof CellLayout)) {
            return false;
        }
        // The cell info names the view that was under the press, or null for an empty cell.
        CellLayout.CellInfo longClickCellInfo = ((CellLayout) v).getCellInfo();

        // The hotseat touch handling does not go through Workspace, and we always allow long
        // press on hotseat items.
        final View itemUnderLongClick = longClickCellInfo.cell;
        // Dock long presses are always allowed; on pages the workspace decides. An item that is
        // not a Folder view starts a workspace drag.
        boolean allowLongPress = (v instanceof CustomHotseat) || mWorkspace.allowLongPress();
        if (allowLongPress) {
            if (itemUnderLongClick == null) {
                // An empty cell opens the add-to-home sheet.
                mWorkspace.performHapticFeedback(android.view.HapticFeedbackConstants.LONG_PRESS,
                        android.view.HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
                showShortcutMenu();
            } else if (!(itemUnderLongClick instanceof Folder)) {
                // User long pressed on an item
                mWorkspace.startDrag(longClickCellInfo);
            }
        }
        // true is returned even when nothing happened, so the press is consumed.
        return true;
    }

    /**
     * Opens the add-to-home sheet: folder, built-in and installed widgets, system widgets and
     * shortcuts, as they are now.
     */
    public void showShortcutMenu() {
        // A new sheet is built whenever none is visible, so its lists show apps and widgets
        // installed since it last opened. A visible sheet is reused as it is.
        if (mShortcutMenu == null || !mShortcutMenu.isShortcutMenuVisibility()) {
            mShortcutMenu = new CustomShortcutMenu(this, this);
        }
        mShortcutMenu.showShortcutMenu();
    }

    public boolean startActivity(View v, Intent intent, Object tag) {
        // NEW_TASK is added to the caller's own intent object, so the flag stays on it afterwards.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
            return true;
        } catch (SecurityException e) {
            // Only SecurityException is caught here; ActivityNotFoundException passes up to
            // startActivitySafely, which shows the same toast.
            Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
            Log.e(TAG, "Launcher does not have the permission to launch " + intent
                    + ". Make sure to create a MAIN intent-filter for the corresponding activity "
                    + "or use the exported attribute for this activity. " + "tag=" + tag
                    + " intent=" + intent, e);
        }
        return false;
    }

    /**
     * Starts the activity of an intent; a missing activity or permission shows a toast.
     */
    public boolean startActivitySafely(Intent intent) {
        return startActivitySafely(intent, null);
    }

    /**
     * Starts the activity of an intent; tag (the clicked item, or a note of the caller) is
     * logged when it fails.
     */
    public boolean startActivitySafely(Intent intent, Object tag) {
        // false when the activity is missing or not permitted. The view argument of startActivity
        // is always null from here.
        boolean success = false;
        try {
            success = startActivity(null, intent, tag);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
            Log.e(TAG, "Unable to launch. tag=" + tag + " intent=" + intent, e);
        }
        return success;
    }

    public void startActivityForResultSafely(Intent intent, int requestCode) {
        try {
            // Unlike startActivitySafely, no NEW_TASK is added; started in a new task, the
            // activity would not deliver its result to onActivityResult.
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
        } catch (SecurityException e) {
            Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
            Log.e(TAG, "Launcher does not have the permission to launch " + intent
                    + ". Make sure to create a MAIN intent-filter for the corresponding activity "
                    + "or use the exported attribute for this activity.", e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_APP_SEARCH) {
            // Only a result carrying a component opens the drawer and scrolls to that app.
            if (resultCode == RESULT_OK && data != null && data.getComponent() != null
                    && mAppsCustomizeContent != null) {
                showAllApps(false);
                mAppsCustomizeContent.locateApp(data.getComponent());
            }
        } else if (requestCode == FolderExtend.BITMAP_REQUEST_CUT) {
            // The crop result is used only if the folder that asked for it is still open and is a
            // FolderExtend.
            Folder folder = mWorkspace.getOpenFolder();
            if (folder instanceof FolderExtend && resultCode == RESULT_OK) {
                ((FolderExtend) folder).getImageAndSave(data);
            }
        } else if (requestCode == REQUEST_PICK_APPWIDGET
                || requestCode == REQUEST_CREATE_APPWIDGET) {
            // A picker that returns no data falls back to the id allocated in startSystemWidget.
            int appWidgetId = data != null ? data.getIntExtra(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, mPendingAppWidgetId) : mPendingAppWidgetId;
            // A cancel, or no id at all, releases the id so the host keeps no widget id without a
            // widget. For example, a cancel with a pending id 57 deletes 57.
            if (resultCode != RESULT_OK || appWidgetId == -1) {
                if (appWidgetId != -1) {
                    mAppWidgetHost.deleteAppWidgetId(appWidgetId);
                }
            } else if (requestCode == REQUEST_PICK_APPWIDGET) {
                // A picked widget may still need its configuration screen; once that screen
                // returns OK, completeAddAppWidget places it.
                configureOrAddAppWidget(appWidgetId);
            } else {
                completeAddAppWidget(appWidgetId);
            }
        } else if (requestCode == REQUEST_PICK_SHORTCUT && resultCode == RESULT_OK
                && data != null) {
            // The chosen app makes the shortcut.
            startActivityForResultSafely(data, REQUEST_CREATE_SHORTCUT);
        } else if (requestCode == REQUEST_CREATE_SHORTCUT && resultCode == RESULT_OK
                && data != null) {
            // false here: shortcuts made through the system's shortcut flow do not notify the
            // favorites observers.
            addShortcutToCurrentPage(data, false);
        }
        // Checked apart from the chain above, which has no branch for REQUEST_WHATSNEWS.
        if (requestCode == REQUEST_WHATSNEWS
                && resultCode == WhatsnewsItemBase.RESULT_CODE_USE_NEW_DEFAULT_THEME) {
            // Chosen on the what's-new pages: the new default theme.
            sendBroadcast(new Intent(Constant.ACTION_THEME_APPLY_DEFAULT).setPackage(getPackageName()));
        }
    }

    /**
     * The intent of the launcher's settings shortcut: the quick switches page.
     */
    public Intent navToSettingsShortcutMenu() {
        Intent intent = new Intent();
        // The class is named in this app's own package, so no resolution across apps takes place.
        intent.setClassName(this, "com.dalvono.launcherin.menu.SettingsShortcutMenu");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Opens the system screen that uninstalls the app of a drawer or home item.
     */
    public void startApplicationUninstallActivity(ItemInfo item) {
        ComponentName componentName = null;
        if (item instanceof ApplicationInfo) {
            componentName = ((ApplicationInfo) item).componentName;
        } else if (item instanceof ShortcutInfo && ((ShortcutInfo) item).intent != null) {
            componentName = ((ShortcutInfo) item).intent.getComponent();
        }
        if (componentName == null) {
            return;
        }
        String packageName = componentName.getPackageName();
        String className = componentName.getClassName();
        // Uri.fromParts gives package:<package>#<class>; the class goes in the fragment.
        Intent intent = new Intent(Intent.ACTION_DELETE,
                Uri.fromParts("package", packageName, className));
        // EXCLUDE_FROM_RECENTS keeps the uninstall screen out of the recent apps list.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivitySafely(intent, item);
    }

    // -----------------------------------------------------------------------------------------
    // Drag helpers

    /** Keeps the orientation while an item is dragged. */
    public void lockScreenOrientationOnDrag() {
        // Only landscape stays landscape; every other orientation, undefined included, is pinned
        // to portrait until unlockScreenOrientationOnDrag.
        int orientation = getResources().getConfiguration().orientation;
        setRequestedOrientation(orientation == Configuration.ORIENTATION_LANDSCAPE
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public void unlockScreenOrientationOnDrag() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    public void showOutOfSpaceMessage() {
        Toast.makeText(this, getString(R.string.out_of_space), Toast.LENGTH_SHORT).show();
    }

    /**
     * A drag from a folder or the drawer ends: the workspace shows again.
     */
    public void exitSpringLoadedDragModeDelayed(final boolean successfulDrop, boolean extendedDelay) {
        // The drawer closes whenever it is visible, whatever the drop result.
        if (mAllAppsVisible) {
            showWorkspace(true);
        }
    }

    /**
     * The drag scroller follows the view the drag runs over: the drawer pages or the workspace.
     */
    public void checkDragScroll(View v) {
        if (v instanceof DragScroller) {
            mDragController.setDragScroller((DragScroller) v);
        }
    }

    /**
     * True while the page indicator is a scroll bar under the finger.
     */
    public boolean isIndicatorScrollState() {
        // The drawer's own indicator answers while the drawer is visible; otherwise the
        // workspace's indicator does.
        if (mAllAppsVisible && mAppsCustomizeTabHost != null) {
            return mAppsCustomizeTabHost.isIndicatorScrollState();
        }
        return mScreenNumView != null && mScreenNumView.isScrollState();
    }

    // -----------------------------------------------------------------------------------------
    // All apps

    public boolean isAllAppsVisible() {
        return mAllAppsVisible;
    }

    /**
     * Shows the drawer over the home screen.
     */
    public void showAllApps(boolean animated) {
        // Repeated calls while the drawer shows, and layouts with no drawer, do nothing.
        if (mAllAppsVisible || mAppsCustomizeTabHost == null) {
            return;
        }
        // An open folder is closed first, so it is not left over pages that are about to be
        // hidden.
        closeFolder();
        mAllAppsVisible = true;
        // a drag scrolls the drawer's pages
        checkDragScroll(mAppsCustomizeContent);
        // The transition start and end are both reported here, around the visibility change. The
        // last argument is false here and true in showWorkspace.
        mAppsCustomizeTabHost.onLauncherTransitionStart(this, null, false);
        // over the blurred wallpaper or its own colour, as the appearance settings say
        android.graphics.drawable.Drawable blur = com.dalvono.cma.BasePreference.getInstance()
                .getDrawerBackgroundBlurEnabled() ? WallPaperBlurManager.getDrawable(this) : null;
        // The blurred wallpaper is used when the preference is on and a blur drawable exists;
        // otherwise the drawer gets the plain background colour.
        mAppsCustomizeTabHost.setBackgroundDrawable(blur != null ? blur
                : new android.graphics.drawable.ColorDrawable(
                        getResources().getColor(R.color.all_apps_background)));
        mAppsCustomizeTabHost.setVisibility(View.VISIBLE);
        // A 250 ms fade in; without animation the drawer simply appears.
        if (animated) {
            Animation a = new AlphaAnimation(0f, 1f);
            a.setDuration(250);
            mAppsCustomizeTabHost.startAnimation(a);
        }
        mAppsCustomizeTabHost.onLauncherTransitionEnd(this, null, false);
        // The pages become INVISIBLE, not GONE, so their layout and sizes are kept while they are
        // hidden.
        setContentVisibility(View.INVISIBLE);
    }

    /**
     * Hides the drawer and shows the home pages.
     */
    public void showWorkspace(boolean animated) {
        // The pages are shown before the check, so this call also restores pages hidden by
        // animHideContent or the all-apps widget when the drawer was never open.
        setContentVisibility(View.VISIBLE);
        // the all-apps widget hides the pages when it opens the drawer
        mWorkspace.setVisibility(View.VISIBLE);
        // With no visible drawer the flag is just reset and nothing else changes.
        if (!mAllAppsVisible || mAppsCustomizeTabHost == null) {
            mAllAppsVisible = false;
            return;
        }
        mAllAppsVisible = false;
        checkDragScroll(mWorkspace);
        mAppsCustomizeTabHost.onLauncherTransitionStart(this, null, true);
        // GONE takes the drawer out of layout, unlike the INVISIBLE used for the pages.
        mAppsCustomizeTabHost.setVisibility(View.GONE);
        mAppsCustomizeTabHost.onLauncherTransitionEnd(this, null, true);
    }

    /**
     * Shows or hides the home pages, the indicator and the dock.
     */
    public void setContentVisibility(int visibility) {
        if (mWorkspaceContent != null) {
            // A running fade is cleared first, so an animation started by animHideContent does not
            // keep drawing over the new state.
            mWorkspaceContent.clearAnimation();
            mWorkspaceContent.setVisibility(visibility);
        }
    }

    /**
     * Fades the home pages out (the menu covers them).
     */
    public void animHideContent() {
        if (mWorkspaceContent != null) {
            Animation a = new AlphaAnimation(1f, 0f);
            a.setDuration(200);
            mWorkspaceContent.startAnimation(a);
            // Visibility changes at once. A parent still draws a child that has an animation set,
            // so the 200 ms fade plays before the pages disappear.
            mWorkspaceContent.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Sorts the drawer in the given order (AppSortFactory.SORT_ARRAY).
     */
    public void sortAllApps(String sort) {
        if (mAppsCustomizeContent != null) {
            mAppsCustomizeContent.sortApps(AppSortFactory.getSortComparator(sort));
        }
    }

    /**
     * Makes a new drawer folder from the drawer's menu.
     */
    public void openAddFolderInAllApp(View hideView) {
        // Only one selection page at a time: an open one blocks a new request.
        if (mAppsCustomizeContent == null || mSelectAppLayout != null) {
            return;
        }
        final ArrayList<ApplicationInfo> apps = new ArrayList<ApplicationInfo>();
        // Only apps are offered; drawer folders among the drawer items are skipped.
        for (DrawerItemInfo item : mAppsCustomizeContent.getDrawerItems()) {
            if (item instanceof ApplicationInfo) {
                apps.add((ApplicationInfo) item);
            }
        }
        Collections.sort(apps, LauncherModel.APP_NAME_COMPARATOR);
        openSelectApp(new SelectAppLayout.SelectAppCallBackAdapter() {
            @Override
            public void getResult(ArrayList<ApplicationInfo> appInfos, CharSequence titleStr) {
                closeSelectApp();
                // A null title from the page falls back to the default folder name.
                mAppsCustomizeContent.createFolder(titleStr != null ? titleStr
                        : getString(R.string.folder_name), appInfos);
            }

            @Override
            public void onCancelBtnClick() {
                closeSelectApp();
            }
        });
        // Replaces the list openSelectApp loaded with the drawer's own apps, with nothing
        // preselected.
        mSelectAppLayout.setListData(null, apps);
    }

    /**
     * A cover over the drawer while its bottom menu shows.
     */
    public void showCoverView(View cover, int duration) {
        if (cover == null) {
            return;
        }
        cover.setVisibility(View.VISIBLE);
        // A duration of 0 or less shows the cover at once.
        if (duration > 0) {
            Animation a = new AlphaAnimation(0f, 1f);
            a.setDuration(duration);
            cover.startAnimation(a);
        }
    }

    public void hideCoverView(final View cover, int duration) {
        if (cover == null) {
            return;
        }
        if (duration > 0) {
            Animation a = new AlphaAnimation(1f, 0f);
            a.setDuration(duration);
            cover.startAnimation(a);
        }
        // GONE is set at once. Because the parent keeps drawing a child with an animation, a
        // positive duration still lets the fade play.
        cover.setVisibility(View.GONE);
    }

    /**
     * Opens the privacy space over the drawer.
     *
     * @return true when it was opened
     */
    public boolean openPrivacyView(boolean animated) {
        // A privacy view that is already attached blocks a second one, and false is returned.
        if (mPrivacyView != null && mPrivacyView.getParent() != null) {
            return false;
        }
        PrivacyView privacy = (PrivacyView) mInflater.inflate(R.layout.privacy_content,
                mDragLayer, false);
        mPrivacyView = privacy;
        privacy.setPrivacyCallback(mPrivacyCallback);
        mDragLayer.addView(privacy);
        privacy.setVisibility(View.VISIBLE);
        // Every opening starts at password entry.
        privacy.setMode(privacy.MODE_INPUT_PASSWORD);
        if (animated) {
            Animation a = new AlphaAnimation(0f, 1f);
            a.setDuration(250);
            privacy.startAnimation(a);
        }
        return true;
    }

    public boolean isPrivacyViewOpen() {
        return mPrivacyView != null && mPrivacyView.getParent() != null;
    }

    public void closePrivacyView() {
        if (mPrivacyView != null) {
            View privacy = mPrivacyView;
            // The field is cleared before removal, so a callback reached during removeView sees
            // the space as closed and does not remove it twice.
            mPrivacyView = null;
            privacy.setVisibility(View.GONE);
            mDragLayer.removeView(privacy);
        }
    }

    /**
     * The privacy space's choice: the apps of fullList are hidden, those of modifyList (hidden
     * before) that it no longer holds are shown again; the drawer follows.
     */
    void applyHiddenApps(ArrayList<ApplicationInfo> modifyList,
            ArrayList<ApplicationInfo> fullList) {
        ArrayList<ApplicationInfo> hide = new ArrayList<ApplicationInfo>();
        ArrayList<ApplicationInfo> show = new ArrayList<ApplicationInfo>();
        // fullList is the set to hide now. Apps not yet hidden are flagged and collected; ones
        // already hidden are left alone. For example, fullList {A, B} with B already hidden hides
        // only A.
        for (ApplicationInfo app : fullList) {
            if (!app.isHide) {
                app.isHide = true;
                hide.add(app);
            }
        }
        for (ApplicationInfo app : modifyList) {
            // An app that fullList still holds stays hidden. For example, modifyList {B, C}, both
            // hidden, with fullList {A, B} shows C only.
            if (app.isHide && !fullList.contains(app)) {
                app.isHide = false;
                show.add(app);
                // an app of a drawer folder goes back into it
                FolderInfo folder = AllAppDbHelper.getFolders().get(app.container);
                // The drawer folder is found by the app's container id. The app goes back in only
                // if the folder does not already hold it, so no duplicate entry appears.
                if (folder instanceof DrawerFolderInfo
                        && !((DrawerFolderInfo) folder).contents.contains(app)) {
                    folder.add(app);
                }
            }
        }
        // Each list is written in one call after all flags have changed; the drawer is then
        // rebuilt from the data.
        AllAppDbHelper.updateHideState(this, hide, true);
        AllAppDbHelper.updateHideState(this, show, false);
        if (mAppsCustomizeContent != null) {
            mAppsCustomizeContent.loadViewByData();
        }
    }

    // -----------------------------------------------------------------------------------------
    // Apps manager, add apps, app search

    /**
     * The apps manager: every visible app in a list with the A-Z index bar; a tap opens the
     * app's system details page.
     */
    public void showAppsManager() {
        // A second request while the manager is open is ignored.
        if (mAppsManager != null) {
            return;
        }
        showOptionMenu(false);
        final AppListLayout list = (AppListLayout) mInflater.inflate(R.layout.applist,
                mDragLayer, false);
        mAppsManager = list;
        // The list leaves the drag layer only when its close animation ends; closeAppsManager just
        // starts that animation.
        list.setOnAnimationEndCallback(new AppListLayout.OnAnimationEndCallback() {
            public void animationCloseEnd() {
                list.destoryView();
                removeFromDragLayer(list);
            }
        });
        mDragLayer.addView(list);
        ArrayList<ApplicationInfo> apps = mModel.mAllAppsList.getVisibleAppList();
        Collections.sort(apps, LauncherModel.APP_NAME_COMPARATOR);
        list.startLoad(apps);
        list.animationOpen();
    }

    /**
     * A page that closed at the end of its animation leaves the drag layer once that drawing is
     * done.
     */
    private void removeFromDragLayer(final View page) {
        page.clearAnimation();
        page.setVisibility(View.GONE);
        // Posting defers removeView until the current animation callback has returned.
        mDragLayer.post(new Runnable() {
            public void run() {
                mDragLayer.removeView(page);
            }
        });
    }

    public void closeAppsManager() {
        if (mAppsManager != null) {
            AppListLayout list = mAppsManager;
            // The field is cleared before the animation, so showAppsManager can open a new list at
            // once while the old one is still closing.
            mAppsManager = null;
            list.animationClose();
        }
    }

    /**
     * The add-apps page: the chosen apps are put on the home screen as shortcuts.
     */
    public void addApps() {
        if (mChooseApps != null) {
            return;
        }
        showOptionMenu(false);
        final ChooseApps choose = (ChooseApps) mInflater.inflate(
                R.layout.choose_quick_application, mDragLayer, false);
        mChooseApps = choose;
        choose.setChoseApplicationCallback(new ChooseApps.ChoseApplicationCallback() {
            // Each chosen app goes through startAddAppliation, which finds its own vacant cell on
            // the current page. Once the page is full, each remaining app shows the out-of-space
            // toast.
            public void getResult(ArrayList<ApplicationInfo> resultInfo) {
                for (ApplicationInfo app : resultInfo) {
                    startAddAppliation(app.componentName, null);
                }
                closeChooseApps();
            }

            public void onCancleClick() {
                closeChooseApps();
            }

            public void animationCloseEnd() {
                choose.destoryView();
                removeFromDragLayer(choose);
            }
        });
        mDragLayer.addView(choose);
        choose.show();
        choose.animationOpen();
    }

    public void closeChooseApps() {
        if (mChooseApps != null) {
            ChooseApps choose = mChooseApps;
            mChooseApps = null;
            choose.animationClose();
        }
    }

    /**
     * The search of the drawer's apps; the app it locates is shown in the drawer.
     */
    public void startAppSearch() {
        // The search activity reads its apps from a static field, set to a copy of the model's
        // list just before it starts.
        ActivityAppsSearch.sApplicationInfos = new ArrayList<ApplicationInfo>(
                mModel.mAllAppsList.data);
        startActivityForResultSafely(new Intent(this, ActivityAppsSearch.class),
                REQUEST_APP_SEARCH);
    }

    /** The rating prompt waits until the launcher has been used on this many days. */
    static final int RATE_AFTER_DAYS = 3;

    /**
     * A happy event (the privacy space opened): every third one asks for a rating, as the clean
     * memory widget's counter does with the same count.
     */
    public void notifyUserRateUsIfEventHappen() {
        BasePreference preference = BasePreference.getInstance();
        int eventCount = preference.getNotifyEventCount();
        // Counts 0, 1, 2: the event that finds 2 resets the count to 0 and asks. So every third
        // event reaches showRateStarDialog, which may still decline.
        if (eventCount >= 2) {
            preference.updateNotifyEventCount(0);
            showRateStarDialog();
        } else {
            preference.updateNotifyEventCount(eventCount + 1);
        }
    }

    /**
     * The rating prompt (GradeActivity), once the launcher has been used on RATE_AFTER_DAYS days
     * since it last asked; never again once the user rated or turned it away (day count -1) or
     * rating prompts are off. Asking starts the day count again.
     */
    public void showRateStarDialog() {
        BasePreference preference = BasePreference.getInstance();
        // A stored -1 is below RATE_AFTER_DAYS, so it blocks the prompt for good. A count of 3
        // prompts and resets to 0; a count of 2 waits.
        if (!preference.getNotifyUserRate()
                || preference.getCountDays(0) < RATE_AFTER_DAYS) {
            return;
        }
        preference.setCountDays(0);
        Intent intent = new Intent(this, com.dalvono.cma.recommend.GradeActivity.class);
        startActivitySafely(intent, "rate");
    }

    /**
     * Counts the days the launcher is used on (uesed_days, the last counted day in uesd_time),
     * until the user has rated it.
     */
    private void countUsedDay() {
        BasePreference preference = BasePreference.getInstance();
        int days = preference.getCountDays(0);
        // A negative count stops the counting as well as the prompt.
        if (days < 0) {
            return;
        }
        long now = System.currentTimeMillis();
        // Adding the zone offset before dividing gives the local day number. At UTC+8, 20:00 UTC
        // already counts toward the next local day.
        long today = (now + TimeZone.getDefault().getOffset(now)) / DateUtils.DAY_IN_MILLIS;
        long last = preference.getCountTime(0);
        // The stored time is shifted by the offset that applied at that instant. A first run (time
        // 0) always counts; after that a day counts only when the local day differs.
        if (last == 0
                || (last + TimeZone.getDefault().getOffset(last)) / DateUtils.DAY_IN_MILLIS != today) {
            preference.setCountDays(days + 1);
            preference.setCountTime(now);
        }
    }

    /**
     * The label of a widget on the home screen gets the room an icon label has.
     */
    public void setViewPadding(TextView textView, boolean inHotseat) {
        if (textView == null) {
            return;
        }
        int padding = getResources().getDimensionPixelSize(R.dimen.app_icon_padding_top);
        // Only the top padding changes: none in the dock, the icon's top padding elsewhere.
        textView.setPadding(textView.getPaddingLeft(), inHotseat ? 0 : padding,
                textView.getPaddingRight(), textView.getPaddingBottom());
    }

    // -----------------------------------------------------------------------------------------
    // Overlays

    public void openSelectApp(SelectAppLayout.SelectAppCallBack callBack) {
        // The field is the open flag: a second page is not opened while one exists, and
        // closeSelectApp clears it.
        if (mSelectAppLayout != null) {
            return;
        }
        mSelectAppLayout = (SelectAppLayout) mInflater.inflate(R.layout.select_app_layout,
                mDragLayer, false);
        mSelectAppLayout.setSelectAppCallBack(callBack);
        // The drawer's apps by name; what the caller holds already (a folder's items) comes
        // first, ticked, under the caller's title.
        ArrayList<ApplicationInfo> apps = mModel.mAllAppsList.getVisibleAppList();
        Collections.sort(apps, LauncherModel.APP_NAME_COMPARATOR);
        mSelectAppLayout.setListData(callBack.getDefaultSelected(), apps);
        mSelectAppLayout.setTextTitle(callBack.getTitle());
        mDragLayer.addView(mSelectAppLayout);
        mSelectAppLayout.animOpen();
    }

    public void closeSelectApp() {
        if (mSelectAppLayout != null) {
            SelectAppLayout layout = mSelectAppLayout;
            // Cleared before the close animation, so a new page can open while the old one is
            // still closing.
            mSelectAppLayout = null;
            layout.animClose();
        }
    }

    /**
     * The first-run guide page shown over the launcher, or null.
     */
    public ClingContainer getOpenClingPage() {
        return mOpenClingPage;
    }

    public void openClingPage(ClingContainer cling) {
        // Any open guide page is closed first; only one is tracked at a time.
        closeClingPage();
        mOpenClingPage = cling;
        cling.animOpen();
    }

    public void closeClingPage() {
        if (mOpenClingPage != null) {
            ClingContainer cling = mOpenClingPage;
            mOpenClingPage = null;
            cling.animClose();
        }
    }

    /**
     * Closes everything over the home pages: folder, drawer, menus and guide pages.
     */
    public void closeOverLayerViews() {
        // Each close call does nothing when its page is not open, so the whole list can run in any
        // state. closeScreenManager(false) also hides the custom menu.
        closeClingPage();
        closeSelectApp();
        closeAppsManager();
        closeChooseApps();
        closePrivacyView();
        closeFolder();
        closeScreenManager(false);
        if (isMenuShow()) {
            showOptionMenu(false);
        }
        if (mShortcutMenu != null) {
            mShortcutMenu.hideShortcutMenu(false);
        }
        if (mAllAppsVisible) {
            showWorkspace(false);
        }
    }

    /**
     * Opens the new-folder page (of the custom menu or the add-to-home sheet): the folder's name
     * and the apps to put in it; OK puts the folder on a vacant cell of the current page.
     */
    public void openAddFolderPage(RelativeLayout menuContainer) {
        showOptionMenu(false);
        hideShortcutMenu();
        if (mSelectAppLayout != null) {
            return;
        }
        // The vacant cell is found before the app list opens, so the folder goes where space was
        // found then. With no free cell, the page never opens.
        final CellLayout layout = mWorkspace.getCurrentLayout();
        final int[] vacant = new int[2];
        if (layout == null || !layout.findCellForSpan(vacant, 1, 1)) {
            showOutOfSpaceMessage();
            return;
        }
        ArrayList<ApplicationInfo> apps = mModel.mAllAppsList.getVisibleAppList();
        Collections.sort(apps, LauncherModel.APP_NAME_COMPARATOR);
        openSelectApp(new SelectAppLayout.SelectAppCallBackAdapter() {
            @Override
            public void getResult(ArrayList<ApplicationInfo> appInfos, CharSequence titleStr) {
                closeSelectApp();
                // The folder is stored on the layout captured above, at that layout's index among
                // the workspace's children, with an empty type.
                FolderIcon folder = addFolder(layout, LauncherSettings.Favorites.CONTAINER_DESKTOP,
                        mWorkspace.indexOfChild(layout), vacant[0], vacant[1],
                        titleStr != null ? titleStr.toString() : getString(R.string.folder_name),
                        "");
                ArrayList<ShortcutInfo> shortcuts = new ArrayList<ShortcutInfo>();
                for (ApplicationInfo app : appInfos) {
                    // Each chosen app becomes a new shortcut, and they are all added with nothing
                    // removed.
                    shortcuts.add(app.makeEmptyShortcut());
                }
                addOrRemoveItemInFolder(folder.mFolder, shortcuts, new ArrayList<ShortcutInfo>());
            }

            @Override
            public void onCancelBtnClick() {
                closeSelectApp();
            }
        });
        mSelectAppLayout.setListData(null, apps);
    }

    public boolean isMenuShow() {
        return mCustomMenu != null && mCustomMenu.isCustomMenuVisibility();
    }

    /**
     * Shows or hides the custom menu.
     */
    public void showOptionMenu(boolean show) {
        // the custom menu is the home screen's; over the drawer it stays hidden
        if (show && mAllAppsVisible) {
            return;
        }
        if (mCustomMenu == null) {
            return;
        }
        if (show) {
            // An open folder stays over the home pages (its app chooser gives the menu back as
            // it closes): the menu waits until the folder is closed.
            if (mWorkspace.getOpenFolder() != null) {
                return;
            }
            mCustomMenu.showCustomMenu();
        } else {
            // Hiding is always allowed, even over the drawer or with a folder open.
            mCustomMenu.hideCustomMenu();
        }
    }

    /**
     * Pauses the particle effect (while the menu or a folder covers the home screen, and while the
     * home screen is left).
     */
    public void pauseParticAnim() {
        if (mParticleShown) {
            CyParticleHelper.getInstance().onPause();
        }
    }

    /**
     * Lets the particle effect run again.
     */
    public void restartParticAnim() {
        if (mParticleShown) {
            CyParticleHelper.getInstance().onResume();
        }
    }

    /**
     * Puts the particle effect (snow) over the home content while the particle_anim_enable
     * preference is on, and takes it away when it is off.
     */
    private void updateParticAnim() {
        boolean enabled = BasePreference.getInstance().getParticleAnimEnabled();
        // Nothing happens while the preference matches what is shown, so calling this on every
        // resume costs little.
        if (enabled == mParticleShown) {
            return;
        }
        CyParticleHelper particles = CyParticleHelper.getInstance();
        // The helper is one for the process: a scene left by an earlier home screen goes first.
        particles.onDestroy();
        ViewGroup content = (ViewGroup) mWorkspaceContent;
        // Walking from the end keeps indices valid while children are removed. Scenes at 3 and 5
        // of 6 children go at 5 first, then at 3.
        for (int i = content.getChildCount() - 1; i >= 0; i--) {
            if (content.getChildAt(i) instanceof CySceneInterface) {
                content.removeViewAt(i);
            }
        }
        if (enabled) {
            particles.addToContainer(this, content);
            particles.start();
        }
        mParticleShown = enabled;
    }

    // -----------------------------------------------------------------------------------------
    // Widgets

    /**
     * Puts a built-in widget (class name of its CmaWidgetInfo) on a vacant place of the current
     * page.
     */
    public void startPickCmaWidget(String className, View v) {
        hideShortcutMenu();
        CmaWidgetInfo info;
        try {
            // The class is created through its no-argument constructor. Any failure, a bad cast
            // included, is logged and nothing is added.
            info = (CmaWidgetInfo) Class.forName(className).newInstance();
        } catch (Exception e) {
            Log.w(TAG, "no built-in widget " + className, e);
            return;
        }
        addCmaWidgetToCurrentPage(info);
    }

    private void addCmaWidgetToCurrentPage(CmaWidgetInfo info) {
        CellLayout layout = mWorkspace.getCurrentLayout();
        int[] vacant = new int[2];
        // Spans below 1 are raised to 1, so findCellForSpan is given a real size.
        int spanX = Math.max(info.spanX, 1);
        int spanY = Math.max(info.spanY, 1);
        if (layout == null || !layout.findCellForSpan(vacant, spanX, spanY)) {
            showOutOfSpaceMessage();
            return;
        }
        int screen = mWorkspace.getCurrentPage();
        LauncherModel.addItemToDatabase(this, info, LauncherSettings.Favorites.CONTAINER_DESKTOP,
                screen, vacant[0], vacant[1], false);
        CmaWidgetHostView host = createCmaWidget(info, layout);
        // The host's first child is the content added in createCmaWidget. It gets
        // onLauncherUiLoaded here, as loaded widgets get it from finishBindingItems.
        if (host != null) {
            mWorkspace.addInScreen(host, LauncherSettings.Favorites.CONTAINER_DESKTOP, screen,
                    vacant[0], vacant[1], spanX, spanY);
            ((ICmaWidgetLayer) host.getChildAt(0)).onLauncherUiLoaded();
        }
    }

    /**
     * Puts a third-party CMA widget of the given provider on the current page.
     */
    public void addCmaWidget(ComponentName provider, View v) {
        hideShortcutMenu();
        CmaWidgetHostManager manager = CmaWidgetHostManager.getInstance(this);
        LauncherCmaWidgetHost host = getCmaWidgetHost();
        // The id is allocated before the service check. The check reads the manager's bind state,
        // not sCmaWidgetService.
        int cmaWidgetId = host.allocateCmaWidgetId();
        if (cmaWidgetId == CmaWidgetHostManager.INVALID_CMAWIDGET_ID
                || !manager.isBindToCmaWidgetService()) {
            Log.w(TAG, "no CMA widget service for " + provider);
            return;
        }
        manager.bindCmaWidgetId(cmaWidgetId, provider);
        CmaWidgetProviderInfo providerInfo = manager.getCmaWidgetInfo(cmaWidgetId);
        CellLayout layout = mWorkspace.getCurrentLayout();
        // From here on, every failure gives the id back with deleteCmaWidgetId before returning.
        if (providerInfo == null || layout == null) {
            host.deleteCmaWidgetId(cmaWidgetId);
            return;
        }
        // rectToCell turns the provider's minimum size into cells. That span is used for the
        // vacancy search, the stored row and the view.
        int[] span = CellLayout.rectToCell(getResources(), providerInfo.minWidth,
                providerInfo.minHeight, null);
        int[] vacant = new int[2];
        if (!layout.findCellForSpan(vacant, span[0], span[1])) {
            host.deleteCmaWidgetId(cmaWidgetId);
            showOutOfSpaceMessage();
            return;
        }
        LauncherCmaWidgetInfo info = new LauncherCmaWidgetInfo(cmaWidgetId);
        info.providerName = provider;
        info.packageName = provider.getPackageName();
        info.spanX = span[0];
        info.spanY = span[1];
        int screen = mWorkspace.indexOfChild(layout);
        LauncherModel.addItemToDatabase(this, info, LauncherSettings.Favorites.CONTAINER_DESKTOP,
                screen, vacant[0], vacant[1], false);
        // The host view carries the info as its tag and hands long presses to the launcher, like
        // the built-in widgets.
        info.hostView = host.createView(this, cmaWidgetId, providerInfo);
        info.hostView.setTag(info);
        info.hostView.setOnLongClickListener(this);
        mWorkspace.addInScreen(info.hostView, LauncherSettings.Favorites.CONTAINER_DESKTOP,
                screen, vacant[0], vacant[1], span[0], span[1]);
    }

    /**
     * Shows a third-party widget the model loaded, once the CMA widget service is bound, and asks
     * its provider for its views. A widget whose provider is gone is not shown.
     */
    private void bindCmaWidget(LauncherCmaWidgetInfo info) {
        CmaWidgetHostManager manager = CmaWidgetHostManager.getInstance(this);
        // Until the manager reports the service as bound, the info waits in mPendingCmaWidgets;
        // onServiceConnected replays it.
        if (!manager.isBindToCmaWidgetService()) {
            mPendingCmaWidgets.add(info);
            return;
        }
        CmaWidgetProviderInfo providerInfo = manager.getCmaWidgetInfo(info.mCmaWidgetId);
        if (providerInfo == null) {
            Log.w(TAG, "no provider for " + info);
            return;
        }
        // providerName is taken from what the service reports for this id.
        info.providerName = providerInfo.provider;
        info.hostView = getCmaWidgetHost().createView(this, info.mCmaWidgetId, providerInfo);
        info.hostView.setTag(info);
        info.hostView.setOnLongClickListener(this);
        mWorkspace.addInScreen(info.hostView, info.container, info.screen, info.cellX,
                info.cellY, Math.max(info.spanX, 1), Math.max(info.spanY, 1), false);
        manager.updateCmaWidget(info.mCmaWidgetId);
    }

    /**
     * Puts an app (picked in the add-to-home sheet) on the current page.
     */
    public void startAddAppliation(ComponentName componentName, View v) {
        if (componentName == null) {
            return;
        }
        // The same launch intent an app icon uses: MAIN and LAUNCHER for the component, in a new
        // task that is reset if needed.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(componentName);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // The model makes shortcuts from the extras of a shortcut request.
        CharSequence label = componentName.getClassName();
        // The label starts as the class name and is replaced by the activity's label when the
        // package manager knows the activity.
        try {
            label = getPackageManager().getActivityInfo(componentName, 0)
                    .loadLabel(getPackageManager());
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "no activity " + componentName);
        }
        Intent data = new Intent();
        data.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        data.putExtra(Intent.EXTRA_SHORTCUT_NAME, label.toString());
        // notify is true here, unlike shortcuts from onActivityResult, so the favorites observers
        // are told.
        addShortcutToCurrentPage(data, true);
    }

    /**
     * Asks the system for a widget (the add-to-home sheet's "system widget"); it comes back in
     * onActivityResult.
     */
    public void startSystemWidget() {
        hideShortcutMenu();
        // The id is allocated first and remembered, since the picker may come back without it;
        // onActivityResult deletes it on a cancel.
        int appWidgetId = mAppWidgetHost.allocateAppWidgetId();
        mPendingAppWidgetId = appWidgetId;
        Intent pickIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_PICK);
        pickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        startActivityForResultSafely(pickIntent, REQUEST_PICK_APPWIDGET);
    }

    /**
     * A picked widget with a configuration screen shows it first; others are added at once.
     */
    private void configureOrAddAppWidget(int appWidgetId) {
        AppWidgetProviderInfo provider = AppWidgetManager.getInstance(this)
                .getAppWidgetInfo(appWidgetId);
        // The configuration screen's result comes back as REQUEST_CREATE_APPWIDGET, which then
        // completes the add.
        if (provider != null && provider.configure != null) {
            Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
            intent.setComponent(provider.configure);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            startActivityForResultSafely(intent, REQUEST_CREATE_APPWIDGET);
        } else {
            completeAddAppWidget(appWidgetId);
        }
    }

    /**
     * Puts a bound system widget on a vacant place of the current page, as big as it asks.
     */
    private void completeAddAppWidget(int appWidgetId) {
        AppWidgetProviderInfo provider = AppWidgetManager.getInstance(this)
                .getAppWidgetInfo(appWidgetId);
        CellLayout layout = mWorkspace.getCurrentLayout();
        // Every failure deletes the allocated id, so no id is left without a widget on screen.
        if (provider == null || layout == null) {
            mAppWidgetHost.deleteAppWidgetId(appWidgetId);
            return;
        }
        // The provider's minimum size is turned into a span, which is then used for the vacancy
        // search, the stored row and addInScreen.
        int[] span = CellLayout.rectToCell(getResources(), provider.minWidth, provider.minHeight,
                null);
        int[] vacant = new int[2];
        if (!layout.findCellForSpan(vacant, span[0], span[1])) {
            mAppWidgetHost.deleteAppWidgetId(appWidgetId);
            showOutOfSpaceMessage();
            return;
        }
        LauncherAppWidgetInfo info = new LauncherAppWidgetInfo(appWidgetId);
        info.spanX = span[0];
        info.spanY = span[1];
        int screen = mWorkspace.indexOfChild(layout);
        LauncherModel.addItemToDatabase(this, info, LauncherSettings.Favorites.CONTAINER_DESKTOP,
                screen, vacant[0], vacant[1], false);
        info.hostView = mAppWidgetHost.createView(this, appWidgetId, provider);
        info.hostView.setTag(info);
        mWorkspace.addInScreen(info.hostView, LauncherSettings.Favorites.CONTAINER_DESKTOP,
                screen, vacant[0], vacant[1], span[0], span[1]);
    }

    /**
     * Asks the system which app makes a shortcut (the add-to-home sheet's "system shortcut").
     */
    public void startSystemShortCut() {
        hideShortcutMenu();
        // ACTION_PICK_ACTIVITY lists the activities that handle ACTION_CREATE_SHORTCUT. The picked
        // one comes back as an intent, which onActivityResult starts to get the shortcut itself.
        Intent pickIntent = new Intent(Intent.ACTION_PICK_ACTIVITY);
        pickIntent.putExtra(Intent.EXTRA_INTENT, new Intent(Intent.ACTION_CREATE_SHORTCUT));
        pickIntent.putExtra(Intent.EXTRA_TITLE, getText(R.string.add_system_shortcut));
        startActivityForResultSafely(pickIntent, REQUEST_PICK_SHORTCUT);
    }

    /**
     * Puts the shortcut of a shortcut request (an app made it, or one was picked) on a vacant
     * cell of the current page; notify tells the observers of favorites.
     */
    private void addShortcutToCurrentPage(Intent data, boolean notify) {
        CellLayout layout = mWorkspace.getCurrentLayout();
        int[] vacant = new int[2];
        if (layout == null || !layout.findCellForSpan(vacant, 1, 1)) {
            showOutOfSpaceMessage();
            return;
        }
        // The model builds and stores the shortcut from the request's extras; a null result adds
        // no view.
        ShortcutInfo info = mModel.addShortcut(this, data,
                LauncherSettings.Favorites.CONTAINER_DESKTOP, mWorkspace.indexOfChild(layout),
                vacant[0], vacant[1], notify);
        if (info != null) {
            View view = createShortcut(R.layout.application, layout, info);
            mWorkspace.addInScreen(view, info.container, info.screen, info.cellX, info.cellY, 1,
                    1);
        }
    }

    // -----------------------------------------------------------------------------------------
    // The custom menu (CustomMenu.MenuCallback) and the add-to-home sheet
    // (CustomShortcutMenu.ShortcutMenuCallback)

    public void addFolders() {
        openAddFolderPage(null);
    }

    /**
     * Shows the screen manager over the home screen.
     */
    public void screenManagement() {
        if (mScreenManager != null) {
            return;
        }
        ScreenManager screenManager = (ScreenManager) mInflater.inflate(R.layout.screen_manager,
                mDragLayer, false);
        // The manager is added and recorded before enter, so a failed enter is undone through the
        // normal close path.
        mDragLayer.addView(screenManager);
        mScreenManager = screenManager;
        if (!screenManager.enter(this)) {
            closeScreenManager(true);
        }
    }

    /**
     * Closes the screen manager: back to the custom menu, or to the home screen's pages.
     */
    public void closeScreenManager(boolean backToMenu) {
        if (mScreenManager == null) {
            return;
        }
        ScreenManager screenManager = mScreenManager;
        // Cleared first, so onBackPressed and closeOverLayerViews stop seeing it even before leave
        // returns.
        mScreenManager = null;
        screenManager.leave();
        // With backToMenu true the custom menu stays as it was; false hides it at once.
        if (!backToMenu) {
            mCustomMenu.hideCustomMenu(false, 0);
        }
    }

    public void startZoom() {
        screenManagement();
    }

    /**
     * The system's wallpaper pickers.
     */
    public void changeWallpaper() {
        Intent pickWallpaper = new Intent(Intent.ACTION_SET_WALLPAPER);
        // The chooser lists every app that handles setting a wallpaper; the three wallpaper menu
        // entries below all open it.
        startActivitySafely(Intent.createChooser(pickWallpaper,
                getText(R.string.menu_change_wallpaper)), "wallpaper");
    }

    public void startNativeWallpaper() {
        changeWallpaper();
    }

    public void startLocalWallpapers() {
        changeWallpaper();
    }

    public void startGalleryWallpaper() {
        changeWallpaper();
    }

    /**
     * The desktop settings.
     */
    public void perferences() {
        Intent intent = new Intent();
        intent.setClassName(this, "com.dalvono.launcherin.DesktopSettings");
        startActivitySafely(intent, "preferences");
    }

    public void startDesktopSettings() {
        perferences();
    }

    /**
     * The phone-settings row of the menu: the quick switches panel.
     */
    public void startSystemSettings() {
        startActivitySafely(navToSettingsShortcutMenu(), "settings");
    }

    /**
     * The theme store.
     */
    public void startTheme() {
        Intent intent = new Intent();
        intent.setClassName(this, "com.calrenor.elegant.theme.ThemeStoreActivity");
        startActivitySafely(intent, "theme");
    }

    public void changeTheme() {
        startTheme();
    }

    public void startApplyCenter() {
        startTheme();
    }

    public void startDefaultTheme() {
        startTheme();
    }

    public void startAddShortcutMenu() {
        // The menu is closed before the sheet opens; addWidgets comes here too.
        showOptionMenu(false);
        showShortcutMenu();
    }

    public void addWidgets() {
        startAddShortcutMenu();
    }

    public void startFolder() {
        openAddFolderPage(null);
    }

    public void hideShortcutMenu() {
        if (mShortcutMenu != null) {
            mShortcutMenu.hideShortcutMenu();
        }
    }

    // -----------------------------------------------------------------------------------------
    // LauncherModel.Callbacks

    /**
     * Refreshes the shortcuts shown on the workspace.
     */
    public void startBinding() {
        // Marks loading and clears every item, so bindItems fills the pages from scratch without
        // duplicates.
        mWorkspaceLoading = true;
        mWorkspace.clearItems();
    }

    /**
     * Bind the items start-end from the list.
     */
    public void bindItems(ArrayList<ItemInfo> shortcuts, int start, int end) {
        final Workspace workspace = mWorkspace;
        // end is exclusive and clipped to the list size. With start 0 and end 10 on 6 items, items
        // 0 to 5 are bound.
        for (int i = start; i < end && i < shortcuts.size(); i++) {
            final ItemInfo item = shortcuts.get(i);

            // Short circuit if we are loading dock items for a configuration which has no dock
            if (item.container == LauncherSettings.Favorites.CONTAINER_HOTSEAT
                    && mHotseat == null) {
                continue;
            }

            if (item instanceof ShortcutInfo) {
                ShortcutInfo info = (ShortcutInfo) item;
                View shortcut = createShortcut(info);
                workspace.addInScreen(shortcut, item.container, item.screen, item.cellX,
                        item.cellY, 1, 1, false);
            } else if (item instanceof FolderInfo) {
                // Folder icons and built-in widgets are inflated against the current page only for
                // layout parameters; addInScreen puts them on their own screen.
                FolderIcon newFolder = FolderIcon.fromXml(R.layout.folder_icon, this,
                        (ViewGroup) workspace.getChildAt(workspace.getCurrentPage()),
                        (FolderInfo) item, mIconCache);
                workspace.addInScreen(newFolder, item.container, item.screen, item.cellX,
                        item.cellY, 1, 1, false);
            } else if (item instanceof LauncherAppWidgetInfo) {
                // A system app widget, shown by the app widget host.
                LauncherAppWidgetInfo info = (LauncherAppWidgetInfo) item;
                android.appwidget.AppWidgetProviderInfo provider =
                        android.appwidget.AppWidgetManager.getInstance(this)
                                .getAppWidgetInfo(info.appWidgetId);
                // A widget whose provider is gone is skipped, and its row stays.
                if (provider != null) {
                    info.hostView = mAppWidgetHost.createView(this, info.appWidgetId, provider);
                    info.hostView.setTag(info);
                    workspace.addInScreen(info.hostView, item.container, item.screen, item.cellX,
                            item.cellY, Math.max(info.spanX, 1), Math.max(info.spanY, 1), false);
                }
            } else if (item instanceof LauncherCmaWidgetInfo) {
                // May only queue the item while the CMA service is not yet bound.
                bindCmaWidget((LauncherCmaWidgetInfo) item);
            } else if (item instanceof CmaWidgetInfo) {
                CmaWidgetInfo info = (CmaWidgetInfo) item;
                CmaWidgetHostView host = createCmaWidget(info,
                        (ViewGroup) workspace.getChildAt(workspace.getCurrentPage()));
                if (host != null) {
                    workspace.addInScreen(host, item.container, item.screen, item.cellX,
                            item.cellY, Math.max(info.spanX, 1), Math.max(info.spanY, 1), false);
                }
            }
        }
        // One layout request after the whole batch.
        workspace.requestLayout();
    }

    /**
     * Implementation of the method from LauncherModel.Callbacks.
     */
    public void bindFolders(HashMap<Long, FolderInfo> folders) {
        // The map is replaced, not merged, so folders missing from the new load leave sFolders.
        sFolders.clear();
        sFolders.putAll(folders);
    }

    /**
     * Callback saying that there aren't any more items to bind.
     */
    public void finishBindingItems() {
        mWorkspaceLoading = false;
        // The indicator is reset to the loaded page count, and the built-in widget layers learn
        // that loading is done.
        mScreenNumView.initScreen(mWorkspace.getPageCount(), mWorkspace.getCurrentPage());
        for (ICmaWidgetLayer layer : mWorkspace.getCmaWidgetLayers()) {
            layer.onLauncherUiLoaded();
        }
    }

    /**
     * The folders that the first-run classification made are bound.
     */
    public void finishClassifyAppInWorkspace() {
        mWorkspace.requestLayout();
    }

    /**
     * Add the views for all apps in the list.
     */
    public void bindAllApplications(final ArrayList<ApplicationInfo> apps) {
        if (mAppsCustomizeContent != null) {
            mAppsCustomizeContent.loadViewByData();
        }
    }

    /**
     * A package was installed.
     */
    public void bindAppsAdded(ArrayList<ApplicationInfo> apps) {
        if (mAppsCustomizeContent != null) {
            mAppsCustomizeContent.addApps(apps);
        }
    }

    /**
     * A package was updated.
     */
    public void bindAppsUpdated(ArrayList<ApplicationInfo> apps) {
        mWorkspace.updateShortcuts(apps);
        if (mAppsCustomizeContent != null) {
            mAppsCustomizeContent.loadViewByData();
        }
    }

    /**
     * A package was uninstalled: its shortcuts leave the home screen.
     */
    public void bindAppsRemoved(ArrayList<ApplicationInfo> apps, boolean permanent) {
        // Home items are removed only for permanent removals; the drawer is rebuilt either way.
        if (permanent) {
            mWorkspace.removeItems(apps);
        }
        if (mAppsCustomizeContent != null) {
            mAppsCustomizeContent.loadViewByData();
        }
    }

    /**
     * The search widget follows the global search activity.
     */
    public void bindSearchablesChanged() {
        mWorkspace.invalidate();
    }

    public boolean isWorkspaceLoading() {
        return mWorkspaceLoading;
    }

    /**
     * The search key starts the global search.
     */
    @Override
    public boolean onSearchRequested() {
        // With the drawer open the search looks through the drawer's apps; otherwise the global
        // search starts. Returning true consumes the key.
        if (mAllAppsVisible) {
            startAppSearch();
        } else {
            startSearch(null, false, null, true);
        }
        return true;
    }

    @Override
    public void startSearch(String initialQuery, boolean selectInitialQuery, Bundle appSearchData,
            boolean globalSearch) {
        final SearchManager searchManager = (SearchManager) getSystemService(
                Context.SEARCH_SERVICE);
        ComponentName globalSearchActivity = searchManager.getGlobalSearchActivity();
        if (globalSearchActivity == null) {
            // no search app on the phone: the launcher's own web search with its hot words
            startActivitySafely(new Intent(this, com.dalvono.cma.search.SearchActivity.class),
                    "startSearch");
            return;
        }
        Intent intent = new Intent(SearchManager.INTENT_ACTION_GLOBAL_SEARCH);
        // NEW_TASK is needed because the search activity belongs to another app's task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(globalSearchActivity);
        // An empty or null query adds no extra.
        if (!TextUtils.isEmpty(initialQuery)) {
            intent.putExtra(SearchManager.QUERY, initialQuery);
        }
        startActivitySafely(intent, "startSearch");
    }
}
