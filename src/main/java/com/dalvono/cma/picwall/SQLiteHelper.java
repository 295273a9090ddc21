/*
 * Owns the local SQLite database that caches wallpaper, live-wallpaper, theme and icon listings.
 * onCreate builds every table for a fresh install. onUpgrade walks an existing database forward in
 * numbered steps and then records the new version through updateVersion. onDowngrade handles only
 * a database coming down from version 20, by deleting it and replaying the upgrade steps from
 * zero. The table names are public constants shared by the create and migration SQL.
 */
package com.dalvono.cma.picwall;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalvono.cma.DownloadApkUtils;

public class SQLiteHelper extends SQLiteOpenHelper {

    public static final String PICWALL_PIC_HOT_NAME = "mobo_pic_tb_hot";
    public static final String PICWALL_PIC_NEW_NAME = "mobo_pic_tb_new";
    public static final String PICWALL_PIC_CATEGORY_NAME = "mobo_pic_tb_category";
    public static final String PICWALL_PIC_SEARCH_RESULT = "mobo_pic_tb_search";
    public static final String PICWALL_PIC_DOWNLOAD_NAME = "mobo_pic_tb_download";
    public static final String PICWALL_PIC_CHILD_NAME = "mobo_pic_tb_child";
    public static final String LIVE_WALLPAPER_HOT_NAME = "mobo_live_tb_hot";
    public static final String LIVE_WALLPAPER_NEW_NAME = "mobo_live_tb_new";
    public static final String THEME_RESOURCE_DOWNLOAD_NAME = "mobo_theme_tb_download";
    public static final String ICONBG_RESOURCE_MAT_NAME = "mobo_icon_tb_mat";
    public static final String ICONBG_RESOURCE_MAT_DOWNLOAD = "mobo_icon_tb_download";
    public static final String ICONBG_LOGO_NAME = "mobo_icon_tb_logo";
    public static final String LIVE_WALLPAPER_CATEGORY_NAME = "mobo_live_tb_category";
    public static final String LOCAL_APK_THEME_DELETED = "local_apk_theme_deleted";

    /**
     * Only a database at version 20 is touched; for downgrades from any other version this
     * override does nothing, so the schema stays as it is and nothing is thrown.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion == 20) {// 当数据库从版本20降级时，删除该数据库并重新建表
            DownloadApkUtils.deleteDatabaseByName(mContext, Constants.getBeautyDBName());
            new SQLiteHelper(mContext, Constants.getBeautyDBName(), null, newVersion);
            // Passing 0 as the old version makes every onUpgrade step up to newVersion run against
            // db, normally ending with updateVersion recording newVersion.
            onUpgrade(db, 0, newVersion);
        }
    }

    /**
     * Holds the application context used by onDowngrade to delete the database file. Storing the
     * application context rather than the caller's context avoids keeping an Activity alive
     * through this helper.
     */
    private Context mContext;

    public SQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context.getApplicationContext(), name, factory, version);
        mContext = context.getApplicationContext();
    }

    /**
     * Uses the shared database name and Constants.DB_VERSION. Opening a file stored with a lower
     * version triggers onUpgrade, and a higher one triggers onDowngrade.
     */
    public SQLiteHelper(Context context) {
        super(context.getApplicationContext(), Constants.getBeautyDBName(), null, Constants.DB_VERSION);
        mContext = context.getApplicationContext();
    }

    /**
     * Runs once for a new database file. Every statement uses IF NOT EXISTS, so running it against
     * a database that already has some of these tables only adds the missing ones. Columns that
     * onUpgrade adds in its 19 and 20 steps (only_id, resource_from, categoryUrl, downloadscount,
     * recommendtime) are already part of these definitions.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // top hot picwall table.
        String sql = "CREATE TABLE IF NOT EXISTS " + PICWALL_PIC_HOT_NAME
                + "(pic_id varchar(50),iconPath varchar(100),name varchar(50),"
                + "path varchar(255),downloadscount varchar(50),recommendtime varchar(255),wallpapertype varchar(50),wallpapertypename varchar(50))";
        db.execSQL(sql);
        // top new picwall table.
        sql = "CREATE TABLE IF NOT EXISTS " + PICWALL_PIC_NEW_NAME
                + "(pic_id varchar(50),iconPath varchar(100),name varchar(50),"
                + "path varchar(255),downloadscount varchar(50),recommendtime varchar(255),wallpapertype varchar(50),wallpapertypename varchar(50))";
        db.execSQL(sql);
        // category picwall table.
        sql = "CREATE TABLE IF NOT EXISTS " + PICWALL_PIC_CATEGORY_NAME
                + "(wallpapertype varchar(50),categoryUrl varchar(100),wallpapername varchar(50))";
        db.execSQL(sql);
        // download picwall table.
        sql = "CREATE TABLE IF NOT EXISTS " + PICWALL_PIC_DOWNLOAD_NAME
                + "(wallpaperurl varchar(100),wallpicsmall varchar(100)" + ")";
        db.execSQL(sql);
        // search result table.
        sql = "CREATE TABLE IF NOT EXISTS " + PICWALL_PIC_SEARCH_RESULT
                + "(pic_id varchar(50),iconPath varchar(100),name varchar(50),"
                + "path varchar(255),wallpapertype varchar(50),downloadnum varchar(50),wallpapertypename varchar(50))";
        // Search results use downloadnum and have no downloadscount or recommendtime, unlike the
        // hot, new and child tables, which share one eight-column layout.
        db.execSQL(sql);
        // child category picwall table.
        sql = "CREATE TABLE IF NOT EXISTS " + PICWALL_PIC_CHILD_NAME
                + "(pic_id varchar(50),iconPath varchar(100),name varchar(50),"
                + "path varchar(255),downloadscount varchar(50),recommendtime varchar(255),wallpapertype varchar(50),wallpapertypename varchar(50))";
        db.execSQL(sql);
        // top hot live wallpaper table.
        sql = "CREATE TABLE IF NOT EXISTS " + LIVE_WALLPAPER_HOT_NAME
                + "(live_id varchar(50),iconPath varchar(100),imagePath varchar(100),apkPath varchar(255),"
                + "mtypeCode varchar(50),typeCode varchar(50),name varchar(50))";
        // The hot and new live-wallpaper tables share the same seven columns.
        db.execSQL(sql);
        // top new live wallpaper table.
        sql = "CREATE TABLE IF NOT EXISTS " + LIVE_WALLPAPER_NEW_NAME
                + "(live_id varchar(50),iconPath varchar(100),imagePath varchar(100),apkPath varchar(255),"
                + "mtypeCode varchar(50),typeCode varchar(50),name varchar(50))";
        db.execSQL(sql);

        // download live wallpaper and theme table.
        sql = "CREATE TABLE IF NOT EXISTS " + THEME_RESOURCE_DOWNLOAD_NAME
                + "(theme_id varchar(50),title varchar(50),thumbnail varchar(255),description varchar(50),"
                + "author varchar(50),category varchar(50),tag varchar(50),downloads varchar(50),url varchar(100),size varchar(50),"
                + "previewurl varchar(1000),only_id varchar(50),resource_from varchar(50))";
        db.execSQL(sql);
        // The two icon tables below share one layout. The same statements reappear in onUpgrade's
        // version-13 step, so a change here must be copied there to keep upgraded and fresh
        // databases alike.
        sql = "CREATE TABLE IF NOT EXISTS " + ICONBG_RESOURCE_MAT_NAME
                + "(icon_id varchar(50),iconName varchar(50)," + "iconURL1 varchar(255),iconURL2 varchar(255),"
                + "iconURL3 varchar(255)," + "iconorderNum varchar(50)" + ")";
        db.execSQL(sql);
        sql = "CREATE TABLE IF NOT EXISTS " + ICONBG_RESOURCE_MAT_DOWNLOAD
                + "(icon_id varchar(50),iconName varchar(50)," + "iconURL1 varchar(255),iconURL2 varchar(255),"
                + "iconURL3 varchar(255)," + "iconorderNum varchar(50)" + ")";
        db.execSQL(sql);
        sql = "CREATE TABLE IF NOT EXISTS " + ICONBG_LOGO_NAME + "(iconlogo1 varchar(255),iconlogo2 varchar(255),"
                + "iconlogo3 varchar(255),iconlogo4 varchar(50)" + ")";
        db.execSQL(sql);
        sql = "CREATE TABLE IF NOT EXISTS " + LOCAL_APK_THEME_DELETED
                + "(theme_id varchar(50), only_id varchar(50), resource_from varchar(50))";
        db.execSQL(sql);
    }

    /**
     * Applies each step whose target lies above the stored version and at or below newVersion,
     * advancing the local version after each step so later steps chain. Example: from 12 to 21 all
     * four steps run; from 19 to 20 only the downloadscount and recommendtime columns are added.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        int version = oldVersion;
        if (version < 13 && newVersion >= 13) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + ICONBG_RESOURCE_MAT_NAME
                    + "(icon_id varchar(50),iconName varchar(50)," + "iconURL1 varchar(255),iconURL2 varchar(255),"
                    + "iconURL3 varchar(255)," + "iconorderNum varchar(50)" + ")");
            db.execSQL("CREATE TABLE IF NOT EXISTS " + ICONBG_RESOURCE_MAT_DOWNLOAD
                    + "(icon_id varchar(50),iconName varchar(50)," + "iconURL1 varchar(255),iconURL2 varchar(255),"
                    + "iconURL3 varchar(255)," + "iconorderNum varchar(50)" + ")");
            db.execSQL("CREATE TABLE IF NOT EXISTS " + ICONBG_LOGO_NAME
                    + "(iconlogo1 varchar(255),iconlogo2 varchar(255)," + "iconlogo3 varchar(255),iconlogo4 varchar(50)"
                    + ")");
            version = 13;
        }
        if (version < 19 && newVersion >= 19) {
            // In SQLite, ALTER TABLE ADD fails if the column already exists, so these statements
            // depend on the version gate to run only once per database.
            db.execSQL("ALTER TABLE " + THEME_RESOURCE_DOWNLOAD_NAME + " ADD only_id " + "varchar(50)");
            db.execSQL("ALTER TABLE " + THEME_RESOURCE_DOWNLOAD_NAME + " ADD resource_from " + "varchar(50)");
            db.execSQL("ALTER TABLE " + PICWALL_PIC_CATEGORY_NAME + " ADD categoryUrl " + "varchar(100)");
            version = 19;
        }
        if (version < 20 && newVersion >= 20) {
            db.execSQL("ALTER TABLE " + PICWALL_PIC_HOT_NAME + " ADD downloadscount varchar(50)");
            db.execSQL("ALTER TABLE " + PICWALL_PIC_HOT_NAME + " ADD recommendtime varchar(255)");
            db.execSQL("ALTER TABLE " + PICWALL_PIC_NEW_NAME + " ADD downloadscount varchar(50)");
            db.execSQL("ALTER TABLE " + PICWALL_PIC_NEW_NAME + " ADD recommendtime varchar(255)");
            db.execSQL("ALTER TABLE " + PICWALL_PIC_CHILD_NAME + " ADD downloadscount varchar(50)");
            db.execSQL("ALTER TABLE " + PICWALL_PIC_CHILD_NAME + " ADD recommendtime varchar(255)");
            version = 20;
        }
        if (version < 21 && newVersion >= 21) {
            // LIMIT 0 returns no rows but still exposes the table's column names, which is enough
            // to test for isdownloading.
            Cursor c = db.rawQuery("SELECT * FROM " + PICWALL_PIC_DOWNLOAD_NAME + " LIMIT 0", null);
            // the column already exists
            if (c != null && c.getColumnIndex("isdownloading") != -1) {
                // Returning here skips the updateVersion call at the end of this method.
                return;
            }
            db.execSQL("ALTER TABLE " + PICWALL_PIC_DOWNLOAD_NAME + " ADD isdownloading integer");
        }

        updateVersion(db, newVersion);
    }

    /**
     * Writes newVersion as the database's user version inside a transaction. A SQLiteException is
     * printed rather than thrown. endTransaction in finally closes the transaction either way and
     * commits only when it was marked successful.
     */
    public void updateVersion(SQLiteDatabase db, int newVersion) {
        try {
            db.beginTransaction();
            db.setVersion(newVersion);
            db.setTransactionSuccessful();
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            if (null != db) {
                db.endTransaction();
            }
        }
    }
}
