/*
 * Each test calls start(), which installs the apps and opens the drawer, and then drags with
 * Finger. It checks up to three views of the result that must agree: the titles the drawer shows
 * in order, the all_app rows read by drawerRow and tableOrder, and the drawer the model builds
 * again from that table after reload(). Results on the home screen are read from the favorites
 * table through HomeScreenHost. Views are never kept across a drop: app() and folder() look them
 * up again by their text each time. DrawerTestHost.settle follows every open, close and reload
 * before anything is read.
 */
package com.dalvono.launcherin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import stubserver.StubServerRule;

/**
 * Dragging in the all-apps drawer of the started Launcher, opened with the dock's button: a long
 * press on an app or a drawer folder drags it to the drop target bar (uninstall, break up, carry
 * to the home screen) or to another place of the pages, onto an app (a new folder) or into a
 * folder; an app of an open drawer folder is dragged out to the pages. The first drawer holds
 * the phone's apps by name, four a row: Browser, Calculator, Calendar, Camera / Clock, Contacts,
 * Email, Files / Gallery, Gold box, Latest installed, Latest used / Launcher, Messaging, Music,
 * Phone / Play Store, Settings, Themes.
 */
@RunWith(LauncherTestRunner.class)
@Config(qualifiers = HomeScreenHost.PHONE)
public class DrawerDragTest {
    @Rule
    public final StubServerRule server = new StubServerRule();

    private Application mApp;
    private Launcher mLauncher;
    private AppsCustomizePagedView mPages;

    /**
     * mApp is set here, so a test that installs extra apps sets it and installs them first, then
     * calls start(), as the page-turn test does.
     */
    private void start() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        DrawerTestHost.installAppsAtKnownTimes(mApp);
        mLauncher = DrawerTestHost.startWithDrawer(mApp);
        // app() and folder() search this paged view for titles.
        mPages = mLauncher.getAppsCustomizeContent();
    }

    @Test
    public void appHeldOnTheMoveTargetIsCarriedToTheHomeScreen() throws Exception {
        start();
        // While an app is dragged, the home-shortcut target carries it home; its label is checked
        // below.
        HomeShortcutDropTarget move = mLauncher.getDropTargetBar().getHomeShortcutDropTarget();

        // let go on the target at once: the app stays where it was, nothing is added
        Finger.longPress(mLauncher, app("Email")).moveTo(Finger.centreOf(move)).lift();
        assertTrue(mLauncher.isAllAppsVisible());
        assertEquals(View.VISIBLE, app("Email").getVisibility());
        assertNull(homeRowOf("com.android.email"));

        // held there, the drawer gives way to the home screen, where the app is dropped
        Finger finger = Finger.longPress(mLauncher, app("Email"));
        // The label is read while the drag is still in progress, since the bar's targets are shown
        // only while something is dragged.
        assertEquals(mLauncher.getString(R.string.drag_to_home_screen), label(move));
        finger.moveTo(Finger.centreOf(move));
        // Holding still for 1000 ms on the target is what makes the drawer close; the quick lift
        // above left it open.
        Finger.idle(1000);
        assertFalse(mLauncher.isAllAppsVisible());
        CellLayout home = mLauncher.getWorkspace().getCurrentLayout();
        finger.dropAt(cellOf(home, 1, 1));

        View placed = home.getChildAt(1, 1);
        assertEquals("Email", String.valueOf(((ShortcutInfo) placed.getTag()).title));
        // The new favorites row is on the desktop, screen 1, at cell (1, 1), where cellOf aimed
        // the drop.
        assertTrue(Arrays.equals(new long[] {LauncherSettings.Favorites.CONTAINER_DESKTOP, 1, 1, 1},
                homeRowOf("com.android.email")));
        // the drawer keeps it
        assertEquals(LauncherSettings.BaseAllAppColumns.ITEM_CONTAINER_ALL_APP,
                drawerRow("Email")[0]);
    }

    @Test
    public void userAppDroppedOnTheUninstallTargetOpensTheSystemUninstallScreen()
            throws Exception {
        start();
        Finger finger = Finger.longPress(mLauncher, app("Gallery"));
        View uninstall = mLauncher.getDropTargetBar().getDeleteDropTarget();
        assertEquals(View.VISIBLE, uninstall.getVisibility());
        // the bar is drawn over the drawer
        DragLayer layer = mLauncher.getDragLayer();
        // A ViewGroup draws its children in index order, so the higher index puts the bar above
        // the drawer's tab host.
        assertTrue(layer.indexOfChild(mLauncher.getDropTargetBar())
                > layer.indexOfChild(mLauncher.mAppsCustomizeTabHost));
        finger.moveTo(Finger.centreOf(uninstall)).lift();

        Intent started = shadowOf(mApp).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, started.getAction());
        assertEquals(Uri.fromParts("package", "com.android.gallery3d",
                "com.android.gallery3d.app.GalleryActivity"), started.getData());
        // the app stays in the drawer until its package goes
        assertEquals(View.VISIBLE, app("Gallery").getVisibility());
        assertTrue(DrawerTestHost.drawerTitles(mLauncher).contains("Gallery"));
    }

    @Test
    public void appDroppedOnAnotherAppMakesAFolderOfBothInItsPlace() throws Exception {
        start();

        // Clock is at index 4 and Contacts at 5; the folder ends at index 4 because Contacts moves
        // up once Clock leaves the list, and the folder then takes Contacts' place.
        Finger.longPress(mLauncher, app("Clock")).dropAt(Finger.iconOf(app("Contacts")));

        assertEquals(Arrays.asList("Browser", "Calculator", "Calendar", "Camera", "Folder",
                "Email"), DrawerTestHost.drawerTitles(mLauncher).subList(0, 6));
        DrawerFolderInfo folder = (DrawerFolderInfo) folder("Folder").mInfo;
        // The target comes first in the folder and the dragged app second.
        assertEquals(Arrays.asList("Contacts", "Clock"), titles(folder.contents));
        long[] row = drawerRow("Folder");
        assertEquals(LauncherSettings.BaseAllAppColumns.ITEM_CONTAINER_ALL_APP, row[0]);
        // row[2] is the item_type column of the folder's row.
        assertEquals(1, row[2]);
        // The shown order matches the table's rows sorted by app_index.
        assertEquals(DrawerTestHost.drawerTitles(mLauncher), tableOrder());
        // Apps inside the folder keep their rows, with the folder's id as their container.
        assertEquals(folder.id, drawerRow("Contacts")[0]);
        assertEquals(folder.id, drawerRow("Clock")[0]);
        // read again from the table, the drawer is the same
        reload();
        assertEquals(Arrays.asList("Contacts", "Clock"),
                titles(((DrawerFolderInfo) folder("Folder").mInfo).contents));
        // After the reload, Clock appears only inside the folder, not among the drawer's own
        // items.
        assertFalse(DrawerTestHost.drawerTitles(mLauncher).contains("Clock"));
    }

    @Test
    public void appDroppedOnADrawerFolderJoinsIt() throws Exception {
        start();
        Finger.longPress(mLauncher, app("Clock")).dropAt(Finger.iconOf(app("Contacts")));
        FolderIcon folder = folder("Folder");

        // Dropping on the folder's icon adds Music to the end of the folder's contents.
        Finger.longPress(mLauncher, app("Music")).dropAt(Finger.iconOf(folder));

        // The folder is looked up again after the drop instead of reusing the view found before
        // it.
        folder = folder("Folder");
        assertEquals(Arrays.asList("Contacts", "Clock", "Music"),
                titles(((DrawerFolderInfo) folder.mInfo).contents));
        assertEquals(3, folder.mFolder.getItemCount());
        assertEquals(folder.mInfo.id, drawerRow("Music")[0]);
        assertFalse(DrawerTestHost.drawerTitles(mLauncher).contains("Music"));
        // the apps after it moved up a place
        assertEquals(Arrays.asList("Launcher", "Messaging", "Phone", "Play Store"),
                DrawerTestHost.drawerTitles(mLauncher).subList(11, 15));
        reload();
        assertEquals(Arrays.asList("Contacts", "Clock", "Music"),
                titles(((DrawerFolderInfo) folder("Folder").mInfo).contents));
    }

    @Test
    public void itemDroppedOnACellTakesItAndTheItemsBetweenMoveAlong() throws Exception {
        start();
        // below Email's icon (on its label): Email and the apps after it up to Music move on
        Finger.longPress(mLauncher, app("Music")).dropAt(below(app("Email")));

        List<String> expected = Arrays.asList("Browser", "Calculator", "Calendar", "Camera",
                "Clock", "Contacts", "Music", "Email", "Files", "Gallery", "Gold box",
                "Latest installed", "Latest used", "Launcher", "Messaging", "Phone",
                "Play Store", "Settings", "Themes");
        assertEquals(expected, DrawerTestHost.drawerTitles(mLauncher));
        assertEquals(expected, tableOrder());

        // a drawer folder dropped on an app's icon takes its cell: folders do not nest
        Finger.longPress(mLauncher, app("Clock")).dropAt(Finger.iconOf(app("Contacts")));
        // Once the folder is made, the order is Folder 4, Music 5, Email 6, Files 7, Gallery 8.
        // Dropped on Gallery's icon, the folder takes index 8 and Music through Gallery move up to
        // 4 to 7.
        Finger.longPress(mLauncher, folder("Folder")).dropAt(Finger.iconOf(app("Gallery")));
        expected = Arrays.asList("Browser", "Calculator", "Calendar", "Camera", "Music",
                "Email", "Files", "Gallery", "Folder", "Gold box");
        assertEquals(expected, DrawerTestHost.drawerTitles(mLauncher).subList(0, 10));
        reload();
        assertEquals(expected, DrawerTestHost.drawerTitles(mLauncher).subList(0, 10));
    }

    @Test
    public void itemDraggedToTheEdgeTurnsThePageAndTakesACellThere() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        DrawerTestHost.installApp(mApp, "com.example.weather", "com.example.weather.Main",
                "Weather");
        DrawerTestHost.installApp(mApp, "com.example.zebra", "com.example.zebra.Main", "Zebra");
        start();
        // Weather and Zebra bring the drawer to 21 items, more than one page holds.
        assertEquals(2, mPages.getPageCount());
        // Clock is expected at the end: its drop cell, index 20, is the last one.
        ArrayList<String> expected = DrawerTestHost.drawerTitles(mLauncher);
        expected.remove("Clock");
        expected.add("Clock");
        // the first cell of a page, where Browser is on the first
        int[] firstCellOfAPage = below(app("Browser"));

        Finger finger = Finger.longPress(mLauncher, app("Clock"));
        // Held 4 px from the right edge of the drag layer for 1500 ms, the drag turns to the next
        // page.
        finger.moveTo(new int[] {mLauncher.getDragLayer().getWidth() - 4, 700});
        Finger.idle(1500);
        assertEquals(1, mPages.getCurrentPage());
        finger.dropAt(firstCellOfAPage);

        // the page's first cell is the 21st: the apps after the clock's place move up to it
        assertEquals(expected, DrawerTestHost.drawerTitles(mLauncher));
        // The item's screen field records the page it was dropped on.
        assertEquals(1, item("Clock").screen);
        assertEquals(expected, tableOrder());
    }

    @Test
    public void folderDroppedOnTheBreakUpTargetPutsItsAppsInItsPlace() throws Exception {
        start();
        Finger.longPress(mLauncher, app("Clock")).dropAt(Finger.iconOf(app("Contacts")));
        long folderId = folder("Folder").mInfo.id;

        Finger finger = Finger.longPress(mLauncher, folder("Folder"));
        // The same target that carries an app home shows the break-up label while a folder is
        // dragged.
        HomeShortcutDropTarget breakUp = mLauncher.getDropTargetBar().getHomeShortcutDropTarget();
        // The second target carries a folder home; it is found by id in the drag layer.
        View toHome = mLauncher.getDragLayer().findViewById(R.id.to_home_drop_target2);
        // a folder can be broken up or carried home, not uninstalled
        assertEquals(mLauncher.getString(R.string.delete_target_dissolve_label), label(breakUp));
        assertEquals(View.VISIBLE, toHome.getVisibility());
        assertEquals(mLauncher.getString(R.string.drag_to_home_screen), label(toHome));
        assertEquals(View.GONE, mLauncher.getDropTargetBar().getDeleteDropTarget()
                .getVisibility());
        finger.moveTo(Finger.centreOf(breakUp)).lift();
        DrawerTestHost.settle(mLauncher);

        // The folder's apps take its place at index 4, in the folder's order, Contacts then Clock,
        // and the apps after them keep their order.
        List<String> expected = Arrays.asList("Browser", "Calculator", "Calendar", "Camera",
                "Contacts", "Clock", "Email", "Files");
        assertEquals(expected, DrawerTestHost.drawerTitles(mLauncher).subList(0, 8));
        assertNull(drawerRow("Folder"));
        // The folder's row and its entry in AllAppDbHelper's folder map both go.
        assertNull(AllAppDbHelper.getFolders().get(folderId));
        assertEquals(LauncherSettings.BaseAllAppColumns.ITEM_CONTAINER_ALL_APP,
                drawerRow("Clock")[0]);
        reload();
        assertEquals(expected, DrawerTestHost.drawerTitles(mLauncher).subList(0, 8));
    }

    @Test
    public void folderHeldOnTheSecondTargetIsCarriedToTheHomeScreen() throws Exception {
        start();
        Finger.longPress(mLauncher, app("Clock")).dropAt(Finger.iconOf(app("Contacts")));

        Finger finger = Finger.longPress(mLauncher, folder("Folder"));
        // The folder is held on the second target rather than on the break-up target, which now
        // occupies the first place.
        finger.moveTo(Finger.centreOf(
                mLauncher.getDragLayer().findViewById(R.id.to_home_drop_target2)));
        Finger.idle(1000);
        assertFalse(mLauncher.isAllAppsVisible());
        CellLayout home = mLauncher.getWorkspace().getCurrentLayout();
        finger.dropAt(cellOf(home, 1, 1));

        FolderIcon placed = (FolderIcon) home.getChildAt(1, 1);
        WorkspaceFolderInfo info = (WorkspaceFolderInfo) placed.mInfo;
        assertEquals(Arrays.asList("Contacts", "Clock"), titles(info.contents));
        // The home folder gets its own two favorites rows, counted by container, and the model
        // registers it in Launcher.sFolders.
        assertEquals(2, homeRowsIn(info.id));
        assertSame(info, Launcher.sFolders.get(info.id));
        // the drawer keeps its folder
        assertEquals(LauncherSettings.BaseAllAppColumns.ITEM_CONTAINER_ALL_APP,
                drawerRow("Folder")[0]);
        assertEquals(2, ((DrawerFolderInfo) folder("Folder").mInfo).contents.size());
    }

    @Test
    public void appsDraggedOutOfAnOpenDrawerFolderTakeTheirCellAndTheEmptiedFolderGoes()
            throws Exception {
        start();
        Finger.longPress(mLauncher, app("Clock")).dropAt(Finger.iconOf(app("Contacts")));
        long folderId = folder("Folder").mInfo.id;

        // out of the open folder by its side, which closes it, then below Themes' icon
        dragOutOfFolder("Clock").dropAt(below(app("Themes")));
        assertNull(mLauncher.getWorkspace().getOpenFolder());
        ArrayList<String> titles = DrawerTestHost.drawerTitles(mLauncher);
        assertEquals(Arrays.asList("Settings", "Clock", "Themes"),
                titles.subList(titles.size() - 3, titles.size()));
        assertEquals(LauncherSettings.BaseAllAppColumns.ITEM_CONTAINER_ALL_APP,
                drawerRow("Clock")[0]);
        assertEquals(Arrays.asList("Contacts"),
                titles(((DrawerFolderInfo) folder("Folder").mInfo).contents));

        // the last app dropped back on its own folder keeps the folder
        dragOutOfFolder("Contacts").dropAt(Finger.iconOf(folder("Folder")));
        assertEquals(Arrays.asList("Contacts"),
                titles(((DrawerFolderInfo) folder("Folder").mInfo).contents));
        assertEquals(folderId, drawerRow("Contacts")[0]);

        // dropped on the pages, the folder goes with its row
        dragOutOfFolder("Contacts").dropAt(below(app("Email")));
        titles = DrawerTestHost.drawerTitles(mLauncher);
        assertFalse(titles.contains("Folder"));
        assertEquals(titles.indexOf("Email") - 1, titles.indexOf("Contacts"));
        assertNull(drawerRow("Folder"));
        assertEquals(LauncherSettings.BaseAllAppColumns.ITEM_CONTAINER_ALL_APP,
                drawerRow("Contacts")[0]);
        reload();
        assertEquals(titles, DrawerTestHost.drawerTitles(mLauncher));
    }

    @Test
    public void appDraggedWithinAnOpenDrawerFolderTakesTheCellOfAnother() throws Exception {
        start();
        Finger.longPress(mLauncher, app("Clock")).dropAt(Finger.iconOf(app("Contacts")));
        Finger.longPress(mLauncher, app("Music")).dropAt(Finger.iconOf(folder("Folder")));
        // The folder now holds Contacts, Clock and Music, in that order.
        folder("Folder").performClick();
        DrawerTestHost.settle(mLauncher);
        Folder open = mLauncher.getWorkspace().getOpenFolder();

        // Contacts, dropped on Music's icon at index 2, takes that cell, and Clock and Music move
        // up, which gives Clock, Music, Contacts.
        Finger.longPress(mLauncher, DrawerTestHost.findByText(open, "Contacts"))
                .dropAt(Finger.iconOf(DrawerTestHost.findByText(open, "Music")));

        // A drop inside the open folder leaves that same folder open.
        assertSame(open, mLauncher.getWorkspace().getOpenFolder());
        // back closes the folder over the drawer, then the drawer; no menu comes up
        mLauncher.onBackPressed();
        DrawerTestHost.settle(mLauncher);
        assertNull(mLauncher.getWorkspace().getOpenFolder());
        assertTrue(mLauncher.isAllAppsVisible());
        mLauncher.onBackPressed();
        DrawerTestHost.settle(mLauncher);
        assertFalse(mLauncher.isAllAppsVisible());
        assertFalse(mLauncher.isMenuShow());
        reload();
        assertEquals(Arrays.asList("Clock", "Music", "Contacts"),
                titles(((DrawerFolderInfo) folder("Folder").mInfo).contents));
    }

    @Test
    public void drawerFoldersRenamedWithDoneBackOrTheChooserKeepTheirNames() throws Exception {
        start();
        Finger.longPress(mLauncher, app("Clock")).dropAt(Finger.iconOf(app("Contacts")));
        Finger.longPress(mLauncher, app("Music")).dropAt(Finger.iconOf(app("Messaging")));

        // The first round renames the first folder (Contacts, Clock) to Play with Done. The second
        // round's folder("Folder") then finds the other folder (Messaging, Music), which the back
        // key sent through onKeyPreIme names Tunes.
        for (String name : new String[] {"Play", "Tunes"}) {
            folder("Folder").performClick();
            DrawerTestHost.settle(mLauncher);
            TextView field = (TextView) mLauncher.getWorkspace().getOpenFolder()
                    .findViewById(R.id.folder_name);
            field.requestFocus();
            field.setText(name);
            if (name.equals("Play")) {
                field.onEditorAction(EditorInfo.IME_ACTION_DONE);
            } else {
                field.onKeyPreIme(KeyEvent.KEYCODE_BACK,
                        new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            }
            // After the name is set, back closes the open folder before the next round or the
            // chooser.
            mLauncher.onBackPressed();
            DrawerTestHost.settle(mLauncher);
        }

        // a third name, given in the app chooser of the folder's menu
        folder("Tunes").performClick();
        DrawerTestHost.settle(mLauncher);
        // The folder menu's add-app entry opens the app chooser, which has its own folder_name
        // field; select_ok confirms the choice.
        HomeScreenHost.folderMenu(mLauncher.getWorkspace().getOpenFolder(), FolderMenu.ADD_APP);
        SelectAppLayout chooser = HomeScreenHost.appChooser(mLauncher);
        TextView field = (TextView) chooser.findViewById(R.id.folder_name);
        field.requestFocus();
        field.setText("Mix");
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        chooser.findViewById(R.id.select_ok).performClick();
        DrawerTestHost.settle(mLauncher);
        mLauncher.onBackPressed();

        reload();
        // The names are checked after a reload, so each one must have reached the table.
        assertEquals(Arrays.asList("Contacts", "Clock"),
                titles(((DrawerFolderInfo) folder("Play").mInfo).contents));
        assertEquals(Arrays.asList("Messaging", "Music"),
                titles(((DrawerFolderInfo) folder("Mix").mInfo).contents));
    }

    // ------------------------------------------------------------------ helpers

    /** Opens the drawer folder, presses its app and drags it to the side until it closes. */
    private Finger dragOutOfFolder(String title) {
        // Always opens the folder titled Folder, the only drawer folder in the tests that use this
        // helper.
        folder("Folder").performClick();
        DrawerTestHost.settle(mLauncher);
        Folder open = mLauncher.getWorkspace().getOpenFolder();
        // drawn over the drawer
        DragLayer layer = mLauncher.getDragLayer();
        // A higher child index draws the open folder over the drawer's tab host.
        assertTrue(layer.indexOfChild(open) > layer.indexOfChild(mLauncher.mAppsCustomizeTabHost));
        Finger finger = Finger.longPress(mLauncher, DrawerTestHost.findByText(open, title));
        // Held 4 px from the left edge of the drag layer for 1500 ms, the drag leaves the folder
        // and the folder closes; the finger is returned still down, for the caller's drop.
        finger.moveTo(new int[] {4, 700});
        Finger.idle(1500);
        assertNull(mLauncher.getWorkspace().getOpenFolder());
        return finger;
    }

    private View app(String title) {
        // The assertion message names the missing title instead of letting a null fail later.
        View v = DrawerTestHost.findByText(mPages, title);
        assertNotNull("the drawer shows " + title, v);
        return v;
    }

    private FolderIcon folder(String title) {
        View v = app(title);
        // The text view found for the title sits inside the FolderIcon, so walking up its parents
        // reaches the icon.
        while (!(v instanceof FolderIcon)) {
            v = (View) v.getParent();
        }
        return (FolderIcon) v;
    }

    private DrawerItemInfo item(String title) {
        for (DrawerItemInfo item : mPages.getDrawerItems()) {
            // contentEquals compares a String with the CharSequence title by content.
            if (title.contentEquals(item.title)) {
                return item;
            }
        }
        // Thrown so that a missing title fails the test with its name.
        throw new AssertionError("no item " + title);
    }

    /** On the label of an icon, below the icon itself. */
    private int[] below(View icon) {
        int[] at = Finger.iconOf(icon);
        // Moves the point down by one icon height, off the icon and onto its label.
        at[1] += mApp.getResources().getDimensionPixelSize(R.dimen.app_icon_size);
        return at;
    }

    /** Where the icon of an item at a cell of a home page would be. */
    private static int[] cellOf(CellLayout page, int cellX, int cellY) {
        int[] cell = new int[2];
        page.cellToPoint(cellX, cellY, cell);
        int[] loc = new int[2];
        page.getLocationOnScreen(loc);
        // The x is half a cell width in and the y a third of a cell height down, which falls on
        // the icon area in the cell's upper part.
        return new int[] {loc[0] + cell[0] + page.getCellWidth() / 2,
                loc[1] + cell[1] + page.getCellHeight() / 3};
    }

    private static String label(View target) {
        return ((TextView) target.findViewById(R.id.target_text)).getText().toString();
    }

    private static List<String> titles(List<? extends ItemInfo> items) {
        ArrayList<String> titles = new ArrayList<String>();
        for (ItemInfo item : items) {
            // Only ShortcutInfo and DrawerItemInfo items are expected; any other ItemInfo would
            // fail the cast.
            titles.add(String.valueOf(item instanceof ShortcutInfo ? ((ShortcutInfo) item).title
                    : ((DrawerItemInfo) item).title));
        }
        return titles;
    }

    /** The model reads the drawer again from its table. */
    private void reload() {
        mLauncher.getLauncherModel().startLoader(mLauncher, false, true, true);
        // settle waits for the load before the drawer is read.
        DrawerTestHost.settle(mLauncher);
    }

    /** container, app_index and item_type of the all_app row with this title, or null. */
    private long[] drawerRow(String title) {
        Cursor c = mApp.getContentResolver().query(
                LauncherSettings.BaseAllAppColumns.CONTENT_URI, new String[] {
                        LauncherSettings.BaseAllAppColumns.CONTAINER,
                        LauncherSettings.BaseAllAppColumns.APP_INDEX,
                        LauncherSettings.BaseAllAppColumns.ITEM_TYPE},
                LauncherSettings.BaseAllAppColumns.TITLE + "=?", new String[] {title}, null);
        try {
            // Only the first matching row is read, and null stands for no row with this title.
            return c.moveToFirst() ? new long[] {c.getLong(0), c.getLong(1), c.getLong(2)}
                    : null;
        } finally {
            // The cursor is closed in finally even when an assertion or a read throws.
            c.close();
        }
    }

    /** The titles of the drawer's own rows (not those in folders) by their index. */
    private List<String> tableOrder() {
        Cursor c = mApp.getContentResolver().query(
                LauncherSettings.BaseAllAppColumns.CONTENT_URI,
                new String[] {LauncherSettings.BaseAllAppColumns.TITLE},
                LauncherSettings.BaseAllAppColumns.CONTAINER + "=?", new String[] {
                        String.valueOf(LauncherSettings.BaseAllAppColumns.ITEM_CONTAINER_ALL_APP)},
                LauncherSettings.BaseAllAppColumns.APP_INDEX);
        try {
            ArrayList<String> titles = new ArrayList<String>();
            while (c.moveToNext()) {
                titles.add(c.getString(0));
            }
            return titles;
        } finally {
            c.close();
        }
    }

    /** container, screen, cellX, cellY of the home-screen row of the package, or null. */
    private long[] homeRowOf(String packageName) {
        return HomeScreenHost.favorite(mApp, new String[] {"container", "screen", "cellX", "cellY"},
                "intent LIKE ?", "%" + packageName + "/%");
    }

    private int homeRowsIn(long folder) {
        // Counts the favorites rows whose container is the folder's id, that is, the folder's
        // items on the home screen.
        return HomeScreenHost.favoritesCount(mApp, "container=?", String.valueOf(folder));
    }

    @Test
    public void drawerFolderEmptiedWhileAnAppIsHiddenLeavesEveryRowItsOwnIndex()
            throws Exception {
        start();
        ArrayList<ApplicationInfo> hidden = new ArrayList<ApplicationInfo>();
        hidden.add((ApplicationInfo) item("Music"));
        // Music goes in the second list, which hides it while its drawer row stays in the table.
        mLauncher.applyHiddenApps(new ArrayList<ApplicationInfo>(), hidden);
        DrawerTestHost.settle(mLauncher);
        // A folder is made and then emptied app by app, so the indices are reassigned twice while
        // Music is hidden.
        Finger.longPress(mLauncher, app("Clock")).dropAt(Finger.iconOf(app("Contacts")));
        dragOutOfFolder("Clock").dropAt(below(app("Themes")));
        dragOutOfFolder("Contacts").dropAt(below(app("Email")));
        assertFalse(DrawerTestHost.drawerTitles(mLauncher).contains("Folder"));

        // the hidden Music too: no two rows of the drawer share an index
        Cursor c = mApp.getContentResolver().query(
                LauncherSettings.BaseAllAppColumns.CONTENT_URI,
                new String[] {LauncherSettings.BaseAllAppColumns.APP_INDEX},
                LauncherSettings.BaseAllAppColumns.CONTAINER + "=?", new String[] {
                        String.valueOf(LauncherSettings.BaseAllAppColumns.ITEM_CONTAINER_ALL_APP)},
                null);
        HashSet<Long> indices = new HashSet<Long>();
        try {
            while (c.moveToNext()) {
                assertTrue("index " + c.getLong(0) + " is shared", indices.add(c.getLong(0)));
            }
        } finally {
            c.close();
        }
        // 19 unique indices: the folder's row has gone and the 19 apps' rows remain, hidden Music
        // included.
        assertEquals(19, indices.size());
    }
}
