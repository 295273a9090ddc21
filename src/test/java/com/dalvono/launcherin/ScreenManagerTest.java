/*
 * Drives the screen manager as a user would: the setup opens it from the custom menu of a started
 * home screen, and each test clicks or drags its thumbnails. Each test then checks that the
 * workspace pages, the stored screen count, the default screen and the favorites table agree. The
 * helpers read the manager's grid, whose children are the page thumbnails and, while another page
 * may still be added, one add button. After each click or gesture, DrawerTestHost.settle runs the
 * home screen so views and stored data are updated before anything is checked.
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
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.dalvono.launcherin.screenmanager.AddButton;
import com.dalvono.launcherin.screenmanager.ScreenManager;
import com.dalvono.launcherin.screenmanager.ScreenManagerWorkspaceItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowUiAutomation;

import java.time.Duration;

import java.util.ArrayList;

/**
 * The screen manager, opened from the custom menu of the started home screen: page thumbnails,
 * add, delete, home page, show a page.
 */
@RunWith(LauncherTestRunner.class)
@Config(qualifiers = HomeScreenHost.PHONE)
public class ScreenManagerTest {
    private Application mApp;
    private Launcher mLauncher;
    private Workspace mWorkspace;
    /**
     * The manager view found in the drag layer after the menu click; grid() reads its thumbnails
     * from it.
     */
    private ScreenManager mScreenManager;

    @Before
    public void openScreenManagerFromTheMenu() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        HomeScreenHost.installApps(mApp);
        mLauncher = DrawerTestHost.startHome(mApp);
        mWorkspace = mLauncher.getWorkspace();
        CustomMenuTest.openMenu(mLauncher);
        CustomMenuTest.clickMenuItem(mLauncher, mApp.getString(R.string.menu_add_manage_screen));
        mScreenManager = CustomMenuTest.findChild(mLauncher.getDragLayer(), ScreenManager.class);
        assertNotNull(mScreenManager);
        assertFalse(mLauncher.isMenuShow());
    }

    @Test
    public void addedScreenIsCountedAndDeletedAgain() {
        // The counts start equal: workspace pages, thumbnails, and the screen count kept by
        // ScreenUtil.
        int pages = mWorkspace.getChildCount();
        assertEquals(pages, thumbnails().size());
        assertEquals(pages, ScreenUtil.getScreenCount(mApp));

        // One click appends one page, and every view of the page count must follow it, the page
        // number indicator included; for example 3 pages become 4 everywhere.
        addButton().performClick();
        DrawerTestHost.settle(mLauncher);
        assertEquals(pages + 1, mWorkspace.getChildCount());
        assertEquals(pages + 1, thumbnails().size());
        assertEquals(pages + 1, ScreenUtil.getScreenCount(mApp));
        assertEquals(pages + 1, mLauncher.getScreenNumView().getChildCount());

        // The new page is empty: it goes without a question.
        thumbnail(pages).findViewById(R.id.zoom_delete_icon).performClick();
        // Thumbnail ids are page numbers, so thumbnail(pages) is the page just added at the end.
        // No dialog may appear, and the add button must still be in the grid after the count drops
        // back.
        DrawerTestHost.settle(mLauncher);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(pages, mWorkspace.getChildCount());
        assertEquals(pages, thumbnails().size());
        assertEquals(pages, ScreenUtil.getScreenCount(mApp));
        assertEquals(pages, mLauncher.getScreenNumView().getChildCount());
        assertNotNull(addButton());
    }

    @Test
    public void nineScreensAreTheMost() {
        // Pages are added until Workspace.MAX_SCREEN_COUNT. The checks below pin that limit at 9
        // and show that the add button leaves the grid at the limit, which is why addButton can
        // return null.
        while (mWorkspace.getChildCount() < Workspace.MAX_SCREEN_COUNT) {
            addButton().performClick();
            DrawerTestHost.settle(mLauncher);
        }
        assertEquals(9, thumbnails().size());
        assertNull(addButton());
        assertEquals(9, ScreenUtil.getScreenCount(mApp));
    }

    @Test
    public void homePageWithItemsIsDeletedWithThemAfterAskingAndHomeMoves() {
        // Preconditions: the home page has a page after it and holds at least one item, whose id
        // is looked up in the favorites after the delete.
        int pages = mWorkspace.getChildCount();
        int home = mWorkspace.getDefaultScreen();
        CellLayout homePage = (CellLayout) mWorkspace.getChildAt(home);
        View nextPage = mWorkspace.getChildAt(home + 1);
        long itemId = ((ItemInfo) homePage.getChildrenLayout().getChildAt(0).getTag()).id;

        // The home page holds an item, so its delete icon opens a dialog instead of deleting.
        // Until the dialog is answered, the page stays at its index; button1 of the dialog
        // confirms.
        thumbnail(home).findViewById(R.id.zoom_delete_icon).performClick();
        DrawerTestHost.settle(mLauncher);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertSame(homePage, mWorkspace.getChildAt(home));
        ask.findViewById(R.id.button1).performClick();
        DrawerTestHost.settle(mLauncher);

        // Deleting the page also removes its items from the favorites, so the stored id is gone.
        assertEquals(pages - 1, mWorkspace.getChildCount());
        assertEquals(pages - 1, thumbnails().size());
        assertFalse(stored(itemId));
        // The page after it took its place and is the home page.
        assertSame(nextPage, mWorkspace.getChildAt(home));
        assertEquals(home, mWorkspace.getDefaultScreen());
        assertEquals(home, ScreenUtil.getDefaultScreen(mApp));

        // The home mark of another page makes that one the home page.
        thumbnail(0).findViewById(R.id.zoom_home_icon).performClick();
        DrawerTestHost.settle(mLauncher);
        assertEquals(0, mWorkspace.getDefaultScreen());
        assertEquals(0, ScreenUtil.getDefaultScreen(mApp));
    }

    @Test
    public void thumbnailShowsItsPageOnTheHomeScreen() {
        // Clicking the thumbnail itself, not one of its icons, closes the manager and leaves the
        // workspace on that page.
        thumbnail(0).performClick();
        DrawerTestHost.settle(mLauncher);
        assertNull(CustomMenuTest.findChild(mLauncher.getDragLayer(), ScreenManager.class));
        assertFalse(mLauncher.isMenuShow());
        assertEquals(0, mWorkspace.getCurrentPage());
    }

    @Test
    public void draggedThumbnailTakesItsPageToTheNewPlace() {
        // The page views are kept in their old order so their new places can be checked by
        // identity after the drop.
        ArrayList<View> pages = new ArrayList<View>();
        for (int i = 0; i < mWorkspace.getChildCount(); i++) {
            pages.add(mWorkspace.getChildAt(i));
        }
        CellLayout first = (CellLayout) pages.get(0);
        long itemId = ((ItemInfo) first.getChildrenLayout().getChildAt(0).getTag()).id;

        // Both centres are measured with getLocationOnScreen, and the same numbers serve as the
        // injected event positions.
        int[] from = center(thumbnail(0));
        int[] to = center(thumbnail(2));
        long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, from[0], from[1]);
        // Holding the finger down past the long-press timeout, counted in looper time, starts the
        // drag, which the next line checks.
        idle(ViewConfiguration.getLongPressTimeout() + 100);
        assertTrue(mLauncher.getDragController().isDragging());
        int steps = 12;
        // Twelve moves go from thumbnail 0 to 20 px right of thumbnail 2's centre. The product is
        // formed before the division, so at i = 6 the point is halfway and at i = 12 it is exactly
        // to[0] + 20. Each move is followed by 60 ms of looper time.
        for (int i = 1; i <= steps; i++) {
            touch(down, MotionEvent.ACTION_MOVE, from[0] + (to[0] + 20 - from[0]) * i / steps,
                    from[1] + (to[1] - from[1]) * i / steps);
            idle(60);
        }
        // A last pause before the finger lifts at the same point as the final move.
        idle(300);
        touch(down, MotionEvent.ACTION_UP, to[0] + 20, to[1]);
        DrawerTestHost.settle(mLauncher);

        // The dragged page lands at index 2, and the two pages it passed move one place left. Its
        // item is now stored with screen 2.
        assertSame(pages.get(0), mWorkspace.getChildAt(2));
        assertSame(pages.get(1), mWorkspace.getChildAt(0));
        assertSame(pages.get(2), mWorkspace.getChildAt(1));
        assertEquals(2, storedScreen(itemId));
    }

    /**
     * Left top corner plus half the width and height; for example a 200 by 300 view at (40, 100)
     * gives (140, 250).
     */
    private static int[] center(View v) {
        int[] loc = new int[2];
        v.getLocationOnScreen(loc);
        return new int[] {loc[0] + v.getWidth() / 2, loc[1] + v.getHeight() / 2};
    }

    /**
     * Every event of one gesture shares the same down time, with a fresh event time and no meta
     * state.
     */
    private static void touch(long down, int action, float x, float y) {
        ShadowUiAutomation.injectInputEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(),
                action, x, y, 0));
    }

    /**
     * Advances the main looper's clock, so work posted up to that time runs.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Reads the item's favorites row and returns its screen column; a missing row fails the test
     * here.
     */
    private int storedScreen(long id) {
        long[] row = HomeScreenHost.favorite(mApp, new String[] {"screen"}, "_id=?",
                String.valueOf(id));
        assertNotNull(row);
        return (int) row[0];
    }

    private ViewGroup grid() {
        // The manager's zoom_parent holds a CellLayout as its first child, and that layout's
        // children view is the grid of thumbnails and the add button.
        CellLayout content = (CellLayout) ((ViewGroup) mScreenManager.findViewById(R.id.zoom_parent))
                .getChildAt(0);
        return content.getChildrenLayout();
    }

    /**
     * Keeps grid order and skips anything that is not a thumbnail, such as the add button.
     */
    private ArrayList<ScreenManagerWorkspaceItem> thumbnails() {
        ArrayList<ScreenManagerWorkspaceItem> items = new ArrayList<ScreenManagerWorkspaceItem>();
        ViewGroup grid = grid();
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (grid.getChildAt(i) instanceof ScreenManagerWorkspaceItem) {
                items.add((ScreenManagerWorkspaceItem) grid.getChildAt(i));
            }
        }
        return items;
    }

    /** The thumbnail of a page (its id is the page's number). */
    private ScreenManagerWorkspaceItem thumbnail(int page) {
        // Linear search by view id; a missing page fails with its number rather than with a null
        // pointer.
        for (ScreenManagerWorkspaceItem item : thumbnails()) {
            if (item.getId() == page) {
                return item;
            }
        }
        throw new AssertionError("no thumbnail of page " + page);
    }

    /**
     * Returns null when the grid has no add button, as happens at nine pages.
     */
    private AddButton addButton() {
        ViewGroup grid = grid();
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (grid.getChildAt(i) instanceof AddButton) {
                return (AddButton) grid.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * True while at least one favorites row has this id.
     */
    private boolean stored(long id) {
        return HomeScreenHost.favoritesCount(mApp, "_id=?", String.valueOf(id)) > 0;
    }
}
