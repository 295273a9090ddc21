/*
 * Robolectric tests of the import that ElegantDataService runs when the application starts. Each
 * test writes files and SQLite databases onto the shadow external card and then runs the service
 * the application started, through runTheImport, until it stops itself. It then reads the imported
 * rows back through the app's content provider. setUp must call freshDevice before the application
 * is used, so the card is mounted and no manager from an earlier test remains.
 */
package com.calrenor.elegant.data;

import static com.calrenor.elegant.StoreTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;

import com.calrenor.elegant.ElegantHelper;
import com.calrenor.elegant.StoreTests;
import com.unicorn.downex.utils.FileUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ElegantDataServiceTest {

    /** The old launcher's table of downloaded themes. */
    private static final String OLD_THEME_TABLE = "CREATE TABLE mobo_theme_tb_download (only_id TEXT, theme_id TEXT,"
            + " title TEXT, thumbnail TEXT, description TEXT, author TEXT, url TEXT, previewurl TEXT, resource_from TEXT)";

    private Application mApp;
    /**
     * The path of the shadow external storage root. Every database and file a test lays out goes
     * under it.
     */
    private String mCard;

    @Before
    public void setUp() throws Exception {
        StoreTests.freshDevice();
        mApp = RuntimeEnvironment.getApplication();
        mCard = Environment.getExternalStorageDirectory().getPath();
    }

    @Test
    public void importsTheBackedUpAndTheOldDownloadedThemesOnce() throws Exception {
        // The backup of the theme table on the card: a theme in use, with its file.
        String url = "http://api.launcher.example/client/theme/file/7.amr";
        File backup = ElegantHelper.getBackupFile(mCard);
        // The theme's file sits beside the backup, under .ThemeResources/<only_id>/, and is named
        // by FileUtil's key for its URL plus ".amr".
        File themeFile = new File(backup.getParentFile(), ".ThemeResources/store.theme.7/" + FileUtil.getFileKey(url) + ".amr");
        themeFile.getParentFile().mkdirs();
        themeFile.createNewFile();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(backup, null);
        db.execSQL(ThemeTable.SQL_CREATE_THEME_TABLE);
        // in_use is added with ALTER because ThemeTable's create statement has no such column. An
        // ALTER that added an existing column would fail.
        db.execSQL("ALTER TABLE theme ADD COLUMN in_use TEXT");
        ContentValues row = new ContentValues();
        row.put("only_id", "store.theme.7");
        row.put("theme_id", "7");
        row.put("url", url);
        row.put("title", "Night Glow");
        row.put("resource_from", "AMR");
        // An in_use of "1" marks the theme that was in use, and the test expects it back with
        // STATUS_USING.
        row.put("in_use", "1");
        db.insert("theme", null, row);
        db.close();
        // The old launcher's download table at the card's root.
        db = SQLiteDatabase.openOrCreateDatabase(new File(mCard, "cyou_nad_picwall.db"), null);
        db.execSQL(OLD_THEME_TABLE);
        // An empty wallpaper table is created alongside the theme table in the old database.
        db.execSQL("CREATE TABLE mobo_pic_tb_download (wallpaperurl TEXT, wallpicsmall TEXT)");
        row = new ContentValues();
        row.put("only_id", "old.theme.3");
        row.put("theme_id", "3");
        row.put("title", "Old Stone");
        row.put("url", "http://api.launcher.example/client/theme/file/3.amr");
        row.put("previewurl", "");
        row.put("resource_from", "AMR");
        db.insert("mobo_theme_tb_download", null, row);
        db.close();

        // The application started the service as it started (this is its first start).
        Intent started = runTheImport();
        // Both sources reach the provider: the backed-up theme keeps its in-use state, and the old
        // download arrives as a finished download.
        assertEquals(BaseTable.STATUS_USING, status("store.theme.7"));
        assertEquals(BaseTable.STATUS_SUCCESS, status("old.theme.3"));

        // Later starts import nothing again: a theme removed since stays removed.
        ElegantDataBaseHelper.deleteTheme(mApp, "old.theme.3");
        // A new service instance is built from the same intent and given start id 2. The deleted
        // row staying absent shows that this start does not repeat the import.
        Robolectric.buildService(ElegantDataService.class, started).create().startCommand(0, 2);
        assertEquals(-1, status("old.theme.3"));
    }

    /** Runs the ElegantDataService that the application started as it started, until it stops. */
    private Intent runTheImport() throws Exception {
        Intent started;
        do {
            // Started services are popped from the queue one at a time. Intents for other services
            // are discarded, and the loop stops at the first ElegantDataService intent or when the
            // queue runs dry.
            started = shadowOf(mApp).getNextStartedService();
        } while (started != null && !ElegantDataService.class.getName().equals(started.getComponent().getClassName()));
        assertNotNull("the application did not start ElegantDataService", started);
        // Runs onCreate, then onStartCommand with flags 0 and start id 1. get returns the live
        // service so its stop state can be polled.
        ElegantDataService service = Robolectric.buildService(ElegantDataService.class, started).create()
                .startCommand(0, 1).get();
        // The import ends with the service stopping itself. waitFor keeps the main looper moving
        // until then, or fails after 15 seconds.
        waitFor("the import", () -> shadowOf(service).isStoppedBySelf());
        return started;
    }

    private int status(String onlyId) {
        return StoreTests.themeStatus(mApp, onlyId);
    }

    @Test
    public void importsAnOldDownloadedThemeThatHasNoPreviews() throws Exception {
        // This database has no wallpaper table, and its row leaves previewurl null.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(mCard, "cyou_nad_picwall.db"), null);
        db.execSQL(OLD_THEME_TABLE);
        ContentValues row = new ContentValues();
        row.put("only_id", "old.theme.4");
        row.put("theme_id", "4");
        row.put("title", "Old Sand");
        row.put("url", "http://api.launcher.example/client/theme/file/4.amr");
        row.put("resource_from", "AMR");
        db.insert("mobo_theme_tb_download", null, row);
        db.close();

        runTheImport();
        assertEquals(BaseTable.STATUS_SUCCESS, status("old.theme.4"));
    }

    @Test
    public void anOldWallpaperMovedInKeepsTheTimeItWasDownloaded() throws Exception {
        String url = "http://pictures.example/wall/12.jpg";
        // The old picture file is named by FileUtil's key for its URL, under
        // goldenlauncher.dalvono.inc/CYOUPicResources on the card.
        File picture = new File(mCard, "goldenlauncher.dalvono.inc/CYOUPicResources/" + FileUtil.getFileKey(url));
        picture.getParentFile().mkdirs();
        picture.createNewFile();
        long downloaded = 1400000000000L;
        // The file's modification time, 1400000000000 ms since the epoch, is the value the import
        // must carry over.
        picture.setLastModified(downloaded);
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(mCard, "cyou_nad_picwall.db"), null);
        db.execSQL("CREATE TABLE mobo_pic_tb_download (wallpaperurl TEXT, wallpicsmall TEXT)");
        ContentValues row = new ContentValues();
        row.put("wallpaperurl", url);
        db.insert("mobo_pic_tb_download", null, row);
        db.close();

        runTheImport();
        Uri uri = Uri.parse("content://" + mApp.getPackageName() + ".elegant/wallaper");
        try (Cursor cursor = mApp.getContentResolver().query(uri, null, "wallpaperurl=?", new String[] {url}, null)) {
            assertTrue(cursor.moveToFirst());
            // download_time must equal the file's modification time, not the moment the import
            // ran.
            assertEquals(downloaded, cursor.getLong(cursor.getColumnIndexOrThrow("download_time")));
        }
    }
}
