/*
 * Serves the launcher's SQLite database as a content provider: UriTarget turns every URI into a
 * table plus a selection, narrowed to one row when the URI carries an id, and query, insert,
 * bulkInsert, delete and update then run against the database that DatabaseHelper opens.
 * DatabaseHelper creates the tables on the first open, seeds favorites from the default workspace
 * XML and hands out row ids from counters held in memory. insertRow uses those counters whenever a
 * favorites or all_app row arrives without an _id. Writes that change rows notify the URI's
 * observers, subject to its notify parameter, and call() adds a batch renumbering of drawer
 * positions in one transaction.
 */
package com.dalvono.launcherin;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Xml;

import com.dalvono.cma.adapt.AdaptConfigs;
import com.dalvono.cma.adapt.AdaptEntry;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;

/**
 * The home screen's database, authority com.dalvono.launcherin.settings, with the tables
 * favorites (home screen, hotseat and their folders), all_app (the drawer) and recommend_app.
 * URIs are content://com.dalvono.launcherin.settings/TABLE[/ID][?notify=false]; changes notify
 * observers of the URI unless notify=false. On its first start it fills favorites from
 * R.xml.default_workspace.
 */
public class LauncherProvider extends ContentProvider {
    private static final String TAG = "Launcher.LauncherProvider";

    private static final String DATABASE_NAME = "launcher.db";
    /**
     * Raising this number runs onUpgrade, which drops favorites and all_app with their rows and
     * builds them again from the default workspace.
     */
    private static final int DATABASE_VERSION = 1;

    static final String AUTHORITY = "com.dalvono.launcherin.settings";

    static final String TABLE_FAVORITES = "favorites";
    static final String TABLE_ALL_APP = "all_app";
    static final String TABLE_RECOMMEND_APP = "recommend_app";

    /**
     * Query parameter read by insert and sendNotify to decide whether observers hear of a change.
     */
    static final String PARAMETER_NOTIFY = "notify";

    /** call(): adds one to the app_index of the items of extras "app_list" from "start_index" on. */
    static final String METHOD_ADD_APP_LIST_INDEX_BY_ONE = "addAppListIndexByOne";

    /** Preferences of the model; KEY_CLASSIFY_PENDING is set when the database is made. */
    static final String PREFERENCES = "com.dalvono.launcherin.prefs";
    static final String KEY_CLASSIFY_PENDING = "classify_pending";

    /**
     * Owns the id counters as well as the connection, so this provider's generateNewId and
     * generateAllappNewId and the seeding in DatabaseHelper draw from the same sequences.
     */
    private DatabaseHelper mOpenHelper;

    @Override
    public boolean onCreate() {
        final Context context = getContext();
        // The helper is only constructed here; SQLiteOpenHelper opens or creates the database file
        // at the first getWritableDatabase call, and that is when DatabaseHelper.onCreate seeds
        // the tables.
        mOpenHelper = new DatabaseHelper(context);
        // The adapt codes (dial, setting, allapp...) are read by the icon cache as soon as the
        // application builds its model, and written below when the default workspace loads.
        AdaptConfigs.INSTANCE.initialize(context);
        ((LauncherApplication) context.getApplicationContext()).setLauncherProvider(this);
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // Only the path decides the type. With one segment, where stays the null selection and the
        // type is a directory, e.g. .../favorites gives vnd.android.cursor.dir/favorites. With a
        // row id segment, .../favorites/7 gives vnd.android.cursor.item/favorites. An unknown
        // table or too many segments throws from UriTarget.
        UriTarget args = new UriTarget(uri, null, null);
        if (TextUtils.isEmpty(args.where)) {
            return "vnd.android.cursor.dir/" + args.table;
        } else {
            return "vnd.android.cursor.item/" + args.table;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        // The URI's row id, if any, is folded into the selection here, so callers may pass their
        // own selection with a single-row URI too.
        UriTarget args = new UriTarget(uri, selection, selectionArgs);
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(args.table);

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        Cursor result = qb.query(db, projection, args.where, args.args, null, null, sortOrder);
        // Registering the request URI lets the cursor's observers hear the notifyChange calls that
        // later writes make on the same URI.
        result.setNotificationUri(getContext().getContentResolver(), uri);
        return result;
    }

    /**
     * Shared by insert and bulkInsert. A caller-supplied _id is kept; otherwise favorites and
     * all_app take the next value of their in-memory counter, and rows of recommend_app are
     * inserted exactly as given. Returns the rowid from SQLiteDatabase.insert, which is -1 when
     * the insert fails.
     */
    private long insertRow(SQLiteDatabase db, String table, ContentValues values) {
        if (!values.containsKey("_id")) {
            if (TABLE_FAVORITES.equals(table)) {
                // Taking the id from the counter keeps the counter ahead of every id written
                // through the provider, so later generateNewId calls cannot hand out an id these
                // rows already use.
                values.put("_id", mOpenHelper.generateNewId());
            } else if (TABLE_ALL_APP.equals(table)) {
                values.put("_id", mOpenHelper.generateNewAllAppId());
            }
        }
        return db.insert(table, null, values);
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        UriTarget args = new UriTarget(uri, null, null);

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // The values are copied because insertRow may add _id, which then does not show up in the
        // caller's object.
        final long rowId = insertRow(db, args.table, new ContentValues(initialValues));
        // A failed insert gives -1; the method then returns null and sends no notification.
        if (rowId <= 0) {
            return null;
        }
        // The query is stripped before the id is appended, e.g. .../favorites?notify=false with
        // row 7 becomes .../favorites/7.
        Uri rowUri = ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), rowId);
        // Here observers are notified unless notify is exactly "false"; the other writes go
        // through sendNotify, which notifies only when the parameter is missing or exactly "true".
        if (!"false".equals(uri.getQueryParameter(PARAMETER_NOTIFY))) {
            getContext().getContentResolver().notifyChange(rowUri, null);
        }
        return rowUri;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        UriTarget args = new UriTarget(uri, null, null);

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // All rows go in one transaction. The first failed insert returns 0 before
        // setTransactionSuccessful, so endTransaction in the finally block rolls back every row of
        // the batch and no notification is sent.
        db.beginTransaction();
        try {
            int numValues = values.length;
            for (int i = 0; i < numValues; i++) {
                if (insertRow(db, args.table, new ContentValues(values[i])) < 0) {
                    return 0;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        // One notification on the request URI for the whole batch, sent after the commit.
        sendNotify(uri);
        return values.length;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        UriTarget args = new UriTarget(uri, selection, selectionArgs);

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // For a row URI the id condition is ANDed with the caller's selection, so only that row
        // can match.
        int count = db.delete(args.table, args.where, args.args);
        // Observers hear only of deletes that removed at least one row.
        if (count > 0) {
            sendNotify(uri);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        UriTarget args = new UriTarget(uri, selection, selectionArgs);

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count = db.update(args.table, values, args.where, args.args);
        // As with delete, there is no notification when the selection matched nothing.
        if (count > 0) {
            sendNotify(uri);
        }
        return count;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // Every custom method is handled by callCustomMethod, which does not read arg.
        return callCustomMethod(method, arg, extras);
    }

    /**
     * The methods of call(): METHOD_ADD_APP_LIST_INDEX_BY_ONE with extras "app_list" (the
     * ArrayList of DrawerItemInfo in drawer order) and "start_index" (the first position in that
     * list whose app_index goes up by one), in one transaction.
     */
    public Bundle callCustomMethod(String method, String arg, Bundle extras) {
        // Any other method, or missing extras, returns null without touching the database.
        if (METHOD_ADD_APP_LIST_INDEX_BY_ONE.equals(method) && extras != null) {
            @SuppressWarnings("unchecked")
            ArrayList<DrawerItemInfo> list = (ArrayList<DrawerItemInfo>) extras
                    .getSerializable("app_list");
            // A negative start_index is treated as 0, and a value at or past the end of the list
            // updates nothing.
            int startIndex = extras.getInt("start_index", 0);
            if (list == null) {
                return null;
            }
            SQLiteDatabase db = mOpenHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                // Each item's row is found by its id, so list positions only choose which rows
                // shift. With 5 items and start_index 2, the rows of items 2, 3 and 4 each get
                // app_index + 1. One transaction makes the shift all-or-nothing.
                for (int i = Math.max(0, startIndex); i < list.size(); i++) {
                    db.execSQL("UPDATE " + TABLE_ALL_APP + " SET app_index = app_index + 1 WHERE _id = ?",
                            new Object[] { list.get(i).id });
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            Bundle result = new Bundle();
            // count is the number of list items visited, not the number of rows matched. In the
            // example above it is 3, and it is 0 when start_index is at or past the end.
            result.putInt("count", Math.max(0, list.size() - Math.max(0, startIndex)));
            return result;
        }
        return null;
    }

    /**
     * Notifies the URI as given, query included, when notify is absent or exactly "true"; any
     * other value, such as "false" or "0", suppresses the notification.
     */
    private void sendNotify(Uri uri) {
        String notify = uri.getQueryParameter(PARAMETER_NOTIFY);
        if (notify == null || "true".equals(notify)) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
    }

    /** A new _id for a row of favorites. */
    public long generateNewId() {
        return mOpenHelper.generateNewId();
    }

    /** A new _id for a row of all_app, above every id the table has held in this process. */
    public long generateAllappNewId() {
        return mOpenHelper.generateNewAllAppId();
    }

    /** Reads the highest _id of all_app again, after rows were written around generateAllappNewId. */
    public void reInitAllappMaxId() {
        mOpenHelper.reInitAllAppMaxId();
    }

    /**
     * Creates and upgrades the schema, seeds favorites from the workspace XML on creation, and
     * keeps the id counters for favorites and all_app.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        private static final String TAG_FAVORITES = "favorites";
        private static final String TAG_FAVORITE = "favorite";
        private static final String TAG_SHORTCUT = "shortcut";
        private static final String TAG_FOLDER = "folder";
        private static final String TAG_CMA_WIDGET = "cmawidget";

        private final Context mContext;
        /**
         * -1 means not read yet: the first generateNewId fills it from MAX(_id) of favorites, and
         * from then on it only counts up in memory.
         */
        private long mMaxId = -1;
        /**
         * Same scheme for all_app; reInitAllAppMaxId resets it from the table.
         */
        private long mMaxAllAppId = -1;

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            mContext = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Both counters start at 1 on a fresh database, so the first id handed out in each
            // table is 2, the seeded favorites included.
            mMaxId = 1;
            mMaxAllAppId = 1;
            db.execSQL("CREATE TABLE favorites ("
                    + "_id INTEGER PRIMARY KEY,"
                    + "title TEXT,"
                    + "intent TEXT,"
                    + "container INTEGER,"
                    + "screen INTEGER,"
                    + "cellX INTEGER,"
                    + "cellY INTEGER,"
                    + "spanX INTEGER,"
                    + "spanY INTEGER,"
                    + "itemType INTEGER,"
                    + "appWidgetId INTEGER NOT NULL DEFAULT -1,"
                    + "isShortcut INTEGER,"
                    + "iconType INTEGER,"
                    + "iconPackage TEXT,"
                    + "iconResource TEXT,"
                    + "icon BLOB,"
                    + "uri TEXT,"
                    + "displayMode INTEGER,"
                    + "code TEXT,"
                    + "size TEXT,"
                    + "downloadDesc TEXT,"
                    + "version TEXT,"
                    + "goal TEXT,"
                    + "googlePlay TEXT,"
                    + "appNo TEXT,"
                    + "appId TEXT,"
                    + "nativeTitle TEXT,"
                    + "folder_type TEXT"
                    + ");");
            db.execSQL("CREATE TABLE all_app ("
                    + "_id INTEGER PRIMARY KEY,"
                    + "package_name TEXT,"
                    + "class_name TEXT,"
                    + "title TEXT,"
                    + "is_new_install INTEGER NOT NULL DEFAULT 0,"
                    + "is_classify_folder INTEGER NOT NULL DEFAULT 0,"
                    + "folder_type TEXT,"
                    + "app_index INTEGER,"
                    + "item_type INTEGER,"
                    + "container INTEGER,"
                    + "hide INTEGER NOT NULL DEFAULT 0"
                    + ");");
            // The recommend_app schema comes from RecommendAppsDBHelper.
            RecommendAppsDBHelper.createRecommendTable(db);

            // Seeding runs inside the transaction that SQLiteOpenHelper wraps around onCreate, so
            // its rows are committed together with the tables.
            loadFavorites(db, R.xml.default_workspace);
            // The loader classifies the apps into typed folders once, after this first start.
            mContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                    .putBoolean(KEY_CLASSIFY_PENDING, true).commit();
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // An upgrade discards favorites and all_app with their contents and rebuilds them
            // through onCreate, which seeds the default workspace again.
            db.execSQL("DROP TABLE IF EXISTS favorites");
            db.execSQL("DROP TABLE IF EXISTS all_app");
            onCreate(db);
        }

        /**
         * Synchronized, so two callers never get the same id. The table is read only once per
         * process: a MAX(_id) of 41 yields 42, then 43, 44 and so on.
         */
        synchronized long generateNewId() {
            if (mMaxId < 0) {
                mMaxId = maxId(getWritableDatabase(), TABLE_FAVORITES);
            }
            mMaxId += 1;
            return mMaxId;
        }

        synchronized long generateNewAllAppId() {
            if (mMaxAllAppId < 0) {
                mMaxAllAppId = maxId(getWritableDatabase(), TABLE_ALL_APP);
            }
            mMaxAllAppId += 1;
            return mMaxAllAppId;
        }

        /**
         * Replaces the counter with the current MAX(_id), so ids written directly by others are
         * accounted for; the next generateNewAllAppId returns that maximum plus one.
         */
        synchronized void reInitAllAppMaxId() {
            mMaxAllAppId = maxId(getWritableDatabase(), TABLE_ALL_APP);
        }

        /**
         * MAX over an empty table is NULL, which is read as 0, so the first id generated for an
         * empty table is 1.
         */
        private static long maxId(SQLiteDatabase db, String table) {
            Cursor c = db.rawQuery("SELECT MAX(_id) FROM " + table, null);
            long id = 0;
            try {
                if (c.moveToNext() && !c.isNull(0)) {
                    id = c.getLong(0);
                }
            } finally {
                c.close();
            }
            return id;
        }

        /**
         * Advances to the first element and requires it to be firstElementName. A document without
         * elements, or with another root, throws, and loadFavorites logs that before writing
         * anything.
         */
        private static void skipToFirstTag(XmlPullParser parser, String firstElementName)
                throws XmlPullParserException, IOException {
            int type;
            while ((type = parser.next()) != XmlPullParser.START_TAG
                    && type != XmlPullParser.END_DOCUMENT) {
                // skip to the first element
            }
            if (type != XmlPullParser.START_TAG) {
                throw new XmlPullParserException("No start tag found");
            }
            if (!parser.getName().equals(firstElementName)) {
                throw new XmlPullParserException("Unexpected start tag: found " + parser.getName()
                        + ", expected " + firstElementName);
            }
        }

        /**
         * Reads the items of the workspace XML into favorites; returns the number of rows
         * written. Apps that are not installed are left out. The adapt codes met on the way are
         * stored in AdaptConfigs.
         */
        int loadFavorites(SQLiteDatabase db, int workspaceResourceId) {
            // Codes are gathered during the walk and handed to AdaptConfigs in one setup call at
            // the end.
            ArrayList<AdaptEntry> adaptEntries = new ArrayList<AdaptEntry>();
            int count = 0;
            XmlResourceParser parser = mContext.getResources().getXml(workspaceResourceId);
            try {
                AttributeSet attrs = Xml.asAttributeSet(parser);
                skipToFirstTag(parser, TAG_FAVORITES);

                // Depth of the favorites root: the loop ends at the END_TAG back at this depth,
                // i.e. at </favorites>, or at END_DOCUMENT.
                final int depth = parser.getDepth();
                // While folderId is set, every element read is placed inside that folder.
                // folderDepth records the folder element's depth so that its END_TAG can clear
                // both.
                long folderId = -1;
                int folderDepth = -1;
                int type;
                while (((type = parser.next()) != XmlPullParser.END_TAG
                        || parser.getDepth() > depth) && type != XmlPullParser.END_DOCUMENT) {
                    if (type == XmlPullParser.END_TAG) {
                        // Only the folder's own closing tag matches folderDepth; the closing tags
                        // of its children are deeper and leave the folder open.
                        if (parser.getDepth() == folderDepth) {
                            folderId = -1;
                            folderDepth = -1;
                        }
                        continue;
                    }
                    if (type != XmlPullParser.START_TAG) {
                        continue;
                    }

                    final String name = parser.getName();
                    // Every element is read with the Favorite styleable whatever its tag, so all
                    // element kinds share one attribute set.
                    TypedArray a = mContext.obtainStyledAttributes(attrs, R.styleable.Favorite);
                    try {
                        ContentValues values = new ContentValues();
                        // Items inside a folder get the folder's row id as container and screen 0.
                        // A missing x or y becomes -1 instead of 0, so a folder child without
                        // coordinates stores cellX -1 and cellY -1.
                        if (folderId >= 0) {
                            values.put(LauncherSettings.Favorites.CONTAINER, folderId);
                            values.put(LauncherSettings.Favorites.SCREEN, 0);
                            values.put(LauncherSettings.Favorites.CELLX, a.getInt(R.styleable.Favorite_x, -1));
                            values.put(LauncherSettings.Favorites.CELLY, a.getInt(R.styleable.Favorite_y, -1));
                        } else {
                            // Top-level items take container, screen and cell from the attributes,
                            // defaulting to the desktop, screen 0 and cell (0, 0).
                            values.put(LauncherSettings.Favorites.CONTAINER,
                                    containerOf(a.getString(R.styleable.Favorite_container)));
                            values.put(LauncherSettings.Favorites.SCREEN, a.getInt(R.styleable.Favorite_screen, 0));
                            values.put(LauncherSettings.Favorites.CELLX, a.getInt(R.styleable.Favorite_x, 0));
                            values.put(LauncherSettings.Favorites.CELLY, a.getInt(R.styleable.Favorite_y, 0));
                        }
                        // Optional text attributes are copied only when present, so absent ones
                        // stay NULL in the row.
                        putString(values, LauncherSettings.Favorites.NATIVE_TITLE, a, R.styleable.Favorite_nativeTitle);
                        putString(values, LauncherSettings.Favorites.GOAL, a, R.styleable.Favorite_goal);
                        putString(values, LauncherSettings.Favorites.DOWNLOAD_VERSION, a, R.styleable.Favorite_version);
                        putString(values, LauncherSettings.Favorites.FOLDER_TYPE, a, R.styleable.Favorite_folderType);

                        long id = -1;
                        if (TAG_FAVORITE.equals(name)) {
                            id = addAppShortcut(db, values, a, adaptEntries);
                        } else if (TAG_SHORTCUT.equals(name)) {
                            id = addUriShortcut(db, values, a, adaptEntries);
                        } else if (TAG_CMA_WIDGET.equals(name)) {
                            id = addCmaWidget(db, values, a);
                        } else if (TAG_FOLDER.equals(name) && folderId < 0) {
                            id = addFolder(db, values, a);
                            // When a folder fails to insert, its whole subtree is skipped, so its
                            // children are not placed at top level instead.
                            if (id >= 0) {
                                folderId = id;
                                folderDepth = parser.getDepth();
                            } else {
                                skipElement(parser);
                            }
                        } else {
                            Log.w(TAG, "Unknown element in the default workspace: " + name);
                        }
                        // Only rows actually written are counted; an app that is not installed
                        // returns -1 and is left out.
                        if (id >= 0) {
                            count++;
                        }
                    } finally {
                        // Recycled in finally because each element obtains a new TypedArray.
                        a.recycle();
                    }
                }
            } catch (XmlPullParserException e) {
                // A malformed document ends the walk, but the rows and adapt entries gathered
                // before the error are kept and counted.
                Log.w(TAG, "default workspace not read", e);
            } catch (IOException e) {
                Log.w(TAG, "default workspace not read", e);
            } finally {
                parser.close();
            }
            // When no element carried a code, setup is not called and AdaptConfigs is left
            // untouched.
            if (!adaptEntries.isEmpty()) {
                AdaptConfigs.INSTANCE.setup(adaptEntries);
            }
            return count;
        }

        /**
         * Called with the parser on a START_TAG. It consumes everything up to and including that
         * element's END_TAG, so the caller's next() continues with the following sibling.
         */
        private static void skipElement(XmlPullParser parser)
                throws XmlPullParserException, IOException {
            int depth = parser.getDepth();
            int type;
            while (((type = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > depth)
                    && type != XmlPullParser.END_DOCUMENT) {
                // skip the element's children
            }
        }

        /**
         * Maps the container attribute: missing or "desktop" gives CONTAINER_DESKTOP, "hotseat"
         * gives CONTAINER_HOTSEAT, and any other value is parsed as a number, e.g. "5" gives
         * container 5.
         */
        private static long containerOf(String container) {
            if (container == null || "desktop".equals(container)) {
                return LauncherSettings.Favorites.CONTAINER_DESKTOP;
            } else if ("hotseat".equals(container)) {
                return LauncherSettings.Favorites.CONTAINER_HOTSEAT;
            }
            return Long.parseLong(container);
        }

        private static void putString(ContentValues values, String column, TypedArray a, int index) {
            String value = a.getString(index);
            if (value != null) {
                values.put(column, value);
            }
        }

        /**
         * A title given as a string resource reference is resolved through the context; a plain
         * text title is returned as written, and a missing one gives null.
         */
        private String titleOf(TypedArray a) {
            int titleId = a.getResourceId(R.styleable.Favorite_title, 0);
            return titleId != 0 ? mContext.getString(titleId) : a.getString(R.styleable.Favorite_title);
        }

        /**
         * The id is taken from the shared counter before the insert and returned in place of the
         * rowid. On failure -1 comes back, and that id is not handed out again.
         */
        private long insert(SQLiteDatabase db, ContentValues values) {
            long id = generateNewId();
            values.put("_id", id);
            return db.insert(TABLE_FAVORITES, null, values) < 0 ? -1 : id;
        }

        /**
         * Only items with a non-empty code and a known component become entries; for example, a
         * uri shortcut whose intent names no component adds none.
         */
        private static void addAdaptEntry(ArrayList<AdaptEntry> entries, String code, ComponentName cn) {
            if (!TextUtils.isEmpty(code) && cn != null) {
                AdaptEntry entry = new AdaptEntry();
                entry.code = code;
                entry.pkgName = cn.getPackageName();
                entry.clzName = cn.getClassName();
                entries.add(entry);
            }
        }

        /**
         * An installed app: packageName and className, or with checkLaunch the launch activity of
         * packageName when the class is absent or not installed.
         */
        private long addAppShortcut(SQLiteDatabase db, ContentValues values, TypedArray a,
                ArrayList<AdaptEntry> adaptEntries) {
            final PackageManager pm = mContext.getPackageManager();
            String packageName = a.getString(R.styleable.Favorite_packageName);
            String className = a.getString(R.styleable.Favorite_className);
            if (TextUtils.isEmpty(packageName)) {
                return -1;
            }
            ActivityInfo info = null;
            // The first choice is the exact component named by packageName and className.
            if (!TextUtils.isEmpty(className)) {
                try {
                    info = pm.getActivityInfo(new ComponentName(packageName, className), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    info = null;
                }
            }
            // With checkLaunch set, a missing or uninstalled class falls back to the package's
            // launcher activity as reported by the PackageManager.
            if (info == null && a.getBoolean(R.styleable.Favorite_checkLaunch, false)) {
                Intent launch = pm.getLaunchIntentForPackage(packageName);
                if (launch != null && launch.getComponent() != null) {
                    try {
                        info = pm.getActivityInfo(launch.getComponent(), 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        info = null;
                    }
                }
            }
            if (info == null) {
                Log.w(TAG, "Default workspace app not installed: " + packageName + "/" + className);
                return -1;
            }
            // The stored component is the resolved one, which may differ from className when the
            // fallback was taken.
            ComponentName cn = new ComponentName(info.packageName, info.name);
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setComponent(cn);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

            String code = a.getString(R.styleable.Favorite_keycode);
            CharSequence label = info.loadLabel(pm);
            values.put(LauncherSettings.Favorites.INTENT, intent.toUri(0));
            // The row's title is the activity's label at seeding time, not a title from the XML.
            values.put(LauncherSettings.Favorites.TITLE, label == null ? "" : label.toString());
            values.put(LauncherSettings.Favorites.ITEM_TYPE,
                    LauncherSettings.Favorites.ITEM_TYPE_APPLICATION);
            values.put(LauncherSettings.Favorites.SPANX, 1);
            values.put(LauncherSettings.Favorites.SPANY, 1);
            values.put(LauncherSettings.Favorites.ICON_CODE, code);
            addAdaptEntry(adaptEntries, code, cn);
            return insert(db, values);
        }

        /** An intent (uri) with its own title and icon resource. */
        private long addUriShortcut(SQLiteDatabase db, ContentValues values, TypedArray a,
                ArrayList<AdaptEntry> adaptEntries) {
            Resources r = mContext.getResources();
            final int iconResId = a.getResourceId(R.styleable.Favorite_icon, 0);
            final String uri = a.getString(R.styleable.Favorite_uri);
            final String title = titleOf(a);
            // A shortcut needs all three of uri, icon and title. If any is missing, or the uri
            // does not parse, nothing is written.
            if (uri == null || iconResId == 0 || title == null) {
                Log.w(TAG, "Shortcut is missing uri, title or icon: " + uri);
                return -1;
            }
            Intent intent;
            try {
                intent = Intent.parseUri(uri, 0);
            } catch (URISyntaxException e) {
                Log.w(TAG, "Shortcut has malformed uri: " + uri);
                return -1;
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            String code = a.getString(R.styleable.Favorite_keycode);
            values.put(LauncherSettings.Favorites.INTENT, intent.toUri(0));
            values.put(LauncherSettings.Favorites.TITLE, title);
            values.put(LauncherSettings.Favorites.ITEM_TYPE, LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT);
            values.put(LauncherSettings.Favorites.SPANX, 1);
            values.put(LauncherSettings.Favorites.SPANY, 1);
            // The icon is recorded by package and resource name rather than by numeric id.
            values.put(LauncherSettings.Favorites.ICON_TYPE, LauncherSettings.Favorites.ICON_TYPE_RESOURCE);
            values.put(LauncherSettings.Favorites.ICON_PACKAGE, mContext.getPackageName());
            values.put(LauncherSettings.Favorites.ICON_RESOURCE, r.getResourceName(iconResId));
            values.put(LauncherSettings.Favorites.ICON_CODE, code);
            // The adapt entry uses the component of the parsed intent, if it names one.
            addAdaptEntry(adaptEntries, code, intent.getComponent());
            return insert(db, values);
        }

        /**
         * Besides the placement, folder rows carry only title, type and spans; a missing title is
         * stored as an empty string.
         */
        private long addFolder(SQLiteDatabase db, ContentValues values, TypedArray a) {
            String title = titleOf(a);
            values.put(LauncherSettings.Favorites.ITEM_TYPE, LauncherSettings.Favorites.ITEM_TYPE_FOLDER);
            values.put(LauncherSettings.Favorites.TITLE, title == null ? "" : title);
            values.put(LauncherSettings.Favorites.SPANX, 1);
            values.put(LauncherSettings.Favorites.SPANY, 1);
            return insert(db, values);
        }

        /**
         * A built-in widget: the class name of its CmaWidgetInfo goes into the intent column, its
         * spans come from the class unless the element gives them.
         */
        private long addCmaWidget(SQLiteDatabase db, ContentValues values, TypedArray a) {
            String className = a.getString(R.styleable.Favorite_className);
            CmaWidgetInfo info;
            try {
                // Any failure to load or instantiate the class drops the element, including a
                // missing className or a class that is not a CmaWidgetInfo.
                info = (CmaWidgetInfo) Class.forName(className).newInstance();
            } catch (Exception e) {
                Log.w(TAG, "Built-in widget not found: " + className, e);
                return -1;
            }
            // The intent column holds the bare class name rather than an intent URI.
            values.put(LauncherSettings.Favorites.INTENT, className);
            values.put(LauncherSettings.Favorites.ITEM_TYPE,
                    LauncherSettings.BaseLauncherColumns.ITEM_TYPE_CMA_WIDGET);
            // spanX and spanY given in the XML take precedence over the widget's own defaults.
            values.put(LauncherSettings.Favorites.SPANX, a.getInt(R.styleable.Favorite_spanX, info.getSpanx()));
            values.put(LauncherSettings.Favorites.SPANY, a.getInt(R.styleable.Favorite_spanY, info.getSpanY()));
            // The title is resolved now from the widget's string resource, in the current locale.
            values.put(LauncherSettings.Favorites.TITLE, mContext.getString(info.getTitleId()));
            return insert(db, values);
        }
    }

    /**
     * The table named by the first path segment of a URI (one of the three tables), and the
     * selection with its arguments, narrowed to the row whose _id is the second segment when
     * there is one.
     */
    static class UriTarget {
        /**
         * One of favorites, all_app or recommend_app; any other name throws in the constructor.
         */
        final String table;
        final String where;
        final String[] args;

        UriTarget(Uri uri, String selection, String[] selectionArgs) {
            java.util.List<String> segments = uri.getPathSegments();
            // Zero segments or more than two throw IllegalArgumentException.
            if (segments.isEmpty() || segments.size() > 2) {
                throw new IllegalArgumentException("Invalid URI: " + uri);
            }
            table = segments.get(0);
            if (!TABLE_FAVORITES.equals(table) && !TABLE_ALL_APP.equals(table)
                    && !TABLE_RECOMMEND_APP.equals(table)) {
                throw new IllegalArgumentException("Unknown table: " + uri);
            }
            if (segments.size() == 2) {
                // the row's id is the first argument, before those of the selection
                where = TextUtils.isEmpty(selection) ? "_id=?" : "_id=? AND (" + selection + ")";
                int given = selectionArgs == null ? 0 : selectionArgs.length;
                args = new String[given + 1];
                // parseId reads the last segment, which here is the second; a non-numeric id
                // throws NumberFormatException.
                args[0] = String.valueOf(ContentUris.parseId(uri));
                if (given > 0) {
                    System.arraycopy(selectionArgs, 0, args, 1, given);
                }
            } else {
                where = selection;
                args = selectionArgs;
            }
        }
    }
}
