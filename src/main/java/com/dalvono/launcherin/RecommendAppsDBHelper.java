/*
 * Creates the recommend_app table and changes its rows through the ContentResolver at
 * LauncherSettings.RecommendAppsColumns. Deleting runs on the calling thread. Updating builds its
 * ContentValues at once and posts the write to LauncherModel's static work handler, so the change
 * lands after the caller returns. Both change methods return early on a null or empty folder type.
 */
package com.dalvono.launcherin;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.dalvono.cma.recommend.FolderRecommendAppTask;
import com.dalvono.cma.recommend.FolderRecommendData;
import com.dalvono.cma.recommend.IData;

import java.util.Comparator;

public class RecommendAppsDBHelper {
    /**
     * Reports every pair of items as equal, so it imposes no ordering at all.
     */
    public static final Comparator<IData> FOLDER_RECOMMEND_COMPARATOR = new Comparator<IData>() {
        @Override
        public int compare(IData data1, IData data2) {
            return 0;
        }
    };

    /**
     * Drops any existing recommend_app table before creating it, so each call discards the stored
     * recommendations; _id is assigned automatically and sourceIcon holds image bytes as a BLOB.
     */
    public static void createRecommendTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS recommend_app");
        db.execSQL("CREATE TABLE recommend_app(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                +"appId INTEGER,"
                +"appName TEXT,"
                +"description TEXT,"
                +"appDownloadUrl TEXT,"
                +"appSize INTEGER,"
                +"packageName TEXT,"
                +"versionCode TEXT,"
                +"versionName TEXT,"
                +"googlePlayUrl TEXT,"
                +"iconUrl TEXT,"
                +"sourceIcon BLOB,"
                +"itemType INTEGER,"
                +"olderIndex INTEGER,"
                +"folderId TEXT,"
                +"folderType TEXT,"
                +"category TEXT,"
                +"screen INTEGER,"
                +"posX INTEGER,"
                +"posY INTEGER,"
                +"previews INTEGER,"
                +"downloadUrl TEXT,"
                +"downloadType INTEGER);");
    }

    static void updateRecommendItemsWithIcon(Context context, final String folderType, IData iData) {

    }

    static void addRecommendAppToDatabase(Context context, IData item, boolean notify) {

    }

    static void deleteRecommendItems(Context context, String folderType, IData iData) {

    }

    static void deleteAppsByFolderType(final Context context, final String folderType) {
        if(folderType == null || "".equals(folderType)) {
            return;
        }
        try {
            ContentResolver cr = context.getContentResolver();
            // With LIKE, % and _ in folderType act as wildcards, so one call can remove rows of
            // several folder types; SQLite's LIKE also ignores ASCII case.
            String where = "folderType like ?";
            cr.delete(LauncherSettings.RecommendAppsColumns.CONTENT_URI, where, new String[] { folderType });

        } catch (Exception e) {
            // Failures are printed and not rethrown, so callers never see a delete error.
            e.printStackTrace();
        }
    }

    static void updateRecommendItems(Context context, final String folderType, final IData oldItem, final IData newItem) {
        if(folderType == null || "".equals(folderType)) {
            return;
        }
        final ContentResolver cr = context.getContentResolver();
        // The row id comes from oldItem, which must be a FolderRecommendData or the cast throws;
        // newItem only supplies the column values.
        final Uri uri = LauncherSettings.RecommendAppsColumns.getContentUri(((FolderRecommendData)oldItem)._id, false);

        final ContentValues values = new ContentValues();
        // Values are captured here on the caller's thread, before the update is posted.
        newItem.onAddItemToDatabase(values);

        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    cr.update(uri, values, null, null);
                } catch (Exception e) {

                }
            }
        };
        // The update runs on the work handler's thread and this method returns before it
        // completes; any exception there is caught and dropped.
        LauncherModel.getStaticWorkHandler().post(r);
    }

    static void loadRecommendAppsExists(Context context, final String folderType, final FolderRecommendAppTask.CheckRecommendAppCallBack callback) {

    }
}
