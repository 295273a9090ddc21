/*
 * Application subclass that, at start, launches a data service, sets up statistics and crash
 * handling, and stores the screen size class, display metrics and a scale factor in static fields
 * read by the static getters. When setLauncherProvider has marked this process as the one hosting
 * the provider, onCreate also builds the icon cache and LauncherModel. It then registers the model
 * as receiver for package, storage, locale, configuration, search and battery broadcasts, and
 * watches the favorites table so changes reload the model unless a reset is in progress.
 * Activities are tracked through holdActivity and releaseActivity so they can be found or finished
 * together. onTerminate undoes the UI registrations and kills the process.
 */
package com.dalvono.launcherin;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.SearchManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;

import com.calrenor.elegant.data.ElegantDataService;
import com.calrenor.goldlib.base.GoldLibrary;
import com.dalvono.cma.BasePreference;
import com.dalvono.cma.Constant;
import com.dalvono.cma.adapt.AdaptConfigs;
import com.dalvono.cma.keyguard.KeyguardUtil;
import com.dalvono.cma.statistics.CrashHandler;
import com.dalvono.cma.statistics.StatisticsService;
import com.dalvono.cma.theme.ThemeFactory;
import com.dalvono.cma.theme.ThemeIconFileCache;
import com.dalvono.cma.utils.ScaleUi;

import java.util.ArrayList;

public class LauncherApplication extends GoldLibrary {
    private static int sScreenHeight = 0;
    private static int sScreenWidth = 0;
    private static float sScreenDensity;
    private static final int GA_DISPATCH_PERIOD = 30;
    private static final String GA_PROPERTY_ID = "UA-XXXXXXXX-X";
    private static final boolean GA_IS_DRY_RUN = false;
    private static final String TRACKING_PREF_KEY = "trackingPreference";
    /**
     * Decides in onCreate whether the UI part is set up; only setLauncherProvider sets it, so it
     * must run before onCreate for initUiObserver to be called.
     */
    private boolean mIsForUI = false;
    public static int getsScreenWidth() {
        return sScreenWidth;
    }

    public static int getsScreenHeight() {
        return sScreenHeight;
    }

    public IconCache mIconCache;

    public LauncherModel mModel;
    LauncherProvider mLauncherProvider;

    /**
     * Created only in initUiObserver, so holdActivity, releaseActivity, finishAllActivities and
     * getLauncherAct need that to have run.
     */
    ArrayList<Activity> mActivities;

    private static boolean sIsScreenLarge;
    /**
     * Reloads the model through startLoader on each favorites change, except while isReseting is
     * true. Its Handler is bound to the looper of the thread that constructs the application, so
     * onChange runs there; mModel is set before this observer is registered.
     */
    private final ContentObserver mFavoritesObserver = new ContentObserver(new Handler()) {
        public void onChange(boolean selfChange) {
            if (!isReseting) {
                Log.i("app", "mFavoritesObserver onchange");
                mModel.startLoader(LauncherApplication.this, false, false,
                        false, true);
            }
        }
    };
    /**
     * While true, favorites changes do not start a reload; toggled through setResetIng.
     */
    private boolean isReseting = false;

    public static int sDensityDpi;
    public static float sScaleFactor;
    
    private void initializeGa() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        
        Context applicationContext = getApplicationContext();
        
        Intent intent = new Intent(applicationContext, ElegantDataService.class);
        startService(intent);
        
        initializeGa();
        StatisticsService.initialization(this);
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(this);
        
        Constant.PACKAGE_CLAUNCHER = getPackageName();
        int screenLayout = getResources().getConfiguration().screenLayout;
        // Keeps only the size bits; for example a tablet reporting SCREENLAYOUT_SIZE_LARGE or
        // SCREENLAYOUT_SIZE_XLARGE is treated as large below.
        screenLayout &= Configuration.SCREENLAYOUT_SIZE_MASK;
        // 大屏幕适配xml
        sIsScreenLarge = screenLayout == Configuration.SCREENLAYOUT_SIZE_LARGE
                || screenLayout == Configuration.SCREENLAYOUT_SIZE_XLARGE;
        // ScaleUi is initialized only for large screens, which is why adjustDisplayDpi and
        // restoreDefaultDpi test the same flag.
        if (sIsScreenLarge) {
            ScaleUi.initialize(this);
        }
        // Metrics are read once here, so the static fields keep the values from application start.
        sScreenDensity = getResources().getDisplayMetrics().density;
        sScreenWidth = getResources().getDisplayMetrics().widthPixels;
        sScreenHeight = getResources().getDisplayMetrics().heightPixels;
        
        sDensityDpi = getResources().getDisplayMetrics().densityDpi;
        // Screens at most 1000 px wide with density below 3 get 4.0 whatever their densityDpi; all
        // others get 6.0. For example 720 px at density 2 gives 4.0, while 1080 px gives 6.0.
        if (getsScreenWidth() <= 1000 && !(getScreenDensity() >= 3F)) {
            if (sDensityDpi == DisplayMetrics.DENSITY_MEDIUM) {
                sScaleFactor = 4.0f;
            } else if (sDensityDpi == DisplayMetrics.DENSITY_HIGH) {
                sScaleFactor = 4.0f;
            } else {
                sScaleFactor = 4.0f;
            }
        } else {
            sScaleFactor = 6.0f;
        }
        
        // True only if setLauncherProvider already ran with a provider whose context is this
        // application.
        if (mIsForUI) {
            initUiObserver();
        }
        // The keyguard service starts only off XiaoMi devices, when preferences exist and the
        // locker switch is on.
        if (!ChoiceLauncherCling.isXiaoMi()
                && BasePreference.getInstance() != null
                && BasePreference.getInstance().getLockerSwitchValue()) {
            KeyguardUtil.startKeyguardService(LauncherApplication.this);
        }
    }

    /**
     * Order matters: preferences and theme are set up before the model, the icon cache is handed
     * to the model, and the model must exist before it is registered as receiver and before the
     * favorites observer can fire.
     */
    public void initUiObserver() {

        BasePreference.initialize(this);
        mIconCache = new IconCache(this);
        
        ThemeFactory.getThemeFactory().initCurrentTheme(this);
        
        mModel = new LauncherModel(this, mIconCache);
        
        ThemeIconFileCache.INSTANCE.loadCache();
        // The icon cache receives the adapt configs only when no upgrade is pending.
        if (!AdaptConfigs.INSTANCE.needUpgrade()) {
            mIconCache.prepareWithConfigs(AdaptConfigs.INSTANCE);
        }

        mActivities = new ArrayList<Activity>();

        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        // Package broadcasts carry a package: data URI, so without this scheme the filter would
        // match none of them.
        filter.addDataScheme("package");
        // 触发注册自定义广播接收者
        registerReceiver(mModel, filter);

        // Storage, locale and configuration broadcasts carry no data URI, so they need a filter
        // without the package scheme.
        IntentFilter sdFilter = new IntentFilter();
        sdFilter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE);
        sdFilter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE);
        sdFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
        sdFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        registerReceiver(mModel, sdFilter);

        filter = new IntentFilter();
        filter.addAction(SearchManager.INTENT_GLOBAL_SEARCH_ACTIVITY_CHANGED);
        registerReceiver(mModel, filter);
        filter = new IntentFilter();
        filter.addAction(SearchManager.INTENT_ACTION_SEARCHABLES_CHANGED);
        registerReceiver(mModel, filter);
        filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(mModel, filter);

        // The observer is registered with notifyForDescendants true, so changes on child URIs of
        // the favorites URI also reach it.
        ContentResolver cr = getContentResolver();
        // 触发FavoritesObserver
        cr.registerContentObserver(LauncherSettings.Favorites.CONTENT_URI, true,
                mFavoritesObserver);

    }

    public void holdActivity(Activity act) {
        mActivities.add(act);
    }

    public void releaseActivity(Activity act) {
        mActivities.remove(act);
    }

    /**
     * Finishes every held activity, skipping null entries, then empties the list.
     */
    public void finishAllActivities() {
        for (Activity activity : mActivities) {
            if (activity != null) {
                activity.finish();
            }
        }
        mActivities.clear();
    }

    /**
     * Returns the first held Launcher, or null when none is held.
     */
    public Launcher getLauncherAct() {
        Launcher launcher = null;
        for (Activity activity : mActivities) {
            if (activity instanceof Launcher) {
                launcher = (Launcher) activity;
                break;
            }
        }
        return launcher;
    }

    /**
     * Undoes the registrations only when initUiObserver made them, then ends the app's process.
     */
    @Override
    public void onTerminate() {
        super.onTerminate();
        // A single unregisterReceiver call removes all five filter registrations of mModel.
        if (mIsForUI) {
            unregisterReceiver(mModel);
            ContentResolver cr = getContentResolver();
            cr.unregisterContentObserver(mFavoritesObserver);
            finishAllActivities();
        }
        // Unlike onCreate, this path does not check the locker switch value.
        if (!ChoiceLauncherCling.isXiaoMi()
                && BasePreference.getInstance() != null) {
        KeyguardUtil.startKeyguardService(this);
        }
        // Ends the process outright once cleanup is done.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Binds the model to the given launcher and returns it; mModel exists only after
     * initUiObserver.
     */
    LauncherModel setLauncher(Launcher launcher) {
        mModel.initialize(launcher);
        return mModel;
    }

    public IconCache getIconCache() {
        return mIconCache;
    }

    public LauncherModel getModel() {
        return mModel;
    }

    void setLauncherProvider(LauncherProvider provider) {
        // Marks the UI part for this process only when the provider's context is this application
        // object.
        mIsForUI = (this == provider.getContext());
        mLauncherProvider = provider;
    }

    public LauncherProvider getLauncherProvider() {
        return mLauncherProvider;
    }

    public static boolean isScreenLarge() {
        return sIsScreenLarge;
    }

    public static boolean isScreenLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static float getScreenDensity() {
        return sScreenDensity;
    }

    public boolean isResetIng() {
        return isReseting;
    }

    public void setResetIng(boolean isReseting) {
        this.isReseting = isReseting;
    }

    /**
     * Finds this process's name by matching its pid among the running processes, returning null
     * when none matches.
     */
    String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (RunningAppProcessInfo appProcess : mActivityManager
                .getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    public boolean checkMainApplication() {
        String processName = getCurProcessName(getApplicationContext());
        // True when the process name equals the package name, which is the default process; a null
        // name gives false.
        return getApplicationInfo().packageName.equals(processName);
    }
    
    /**
     * No-op unless the screen is large, the only case in which ScaleUi was initialized.
     */
    public static void adjustDisplayDpi() {
        if (sIsScreenLarge) ScaleUi.getInstance().adjustDisplayDpi();
    }
    
    public static void restoreDefaultDpi() {
        if (sIsScreenLarge) ScaleUi.getInstance().restoreDefaultDpi();
    }
}
