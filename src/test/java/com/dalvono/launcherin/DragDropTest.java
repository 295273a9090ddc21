/*
 * Each test installs the phone's apps, starts the Launcher through start(), drags with Finger from
 * a long-press to a drop point, and then checks the result in two places: the views found on the
 * page's cells, and the favorites rows read back through row(). The view checks (getChildAt by
 * cellX, then cellY) and the row checks (container, screen, cellX, cellY) must agree, so a drop
 * that updates only one of them fails. A test that needs a different table, such as the dock of
 * four, edits it before start(), because the rows are read when the Launcher starts.
 */
package com.dalvono.launcherin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServerRule;

/**
 * Dragging the home screen's icons, from a long-press on the started Launcher (the manifest's
 * home activity over the app's LauncherApplication and LauncherProvider): where a drop lands
 * decides what becomes of the item, on screen and in the favorites table. The home page of the
 * default workspace: Settings, Camera, Gallery and the Tools folder in row 3, the clock widget
 * over cells 1-2 of row 0; the dock: Phone, Contacts, All apps, Messaging, Browser.
 */
@RunWith(LauncherTestRunner.class)
@Config(qualifiers = HomeScreenHost.PHONE)
public class DragDropTest {
    @Rule
    public final StubServerRule server = new StubServerRule();

    private Application mApp;
    private Launcher mLauncher;
    /**
     * The page that is current when start() returns; every drop in these tests lands on it, and
     * its rows carry screen 1.
     */
    private CellLayout mHome;

    /**
     * Runs before each test, so the packages exist before any start() and before any test edits
     * the favorites table.
     */
    @Before
    public void installApps() {
        mApp = RuntimeEnvironment.getApplication();
        HomeScreenHost.installApps(mApp);
    }

    private void start() throws Exception {
        mLauncher = (Launcher) HomeScreenHost.startHome(mApp).get();
        mHome = mLauncher.getWorkspace().getCurrentLayout();
    }

    @Test
    public void iconDroppedOnAnotherIconMakesAFolderOfBoth() throws Exception {
        start();
        // getChildAt takes the column first: Settings is at cellX 0 of row 3, and Camera is beside
        // it at cellX 1.
        View settings = mHome.getChildAt(0, 3);
        View camera = mHome.getChildAt(1, 3);
        ShortcutInfo settingsInfo = (ShortcutInfo) settings.getTag();
        ShortcutInfo cameraInfo = (ShortcutInfo) camera.getTag();

        // The drop point is Camera's icon itself, not just its cell, and a drop on an icon merges
        // the two items.
        Finger.longPress(mLauncher, settings).dropAt(Finger.iconOf(camera));

        // The new folder takes the target's cell (1, 3), and the dragged icon's cell (0, 3) is
        // left empty.
        View made = mHome.getChildAt(1, 3);
        assertTrue(made instanceof FolderIcon);
        WorkspaceFolderInfo folder = (WorkspaceFolderInfo) made.getTag();
        assertTrue(folder.contents.contains(settingsInfo));
        assertTrue(folder.contents.contains(cameraInfo));
        assertEquals(2, folder.contents.size());
        assertNull(mHome.getChildAt(0, 3));
        // The model's contents and the Folder view must both count the two shortcuts.
        assertEquals(2, ((FolderIcon) made).mFolder.getItemCount());
        // the folder's row at the camera's place, both shortcuts in it
        assertRow(folder.id, LauncherSettings.Favorites.CONTAINER_DESKTOP, 1, 1, 3);
        // row()[0] is the container column: a shortcut inside a folder has the folder's id as its
        // container instead of CONTAINER_DESKTOP.
        assertEquals(folder.id, row(settingsInfo.id)[0]);
        assertEquals(folder.id, row(cameraInfo.id)[0]);
    }

    @Test
    public void iconDroppedOnAFolderJoinsIt() throws Exception {
        start();
        View gallery = mHome.getChildAt(2, 3);
        // Tools holds four items, the same four rows that rowsIn counts in the remove test, so
        // after the join it holds five.
        FolderIcon tools = (FolderIcon) mHome.getChildAt(3, 3);
        ShortcutInfo galleryInfo = (ShortcutInfo) gallery.getTag();

        Finger.longPress(mLauncher, gallery).dropAt(Finger.iconOf(tools));

        assertNull(mHome.getChildAt(2, 3));
        // The same FolderIcon instance stays in the cell: joining a folder builds no new one.
        assertSame(tools, mHome.getChildAt(3, 3));
        assertEquals(5, ((WorkspaceFolderInfo) tools.mInfo).contents.size());
        assertTrue(((WorkspaceFolderInfo) tools.mInfo).contents.contains(galleryInfo));
        assertEquals(tools.mInfo.id, row(galleryInfo.id)[0]);
    }

    @Test
    public void iconDroppedAwayFromTheIconUnderItTakesTheNearestVacantCell() throws Exception {
        start();
        View settings = mHome.getChildAt(0, 3);
        View gallery = mHome.getChildAt(2, 3);
        ShortcutInfo settingsInfo = (ShortcutInfo) settings.getTag();
        int[] galleryIcon = Finger.iconOf(gallery);
        // The drop below is offset down by one icon height from Gallery's icon point, onto its
        // label.
        int iconSize = mApp.getResources().getDimensionPixelSize(R.dimen.app_icon_size);

        // over the gallery's label, below its icon: no folder; the cell above is the nearest free
        Finger.longPress(mLauncher, settings).dropAt(
                new int[] {galleryIcon[0], galleryIcon[1] + iconSize});

        // Settings moves from (0, 3) to (2, 2), the free cell directly above Gallery, while
        // Gallery keeps (2, 3).
        assertSame(settings, mHome.getChildAt(2, 2));
        assertSame(gallery, mHome.getChildAt(2, 3));
        assertTrue(gallery.getTag() instanceof ShortcutInfo);
        assertRow(settingsInfo.id, LauncherSettings.Favorites.CONTAINER_DESKTOP, 1, 2, 2);
    }

    @Test
    public void iconDroppedOnAWidgetTakesTheNearestVacantCell() throws Exception {
        start();
        View gallery = mHome.getChildAt(2, 3);
        View clock = mHome.getChildAt(2, 0);
        ShortcutInfo galleryInfo = (ShortcutInfo) gallery.getTag();
        int[] cell = new int[2];
        // The cell's point is relative to the page, and the page's screen location is added below
        // to get a screen point for the drop.
        mHome.cellToPoint(2, 0, cell);
        int[] page = new int[2];
        mHome.getLocationOnScreen(page);

        // over the lower right of the widget's right cell (its top is under the drop target bar
        // while a drag runs): the free cell beside it
        Finger.longPress(mLauncher, gallery).dropAt(new int[] {
                page[0] + cell[0] + mHome.getCellWidth() * 3 / 4,
                page[1] + cell[1] + mHome.getCellHeight() * 3 / 4});

        // Gallery lands at (3, 0), the free cell right of the widget, and the clock still spans
        // cells 1 and 2.
        assertSame(gallery, mHome.getChildAt(3, 0));
        assertSame(clock, mHome.getChildAt(1, 0));
        assertSame(clock, mHome.getChildAt(2, 0));
        assertNull(mHome.getChildAt(2, 3));
        assertRow(galleryInfo.id, LauncherSettings.Favorites.CONTAINER_DESKTOP, 1, 3, 0);
    }

    @Test
    public void iconDroppedOnTheRemoveTargetLeavesThePageAndTheDatabase() throws Exception {
        start();
        View gallery = mHome.getChildAt(2, 3);
        // The id is read before the drag, because after removal the row must be gone and the view
        // must be detached.
        long id = ((ItemInfo) gallery.getTag()).id;

        Finger finger = Finger.longPress(mLauncher, gallery);
        // On the home screen the home-shortcut target acts as the remove target.
        View remove = mLauncher.getDropTargetBar().getHomeShortcutDropTarget();
        finger.moveTo(Finger.centreOf(remove)).lift();

        assertNull(row(id));
        assertNull(gallery.getParent());
        assertNull(mHome.getChildAt(2, 3));
        // Unlike the uninstall target, a removal starts no activity.
        assertNull(shadowOf(mApp).getNextStartedActivity());
    }

    @Test
    public void folderDroppedOnTheRemoveTargetTakesItsItemsWithIt() throws Exception {
        start();
        FolderIcon tools = (FolderIcon) mHome.getChildAt(3, 3);
        long id = tools.mInfo.id;
        // The folder's four items are the favorites rows whose container is the folder's id.
        assertEquals(4, rowsIn(id));

        Finger finger = Finger.longPress(mLauncher, tools);
        // an app can be uninstalled, a folder only removed
        assertEquals(View.GONE, mLauncher.getDropTargetBar().getDeleteDropTarget().getVisibility());
        View remove = mLauncher.getDropTargetBar().getHomeShortcutDropTarget();
        finger.moveTo(Finger.centreOf(remove)).lift();

        assertNull(row(id));
        // The items' rows go together with the folder's own row, and the folder is dropped from
        // Launcher.sFolders.
        assertEquals(0, rowsIn(id));
        assertNull(mHome.getChildAt(3, 3));
        assertNull(Launcher.sFolders.get(id));
    }

    @Test
    public void userAppDroppedOnTheUninstallTargetOpensTheSystemUninstallScreen()
            throws Exception {
        start();
        View gallery = mHome.getChildAt(2, 3);
        long id = ((ItemInfo) gallery.getTag()).id;

        Finger finger = Finger.longPress(mLauncher, gallery);
        // For a user app the delete target is shown, and it works as uninstall.
        View uninstall = mLauncher.getDropTargetBar().getDeleteDropTarget();
        assertEquals(View.VISIBLE, uninstall.getVisibility());
        finger.moveTo(Finger.centreOf(uninstall)).lift();

        Intent started = shadowOf(mApp).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, started.getAction());
        // The package scheme carries the package name, and the activity's class name is the
        // fragment.
        assertEquals(Uri.fromParts("package", "com.android.gallery3d",
                "com.android.gallery3d.app.GalleryActivity"), started.getData());
        // the shortcut stays until the package goes
        assertRow(id, LauncherSettings.Favorites.CONTAINER_DESKTOP, 1, 2, 3);
    }

    @Test
    public void iconDroppedOnAFreePlaceOfTheDockIsDocked() throws Exception {
        // a dock of four: the browser's slot is free
        mApp.getContentResolver().delete(LauncherSettings.Favorites.CONTENT_URI,
                "container=? AND cellX=4",
                new String[] {String.valueOf(LauncherSettings.Favorites.CONTAINER_HOTSEAT)});
        start();
        CustomHotseat dock = (CustomHotseat) mLauncher.getHotseat().getLayout();
        assertEquals(4, dock.getTotalCount());
        View gallery = mHome.getChildAt(2, 3);
        ShortcutInfo galleryInfo = (ShortcutInfo) gallery.getTag();
        int[] messaging = Finger.iconOf(dock.getViewAtPosition(3));
        // slot is the horizontal pitch between neighbouring dock icons, Messaging's x minus that
        // of slot 2; one pitch right of Messaging is where slot 4 would be.
        int slot = messaging[0] - Finger.iconOf(dock.getViewAtPosition(2))[0];

        Finger.longPress(mLauncher, gallery).dropAt(new int[] {messaging[0] + slot, messaging[1]});

        assertSame(gallery, dock.getViewAtPosition(4));
        assertEquals(5, dock.getTotalCount());
        assertNull(mHome.getChildAt(2, 3));
        // A docked row has screen 0, its slot index 4 as cellX, and cellY 0.
        assertRow(galleryInfo.id, LauncherSettings.Favorites.CONTAINER_HOTSEAT, 0, 4, 0);
    }

    @Test
    public void iconDroppedOnAnIconOfTheFullDockMakesAFolderInItsSlot() throws Exception {
        start();
        CustomHotseat dock = (CustomHotseat) mLauncher.getHotseat().getLayout();
        View gallery = mHome.getChildAt(2, 3);
        View messaging = dock.getViewAtPosition(3);
        ShortcutInfo galleryInfo = (ShortcutInfo) gallery.getTag();
        ShortcutInfo messagingInfo = (ShortcutInfo) messaging.getTag();
        // The tags of the untouched slots are kept, to check afterwards that each slot still holds
        // the same item.
        List<Object> others = new ArrayList<Object>();
        for (int slot : new int[] {0, 1, 2, 4}) {
            others.add(dock.getViewAtPosition(slot).getTag());
        }

        Finger.longPress(mLauncher, gallery).dropAt(Finger.iconOf(messaging));

        View made = dock.getViewAtPosition(3);
        assertTrue(made instanceof FolderIcon);
        WorkspaceFolderInfo folder = (WorkspaceFolderInfo) made.getTag();
        assertTrue(folder.contents.contains(galleryInfo));
        assertTrue(folder.contents.contains(messagingInfo));
        // The folder keeps Messaging's slot 3 in the hotseat row.
        assertRow(folder.id, LauncherSettings.Favorites.CONTAINER_HOTSEAT, 0, 3, 0);
        // the other slots keep their items
        int i = 0;
        for (int slot : new int[] {0, 1, 2, 4}) {
            ItemInfo other = (ItemInfo) others.get(i++);
            assertSame(other, dock.getViewAtPosition(slot).getTag());
            // row[2] is cellX, which for the dock equals the slot number.
            assertEquals(slot, row(other.id)[2]);
        }
        // The total stays five, because the folder replaces Messaging rather than adding a slot.
        assertEquals(5, dock.getTotalCount());
    }

    /** container, screen, cellX, cellY of a favorites row, or null when there is none. */
    private long[] row(long id) {
        return HomeScreenHost.favorite(mApp, new String[] {"container", "screen", "cellX", "cellY"},
                "_id=?", String.valueOf(id));
    }

    /**
     * Counts the favorites rows whose container is the folder's id, that is, the folder's items.
     */
    private int rowsIn(long folder) {
        return HomeScreenHost.favoritesCount(mApp, "container=?", String.valueOf(folder));
    }

    /**
     * A missing row fails at assertNotNull before any column is compared; the columns are checked
     * in the order row() returns them.
     */
    private void assertRow(long id, long container, int screen, int cellX, int cellY) {
        long[] row = row(id);
        assertNotNull(row);
        assertEquals(container, row[0]);
        assertEquals(screen, row[1]);
        assertEquals(cellX, row[2]);
        assertEquals(cellY, row[3]);
    }
}
