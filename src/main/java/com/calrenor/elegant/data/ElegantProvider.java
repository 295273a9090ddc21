/*
 * Exposes two SQLite tables, theme and wallaper, through an Android content provider whose
 * authority comes from the ElegantManager config. onCreate must run first: it reads the authority,
 * registers a whole-table pattern and a numeric single-row pattern for each table, and builds the
 * private SQLiteOpenHelper that every other method shares. Each operation matches the incoming URI
 * to a code, picks the table from it and runs the SQL through the helper's database. Inserts,
 * updates and deletes notify the content resolver so observers of the affected URI hear of the
 * change.
 */
package com.calrenor.elegant.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.calrenor.elegant.ElegantManager;

public class ElegantProvider extends ContentProvider {

    /**
     * Codes returned by sUriMatcher; each table has a whole-table code and a single-row code.
     */
    private static final int TYPE_THEME_SINGLE = 1;
    private static final int TYPE_THEME_ALL = 2;
    private static final int TYPE_WALLPAPER_SINGLE = 3;
    private static final int TYPE_WALLPAPER_ALL = 4;

    @Override
    public boolean onCreate() {
        // The authority is read here and reused by every pattern below and by getType, so it stays
        // empty until this runs.
        mAuthority = ElegantManager.getInstance().getElegantConfig(getContext().getApplicationContext()).getAuthority();
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        sUriMatcher.addURI(mAuthority, "theme", TYPE_THEME_ALL);
        // '#' matches one numeric path segment, so .../theme/5 maps to TYPE_THEME_SINGLE while
        // .../theme maps to TYPE_THEME_ALL.
        sUriMatcher.addURI(mAuthority, "theme/#", TYPE_THEME_SINGLE);
        sUriMatcher.addURI(mAuthority, "wallaper", TYPE_WALLPAPER_ALL);
        sUriMatcher.addURI(mAuthority, "wallaper/#", TYPE_WALLPAPER_SINGLE);
        // Building the helper does not open the database; the file is created or opened on the
        // first getReadableDatabase or getWritableDatabase call.
        mElegantSQLiteHelper = new ElegantSQLiteHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = mElegantSQLiteHelper.getReadableDatabase();
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            // Single-row codes pick the table but do not add the path's row id, so the caller's
            // selection alone decides which rows come back.
            switch (sUriMatcher.match(uri)) {
                case TYPE_THEME_SINGLE:
                    queryBuilder.setTables(ElegantSQLiteHelper.TABLE_THEME);
                    break;
                case TYPE_THEME_ALL:
                    queryBuilder.setTables(ElegantSQLiteHelper.TABLE_THEME);
                    // Whole-table queries use SELECT DISTINCT, dropping rows that repeat in the
                    // projected columns.
                    queryBuilder.setDistinct(true);
                    break;
                case TYPE_WALLPAPER_SINGLE:
                    queryBuilder.setTables(ElegantSQLiteHelper.TABLE_WALLPAPER);
                    break;
                case TYPE_WALLPAPER_ALL:
                    queryBuilder.setTables(ElegantSQLiteHelper.TABLE_WALLPAPER);
                    queryBuilder.setDistinct(true);
                    break;
                default:
                    return null;
            }
            // No GROUP BY or HAVING is applied; a SQLiteException while opening or querying leaves
            // cursor null, so callers must handle a null result.
            cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        } catch (SQLiteException e) {
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        String type = null;
        switch (sUriMatcher.match(uri)) {
            case TYPE_THEME_SINGLE:
                // The type is the item or dir prefix, then 'vnd.' and the authority with the table
                // name appended directly; for authority a.b this gives
                // vnd.android.cursor.item/vnd.a.btheme.
                type = "vnd.android.cursor.item/vnd." + mAuthority + "theme";
                break;
            case TYPE_THEME_ALL:
                type = "vnd.android.cursor.dir/vnd." + mAuthority + "theme";
                break;
            case TYPE_WALLPAPER_SINGLE:
                type = "vnd.android.cursor.item/vnd." + mAuthority + "wallaper";
                break;
            case TYPE_WALLPAPER_ALL:
                type = "vnd.android.cursor.dir/vnd." + mAuthority + "wallaper";
                break;
            default:
                break;
        }
        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long insertId = -1;
        Uri insertUri = null;
        SQLiteDatabase db = mElegantSQLiteHelper.getWritableDatabase();
        // Whole-table and single-row forms both insert into the same table; any id in the path is
        // ignored.
        switch (sUriMatcher.match(uri)) {
            case TYPE_THEME_ALL:
            case TYPE_THEME_SINGLE:
                // only_id is passed as the null-column hack, so an empty values still inserts a
                // row with only_id NULL; insert returns -1 on failure.
                insertId = db.insert(ElegantSQLiteHelper.TABLE_THEME, ElegantSQLiteHelper.COLUMN_ONLY_ID, values);
                // The base URI for the new row comes from the config with fixed arguments, not
                // from the incoming uri.
                insertUri = ElegantManager.getInstance().getElegantConfig(getContext()).getProviderUri(true, 291);
                break;
            case TYPE_WALLPAPER_ALL:
            case TYPE_WALLPAPER_SINGLE:
                insertId = db.insert(ElegantSQLiteHelper.TABLE_WALLPAPER, ElegantSQLiteHelper.COLUMN_ONLY_ID, values);
                insertUri = ElegantManager.getInstance().getElegantConfig(getContext()).getProviderUri(true, 564);
                break;
            default:
                break;
        }
        Uri resultUri = null;
        // Only a successful insert into a known table notifies; insertId 7 yields the base URI
        // with /7 appended, which is both announced and returned, otherwise null is returned.
        if (insertId > -1 && insertUri != null) {
            //check成功
            resultUri = ContentUris.withAppendedId(insertUri, insertId);
            getContext().getContentResolver().notifyChange(resultUri, null);
        }
        return resultUri;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        SQLiteDatabase db = mElegantSQLiteHelper.getWritableDatabase();
        // Each insert call below reuses the same helper, so all rows run inside this one
        // transaction.
        db.beginTransaction();
        int numInserted = 0;
        try {
            for (int i = 0, count = values.length; i < count; i++) {
                insert(uri, values[i]);
            }
            db.setTransactionSuccessful();
            numInserted = values.length;
        } finally {
            // endTransaction commits only if setTransactionSuccessful was reached; an exception on
            // any row rolls back the whole batch.
            db.endTransaction();
        }
        return numInserted;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String tablName = null;
        // Only single-row URIs pick a table; whole-table URIs fall through and nothing is deleted.
        switch (sUriMatcher.match(uri)) {
            case TYPE_THEME_SINGLE:
                tablName = ElegantSQLiteHelper.TABLE_THEME;
                break;
            case TYPE_WALLPAPER_SINGLE:
                tablName = ElegantSQLiteHelper.TABLE_WALLPAPER;
                break;
            default:
                break;
        }
        int id = -1;
        if (tablName != null) {
            SQLiteDatabase db = mElegantSQLiteHelper.getWritableDatabase();
            // Holds the number of rows removed by selection alone, or stays -1 when the URI was
            // rejected.
            id = db.delete(tablName, selection, selectionArgs);
            // Observers of the exact request URI are notified even when zero rows matched.
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return id;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String tablName = null;
        // Same table choice as delete: only single-row URIs are accepted.
        switch (sUriMatcher.match(uri)) {
            case TYPE_THEME_SINGLE:
                tablName = ElegantSQLiteHelper.TABLE_THEME;
                break;
            case TYPE_WALLPAPER_SINGLE:
                tablName = ElegantSQLiteHelper.TABLE_WALLPAPER;
                break;
            default:
                break;
        }

        int id = -1;
        if (tablName != null) {
            SQLiteDatabase db = mElegantSQLiteHelper.getWritableDatabase();
            // Gives the number of rows changed; -1 from above remains for rejected URIs.
            id = db.update(tablName, values, selection, selectionArgs);
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return id;
    }

    /**
     * Created in onCreate and shared by every operation.
     */
    private ElegantSQLiteHelper mElegantSQLiteHelper;
    private String mAuthority = "";
    /**
     * Built per instance in onCreate, since the patterns depend on the configured authority.
     */
    private UriMatcher sUriMatcher;

    private static class ElegantSQLiteHelper extends SQLiteOpenHelper {

        private static final String DATABASE_NAME = "elegant.db";
        /**
         * Raising this calls onUpgrade, which does nothing, so existing tables keep their columns.
         */
        private static final int DATABASE_VERSION = 2;

        /**
         * These names match the literal path segments registered in onCreate.
         */
        private static final String TABLE_THEME = "theme";
        private static final String TABLE_WALLPAPER = "wallaper";

        /**
         * Present in both tables, and used as the null-column hack in insert.
         */
        private static final String COLUMN_ONLY_ID = "only_id";

        public ElegantSQLiteHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs only when the database file is first created; the autoincrement id is the row
            // id that insert returns and appends to the result URI.
            db.execSQL("CREATE TABLE " + TABLE_THEME + "(" +
                    "id integer primary key autoincrement," +
                    COLUMN_ONLY_ID + " TEXT," +
                    "theme_id TEXT," +
                    "url TEXT," +
                    "thumbnail TEXT," +
                    "preview TEXT," +
                    "title TEXT," +
                    "description TEXT," +
                    "author TEXT," +
                    "resource_from TEXT," +
                    "download_time INTEGER," +
                    "status INTEGER)");

            db.execSQL("CREATE TABLE " + TABLE_WALLPAPER + "(" +
                    "id integer primary key autoincrement," +
                    COLUMN_ONLY_ID + " TEXT," +
                    "wallpaperId TEXT," +
                    "wallpaperurl TEXT," +
                    "download_time INTEGER," +
                    "status INTEGER)");
        }

        /**
         * The schema is left as it is, so a database made under an older version keeps whatever
         * tables it already had.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // do nothing now
        }
    }
}
