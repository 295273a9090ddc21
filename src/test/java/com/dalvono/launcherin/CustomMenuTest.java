/*
 * Drives the menu key's custom menu on a started home screen and checks the add-folder flow end to
 * end. It opens the menu and picks two apps on the selection page. It then finds the folder both
 * as a view on the current page and as rows in the launcher's provider. The static helpers open
 * the menu, click a menu row, long-press a cell and find a child view by type. DesktopSettingsTest
 * reuses openMenu and clickMenuItem, and every helper that acts settles the launcher before it
 * returns.
 */
package com.dalvono.launcherin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvono.cma.weather.newWeather.NewWeatherService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowUiAutomation;

import java.time.Duration;

/**
 * The custom menu of the menu key, on the started home screen.
 */
@RunWith(LauncherTestRunner.class)
@Config(qualifiers = HomeScreenHost.PHONE)
public class CustomMenuTest {
    private Application mApp;
    private Launcher mLauncher;

    @Before
    public void startHome() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        HomeScreenHost.installApps(mApp);
        // DrawerTestHost.startHome hands back the Launcher itself, unlike
        // HomeScreenHost.startHome, whose result still needs get().
        mLauncher = DrawerTestHost.startHome(mApp);
    }

    @Test
    public void menuKeyShowsTheMenuWhoseNewFolderPagePutsAFolderOnTheHomePage() throws Exception {
        // Cleared first, so the next started service is the one that opening the menu starts, not
        // one started during launch.
        shadowOf(mApp).clearStartedServices();
        openMenu(mLauncher);
        Intent service = shadowOf(mApp).getNextStartedService();
        assertEquals(new ComponentName(mApp, NewWeatherService.class), service.getComponent());

        clickMenuItem(mLauncher, "Add folder");
        // Choosing the row closes the menu. The selection page is then looked for among the drag
        // layer's direct children.
        assertFalse(mLauncher.isMenuShow());
        SelectAppLayout page = findChild(mLauncher.getDragLayer(), SelectAppLayout.class);
        assertNotNull(page);
        choose(page, "Calculator");
        choose(page, "Music");
        page.findViewById(R.id.select_ok).performClick();
        // Lets the work posted by the OK button run before the page's removal and the new folder
        // are checked.
        DrawerTestHost.settle(mLauncher);

        assertNull(findChild(mLauncher.getDragLayer(), SelectAppLayout.class));
        CellLayout home = mLauncher.getWorkspace().getCurrentLayout();
        FolderIcon folder = null;
        CellLayoutChildren children = home.getChildrenLayout();
        // Scans the page's cell layout for a FolderIcon whose tag title equals the default folder
        // name string. If several match, the last one wins.
        for (int i = 0; i < children.getChildCount(); i++) {
            if (children.getChildAt(i) instanceof FolderIcon && ((FolderInfo) children.getChildAt(i)
                    .getTag()).title.toString().equals(mApp.getString(R.string.folder_name))) {
                folder = (FolderIcon) children.getChildAt(i);
            }
        }
        assertNotNull(folder);
        WorkspaceFolderInfo info = (WorkspaceFolderInfo) folder.getTag();
        assertEquals(2, info.contents.size());
        // The folder is placed on the page that was showing.
        assertEquals(mLauncher.getWorkspace().getCurrentPage(), info.screen);

        // The folder and its two apps are stored.
        Cursor c = mApp.getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI,
                new String[] {LauncherSettings.Favorites.INTENT}, "container=?",
                new String[] {String.valueOf(info.id)}, null);
        try {
            assertEquals(2, c.getCount());
            java.util.HashSet<ComponentName> stored = new java.util.HashSet<ComponentName>();
            while (c.moveToNext()) {
                stored.add(Intent.parseUri(c.getString(0), 0).getComponent());
            }
            assertTrue(stored.contains(new ComponentName("com.android.calculator2",
                    "com.android.calculator2.Calculator")));
            assertTrue(stored.contains(new ComponentName("com.android.music",
                    "com.android.music.MusicBrowserActivity")));
        } finally {
            // Closed in finally, so a failed assertion does not leave the cursor open.
            c.close();
        }
    }

    /**
     * A finger held on a cell of a page, as long as a long press takes.
     */
    static void longPressCell(CellLayout page, int cellX, int cellY) {
        // The cell must be empty, so the press lands on the page itself rather than on an item.
        assertNull(page.getChildAt(cellX, cellY));
        int[] cell = new int[2];
        page.cellToPoint(cellX, cellY, cell);
        int[] loc = new int[2];
        page.getLocationOnScreen(loc);
        // Screen position is the page's location, plus the cell origin, plus half a cell, which is
        // the cell's centre. For example, a page at (0,100), a cell origin of (80,0) and 80x100
        // cells give (120,150).
        float x = loc[0] + cell[0] + page.getCellWidth() / 2f;
        float y = loc[1] + cell[1] + page.getCellHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        ShadowUiAutomation.injectInputEvent(MotionEvent.obtain(down, down,
                MotionEvent.ACTION_DOWN, x, y, 0));
        // The main looper is run 100 ms past the long-press timeout, so the long-press callback
        // fires before the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(
                Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        // The up event keeps the original down time, so both events belong to one gesture.
        ShadowUiAutomation.injectInputEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(),
                MotionEvent.ACTION_UP, x, y, 0));
        DrawerTestHost.settle((Launcher) page.getContext());
    }

    public static void openMenu(Launcher launcher) {
        // A full down and up pair of the menu key. The menu is asserted shown only after settling.
        launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        DrawerTestHost.settle(launcher);
        assertTrue(launcher.isMenuShow());
    }

    /**
     * Clicks the row of the custom menu's list with the given text.
     */
    static void clickMenuItem(Launcher launcher, String text) {
        ListView list = (ListView) launcher.findViewById(R.id.menu_listview);
        View row = DrawerTestHost.findByText(list, text);
        // The text doubles as the failure message when no view shows it.
        assertNotNull(text, row);
        // findByText may return a view nested inside the row. Climbing parents to the list's
        // direct child gives the view that getPositionForView can place.
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        DrawerTestHost.settle(launcher);
    }

    private static void choose(SelectAppLayout page, String title) {
        GridView grid = (GridView) page.findViewById(R.id.select_app_grid);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Builds a fresh cell for each adapter position instead of using on-screen children,
            // so items that are not laid out can still be chosen. The click passes the position as
            // the id.
            View cell = grid.getAdapter().getView(i, null, grid);
            TextView text = (TextView) cell.findViewById(R.id.content);
            if (text != null && title.contentEquals(text.getText())) {
                grid.performItemClick(cell, i, i);
                return;
            }
        }
        // Reached only when no cell's text matches the title.
        throw new AssertionError("no " + title + " to choose");
    }

    /**
     * Looks only at the group's direct children, not deeper. Returns the first instance of the
     * type, or null if there is none.
     */
    static <T extends View> T findChild(ViewGroup group, Class<T> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (type.isInstance(group.getChildAt(i))) {
                return type.cast(group.getChildAt(i));
            }
        }
        return null;
    }
}
