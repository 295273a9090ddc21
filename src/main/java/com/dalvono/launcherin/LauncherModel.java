/*
 * Keeps the launcher's in-memory copy of the home screen and the drawer, and applies database and
 * package changes to it. startLoader posts a LoaderTask to the one loader thread. That task reads
 * favorites into the sBg collections and the drawer into mAllAppsList, then posts ordered bind
 * calls through mHandler, each checking that the callbacks are unchanged. The static helpers
 * update the sBg collections under sBgLock at once and run their provider writes on the loader
 * thread. Broadcasts become PackageUpdatedTasks or full reloads on that same thread, so a package
 * change never runs in the middle of a load.
 */
package com.dalvono.launcherin;

import android.app.SearchManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Parcelable;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.dalvono.launcherin.menu.searchmenu.SearchMenuPackageStatusReceiver;

import java.lang.ref.WeakReference;
import java.net.URISyntaxException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The data of the home screen: it loads the favorites table (home screen, hotseat, folders,
 * widgets) and the all-apps list (all_app table and the package manager) on its loader thread,
 * keeps them in memory, and hands them to its Callbacks (the Launcher) on the main thread. As a
 * receiver (registered by LauncherApplication) it follows package, external-storage, locale and
 * search changes.
 */
public class LauncherModel extends BroadcastReceiver {
    static final String TAG = "Launcher.Model";

    /** Items handed to bindItems per main-thread message. */
    private static final int ITEMS_CHUNK = 6;

    /** The thread that loads, and that runs the database writes of the static helpers. */
    private static final HandlerThread sWorkerThread = new HandlerThread("launcher-loader");
    static {
        // The thread is started in the static initializer so that sWorker, made just below, can
        // take its looper; HandlerThread.getLooper waits until the started thread has one.
        sWorkerThread.start();
    }
    private static final Handler sWorker = new Handler(sWorkerThread.getLooper());

    /** The grid of a home-screen page: 4 x 4 (FolderClassify lays its folders four across). */
    private static final int sCellCountX = 4;
    private static final int sCellCountY = 4;

    /**
     * What is loaded from favorites, guarded by sBgLock: every item by id, the items lying on
     * the desktop and the hotseat, and the folders by id. The static database helpers keep them
     * up to date.
     */
    static final Object sBgLock = new Object();
    /**
     * Every loaded row, shortcuts inside folders included, keyed by its favorites _ID.
     */
    static final HashMap<Long, ItemInfo> sBgItemsIdMap = new HashMap<Long, ItemInfo>();
    /**
     * Only items whose container is the desktop or the hotseat; updateModel and removeByIdentity
     * match by reference, so an item is listed at most once.
     */
    static final ArrayList<ItemInfo> sBgWorkspaceItems = new ArrayList<ItemInfo>();
    /**
     * The shown code puts only WorkspaceFolderInfo values here, from loadWorkspace and
     * updateModel.
     */
    static final HashMap<Long, FolderInfo> sBgFolders = new HashMap<Long, FolderInfo>();

    private final LauncherApplication mApp;
    private final IconCache mIconCache;
    private final DeferredHandler mHandler = new DeferredHandler();
    private final FolderClassify mFolderClassify = new FolderClassify();

    /** The list of the drawer's apps, in and out of folders. Read on the main thread. */
    public AllAppsList mAllAppsList;

    /**
     * A weak reference: the model does not keep the Callbacks reachable, and getCallbacks returns
     * null once they are collected.
     */
    private WeakReference<Callbacks> mCallbacks;

    /**
     * Volatile because startLoader and forceReload clear these flags on the main thread while
     * LoaderTask reads and sets them on the loader thread.
     */
    private volatile boolean mWorkspaceLoaded;
    private volatile boolean mAllAppsLoaded;

    /**
     * The mobile country code and locale that the loaded titles were read under; a
     * CONFIGURATION_CHANGED broadcast reloads only when one of them differs.
     */
    private int mPreviousConfigMcc;
    private Locale mPreviousLocale;

    /**
     * What the model tells the screen. Every call comes on the main thread, posted by the loader
     * thread (or by the receiver's package work) in the order below; a call whose callbacks were
     * replaced by initialize() in the meantime is dropped.
     */
    public interface Callbacks {
        /** A load of the home screen begins: clear the pages, the hotseat and the folders. */
        void startBinding();

        /**
         * The folders of the home screen and hotseat by id (WorkspaceFolderInfo, their contents
         * filled), before the items that show them; keep them (Launcher.sFolders).
         */
        void bindFolders(HashMap<Long, FolderInfo> folders);

        /**
         * Show items[start, end): items of the desktop (container -100, on page screen at
         * cellX/cellY with spanX/spanY) and of the hotseat (container -101, slot cellX). Each is a
         * ShortcutInfo (an icon that starts its intent; keyCode "allapp" is the all-apps button),
         * a FolderInfo (a folder icon), a CmaWidgetInfo (a built-in widget: inflate
         * getInflaterResId()), a LauncherCmaWidgetInfo (a third-party CMA widget) or a
         * LauncherAppWidgetInfo (a system app widget). Also called, for one item at a time, for
         * the folders made by the first-start classification and for installed shortcuts.
         */
        void bindItems(ArrayList<ItemInfo> items, int start, int end);

        /** All the items of the home screen are bound. */
        void finishBindingItems();

        /** The whole drawer: every app (drawer folders are in AllAppDbHelper.getDrawerItems()). */
        void bindAllApplications(ArrayList<ApplicationInfo> apps);

        /** Apps of a newly installed (or again available) package, already in the drawer's table. */
        void bindAppsAdded(ArrayList<ApplicationInfo> apps);

        /** Apps of an updated package; their title and icon are read again. */
        void bindAppsUpdated(ArrayList<ApplicationInfo> apps);

        /**
         * Apps that left the drawer: permanent when the package was removed (its home-screen
         * shortcuts are deleted too; remove their views), not permanent when its storage is
         * unmounted (the apps are marked unAvailable).
         */
        void bindAppsRemoved(ArrayList<ApplicationInfo> apps, boolean permanent);

        /** The global search activity or the searchables changed (search widget). */
        void bindSearchablesChanged();

        /**
         * The automatic classification of the first start is over; the folders it made were
         * bound just before through bindItems. Comes after every load.
         */
        void finishClassifyAppInWorkspace();
    }

    public LauncherModel(LauncherApplication app, IconCache iconCache) {
        mApp = app;
        mIconCache = iconCache;
        mAllAppsList = new AllAppsList(iconCache);
        mAllAppsList.setLauncherModel(this);
        // The starting configuration is kept so that the first configuration broadcast reloads
        // only if the mcc or the locale really changed.
        Configuration config = app.getResources().getConfiguration();
        mPreviousConfigMcc = config.mcc;
        mPreviousLocale = config.locale;
    }

    /** Sets the callbacks that the next binds go to (the Launcher, from its onCreate). */
    public void initialize(Callbacks callbacks) {
        synchronized (this) {
            // Replacing the reference makes every bind runnable already posted for older callbacks
            // drop its call, since tryGetCallbacks compares by identity.
            mCallbacks = new WeakReference<Callbacks>(callbacks);
        }
    }

    private Callbacks getCallbacks() {
        synchronized (this) {
            return mCallbacks == null ? null : mCallbacks.get();
        }
    }

    /** The callbacks, if they are still those a bind was prepared for. */
    private Callbacks tryGetCallbacks(Callbacks oldCallbacks) {
        Callbacks callbacks = getCallbacks();
        // Identity comparison: a posted runnable captured the callbacks when it was posted. If
        // initialize has installed other callbacks since, or the old ones were collected, this
        // returns null and the runnable does nothing.
        return callbacks == oldCallbacks ? callbacks : null;
    }

    /**
     * Loads and binds on the loader thread: the home screen is loaded if it is not yet and bound
     * if isLaunching or it was (re)loaded; the drawer is read again when reloadAllApps or not yet
     * loaded, and bound when bindAllApps or isLaunching.
     */
    public void startLoader(Context context, boolean isLaunching, boolean reloadAllApps,
            boolean bindAllApps) {
        startLoader(context, isLaunching, reloadAllApps, bindAllApps, false);
    }

    /** As above; reloadWorkspace reads the favorites table again (it changed from outside). */
    public void startLoader(Context context, boolean isLaunching, boolean reloadAllApps,
            boolean bindAllApps, boolean reloadWorkspace) {
        // Only the flags are cleared here; the reading happens when the LoaderTask runs. Example:
        // startLoader(ctx, false, true, false) with the home screen loaded reads the drawer again,
        // binds neither the home screen nor the drawer, and still runs classifyOnFirstStart.
        if (reloadWorkspace) {
            mWorkspaceLoaded = false;
        }
        if (reloadAllApps) {
            mAllAppsLoaded = false;
        }
        // Tasks run one at a time. If two calls come before the first task runs, the first does
        // the reading, and the second finds the flags set again, so it reads nothing and binds
        // only what its own arguments ask.
        sWorker.post(new LoaderTask(isLaunching, bindAllApps));
    }

    /** The handler of the loader thread, for database work off the main thread. */
    public static Handler getStaticWorkHandler() {
        return sWorker;
    }

    public static int getCellCountX() {
        return sCellCountX;
    }

    public static int getCellCountY() {
        return sCellCountY;
    }

    // ------------------------------------------------------------------ comparators

    /** Compares two titles the way the user's language sorts them; null counts as "". */
    public static int compareName(String a, String b) {
        // A Collator is taken per call, so the order follows the default locale at the moment of
        // comparing; null titles compare as empty strings.
        Collator collator = Collator.getInstance();
        return collator.compare(a == null ? "" : a, b == null ? "" : b);
    }

    private static String titleOf(DrawerItemInfo info) {
        return info.title == null ? "" : info.title.toString();
    }

    /** Apps by title. */
    public static final Comparator<ApplicationInfo> APP_NAME_COMPARATOR = new Comparator<ApplicationInfo>() {
        @Override
        public int compare(ApplicationInfo a, ApplicationInfo b) {
            // Equal titles fall back to the component name, so two activities with one label still
            // get a fixed order; if either has no component they stay equal.
            int result = compareName(titleOf(a), titleOf(b));
            if (result == 0 && a.componentName != null && b.componentName != null) {
                result = a.componentName.compareTo(b.componentName);
            }
            return result;
        }
    };

    /** Drawer items (apps and folders) by title. */
    public static final Comparator<DrawerItemInfo> NAME_COMPARATOR = new Comparator<DrawerItemInfo>() {
        @Override
        public int compare(DrawerItemInfo a, DrawerItemInfo b) {
            return compareName(titleOf(a), titleOf(b));
        }
    };

    /** Items by their place in the drawer (mAllAppIndex). */
    public static final Comparator<ItemInfo> APP_INDEX_COMPARATOR = new Comparator<ItemInfo>() {
        @Override
        public int compare(ItemInfo a, ItemInfo b) {
            // Compares without subtracting, so large or negative indexes cannot overflow the
            // result.
            return a.mAllAppIndex < b.mAllAppIndex ? -1 : (a.mAllAppIndex == b.mAllAppIndex ? 0 : 1);
        }
    };

    /** Apps newest installed first. */
    public static final Comparator<ApplicationInfo> APP_INSTALL_TIME_COMPARATOR = new Comparator<ApplicationInfo>() {
        @Override
        public int compare(ApplicationInfo a, ApplicationInfo b) {
            // The later install time comes first. Example: a installed at 200 and b at 100 gives
            // -1, so a sorts before b.
            return a.firstInstallTime < b.firstInstallTime ? 1
                    : (a.firstInstallTime == b.firstInstallTime ? 0 : -1);
        }
    };

    /** Apps oldest installed first. */
    public static final Comparator<ApplicationInfo> APP_INSTALL_TIME_REVERSE_COMPARATOR = new Comparator<ApplicationInfo>() {
        @Override
        public int compare(ApplicationInfo a, ApplicationInfo b) {
            // The arguments are swapped, so equal times stay equal and the older app comes first.
            return APP_INSTALL_TIME_COMPARATOR.compare(b, a);
        }
    };

    /** Items in reading order of their cells: row (cellY), then column (cellX). */
    public static final Comparator<ItemInfo> CELL_XY_COMPARATOR = new Comparator<ItemInfo>() {
        @Override
        public int compare(ItemInfo a, ItemInfo b) {
            // Example: the item at cellX 3, cellY 0 comes before the one at cellX 0, cellY 1.
            // Screen and container are not compared.
            if (a.cellY != b.cellY) {
                return a.cellY < b.cellY ? -1 : 1;
            }
            return a.cellX < b.cellX ? -1 : (a.cellX == b.cellX ? 0 : 1);
        }
    };

    public static ComponentName getComponentNameFromResolveInfo(ResolveInfo info) {
        // A ResolveInfo with no activityInfo is taken to carry serviceInfo.
        if (info.activityInfo != null) {
            return new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        } else {
            return new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
        }
    }

    // ------------------------------------------------------------------ database helpers

    private static boolean isOnWorkspace(ItemInfo item) {
        // Containers -100 and -101; loadWorkspace treats a positive container as the id of a
        // folder.
        return item.container == LauncherSettings.Favorites.CONTAINER_DESKTOP
                || item.container == LauncherSettings.Favorites.CONTAINER_HOTSEAT;
    }

    /** Puts item where its fields say in the loaded model (after an add or a move). */
    private static void updateModel(ItemInfo item) {
        // The id map is always updated. The item is taken out of the workspace list and put back
        // only if it lies on the desktop or hotseat, so a move into a folder drops it and a move
        // out adds it once. sBgFolders only gains folders here, it never loses one.
        synchronized (sBgLock) {
            sBgItemsIdMap.put(item.id, item);
            removeByIdentity(sBgWorkspaceItems, item);
            if (isOnWorkspace(item)) {
                sBgWorkspaceItems.add(item);
            }
            if (item instanceof WorkspaceFolderInfo) {
                sBgFolders.put(item.id, (FolderInfo) item);
            }
        }
    }

    private static void removeByIdentity(ArrayList<ItemInfo> list, ItemInfo item) {
        // Walks backwards so that a removal does not skip the next element; identity, not equals,
        // decides a match.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i) == item) {
                list.remove(i);
            }
        }
    }

    private static void runOnWorkerThread(Runnable r) {
        // Called on the loader thread itself (inside a PackageUpdatedTask, say) the work runs at
        // once; from any other thread it is queued behind the loader tasks already pending.
        if (Looper.myLooper() == sWorkerThread.getLooper()) {
            r.run();
        } else {
            sWorker.post(r);
        }
    }

    /**
     * Adds item to favorites at the given place, giving it a new id. The row is written before
     * this returns (so a following search for free cells sees it); notify tells the observers of
     * favorites.
     */
    static void addItemToDatabase(Context context, ItemInfo item, long container, int screen,
            int cellX, int cellY, boolean notify) {
        // The place is set before onAddToDatabase is called, so whatever it copies from the item
        // already has the new place.
        item.container = container;
        item.screen = screen;
        item.cellX = cellX;
        item.cellY = cellY;

        final ContentValues values = new ContentValues();
        final ContentResolver cr = context.getContentResolver();
        item.onAddToDatabase(values);

        LauncherApplication app = (LauncherApplication) context.getApplicationContext();
        // The id is taken from the provider before the insert and written as _ID, so item.id and
        // the row agree before updateModel keys the maps by it.
        item.id = app.getLauncherProvider().generateNewId();
        values.put(LauncherSettings.Favorites._ID, item.id);

        // Unlike the update and delete helpers, the insert runs on the caller's thread, not
        // through runOnWorkerThread. CONTENT_URI_NO_NOTIFICATION is chosen when notify is false.
        cr.insert(notify ? LauncherSettings.Favorites.CONTENT_URI
                : LauncherSettings.Favorites.CONTENT_URI_NO_NOTIFICATION, values);
        updateModel(item);
    }

    /** Adds an item that has no row yet (id NO_ID), or else moves it. */
    static void addOrMoveItemInDatabase(Context context, ItemInfo item, long container,
            int screen, int cellX, int cellY) {
        // NO_ID marks an item never written; it is added without notifying the observers of
        // favorites.
        if (item.id == ItemInfo.NO_ID) {
            addItemToDatabase(context, item, container, screen, cellX, cellY, false);
        } else {
            moveItemInDatabase(context, item, container, screen, cellX, cellY);
        }
    }

    private static void updateItemInDatabaseHelper(Context context, final ContentValues values,
            final ItemInfo item) {
        // The model changes at once on the calling thread while the row update is queued for the
        // loader thread, so readers of the sBg collections can see the new state before the
        // database has it.
        final Uri uri = LauncherSettings.Favorites.getContentUri(item.id, false);
        final ContentResolver cr = context.getContentResolver();
        updateModel(item);
        runOnWorkerThread(new Runnable() {
            public void run() {
                cr.update(uri, values, null, null);
            }
        });
    }

    /** Moves an item to another container, screen or cell. */
    static void moveItemInDatabase(Context context, ItemInfo item, long container, int screen,
            int cellX, int cellY) {
        item.container = container;
        item.screen = screen;
        item.cellX = cellX;
        item.cellY = cellY;

        final ContentValues values = new ContentValues();
        // Only the place columns are written, so the title, intent and icon of the row stay as
        // they are.
        values.put(LauncherSettings.Favorites.CONTAINER, item.container);
        values.put(LauncherSettings.Favorites.CELLX, item.cellX);
        values.put(LauncherSettings.Favorites.CELLY, item.cellY);
        values.put(LauncherSettings.Favorites.SCREEN, item.screen);
        updateItemInDatabaseHelper(context, values, item);
    }

    /** Writes all the fields of an item (a renamed folder...) to its row. */
    static void updateItemInDatabase(Context context, ItemInfo item) {
        final ContentValues values = new ContentValues();
        // Every column that the item writes in onAddToDatabase is sent, not just its place.
        item.onAddToDatabase(values);
        updateItemInDatabaseHelper(context, values, item);
    }

    /** Deletes the item's row. */
    static void deleteItemFromDatabase(Context context, final ItemInfo item) {
        final ContentResolver cr = context.getContentResolver();
        final Uri uriToDelete = LauncherSettings.Favorites.getContentUri(item.id, false);
        // The entry leaves the model now and the row later, on the loader thread. For a folder
        // this takes away only the folder itself; its contents stay, as
        // deleteFolderContentsFromDatabase is the method that removes them.
        synchronized (sBgLock) {
            sBgItemsIdMap.remove(item.id);
            removeByIdentity(sBgWorkspaceItems, item);
            if (item instanceof WorkspaceFolderInfo) {
                sBgFolders.remove(item.id);
            }
        }
        runOnWorkerThread(new Runnable() {
            public void run() {
                cr.delete(uriToDelete, null, null);
            }
        });
    }

    /** Deletes a folder's row and the rows of its contents. */
    static void deleteFolderContentsFromDatabase(Context context, final FolderInfo info) {
        final ContentResolver cr = context.getContentResolver();
        synchronized (sBgLock) {
            sBgItemsIdMap.remove(info.id);
            sBgFolders.remove(info.id);
            removeByIdentity(sBgWorkspaceItems, info);
            // Every entry whose container is this folder's id leaves sBgItemsIdMap. They need no
            // removal from sBgWorkspaceItems, whose items all lie on the desktop or hotseat.
            Iterator<Map.Entry<Long, ItemInfo>> it = sBgItemsIdMap.entrySet().iterator();
            while (it.hasNext()) {
                if (it.next().getValue().container == info.id) {
                    it.remove();
                }
            }
        }
        runOnWorkerThread(new Runnable() {
            public void run() {
                cr.delete(LauncherSettings.Favorites.getContentUri(info.id, false), null, null);
                // One delete by CONTAINER removes every row inside the folder, through the URI
                // without notification; the folder's own row goes by its id just before.
                cr.delete(LauncherSettings.Favorites.CONTENT_URI_NO_NOTIFICATION,
                        LauncherSettings.Favorites.CONTAINER + "=?",
                        new String[] { String.valueOf(info.id) });
            }
        });
    }

    /** True if favorites holds a shortcut with this title and intent. */
    static boolean shortcutExists(Context context, String title, Intent intent) {
        final ContentResolver cr = context.getContentResolver();
        // Matches the exact title and the intent in its toUri(0) form, the form loadWorkspace
        // parses back with Intent.parseUri(..., 0).
        Cursor c = cr.query(LauncherSettings.Favorites.CONTENT_URI,
                new String[] { "title", "intent" }, "title=? and intent=?",
                new String[] { title, intent.toUri(0) }, null);
        boolean result = false;
        try {
            // True when at least one row matched.
            result = c.moveToFirst();
        } finally {
            c.close();
        }
        return result;
    }

    /** The place of every row of favorites (itemType, container, screen, cell and span only). */
    static ArrayList<ItemInfo> getItemsInLocalCoordinates(Context context) {
        ArrayList<ItemInfo> items = new ArrayList<ItemInfo>();
        final ContentResolver cr = context.getContentResolver();
        // No selection, so the rows of every container are returned, the contents of folders
        // included.
        Cursor c = cr.query(LauncherSettings.Favorites.CONTENT_URI, new String[] {
                LauncherSettings.Favorites.ITEM_TYPE, LauncherSettings.Favorites.CONTAINER,
                LauncherSettings.Favorites.SCREEN, LauncherSettings.Favorites.CELLX,
                LauncherSettings.Favorites.CELLY, LauncherSettings.Favorites.SPANX,
                LauncherSettings.Favorites.SPANY }, null, null, null);
        try {
            while (c.moveToNext()) {
                // Fresh ItemInfo objects, not the loaded model items: only the seven queried
                // columns are filled, and the id is not read.
                ItemInfo item = new ItemInfo();
                item.itemType = c.getInt(0);
                item.container = c.getInt(1);
                item.screen = c.getInt(2);
                item.cellX = c.getInt(3);
                item.cellY = c.getInt(4);
                item.spanX = c.getInt(5);
                item.spanY = c.getInt(6);
                items.add(item);
            }
        } catch (Exception e) {
            // On any error while reading, an empty list is returned rather than a partial one.
            items.clear();
        } finally {
            c.close();
        }
        return items;
    }

    /**
     * Makes a shortcut from an INSTALL_SHORTCUT intent (EXTRA_SHORTCUT_INTENT, _NAME and _ICON or
     * _ICON_RESOURCE) and adds it to favorites at the given place.
     */
    ShortcutInfo addShortcut(Context context, Intent data, long container, int screen,
            int cellX, int cellY, boolean notify) {
        // Null when the intent has no EXTRA_SHORTCUT_INTENT; nothing is written then.
        final ShortcutInfo info = infoFromShortcutIntent(context, data);
        if (info == null) {
            return null;
        }
        addItemToDatabase(context, info, container, screen, cellX, cellY, notify);
        return info;
    }

    private ShortcutInfo infoFromShortcutIntent(Context context, Intent data) {
        Intent intent = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        String name = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
        Parcelable bitmap = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
        if (intent == null) {
            return null;
        }

        Bitmap icon = null;
        boolean customIcon = false;
        Intent.ShortcutIconResource iconResource = null;

        // Icon order: a bitmap extra first, then an icon resource of another package, then the
        // icon the cache has for the shortcut's own intent, with usingFallbackIcon set when that
        // is the cache's default icon.
        if (bitmap instanceof Bitmap) {
            icon = Utilities.createIconBitmap((Bitmap) bitmap, context, Utilities.ICON_TYPE_IN_3RDAPP);
            customIcon = true;
        } else {
            Parcelable extra = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
            if (extra instanceof Intent.ShortcutIconResource) {
                iconResource = (Intent.ShortcutIconResource) extra;
                icon = iconFromResource(context, mIconCache, iconResource.packageName,
                        iconResource.resourceName);
                // customIcon is true only when the resource icon really loaded, yet iconResource
                // is kept even when it fails.
                customIcon = icon != null;
            }
        }

        final ShortcutInfo info = new ShortcutInfo();
        if (icon == null) {
            icon = mIconCache.getIcon(intent);
            info.usingFallbackIcon = mIconCache.isDefaultIcon(icon);
        }
        info.setIcon(icon);
        info.title = name;
        info.intent = intent;
        info.customIcon = customIcon;
        info.iconResource = iconResource;
        return info;
    }

    /** The icon of a resource of another package (a shortcut's icon), or null. */
    static Bitmap iconFromResource(Context context, IconCache iconCache, String packageName,
            String resourceName) {
        // Empty names give null before the package manager is asked.
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(resourceName)) {
            return null;
        }
        try {
            Resources resources = context.getPackageManager().getResourcesForApplication(packageName);
            // With null type and package, getIdentifier expects a full name of the form
            // package:type/entry; 0 means not found.
            int id = resources.getIdentifier(resourceName, null, null);
            if (id != 0) {
                return Utilities.createIconBitmap(iconCache.getFullResIcon(resources, id), context, Utilities.ICON_TYPE_IN_3RDAPP);
            }
        } catch (Exception e) {
            // Any failure, a package that is not installed included, is logged and gives null.
            Log.w(TAG, "icon resource not found: " + packageName + " " + resourceName);
        }
        return null;
    }

    // ------------------------------------------------------------------ receiver

    /**
     * Package added, removed or changed, external apps (un)available, locale or configuration
     * changed, search changed. Runs on the main thread; the work goes to the loader thread.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        if (Intent.ACTION_PACKAGE_CHANGED.equals(action)
                || Intent.ACTION_PACKAGE_REMOVED.equals(action)
                || Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            final Uri data = intent.getData();
            final String packageName = data == null ? null : data.getSchemeSpecificPart();
            final boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
            // A broadcast whose data URI names no package is ignored.
            if (TextUtils.isEmpty(packageName)) {
                return;
            }
            int op = PackageUpdatedTask.OP_NONE;
            if (Intent.ACTION_PACKAGE_CHANGED.equals(action)) {
                op = PackageUpdatedTask.OP_UPDATE;
            } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                if (!replacing) {
                    op = PackageUpdatedTask.OP_REMOVE;
                }
                // a package being replaced is followed by its ADDED with EXTRA_REPLACING
            } else if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                // So the update of an installed app becomes one OP_UPDATE: its drawer entry and
                // its home-screen shortcuts are kept and only read again, never deleted and added
                // back.
                op = replacing ? PackageUpdatedTask.OP_UPDATE : PackageUpdatedTask.OP_ADD;
            }
            if (op != PackageUpdatedTask.OP_NONE) {
                // Posted to sWorker, so it runs after any load already queued and on the same
                // thread as loads.
                sWorker.post(new PackageUpdatedTask(op, new String[] { packageName }));
            }
        } else if (Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE.equals(action)) {
            // Both storage broadcasts carry a list of packages; a broadcast without one is
            // ignored.
            String[] packages = intent.getStringArrayExtra(Intent.EXTRA_CHANGED_PACKAGE_LIST);
            if (packages != null) {
                sWorker.post(new PackageUpdatedTask(PackageUpdatedTask.OP_AVAILABLE, packages));
            }
        } else if (Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE.equals(action)) {
            String[] packages = intent.getStringArrayExtra(Intent.EXTRA_CHANGED_PACKAGE_LIST);
            if (packages != null) {
                sWorker.post(new PackageUpdatedTask(PackageUpdatedTask.OP_UNAVAILABLE, packages));
            }
        } else if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
            forceReload();
        } else if (Intent.ACTION_CONFIGURATION_CHANGED.equals(action)) {
            // Titles depend on the language and the country code of the network.
            Configuration config = mApp.getResources().getConfiguration();
            // A null previous locale counts as a change only when the new one is set. A change of
            // orientation or font scale with the same mcc and locale reloads nothing.
            boolean localeChanged = mPreviousLocale == null ? config.locale != null
                    : !mPreviousLocale.equals(config.locale);
            if (mPreviousConfigMcc != config.mcc || localeChanged) {
                // The new values are kept before the reload, so a repeat of the same configuration
                // does not reload again.
                mPreviousConfigMcc = config.mcc;
                mPreviousLocale = config.locale;
                forceReload();
            }
        } else if (SearchManager.INTENT_GLOBAL_SEARCH_ACTIVITY_CHANGED.equals(action)
                || SearchManager.INTENT_ACTION_SEARCHABLES_CHANGED.equals(action)) {
            // Captured here and checked again on the main thread, so callbacks replaced in between
            // get nothing.
            final Callbacks callbacks = getCallbacks();
            if (callbacks != null) {
                mHandler.post(new Runnable() {
                    public void run() {
                        Callbacks cb = tryGetCallbacks(callbacks);
                        if (cb != null) {
                            cb.bindSearchablesChanged();
                        }
                    }
                });
            }
        }
    }

    /** Titles and icons are read again: everything is loaded and bound anew. */
    private void forceReload() {
        // The cache is flushed before the flags are cleared and the load is posted, so the new
        // load does not run against what the cache held before.
        mIconCache.flush();
        mWorkspaceLoaded = false;
        mAllAppsLoaded = false;
        // Without callbacks no load starts, but the cleared flags make the next startLoader read
        // both halves again.
        if (getCallbacks() != null) {
            // isLaunching, reloadAllApps, bindAllApps and reloadWorkspace all true: both halves
            // are read and bound.
            startLoader(mApp, true, true, true, true);
        }
    }

    private void sendSearchMenuBroadcast(String action, String packageName) {
        Intent intent = new Intent(action);
        // Limited to the launcher's own package, so only its receivers get the package name.
        intent.setPackage(mApp.getPackageName());
        intent.putExtra(SearchMenuPackageStatusReceiver.KEY_PACKAGE_NAME, packageName);
        mApp.sendBroadcast(intent);
    }

    /** Applies a package change to the drawer and the home screen, on the loader thread. */
    private class PackageUpdatedTask implements Runnable {
        /**
         * OP_NONE means no task is posted; onReceive uses it for a REMOVED broadcast of a package
         * being replaced.
         */
        static final int OP_NONE = 0;
        static final int OP_ADD = 1;
        static final int OP_UPDATE = 2;
        static final int OP_REMOVE = 3;
        static final int OP_AVAILABLE = 4;
        static final int OP_UNAVAILABLE = 5;

        private final int mOp;
        private final String[] mPackages;

        PackageUpdatedTask(int op, String[] packages) {
            mOp = op;
            mPackages = packages;
        }

        public void run() {
            final Context context = mApp;
            final AllAppsList list = mAllAppsList;
            ArrayList<ApplicationInfo> unavailable = null;
            // Every change of the list runs under its monitor, the same one that LoaderTask,
            // classifyOnFirstStart and loadAllApps hold, so none of them sees half a change.
            synchronized (list) {
                // Cleared first, so that what is copied out afterwards comes only from this task's
                // packages.
                list.added.clear();
                list.removed.clear();
                list.modified.clear();
                for (String packageName : mPackages) {
                    switch (mOp) {
                        case OP_ADD:
                            list.addPackage(context, packageName);
                            break;
                        case OP_AVAILABLE: {
                            // apps of the package known before come back in place
                            ArrayList<ApplicationInfo> away = new ArrayList<ApplicationInfo>();
                            for (ApplicationInfo app : list.data) {
                                if (app.unAvailable && packageName.equals(app.getPackageName())) {
                                    away.add(app);
                                }
                            }
                            list.addPackage(context, packageName, false);
                            for (ApplicationInfo app : away) {
                                // An app counts as added again only if its unAvailable flag is now
                                // false; one still away is not bound.
                                if (!app.unAvailable) {
                                    list.added.add(app);
                                }
                            }
                            break;
                        }
                        case OP_UPDATE:
                            list.updatePackage(context, packageName);
                            break;
                        case OP_REMOVE:
                            list.removePackage(context, packageName);
                            break;
                        case OP_UNAVAILABLE:
                            // Apps of an unmounted package stay in list.data, only flagged; they
                            // are gathered in their own list, which stands for list.removed when
                            // binding.
                            if (unavailable == null) {
                                unavailable = new ArrayList<ApplicationInfo>();
                            }
                            for (ApplicationInfo app : list.data) {
                                if (packageName.equals(app.getPackageName())) {
                                    app.unAvailable = true;
                                    unavailable.add(app);
                                }
                            }
                            break;
                    }
                }
            }
            // Copies are handed to the main thread, because the list's own added, removed and
            // modified are cleared right after and reused by the next task.
            final ArrayList<ApplicationInfo> added = new ArrayList<ApplicationInfo>(list.added);
            final ArrayList<ApplicationInfo> modified = new ArrayList<ApplicationInfo>(list.modified);
            final ArrayList<ApplicationInfo> removed = unavailable != null ? unavailable
                    : new ArrayList<ApplicationInfo>(list.removed);
            // True only for OP_REMOVE; on the main thread it decides both the cleanup of drawer
            // folders and the flag passed to bindAppsRemoved.
            final boolean permanent = mOp == OP_REMOVE;
            list.added.clear();
            list.removed.clear();
            list.modified.clear();

            final ArrayList<ShortcutInfo> removedShortcuts = new ArrayList<ShortcutInfo>();
            final ArrayList<ShortcutInfo> updatedShortcuts = new ArrayList<ShortcutInfo>();
            // Home-screen shortcuts are touched only by OP_REMOVE, which deletes them, and
            // OP_UPDATE, which reads their icons again; add, available and unavailable leave them
            // alone.
            if (mOp == OP_REMOVE || mOp == OP_UPDATE) {
                collectShortcuts(mOp == OP_REMOVE ? removedShortcuts : updatedShortcuts);
            }
            for (ShortcutInfo info : removedShortcuts) {
                // Runs on the loader thread, so the row is deleted at once. The shortcut leaves
                // the sBg collections here but stays in its folder's contents until the
                // main-thread step below.
                deleteItemFromDatabase(context, info);
            }
            for (ShortcutInfo info : updatedShortcuts) {
                info.updateIcon(mIconCache);
            }

            // Captured on the loader thread. The runnable still cleans up the folders when the
            // callbacks are gone; only the bind calls are skipped.
            final Callbacks callbacks = getCallbacks();
            mHandler.post(new Runnable() {
                public void run() {
                    // apps of a removed package leave the drawer folders holding them
                    if (permanent) {
                        for (ApplicationInfo app : removed) {
                            // The drawer folders are keyed by the id that an app's container
                            // holds; an app whose container names no drawer folder is skipped.
                            FolderInfo folder = AllAppDbHelper.getFolders().get(app.container);
                            if (folder instanceof DrawerFolderInfo
                                    && ((DrawerFolderInfo) folder).contents.contains(app)) {
                                folder.remove(app);
                            }
                        }
                    }
                    // shortcuts of a removed package leave the home-screen folders holding them
                    for (ShortcutInfo info : removedShortcuts) {
                        // deleteItemFromDatabase leaves info.container unchanged, so it still
                        // names the folder that held the shortcut.
                        FolderInfo folder = sBgFolders.get(info.container);
                        if (folder instanceof WorkspaceFolderInfo
                                && ((WorkspaceFolderInfo) folder).contents.contains(info)) {
                            folder.remove(info);
                        }
                    }
                    Callbacks cb = callbacks == null ? null : tryGetCallbacks(callbacks);
                    if (cb == null) {
                        return;
                    }
                    // Each bind comes only for a non-empty list, in the order added, updated,
                    // removed.
                    if (!added.isEmpty()) {
                        cb.bindAppsAdded(added);
                    }
                    if (!modified.isEmpty()) {
                        cb.bindAppsUpdated(modified);
                    }
                    if (!removed.isEmpty()) {
                        cb.bindAppsRemoved(removed, permanent);
                    }
                }
            });

            // the search menu lists the installed apps from this model
            for (String packageName : mPackages) {
                // Only adds and removes are broadcast; updates and storage changes are not.
                if (mOp == OP_ADD) {
                    sendSearchMenuBroadcast(
                            SearchMenuPackageStatusReceiver.ACTION_SEARCH_MENU_PACKAGE_ADDED,
                            packageName);
                } else if (mOp == OP_REMOVE) {
                    sendSearchMenuBroadcast(
                            SearchMenuPackageStatusReceiver.ACTION_SEARCH_MENU_PACKAGE_REMOVED,
                            packageName);
                }
            }
        }

        /** The app shortcuts of the home screen and its folders that start one of the packages. */
        private void collectShortcuts(ArrayList<ShortcutInfo> out) {
            synchronized (sBgLock) {
                // Walks every loaded item, so shortcuts inside folders are found as well as those
                // on the desktop and hotseat. Only ITEM_TYPE_APPLICATION shortcuts are matched,
                // not URI shortcuts.
                for (ItemInfo item : sBgItemsIdMap.values()) {
                    if (item instanceof ShortcutInfo
                            && item.itemType == LauncherSettings.Favorites.ITEM_TYPE_APPLICATION) {
                        String packageName = ((ShortcutInfo) item).getPackageName();
                        for (String p : mPackages) {
                            if (p.equals(packageName)) {
                                out.add((ShortcutInfo) item);
                                // Stops at the first matching package, so a shortcut is added at
                                // most once.
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    // ------------------------------------------------------------------ loader

    private class LoaderTask implements Runnable {
        private final boolean mIsLaunching;
        private final boolean mBindAllApps;

        LoaderTask(boolean isLaunching, boolean bindAllApps) {
            mIsLaunching = isLaunching;
            mBindAllApps = bindAllApps;
        }

        public void run() {
            // Taken once; every bind of this run is tied to these callbacks and is dropped if they
            // are replaced during the run.
            final Callbacks callbacks = getCallbacks();

            // Example: startLoader(ctx, false, false, true) with both halves loaded reads nothing,
            // binds only the drawer, and still runs classifyOnFirstStart.
            boolean bindWorkspace = mIsLaunching;
            if (!mWorkspaceLoaded) {
                loadWorkspace();
                // Set only after loadWorkspace returns; an exception thrown there ends the task
                // with the flag still false, so the next task reads again.
                mWorkspaceLoaded = true;
                bindWorkspace = true;
            }
            // The home screen is loaded even with no callbacks, so a later launching task only
            // binds.
            if (bindWorkspace && callbacks != null) {
                bindWorkspace(callbacks);
            }

            if (!mAllAppsLoaded) {
                loadAllApps();
                mAllAppsLoaded = true;
            }
            if ((mBindAllApps || mIsLaunching) && callbacks != null) {
                final ArrayList<ApplicationInfo> apps;
                // Copied under the list's lock, so the main thread gets its own list; the
                // ApplicationInfo objects in it are shared.
                synchronized (mAllAppsList) {
                    apps = new ArrayList<ApplicationInfo>(mAllAppsList.data);
                }
                mHandler.post(new Runnable() {
                    public void run() {
                        Callbacks cb = tryGetCallbacks(callbacks);
                        if (cb != null) {
                            cb.bindAllApplications(apps);
                        }
                    }
                });
            }

            // Runs at the end of every task, whatever the flags, with null callbacks too.
            classifyOnFirstStart(callbacks);
        }
    }

    /**
     * After the first start, the installed apps are sorted once into typed folders on the home
     * screen (FolderClassify); the finish is told to the callbacks after every load.
     */
    private void classifyOnFirstStart(Callbacks callbacks) {
        android.content.SharedPreferences prefs = mApp.getSharedPreferences(
                LauncherProvider.PREFERENCES, Context.MODE_PRIVATE);
        // A missing key counts as false; classfitWorkspace still runs and is told this is not the
        // first start.
        boolean firstStart = prefs.getBoolean(LauncherProvider.KEY_CLASSIFY_PENDING, false);
        ArrayList<ApplicationInfo> apps;
        synchronized (mAllAppsList) {
            apps = new ArrayList<ApplicationInfo>(mAllAppsList.data);
        }
        mFolderClassify.classfitWorkspace(mApp, apps, firstStart);
        if (firstStart) {
            // Cleared only after classfitWorkspace returns, and with commit, which writes before
            // returning; an exception inside the classification leaves the flag pending for the
            // next load.
            prefs.edit().putBoolean(LauncherProvider.KEY_CLASSIFY_PENDING, false).commit();
        }
        // Runs after every load with mHandler, the handler that all the binds of this task went
        // through.
        mFolderClassify.bindFolders(mApp, mHandler, callbacks);
    }

    private void bindWorkspace(final Callbacks oldCallbacks) {
        final ArrayList<ItemInfo> items;
        final HashMap<Long, FolderInfo> folders;
        // Copies are taken under sBgLock, so later changes by the database helpers do not reach
        // the lists of this bind; the item objects themselves are shared.
        synchronized (sBgLock) {
            items = new ArrayList<ItemInfo>(sBgWorkspaceItems);
            folders = new HashMap<Long, FolderInfo>(sBgFolders);
        }
        // The posts go in this order: startBinding, bindFolders, the bindItems chunks,
        // finishBindingItems, so the folders are known before the items that show them.
        mHandler.post(new Runnable() {
            public void run() {
                Callbacks cb = tryGetCallbacks(oldCallbacks);
                if (cb != null) {
                    cb.startBinding();
                }
            }
        });
        mHandler.post(new Runnable() {
            public void run() {
                Callbacks cb = tryGetCallbacks(oldCallbacks);
                if (cb != null) {
                    cb.bindFolders(folders);
                }
            }
        });
        final int n = items.size();
        // Example: 14 items give the chunks [0,6), [6,12) and [12,14), three posts; no items give
        // no bindItems post, only start, folders and finish.
        for (int i = 0; i < n; i += ITEMS_CHUNK) {
            final int start = i;
            final int end = Math.min(i + ITEMS_CHUNK, n);
            mHandler.post(new Runnable() {
                public void run() {
                    Callbacks cb = tryGetCallbacks(oldCallbacks);
                    if (cb != null) {
                        cb.bindItems(items, start, end);
                    }
                }
            });
        }
        mHandler.post(new Runnable() {
            public void run() {
                Callbacks cb = tryGetCallbacks(oldCallbacks);
                if (cb != null) {
                    cb.finishBindingItems();
                }
            }
        });
    }

    private static WorkspaceFolderInfo findOrMakeFolder(HashMap<Long, FolderInfo> folders, long id) {
        FolderInfo folder = folders.get(id);
        // A missing entry, or one that is not a WorkspaceFolderInfo, is replaced by a new empty
        // folder stored under id; the first reference, by the folder's row or by a shortcut inside
        // it, makes it, and later ones reuse it.
        if (!(folder instanceof WorkspaceFolderInfo)) {
            folder = new WorkspaceFolderInfo();
            folders.put(id, folder);
        }
        return (WorkspaceFolderInfo) folder;
    }

    /** Reads favorites into the model, deleting the rows of apps and widgets that are gone. */
    private void loadWorkspace() {
        final Context context = mApp;
        final ContentResolver cr = context.getContentResolver();
        final PackageManager pm = context.getPackageManager();
        // One cache for all rows of this load, passed to every getIcon call.
        final HashMap<Object, CharSequence> labelCache = new HashMap<Object, CharSequence>();

        // Everything is gathered in local collections and swapped into the sBg collections only at
        // the end, under sBgLock, so readers never see a half-read table.
        final HashMap<Long, ItemInfo> itemsIdMap = new HashMap<Long, ItemInfo>();
        final ArrayList<ItemInfo> workspaceItems = new ArrayList<ItemInfo>();
        final HashMap<Long, FolderInfo> folders = new HashMap<Long, FolderInfo>();
        // Ids of the folder rows actually read; at the end they tell real folders from those known
        // only as a container.
        final ArrayList<Long> folderRows = new ArrayList<Long>();
        final ArrayList<Long> itemsToRemove = new ArrayList<Long>();

        // Rows come in _ID order, so within each folder the shortcuts are indexed in id order.
        final Cursor c = cr.query(LauncherSettings.Favorites.CONTENT_URI_NO_NOTIFICATION, null,
                null, null, LauncherSettings.Favorites._ID);
        if (c == null) {
            // A null cursor leaves the sBg collections as they were, and LoaderTask still marks
            // the home screen as loaded.
            return;
        }
        try {
            // A missing column throws here; the cursor is closed by finally and nothing is swapped
            // in.
            final int idIndex = c.getColumnIndexOrThrow(LauncherSettings.Favorites._ID);
            final int intentIndex = c.getColumnIndexOrThrow(LauncherSettings.Favorites.INTENT);
            final int titleIndex = c.getColumnIndexOrThrow(LauncherSettings.Favorites.TITLE);
            final int itemTypeIndex = c.getColumnIndexOrThrow(LauncherSettings.Favorites.ITEM_TYPE);
            final int containerIndex = c.getColumnIndexOrThrow(LauncherSettings.Favorites.CONTAINER);
            final int screenIndex = c.getColumnIndexOrThrow(LauncherSettings.Favorites.SCREEN);
            final int cellXIndex = c.getColumnIndexOrThrow(LauncherSettings.Favorites.CELLX);
            final int cellYIndex = c.getColumnIndexOrThrow(LauncherSettings.Favorites.CELLY);
            final int spanXIndex = c.getColumnIndexOrThrow(LauncherSettings.Favorites.SPANX);
            final int spanYIndex = c.getColumnIndexOrThrow(LauncherSettings.Favorites.SPANY);
            final int appWidgetIdIndex = c.getColumnIndexOrThrow(LauncherSettings.Favorites.APPWIDGET_ID);
            final int iconTypeIndex = c.getColumnIndexOrThrow(LauncherSettings.Favorites.ICON_TYPE);
            final int iconIndex = c.getColumnIndexOrThrow(LauncherSettings.Favorites.ICON);
            final int iconPackageIndex = c.getColumnIndexOrThrow(LauncherSettings.Favorites.ICON_PACKAGE);
            final int iconResourceIndex = c.getColumnIndexOrThrow(LauncherSettings.Favorites.ICON_RESOURCE);
            final int codeIndex = c.getColumnIndexOrThrow(LauncherSettings.Favorites.ICON_CODE);
            final int nativeTitleIndex = c.getColumnIndexOrThrow(LauncherSettings.Favorites.NATIVE_TITLE);
            final int folderTypeIndex = c.getColumnIndexOrThrow(LauncherSettings.Favorites.FOLDER_TYPE);
            final int appIdIndex = c.getColumnIndexOrThrow(LauncherSettings.Favorites.RECOMMEND_APP_ID);
            final int googlePlayIndex = c.getColumnIndexOrThrow(LauncherSettings.Favorites.GOOGLE_PLAY_PATH);
            final int downloadDescIndex = c.getColumnIndexOrThrow(LauncherSettings.Favorites.DOWNLOAD_DESC);
            final int downloadSizeIndex = c.getColumnIndexOrThrow(LauncherSettings.Favorites.DOWNLOAD_SIZE);

            while (c.moveToNext()) {
                final long id = c.getLong(idIndex);
                final int itemType = c.getInt(itemTypeIndex);
                final long container = c.getLong(containerIndex);
                ItemInfo item;
                try {
                    switch (itemType) {
                        case LauncherSettings.Favorites.ITEM_TYPE_APPLICATION:
                        case LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT: {
                            // An unreadable intent throws URISyntaxException, and the row is
                            // deleted in the catch below.
                            Intent intent = Intent.parseUri(c.getString(intentIndex), 0);
                            ShortcutInfo info = itemType == LauncherSettings.Favorites.ITEM_TYPE_APPLICATION
                                    ? appShortcut(pm, intent, c.getString(titleIndex), labelCache)
                                    : uriShortcut(context, intent, c, iconTypeIndex, iconIndex,
                                            iconPackageIndex, iconResourceIndex, titleIndex);
                            // Null means the app is not installed and not flagged as on external
                            // storage, or the shortcut has no component; its row is deleted.
                            if (info == null) {
                                itemsToRemove.add(id);
                                continue;
                            }
                            info.keyCode = c.getString(codeIndex);
                            if (info.customIcon && !TextUtils.isEmpty(info.keyCode)) {
                                // the theme's icon of its adapt code, as a theme change builds it
                                info.changeThemeForCustomeIcon(context, mIconCache);
                            }
                            info.nativeTitle = c.getString(nativeTitleIndex);
                            info.recommendAppId = c.getString(appIdIndex);
                            info.isGooglePlayPath = c.getString(googlePlayIndex);
                            info.downloadDesc = c.getString(downloadDescIndex);
                            info.downloadSize = c.getString(downloadSizeIndex);
                            item = info;
                            break;
                        }
                        case LauncherSettings.Favorites.ITEM_TYPE_FOLDER: {
                            // The folder already exists when a shortcut inside it has a lower _ID;
                            // its row then only sets the titles.
                            WorkspaceFolderInfo folder = findOrMakeFolder(folders, id);
                            folder.title = c.getString(titleIndex);
                            folder.nativeTitle = c.getString(nativeTitleIndex);
                            folderRows.add(id);
                            item = folder;
                            break;
                        }
                        case LauncherSettings.BaseLauncherColumns.ITEM_TYPE_CMA_WIDGET: {
                            // the row holds the class name of the widget's CmaWidgetInfo
                            String className = c.getString(intentIndex);
                            // A class that cannot be found or made, or that is not a
                            // CmaWidgetInfo, lands in the general catch, and the row is deleted.
                            item = (CmaWidgetInfo) Class.forName(className).newInstance();
                            break;
                        }
                        case LauncherSettings.Favorites.ITEM_TYPE_APPWIDGET: {
                            int appWidgetId = c.getInt(appWidgetIdIndex);
                            AppWidgetProviderInfo provider = AppWidgetManager.getInstance(context)
                                    .getAppWidgetInfo(appWidgetId);
                            // A widget id that the AppWidgetManager no longer knows, or whose
                            // provider is gone, has its row deleted.
                            if (provider == null || provider.provider == null) {
                                itemsToRemove.add(id);
                                continue;
                            }
                            item = new LauncherAppWidgetInfo(appWidgetId);
                            break;
                        }
                        case LauncherSettings.Favorites.ITEM_TYPE_3rdCmaWidget: {
                            // The appWidgetId column holds the CMA widget's id and the icon
                            // package column its package; neither is checked against what is
                            // installed.
                            LauncherCmaWidgetInfo widget = new LauncherCmaWidgetInfo(c.getInt(appWidgetIdIndex));
                            widget.packageName = c.getString(iconPackageIndex);
                            item = widget;
                            break;
                        }
                        default:
                            // An unknown type is logged and skipped, but its row is kept.
                            Log.w(TAG, "Unknown item type " + itemType + " of row " + id);
                            continue;
                    }
                } catch (URISyntaxException e) {
                    itemsToRemove.add(id);
                    continue;
                } catch (Exception e) {
                    // Any other failure in a row deletes that row and goes on with the next, so
                    // one bad row does not stop the load.
                    Log.w(TAG, "Row " + id + " of favorites not loaded", e);
                    itemsToRemove.add(id);
                    continue;
                }

                item.id = id;
                item.itemType = itemType;
                item.container = container;
                item.screen = c.getInt(screenIndex);
                item.cellX = c.getInt(cellXIndex);
                item.cellY = c.getInt(cellYIndex);
                // Spans below 1 become 1, so a row holding 0 still covers one cell.
                item.spanX = Math.max(1, c.getInt(spanXIndex));
                item.spanY = Math.max(1, c.getInt(spanYIndex));
                item.target = ItemInfo.TARGET_WORKSPACE;
                item.folderType = c.getString(folderTypeIndex);
                itemsIdMap.put(id, item);

                // Desktop and hotseat items go to workspaceItems. A shortcut with a positive
                // container joins that folder, its mAllAppIndex being the number of shortcuts
                // already in it: shortcuts 7 and 9 of folder 3 get 0 and 1. Anything else, such as
                // a widget or folder inside a folder, is dropped and its row deleted.
                if (isOnWorkspace(item)) {
                    workspaceItems.add(item);
                } else if (item instanceof ShortcutInfo && container > 0) {
                    WorkspaceFolderInfo folder = findOrMakeFolder(folders, container);
                    item.mAllAppIndex = folder.contents.size();
                    folder.add(item);
                } else {
                    // only shortcuts lie in folders
                    itemsIdMap.remove(id);
                    itemsToRemove.add(id);
                }
            }
        } finally {
            c.close();
        }

        // contents of folders that have no row
        Iterator<Map.Entry<Long, FolderInfo>> it = folders.entrySet().iterator();
        // Each folder without a row of its own was made by findOrMakeFolder for its shortcuts
        // only; those shortcuts leave itemsIdMap, their rows are deleted, and the folder is
        // dropped.
        while (it.hasNext()) {
            Map.Entry<Long, FolderInfo> entry = it.next();
            if (!folderRows.contains(entry.getKey())) {
                for (ShortcutInfo info : ((WorkspaceFolderInfo) entry.getValue()).contents) {
                    itemsIdMap.remove(info.id);
                    itemsToRemove.add(info.id);
                }
                it.remove();
            }
        }

        // The deletes run here on the loader thread, one per row, before the model is swapped in.
        for (Long id : itemsToRemove) {
            cr.delete(LauncherSettings.Favorites.getContentUri(id, false), null, null);
        }

        // The static collections are final, so they are cleared and refilled under one hold of the
        // lock rather than replaced.
        synchronized (sBgLock) {
            sBgItemsIdMap.clear();
            sBgItemsIdMap.putAll(itemsIdMap);
            sBgWorkspaceItems.clear();
            sBgWorkspaceItems.addAll(workspaceItems);
            sBgFolders.clear();
            sBgFolders.putAll(folders);
        }
    }

    /** True for a package installed on external storage that is not mounted now. */
    private static boolean isOnUnmountedStorage(PackageManager pm, String packageName) {
        try {
            // MATCH_UNINSTALLED_PACKAGES also finds packages whose code is not available now. True
            // means the package is known and flagged as installed on external storage; an unknown
            // package gives false.
            android.content.pm.ApplicationInfo info = pm.getApplicationInfo(packageName,
                    PackageManager.MATCH_UNINSTALLED_PACKAGES);
            return (info.flags & android.content.pm.ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * A home-screen app; null if its activity is not installed (an app on unmounted storage is
     * kept, with the default icon).
     */
    private ShortcutInfo appShortcut(PackageManager pm, Intent intent, String title,
            HashMap<Object, CharSequence> labelCache) {
        ComponentName component = intent.getComponent();
        // A shortcut without an explicit component cannot be checked, so it gives null and its row
        // is deleted.
        if (component == null) {
            return null;
        }
        ResolveInfo resolveInfo = pm.resolveActivity(intent, 0);
        // resolveActivity is null when no activity answers the intent; such a row is kept only
        // when its package is flagged as on external storage.
        if (resolveInfo == null && !isOnUnmountedStorage(pm, component.getPackageName())) {
            return null;
        }
        ShortcutInfo info = new ShortcutInfo();
        info.itemType = LauncherSettings.Favorites.ITEM_TYPE_APPLICATION;
        info.intent = intent;
        if (resolveInfo == null) {
            // the app comes back when its storage is mounted again
            info.updateIcon(mIconCache);
            // The stored title is used as it is, since no label can be loaded.
            info.title = title;
            return info;
        }
        info.setIcon(mIconCache.getIcon(component, resolveInfo, labelCache));
        // A stored title wins over the app's label; only an empty one is filled, from the label or
        // else from the class name.
        if (TextUtils.isEmpty(title)) {
            CharSequence label = resolveInfo.loadLabel(pm);
            title = label == null ? component.getClassName() : label.toString();
        }
        info.title = title;
        return info;
    }

    /** A shortcut with its own icon (resource or bitmap), else the icon of what it starts. */
    private ShortcutInfo uriShortcut(Context context, Intent intent, Cursor c, int iconTypeIndex,
            int iconIndex, int iconPackageIndex, int iconResourceIndex, int titleIndex) {
        ShortcutInfo info = new ShortcutInfo();
        info.itemType = LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT;
        info.intent = intent;
        info.title = c.getString(titleIndex);

        Bitmap icon = null;
        // Icon order: a resource of another package, then the stored bitmap, then the icon of the
        // intent through updateIcon.
        if (c.getInt(iconTypeIndex) == LauncherSettings.Favorites.ICON_TYPE_RESOURCE) {
            String packageName = c.getString(iconPackageIndex);
            String resourceName = c.getString(iconResourceIndex);
            icon = iconFromResource(context, mIconCache, packageName, resourceName);
            // iconResource is kept whenever both names are present, even when the icon failed to
            // load.
            if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(resourceName)) {
                info.iconResource = new Intent.ShortcutIconResource();
                info.iconResource.packageName = packageName;
                info.iconResource.resourceName = resourceName;
            }
        }
        if (icon == null) {
            byte[] data = c.getBlob(iconIndex);
            // A missing or empty blob is skipped; decodeByteArray gives null for bytes it cannot
            // decode, which also falls through to updateIcon.
            if (data != null && data.length > 0) {
                icon = BitmapFactory.decodeByteArray(data, 0, data.length);
            }
        }
        if (icon != null) {
            // customIcon is true for a resource icon or a stored bitmap; with a keyCode in the
            // row, loadWorkspace then applies the theme's icon.
            info.customIcon = true;
            info.setIcon(icon);
        } else {
            info.updateIcon(mIconCache);
        }
        return info;
    }

    /**
     * Reads the drawer: the rows of all_app (apps and folders), checked against the launcher
     * activities of the package manager. Apps that are gone leave the table; apps not in it yet
     * are added after the others (all of them sorted by title when the table is empty).
     */
    private void loadAllApps() {
        final Context context = mApp;
        final ContentResolver cr = context.getContentResolver();
        final PackageManager pm = context.getPackageManager();
        final HashMap<Object, CharSequence> labelCache = new HashMap<Object, CharSequence>();

        final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Every launcher activity by component. Each table row removes its component from
        // installed, so what is left at the end are the apps the table lacks.
        List<ResolveInfo> activities = pm.queryIntentActivities(mainIntent, 0);
        final HashMap<ComponentName, ResolveInfo> installed = new HashMap<ComponentName, ResolveInfo>();
        if (activities != null) {
            for (ResolveInfo ri : activities) {
                installed.put(getComponentNameFromResolveInfo(ri), ri);
            }
        }

        // The helper's maps are cleared and refilled in place while this runs.
        final Map<Long, DrawerItemInfo> drawerItems = AllAppDbHelper.getDrawerItems();
        final HashMap<Long, FolderInfo> drawerFolders = AllAppDbHelper.getFolders();
        final ArrayList<ApplicationInfo> apps = new ArrayList<ApplicationInfo>();
        final ArrayList<ApplicationInfo> appsInFolders = new ArrayList<ApplicationInfo>();
        final ArrayList<Long> rowsToRemove = new ArrayList<Long>();
        drawerItems.clear();
        drawerFolders.clear();

        // Stays true when the table has no rows or the query gives null; it chooses the
        // first-drawer sort, the starting index and whether new apps are marked newInstall.
        boolean tableEmpty = true;
        // Rows come in APP_INDEX order, the stored order of the drawer.
        Cursor c = cr.query(LauncherSettings.BaseAllAppColumns.CONTENT_URI_NO_NOTIFICATION, null,
                null, null, LauncherSettings.BaseAllAppColumns.APP_INDEX);
        if (c != null) {
            try {
                final int idIndex = c.getColumnIndexOrThrow(LauncherSettings.BaseAllAppColumns._ID);
                final int packageIndex = c.getColumnIndexOrThrow(LauncherSettings.BaseAllAppColumns.PACKAGE_NAME);
                final int classIndex = c.getColumnIndexOrThrow(LauncherSettings.BaseAllAppColumns.CLASSS_NAME);
                final int titleIndex = c.getColumnIndexOrThrow(LauncherSettings.BaseAllAppColumns.TITLE);
                final int newInstallIndex = c.getColumnIndexOrThrow(LauncherSettings.BaseAllAppColumns.NEW_INSTALL);
                final int classifyIndex = c.getColumnIndexOrThrow(LauncherSettings.BaseAllAppColumns.CLASSIFY_FOLDER);
                final int folderTypeIndex = c.getColumnIndexOrThrow(LauncherSettings.BaseAllAppColumns.FOLDER_TYPE);
                final int appIndexIndex = c.getColumnIndexOrThrow(LauncherSettings.BaseAllAppColumns.APP_INDEX);
                final int itemTypeIndex = c.getColumnIndexOrThrow(LauncherSettings.BaseAllAppColumns.ITEM_TYPE);
                final int containerIndex = c.getColumnIndexOrThrow(LauncherSettings.BaseAllAppColumns.CONTAINER);
                final int hideIndex = c.getColumnIndexOrThrow(LauncherSettings.BaseAllAppColumns.HIDE);

                while (c.moveToNext()) {
                    tableEmpty = false;
                    final long id = c.getLong(idIndex);
                    // A folder row goes straight into both maps; apps are attached to their
                    // folders only after the loop, since an app row may come before its folder's
                    // row.
                    if (c.getInt(itemTypeIndex) == LauncherSettings.BaseAllAppColumns.ITEM_TYPE_FOLDER) {
                        DrawerFolderInfo folder = new DrawerFolderInfo();
                        folder.id = id;
                        folder.title = c.getString(titleIndex);
                        folder.folderType = c.getString(folderTypeIndex);
                        folder.mAllAppIndex = c.getInt(appIndexIndex);
                        folder.container = c.getLong(containerIndex);
                        folder.mIsClassifyFolder = c.getInt(classifyIndex)
                                == LauncherSettings.BaseAllAppColumns.IS_CLASSIFY_FOLDER;
                        drawerFolders.put(id, folder);
                        drawerItems.put(id, folder);
                        continue;
                    }
                    ComponentName component = new ComponentName(
                            String.valueOf(c.getString(packageIndex)), String.valueOf(c.getString(classIndex)));
                    // remove, not get: each installed activity serves at most one row, so a second
                    // row for the same component is deleted unless its package is flagged as on
                    // external storage.
                    ResolveInfo ri = installed.remove(component);
                    ApplicationInfo app;
                    if (ri != null) {
                        app = new ApplicationInfo(pm, ri, mIconCache, labelCache);
                    } else if (isOnUnmountedStorage(pm, component.getPackageName())) {
                        // kept in its place until the storage comes back
                        app = new ApplicationInfo();
                        app.componentName = component;
                        // Built without a ResolveInfo: the intent comes from the component, the
                        // icon from the cache for that intent.
                        app.setActivity(component, Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        app.iconBitmap = mIconCache.getIcon(app.intent);
                        app.unAvailable = true;
                    } else {
                        // A row whose activity is neither installed nor on external storage is
                        // deleted after the cursor is closed.
                        rowsToRemove.add(id);
                        continue;
                    }
                    app.id = id;
                    app.mAllAppIndex = c.getInt(appIndexIndex);
                    app.container = c.getLong(containerIndex);
                    app.newInstall = c.getInt(newInstallIndex) == LauncherSettings.BaseAllAppColumns.IS_NEW_INSTALL;
                    app.isHide = c.getInt(hideIndex) == LauncherSettings.BaseAllAppColumns.APP_HIDDEN;
                    app.target = ItemInfo.TARGET_DRAWER;
                    // The stored title is used only when the package manager gave none.
                    if (app.title == null || app.title.length() == 0) {
                        app.title = c.getString(titleIndex);
                    }
                    apps.add(app);
                    // Apps at the top level are drawer items; apps with any other container wait
                    // in appsInFolders for their folder.
                    if (app.container == LauncherSettings.BaseAllAppColumns.ITEM_CONTAINER_ALL_APP) {
                        drawerItems.put(id, app);
                    } else {
                        appsInFolders.add(app);
                    }
                }
            } finally {
                c.close();
            }
        }

        // apps of folders; a hidden app stays out of its folder's contents, and an app whose
        // folder is gone goes back to the drawer
        for (ApplicationInfo app : appsInFolders) {
            FolderInfo folder = drawerFolders.get(app.container);
            if (folder instanceof DrawerFolderInfo) {
                if (!app.isHide) {
                    ((DrawerFolderInfo) folder).contents.add(app);
                }
            } else {
                app.container = LauncherSettings.BaseAllAppColumns.ITEM_CONTAINER_ALL_APP;
                // The move back to the top level is written to the table as well.
                AllAppDbHelper.moveItemInDatabaseForAllApp(context, app, app.container, true);
            }
        }
        for (FolderInfo folder : drawerFolders.values()) {
            // Each folder's contents follow mAllAppIndex, the stored order.
            Collections.sort(((DrawerFolderInfo) folder).contents, APP_INDEX_COMPARATOR);
        }
        for (Long id : rowsToRemove) {
            AllAppDbHelper.deleteItemFromDatabaseByidImmediately(context, id);
        }

        // launcher activities the table does not hold yet
        ArrayList<ApplicationInfo> newApps = new ArrayList<ApplicationInfo>();
        for (ResolveInfo ri : installed.values()) {
            newApps.add(new ApplicationInfo(pm, ri, mIconCache, labelCache));
        }
        // New apps are sorted by title, then by component.
        Collections.sort(newApps, APP_NAME_COMPARATOR);
        if (tableEmpty) {
            // the first drawer: the phone's own apps by the rule lists of assets/allAppSort
            ArrayList<DrawerItemInfo> firstOrder = new ArrayList<DrawerItemInfo>(newApps);
            Resources res = context.getResources();
            // Only when sortAllApps returns true is the order of firstOrder taken over; otherwise
            // the title order stays.
            if (new SortAllApp(context, res.getInteger(R.integer.apps_customize_maxCellCountX),
                    res.getInteger(R.integer.apps_customize_maxCellCountY)).sortAllApps(firstOrder)) {
                newApps.clear();
                for (DrawerItemInfo item : firstOrder) {
                    newApps.add((ApplicationInfo) item);
                }
            }
        }
        // New apps go after the stored ones. Example: with getMaxAppIndex giving 29, two new apps
        // get 30 and 31; an empty table starts at 0.
        int index = tableEmpty ? 0 : AllAppDbHelper.getMaxAppIndex(context) + 1;
        for (ApplicationInfo app : newApps) {
            app.mAllAppIndex = index++;
            app.container = LauncherSettings.BaseAllAppColumns.ITEM_CONTAINER_ALL_APP;
            app.target = ItemInfo.TARGET_DRAWER;
            // Apps found on a later load are flagged new; those of the very first drawer are not.
            app.newInstall = !tableEmpty;
            AllAppDbHelper.addItemToDatabaseForAllApp(context, app, true, false);
            apps.add(app);
        }

        // The list is refilled as a whole under its lock, so PackageUpdatedTask and the snapshot
        // copies see either the old drawer or the new one.
        synchronized (mAllAppsList) {
            mAllAppsList.clear();
            for (ApplicationInfo app : apps) {
                mAllAppsList.addToData(app);
            }
        }
    }
}
