/*
 * Robolectric tests that drive folders on the started Launcher's home screen and check both the
 * views and the favorites rows behind them. Each test installs apps in installApps, may seed
 * favorites rows through the content resolver, then calls start() and finds a folder icon either
 * on the current page or on the desktop layout at index 2. The open helper clicks an icon and
 * returns the workspace's open folder, and title, container and assertNoRowsIn read the saved
 * state back from the provider. The typed-folder test also reads the stub server rule's background
 * area to count picture fetches and learn the expected colour.
 */
package com.dalvono.launcherin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvono.cma.BasePreference;
import com.dalvono.cma.DownloadApkUtils;
import com.dalvono.cma.recommend.RecommendDownloadActivity;
import com.dalvono.cma.utils.FileUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.FolderBgArea;
import stubserver.StubServerRule;

/**
 * Folders of the home screen as the started Launcher runs them: a click opens one, its menu
 * (the button beside its name) renames it, adds apps to it through the app chooser and changes
 * its background; items leave it for the drop targets.
 */
@RunWith(LauncherTestRunner.class)
@Config(qualifiers = HomeScreenHost.PHONE, shadows = ShadowManagedDialogs.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FolderTest {
    /**
     * The typed-folder test reads this server through server.get().area(FolderBgArea.class), which
     * reports how often a type's picture was fetched and what colour it has.
     */
    @Rule
    public final StubServerRule server = new StubServerRule();

    /**
     * Set before every test; seeding rows and reading them back both go through its content
     * resolver.
     */
    private Application mApp;
    /**
     * Null until start() runs, so tests that seed rows insert them first and only then call
     * start(), letting the home screen be built with those rows present.
     */
    private Launcher mLauncher;
    /**
     * The current page at start time; the drop tests address its cells as (column, row), such as
     * (0, 3) and (1, 3).
     */
    private CellLayout mHome;

    @Before
    public void installApps() {
        mApp = RuntimeEnvironment.getApplication();
        HomeScreenHost.installApps(mApp);
        // the phone's storage, where folder backgrounds are kept
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private void start() throws Exception {
        // get() blocks until the home activity is up and rethrows any failure, which is why
        // start() throws Exception.
        mLauncher = (Launcher) HomeScreenHost.startHome(mApp).get();
        mHome = mLauncher.getWorkspace().getCurrentLayout();
    }

    @Test
    public void folderMadeByADropIsRenamedAndGetsAnAppThroughItsMenu() throws Exception {
        start();
        // Dropping the icon from cell (0, 3) onto the one at (1, 3) merges the two into a folder
        // at (1, 3); the cast on the next line fails if no folder was made.
        Finger.longPress(mLauncher, mHome.getChildAt(0, 3)).dropAt(Finger.iconOf(mHome.getChildAt(1, 3)));
        FolderIcon icon = (FolderIcon) mHome.getChildAt(1, 3);
        WorkspaceFolderInfo info = (WorkspaceFolderInfo) icon.mInfo;

        Folder folder = open(icon);
        // The rename entry must leave the name field focused and the folder in editing mode, and
        // IME_ACTION_DONE then commits the typed text.
        HomeScreenHost.folderMenu(folder, FolderMenu.RENAME_FOLDER);
        TextView name = (TextView) folder.findViewById(R.id.folder_name);
        assertTrue(name.hasFocus());
        assertTrue(folder.isEditingName());
        name.setText("Daily");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Settling lets the rename reach the database before the three checks below.
        HomeScreenHost.settle(mLauncher);

        // The name must agree in three places: the in-memory info, the folder's favorites row and
        // the icon's label.
        assertEquals("Daily", info.title.toString());
        assertEquals("Daily", title(info.id));
        assertEquals("Daily", icon.mFolderName.getText().toString());

        HomeScreenHost.folderMenu(folder, FolderMenu.ADD_APP);
        SelectAppLayout chooser = HomeScreenHost.appChooser(mLauncher);
        GridView apps = (GridView) chooser.findViewById(R.id.select_app_grid);
        // the folder's two apps come first, ticked
        assertEquals(View.VISIBLE, apps.getChildAt(4).findViewById(R.id.chosen).getVisibility());
        assertEquals(View.VISIBLE, apps.getChildAt(5).findViewById(R.id.chosen).getVisibility());
        int music = position(apps, "Music");
        // position gives an adapter position, so subtracting the first visible position turns it
        // back into a child index; the same number is passed as the id.
        apps.performItemClick(apps.getChildAt(music - apps.getFirstVisiblePosition()), music, music);
        chooser.findViewById(R.id.select_ok).performClick();
        DrawerTestHost.settle(mLauncher);

        assertNull(chooser.getParent());
        assertSame(folder, mLauncher.getWorkspace().getOpenFolder());
        // The added app is appended after the two dropped ones, at index 2, and its row's
        // container must be the folder's id.
        assertEquals(3, info.contents.size());
        assertEquals(3, folder.getItemCount());
        ShortcutInfo added = info.contents.get(2);
        assertEquals("com.android.music", added.getPackageName());
        assertEquals(info.id, container(added.id));
        // Adding an app must not overwrite the earlier rename in the database.
        assertEquals("Daily", title(info.id));
    }

    @Test
    public void pictureChosenFromTheGalleryBecomesTheFolderBackground() throws Exception {
        start();
        // a folder of the user's, made by a drop: it has no type
        Finger.longPress(mLauncher, mHome.getChildAt(0, 3)).dropAt(Finger.iconOf(mHome.getChildAt(1, 3)));
        FolderIcon mine = (FolderIcon) mHome.getChildAt(1, 3);
        Folder folder = open(mine);
        HomeScreenHost.folderMenu(folder, FolderMenu.CHANGE_BACKGROUND);

        // an untyped folder goes straight to the gallery, which crops into the file it is given
        Intent pick = shadowOf(mLauncher).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The test writes a solid 54x82 PNG to this URI's path itself and returns RESULT_OK with
        // an empty intent, so the launcher can get the picture only from that file.
        Uri output = pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap picture = Bitmap.createBitmap(54, 82, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xFF8E24AA);
        FileOutputStream out = new FileOutputStream(new File(output.getPath()));
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        shadowOf(mLauncher).receiveResult(pick, Activity.RESULT_OK, new Intent());
        HomeScreenHost.settle(mLauncher);

        // The picture is one colour, so the centre pixel must be exactly that colour.
        assertEquals(0xFF8E24AA, backgroundPixel(folder));
        // A user folder's background is keyed by its id as a decimal string; an id of 7 gives the
        // key "7" and the file FolderBgDir/7.
        String key = String.valueOf(mine.mInfo.id);
        assertEquals(FolderExtend.user_background, BasePreference.getInstance().getFolderBgMode(key));
        // kept under the folder's own key, shown again at the next opening
        assertTrue(new File(FileUtils.getFolderBgDir(), key).exists());
        mLauncher.closeFolder();
        HomeScreenHost.settle(mLauncher);
        // Reopening after a close must load the picture again from the kept file.
        assertEquals(0xFF8E24AA, backgroundPixel(open(mine)));
    }

    @Test
    public void typedFolderTakesItsDefaultBackgroundFromTheServer() throws Exception {
        long id = HomeScreenHost.insertFolder(mApp, "Games", "folder_game");
        start();
        FolderIcon games = (FolderIcon) mLauncher.getWorkspace().getCellLayout(
                LauncherSettings.Favorites.CONTAINER_DESKTOP, 2).getChildAt(0, 0);
        assertEquals(id, games.mInfo.id);
        Folder folder = open(games);
        // the folder shows no picture of its own yet
        BasePreference.getInstance().setFolderBgMode("folder_game", FolderExtend.no_background);
        HomeScreenHost.folderMenu(folder, FolderMenu.CHANGE_BACKGROUND);

        // none, the type's default, the gallery
        Dialog choice = ShadowDialog.getLatestDialog();
        ListView items = (ListView) choice.findViewById(R.id.dialog_listview);
        assertEquals(3, items.getAdapter().getCount());
        // Picking item 1, the type's default, starts a download from the stub server into the file
        // named after the type.
        items.performItemClick(items.getChildAt(1), 1, 1);
        FolderBgArea pictures = server.get().area(FolderBgArea.class);
        // The loop waits up to 20 s of real time. Each pass advances the main looper by 100 ms and
        // sleeps 20 ms so the download can finish; a timeout is caught by the fetch assertion
        // below.
        long end = System.currentTimeMillis() + 20000;
        while (!new File(FileUtils.getFolderBgDir(), "folder_game").exists()
                && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        HomeScreenHost.settle(mLauncher);

        // The picture must be fetched exactly once.
        assertEquals(1, pictures.fetches("folder_game"));
        // the server's picture (a JPEG: its colour within a few steps)
        int expected = pictures.colour("folder_game");
        int shown = backgroundPixel(folder);
        // Shifts 0, 8 and 16 compare blue, green and red separately, each within 4; alpha is not
        // compared. An expected 0x80 passes against a shown 0x83 but fails against 0x85.
        for (int shift = 0; shift <= 16; shift += 8) {
            assertEquals(expected >> shift & 0xFF, shown >> shift & 0xFF, 4);
        }
        assertEquals(FolderExtend.type_background,
                BasePreference.getInstance().getFolderBgMode("folder_game"));
    }

    /** A close while the folder still opens is ignored; the next close shuts it. */
    @Test
    public void aCloseWhileTheFolderOpensLeavesItToTheNextClose() throws Exception {
        long id = HomeScreenHost.insertFolder(mApp, "Pair", null);
        insertShortcut(id, 0, "com.android.email", "com.android.email.activity.Welcome", "Email");
        start();
        // The click starts opening the folder, and closeFolder runs before any settle, while the
        // opening is still under way.
        mLauncher.getWorkspace().getCellLayout(LauncherSettings.Favorites.CONTAINER_DESKTOP, 2)
                .getChildAt(0, 0).performClick();
        mLauncher.closeFolder();
        HomeScreenHost.settle(mLauncher);
        assertNotNull(mLauncher.getWorkspace().getOpenFolder());
        mLauncher.closeFolder();
        HomeScreenHost.settle(mLauncher);
        assertNull(mLauncher.getWorkspace().getOpenFolder());
    }

    @Test
    public void folderEmptiedByItsLastItemLeavesTheHomeScreenButOneItemKeepsIt()
            throws Exception {
        // A two-app folder, with Email at cellX 0 and Music at cellX 1, both in row 0.
        long id = HomeScreenHost.insertFolder(mApp, "Pair", null);
        insertShortcut(id, 0, "com.android.email", "com.android.email.activity.Welcome", "Email");
        insertShortcut(id, 1, "com.android.music", "com.android.music.MusicBrowserActivity", "Music");
        start();
        CellLayout page = mLauncher.getWorkspace().getCellLayout(
                LauncherSettings.Favorites.CONTAINER_DESKTOP, 2);
        FolderIcon pair = (FolderIcon) page.getChildAt(0, 0);

        removeFirstItem(open(pair));
        // With one item left, the folder keeps the same icon view in its cell, and its row and
        // title stay in the database.
        assertSame(pair, page.getChildAt(0, 0));
        assertEquals(1, ((WorkspaceFolderInfo) pair.mInfo).contents.size());
        assertEquals("Pair", title(id));
        mLauncher.closeFolder();
        HomeScreenHost.settle(mLauncher);

        // Removing the last item must close the folder, clear its cell, delete its row (title
        // becomes null) and leave no rows pointing at it.
        removeFirstItem(open(pair));
        assertNull(mLauncher.getWorkspace().getOpenFolder());
        assertNull(page.getChildAt(0, 0));
        assertNull(title(id));
        assertNoRowsIn(id);
    }

    @Test
    public void recommendedAppInAFolderOpensItsDownloadPageWithItsIdAndSize() throws Exception {
        long id = HomeScreenHost.insertFolder(mApp, "Games", null);
        Bitmap logo = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        logo.eraseColor(0xFFFB8C00);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        logo.compress(Bitmap.CompressFormat.PNG, 100, png);
        ContentValues v = new ContentValues();
        v.put(LauncherSettings.Favorites.ITEM_TYPE, LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT);
        v.put(LauncherSettings.Favorites.CONTAINER, id);
        v.put(LauncherSettings.Favorites.CELLX, 0);
        v.put(LauncherSettings.Favorites.CELLY, 0);
        v.put(LauncherSettings.Favorites.TITLE, "Kart Racer");
        // The intent targets RecommendDownloadActivity with a recommend_app URL extra and is
        // stored as the URI string that toUri(0) produces.
        v.put(LauncherSettings.Favorites.INTENT, new Intent().setClassName(mApp,
                RecommendDownloadActivity.class.getName()).putExtra("recommend_app",
                "https://download.appstore.example/apk/com.example.recommend.kartracer.apk")
                .toUri(0));
        v.put(LauncherSettings.Favorites.ICON_TYPE, LauncherSettings.Favorites.ICON_TYPE_BITMAP);
        v.put(LauncherSettings.Favorites.ICON, png.toByteArray());
        // These columns are stored as strings; the launcher must pass appId on as the string extra
        // app_id and size as the int extra app_size.
        v.put("appId", "102");
        v.put("size", "3145728");
        v.put("downloadDesc", "Race karts");
        mApp.getContentResolver().insert(LauncherSettings.Favorites.CONTENT_URI, v);
        start();
        FolderIcon games = (FolderIcon) mLauncher.getWorkspace().getCellLayout(
                LauncherSettings.Favorites.CONTAINER_DESKTOP, 2).getChildAt(0, 0);

        open(games).getFolderCellLayout().getChildAt(0, 0).performClick();

        Intent download = shadowOf(mApp).getNextStartedActivity();
        assertEquals(RecommendDownloadActivity.class.getName(),
                download.getComponent().getClassName());
        assertEquals("102", download.getStringExtra("app_id"));
        // 3145728 bytes is 3 × 1024 × 1024.
        assertEquals(3145728, download.getIntExtra("app_size", 0));
        // The downloaded activity's dialog shows the row's title and the size as
        // DownloadApkUtils.bytes2kb formats it.
        Robolectric.buildActivity(RecommendDownloadActivity.class, download).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Kart Racer", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals(DownloadApkUtils.bytes2kb(3145728),
                ((TextView) dialog.findViewById(R.id.size)).getText().toString());
    }

    // ---------------------------------------------------------------------------------------

    private Folder open(FolderIcon icon) {
        // Fails with a NullPointerException when nothing opened, and otherwise asserts that the
        // open folder shows this icon's own info object.
        icon.performClick();
        HomeScreenHost.settle(mLauncher);
        Folder folder = mLauncher.getWorkspace().getOpenFolder();
        assertSame(icon.mInfo, folder.getInfo());
        return folder;
    }

    private static int position(GridView grid, String title) {
        // Only the grid's current children are scanned, and children without an R.id.content text
        // are skipped. With the first visible position at 8 and a match at child 3, the result is
        // 11.
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView text = (TextView) grid.getChildAt(i).findViewById(R.id.content);
            if (text != null && title.contentEquals(text.getText())) {
                return grid.getFirstVisiblePosition() + i;
            }
        }
        // A title that is scrolled out of view also lands here, not only one that is absent.
        throw new AssertionError(title + " not listed");
    }

    /** Drags the folder's first item onto the drop target bar's remove target. */
    private void removeFirstItem(Folder folder) {
        // The first item sits in the folder's own cell (0, 0).
        View item = folder.getFolderCellLayout().getChildAt(0, 0);
        Finger finger = Finger.longPress(mLauncher, item);
        // The finger is lifted at the centre of the bar's home shortcut drop target, and the drag
        // settles before any checks.
        finger.moveTo(Finger.centreOf(mLauncher.getDropTargetBar().getHomeShortcutDropTarget()))
                .lift();
        HomeScreenHost.settle(mLauncher);
    }

    /** A pixel in the middle of the open folder's background picture. */
    private static int backgroundPixel(Folder folder) {
        // The folder's first child carries the background and must be a FastBitmapDrawable.
        Drawable background = folder.getChildAt(0).getBackground();
        assertTrue(background instanceof FastBitmapDrawable);
        Bitmap bitmap = ((FastBitmapDrawable) background).getBitmap();
        // The 54x82 picture's centre, for example, is pixel (27, 41).
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private void insertShortcut(long folder, int cellX, String pkg, String cls, String title) {
        ContentValues v = new ContentValues();
        // Each seeded row is a 1x1 application on screen 0, row 0, whose intent is a main launcher
        // intent for the given class, stored as a URI string.
        v.put(LauncherSettings.Favorites.ITEM_TYPE, LauncherSettings.Favorites.ITEM_TYPE_APPLICATION);
        v.put(LauncherSettings.Favorites.CONTAINER, folder);
        v.put(LauncherSettings.Favorites.SCREEN, 0);
        v.put(LauncherSettings.Favorites.CELLX, cellX);
        v.put(LauncherSettings.Favorites.CELLY, 0);
        v.put(LauncherSettings.Favorites.SPANX, 1);
        v.put(LauncherSettings.Favorites.SPANY, 1);
        v.put(LauncherSettings.Favorites.TITLE, title);
        v.put(LauncherSettings.Favorites.INTENT, new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setClassName(pkg, cls).toUri(0));
        mApp.getContentResolver().insert(LauncherSettings.Favorites.CONTENT_URI, v);
    }

    private String title(long id) {
        Cursor c = mApp.getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI,
                new String[] {"title"}, "_id=?", new String[] {String.valueOf(id)}, null);
        try {
            // Returns null when no row has this id, and the cursor is closed even if reading it
            // throws.
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    private long container(long id) {
        long[] row = HomeScreenHost.favorite(mApp, new String[] {"container"}, "_id=?",
                String.valueOf(id));
        // The helper must find the row; row[0] holds the requested container column.
        assertNotNull(row);
        return row[0];
    }

    private void assertNoRowsIn(long folder) {
        // A count of zero means that every item row that belonged to the folder was deleted.
        assertEquals(0, HomeScreenHost.favoritesCount(mApp, "container=?", String.valueOf(folder)));
    }
}
