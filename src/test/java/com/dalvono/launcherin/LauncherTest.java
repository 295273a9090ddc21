/*
 * Drives the full home screen through Robolectric: each test installs the apps, starts Launcher
 * through HomeScreenHost, then acts as a user would with clicks, injected touch gestures and back
 * presses. It checks views, model objects and the favorites rows stored for them. Gestures go
 * through touch, which hands MotionEvents to the window, and idle, which advances the main looper
 * so animations and posted work finish between steps. The controller is kept so a test can pause
 * and resume the activity, and the drag tests use Finger to long-press and drop.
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
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.calrenor.elegant.theme.ThemeStoreActivity;
import com.dalvono.cma.BasePreference;
import com.dalvono.cma.beauty.center.BeautyCenterEntrance;
import com.dalvono.cma.statistics.StatisticsItems;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowUiAutomation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * The home screen as the program runs it: Launcher started from the manifest's HOME intent over
 * the app's own LauncherApplication and LauncherProvider, showing the default workspace.
 */
@RunWith(LauncherTestRunner.class)
@Config(qualifiers = HomeScreenHost.PHONE)
public class LauncherTest {
    private Application mApp;
    /**
     * Kept beyond setUp so pageEffectFollowsTheDesktopSettings can pause and resume the running
     * Launcher.
     */
    private ActivityController<? extends android.app.Activity> mController;
    private Launcher mLauncher;
    private Workspace mWorkspace;

    @Before
    public void startHome() throws Exception {
        // Apps are installed before startHome, so the workspace binds with them present.
        mApp = RuntimeEnvironment.getApplication();
        HomeScreenHost.installApps(mApp);
        mController = HomeScreenHost.startHome(mApp);
        mLauncher = (Launcher) mController.get();
        mWorkspace = mLauncher.getWorkspace();
    }

    @Test
    public void bindsTheDefaultWorkspaceOnTheHomePage() {
        // The page shown after start is the default screen; the other tests treat it as home.
        assertEquals(ScreenUtil.getDefaultScreen(mApp), mWorkspace.getCurrentPage());
        CellLayout home = mWorkspace.getCurrentLayout();
        assertTrue(HomeScreenHost.findShortcut(home, "Settings") instanceof BubbleTextView);
        assertTrue(HomeScreenHost.findShortcut(home, "Gallery") instanceof BubbleTextView);

        // Cell (3,3) holds a folder whose tag carries four items; the item at index 2 is the
        // feedback shortcut.
        View folder = home.getChildAt(3, 3);
        assertTrue(folder instanceof FolderIcon);
        assertEquals(4, ((WorkspaceFolderInfo) folder.getTag()).contents.size());
        // the feedback shortcut of the folder and the beautify one of page 0 have their own names
        assertEquals(mApp.getString(R.string.userfeedback_label), String.valueOf(
                ((WorkspaceFolderInfo) folder.getTag()).contents.get(2).title));
        assertEquals(mApp.getString(R.string.beautycenter_entrance_title), ((BubbleTextView)
                ((CellLayout) mWorkspace.getChildAt(0)).getChildAt(0, 0)).getText().toString());

        // The clock widget: its layer inflated into a host frame over two cells of row 0.
        View widget = home.getChildAt(1, 0);
        assertTrue(widget instanceof CmaWidgetHostView);
        assertSame(widget, home.getChildAt(2, 0));
        assertTrue(((CmaWidgetHostView) widget).getChildAt(0) instanceof ICmaWidgetLayer);

        CustomHotseat dock = (CustomHotseat) mLauncher.getHotseat().getLayout();
        // Five views in the dock layout and a total count of five: the count the dock keeps
        // matches the views it lays out.
        assertEquals(5, dock.getChildrenLayout().getChildCount());
        assertEquals(5, dock.getTotalCount());
    }

    @Test
    public void clickOnAShortcutStartsItsApp() {
        View gallery = HomeScreenHost.findShortcut(mWorkspace.getCurrentLayout(), "Gallery");
        gallery.performClick();

        Intent started = shadowOf(mApp).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(new ComponentName("com.android.gallery3d",
                "com.android.gallery3d.app.GalleryActivity"), started.getComponent());
        // The flag is tested by mask, so other flags on the intent do not fail the check.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void beautifyShortcutCountsAndOpensTheThemeStore() {
        // the phone's storage card is there
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ((CellLayout) mWorkspace.getChildAt(0)).getChildAt(0, 0).performClick();
        // Clicking cell (0,0) of page 0 starts BeautyCenterEntrance; building that activity with
        // the same intent and running setup lets it go on to ThemeStoreActivity.
        Intent entrance = shadowOf(mApp).getNextStartedActivity();
        assertEquals(BeautyCenterEntrance.class.getName(), entrance.getComponent().getClassName());
        Robolectric.buildActivity(BeautyCenterEntrance.class, entrance).setup();
        assertEquals(ThemeStoreActivity.class.getName(),
                shadowOf(mApp).getNextStartedActivity().getComponent().getClassName());
        // One click counts once in STAT_1000.
        assertEquals(1, StatisticsItems.STAT_1000.getCount());
    }

    @Test
    public void clickOnAFolderOpensIt() {
        FolderIcon folder = (FolderIcon) mWorkspace.getCurrentLayout().getChildAt(3, 3);
        assertNull(mWorkspace.getOpenFolder());

        folder.performClick();
        // Half a second of looper time lets the folder finish opening before its state is read.
        idle(500);

        Folder open = mWorkspace.getOpenFolder();
        assertNotNull(open);
        // The open Folder shows the same info object as the icon's tag, and it is attached to the
        // drag layer.
        assertSame(folder.getTag(), open.getInfo());
        assertSame(mLauncher.getDragLayer(), open.getParent());
    }

    @Test
    public void swipeTurnsToTheNextPageAndTheIndicatorFollows() {
        int home = mWorkspace.getCurrentPage();
        View decor = mLauncher.getWindow().getDecorView();
        // The swipe runs at a third of the height, from 80% to 20% of the width; on a 1000 px wide
        // window that is 800 to 200, a leftward move that turns to the next page.
        int y = decor.getHeight() / 3;
        swipe(decor.getWidth() * 0.8f, decor.getWidth() * 0.2f, y);
        // One second lets the page scroll settle, so scrollX equals the next page's scroll
        // position.
        idle(1000);

        assertEquals(home + 1, mWorkspace.getCurrentPage());
        assertEquals(mWorkspace.getScrollWidth(home + 1), mWorkspace.getScrollX());
        ScreenNumView indicator = mLauncher.getScreenNumView();
        // The new page's dot takes the current-page image, while the dot of the page left behind,
        // the home page, takes the home page's normal image.
        assertEquals(R.drawable.ic_current_page_indicator_default, dotResource(indicator, home + 1));
        assertEquals(R.drawable.ic_home_page_indicator_normal, dotResource(indicator, home));
    }

    @Test
    public void pageEffectFollowsTheDesktopSettings() {
        BasePreference.getInstance().setEffectValue(
                String.valueOf(PageEffectFactory.EFFECTS_CUBE));
        // Pausing and resuming makes the workspace read the effect setting again, here cube.
        mController.pause().resume();
        assertEquals(PageEffectFactory.EFFECTS_CUBE, mWorkspace.getCurrentEffect());

        // Random picks one of the real effects and keeps it for the whole page move.
        BasePreference.getInstance().setEffectValue(
                String.valueOf(PageEffectFactory.EFFECTS_RANDOM));
        // Random is resolved on load: getCurrentEffect returns one concrete effect between BREEZE
        // and ROTATION, and a second read returns the same one.
        mWorkspace.loadSelectedEffect();
        int picked = mWorkspace.getCurrentEffect();
        assertTrue(picked >= PageEffectFactory.EFFECTS_BREEZE
                && picked <= PageEffectFactory.EFFECTS_ROTATION);
        assertEquals(picked, mWorkspace.getCurrentEffect());
    }

    @Test
    public void dragInTheDockMovesTheOthersAndStoresTheSlots() {
        CustomHotseat dock = (CustomHotseat) mLauncher.getHotseat().getLayout();
        // Dock slots by position: phone at 0, messaging at 3.
        View phone = dock.getViewAtPosition(0);
        ItemInfo phoneInfo = (ItemInfo) phone.getTag();
        View messaging = dock.getViewAtPosition(3);
        ItemInfo messagingInfo = (ItemInfo) messaging.getTag();

        int[] from = Finger.iconOf(phone);
        int[] to = Finger.iconOf(messaging);
        // The drop point is 10 px right of the messaging icon at the phone's own height, so the
        // drop stays in the dock row.
        Finger.longPress(mLauncher, phone).dropAt(new int[] {to[0] + 10, from[1]});

        // Phone takes slot 3; the items between slide one slot to the left.
        assertEquals(3, phoneInfo.cellX);
        assertEquals(2, messagingInfo.cellX);
        assertSame(phone, dock.getViewAtPosition(3));
        assertEquals(5, dock.getTotalCount());
        // The new slots are also written to the favorites rows, checked by id.
        assertEquals(3, storedCellX(phoneInfo.id));
        assertEquals(2, storedCellX(messagingInfo.id));
    }

    @Test
    public void dragFromTheDockOntoThePageLeavesTheDockRenumbered() {
        CustomHotseat dock = (CustomHotseat) mLauncher.getHotseat().getLayout();
        CellLayout home = mWorkspace.getCurrentLayout();
        View contacts = dock.getViewAtPosition(1);
        ItemInfo info = (ItemInfo) contacts.getTag();
        ItemInfo browser = (ItemInfo) dock.getViewAtPosition(4).getTag();

        int[] cell = new int[2];
        // cellToPoint gives the origin of cell (1,2) inside the page; adding the page's screen
        // location and half a cell gives the cell's centre on screen for the drop.
        home.cellToPoint(1, 2, cell);
        int[] page = new int[2];
        home.getLocationOnScreen(page);
        Finger.longPress(mLauncher, contacts).dropAt(new int[] {
                page[0] + cell[0] + home.getCellWidth() / 2,
                page[1] + cell[1] + home.getCellHeight() / 2});

        assertSame(contacts, home.getChildAt(1, 2));
        assertEquals(LauncherSettings.Favorites.CONTAINER_DESKTOP, info.container);
        // Taking contacts out of slot 1 leaves four items, and browser moves from slot 4 to 3,
        // both in memory and in the database.
        assertEquals(4, dock.getChildrenLayout().getChildCount());
        assertEquals(4, dock.getTotalCount());
        assertEquals(3, browser.cellX);
        assertEquals(3, storedCellX(browser.id));
    }

    @Test
    public void pinchShrinksThePagesAndTheAddPageAddsPagesUpToNine() {
        int pages = mWorkspace.getChildCount();
        // After a pinch the workspace is shrunk and scaled below 1, and an AddCellLayout sits
        // after the last real page, at index pages.
        pinch();
        assertTrue(mWorkspace.isShrinkTop());
        assertTrue(mWorkspace.getScaleX() < 1f && mWorkspace.getScaleY() < 1f);
        assertTrue(mWorkspace.getChildAt(pages) instanceof AddCellLayout);
        tapAddPage();
        tapAddPage();
        // Two taps add two screens, as counted by ScreenUtil.
        assertEquals(pages + 2, ScreenUtil.getScreenCount(mApp));

        // Back leaves the shrunk state: the scale returns to 1, the add page is removed so the
        // last child is a real page, and the indicator has one dot per page.
        mLauncher.onBackPressed();
        HomeScreenHost.settle(mLauncher);
        assertFalse(mWorkspace.isShrinkTop());
        assertEquals(1f, mWorkspace.getScaleX(), 0f);
        assertEquals(pages + 2, mWorkspace.getChildCount());
        assertFalse(mWorkspace.getChildAt(pages + 1) instanceof AddCellLayout);
        assertEquals(pages + 2, mLauncher.getScreenNumView().getChildCount());

        // the "+" page gives way to the ninth page
        pinch();
        // Pages are added up to the limit; at the limit the workspace keeps no add page, so child
        // 8 is a real page and is the current one.
        while (ScreenUtil.getScreenCount(mApp) < Workspace.MAX_SCREEN_COUNT) {
            tapAddPage();
        }
        assertEquals(Workspace.MAX_SCREEN_COUNT, mWorkspace.getChildCount());
        assertFalse(mWorkspace.getChildAt(8) instanceof AddCellLayout);
        assertEquals(8, mWorkspace.getCurrentPage());
    }

    /** Two fingers on the home page that move together. */
    private void pinch() {
        // The fingers start 300 px above and below the centre of the page; the second goes down as
        // pointer index 1, encoded through ACTION_POINTER_INDEX_SHIFT.
        int[] c = Finger.centreOf(mWorkspace.getCurrentLayout());
        long down = SystemClock.uptimeMillis();
        touch(event(down, MotionEvent.ACTION_DOWN, c[0], c[1] - 300));
        touch(Finger.twoFingers(down, MotionEvent.ACTION_POINTER_DOWN
                | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), c[0], c[1] - 300, c[0],
                c[1] + 300));
        // Eight moves of 25 px each, 10 ms apart, bring both fingers 200 px toward the centre,
        // closing the gap from 600 px to 200.
        for (int d = 25; d <= 200; d += 25) {
            idle(10);
            touch(Finger.twoFingers(down, MotionEvent.ACTION_MOVE, c[0], c[1] - 300 + d, c[0],
                    c[1] + 300 - d));
        }
        // The up is sent where the first finger ended: c[1]-300+200 = c[1]-100.
        touch(event(down, MotionEvent.ACTION_UP, c[0], c[1] - 100));
        HomeScreenHost.settle(mLauncher);
    }

    /** A tap on the "+" of the last page, shown through its dot; it adds one page. */
    private void tapAddPage() {
        // The add page is the last child; clicking its dot scrolls there first, and a second of
        // looper time lets the scroll end.
        int last = mWorkspace.getChildCount() - 1;
        int count = ScreenUtil.getScreenCount(mApp);
        mLauncher.getScreenNumView().getChildAt(last).performClick();
        idle(1000);
        android.graphics.Rect r = new android.graphics.Rect();
        // The visible rect proves the add page is on screen, and its centre is where the tap goes,
        // as a DOWN and an UP at the same point.
        assertTrue(((AddCellLayout) mWorkspace.getChildAt(last)).getGlobalVisibleRect(r));
        long down = SystemClock.uptimeMillis();
        touch(event(down, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY()));
        touch(event(down, MotionEvent.ACTION_UP, r.centerX(), r.centerY()));
        idle(100);
        // Each tap must add exactly one screen.
        assertEquals(count + 1, ScreenUtil.getScreenCount(mApp));
    }

    @Test
    public void virtualEntryReachesTheLauncher() {
        // VirtualEntryActivity starts an intent; resolving it with MATCH_DEFAULT_ONLY shows that
        // it lands on Launcher.
        Robolectric.buildActivity(VirtualEntryActivity.class).setup();
        Intent started = shadowOf(mApp).getNextStartedActivity();
        ResolveInfo resolved = mApp.getPackageManager().resolveActivity(started,
                PackageManager.MATCH_DEFAULT_ONLY);
        assertEquals(Launcher.class.getName(), resolved.activityInfo.name);
    }

    /**
     * Reads cellX from the favorites row with this _id; a null row fails the test as an item that
     * was not stored.
     */
    private int storedCellX(long id) {
        long[] row = HomeScreenHost.favorite(mApp, new String[] {"cellX"}, "_id=?",
                String.valueOf(id));
        assertNotNull(row);
        return (int) row[0];
    }

    /**
     * getCreatedFromResId gives the resource a dot's drawable was loaded from, so dots can be
     * compared against R.drawable ids.
     */
    private static int dotResource(ScreenNumView indicator, int page) {
        Drawable d = ((ImageView) indicator.getChildAt(page)).getDrawable();
        return shadowOf(d).getCreatedFromResId();
    }

    /**
     * Every event of one gesture shares the downTime of its ACTION_DOWN; eventTime is the current
     * uptime and the meta state is 0.
     */
    private static MotionEvent event(long downTime, int action, float x, float y) {
        return MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
    }

    /** A touch of the screen, delivered to the window as the system delivers it. */
    private static void touch(MotionEvent event) {
        ShadowUiAutomation.injectInputEvent(event);
    }

    /** A quick horizontal swipe, as a finger does it. */
    private static void swipe(float fromX, float toX, float y) {
        long down = SystemClock.uptimeMillis();
        touch(event(down, MotionEvent.ACTION_DOWN, fromX, y));
        // Eight moves 10 ms apart; from 800 to 200 each step advances 75 px, so the gesture has
        // speed as well as distance.
        int steps = 8;
        for (int i = 1; i <= steps; i++) {
            idle(10);
            touch(event(down, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / steps, y));
        }
        idle(10);
        touch(event(down, MotionEvent.ACTION_UP, toX, y));
    }

    private static void idle(long millis) {
        // Advances the main looper's clock by millis and runs whatever comes due, such as
        // animations and posted runnables.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp-xlarge-port-xhdpi")
    public void onATabletTheImagesGrowAsTheLayout() {
        // 360 dp span the 1600 px short side: an image takes as many dp as on a phone
        ImageView colon = (ImageView) mLauncher.findViewById(R.id.time_link);
        // Decoding with inScaled off gives the image's own pixel width, taken here as dp;
        // multiplied by the density it must match the drawn drawable's width within 1 px of
        // rounding.
        BitmapFactory.Options unscaled = new BitmapFactory.Options();
        unscaled.inScaled = false;
        int dp = BitmapFactory.decodeResource(mApp.getResources(), R.drawable.time_num_link, unscaled).getWidth();
        float density = mApp.getResources().getDisplayMetrics().density;
        assertEquals(Math.round(dp * density), colon.getDrawable().getIntrinsicWidth(), 1);
    }
}
