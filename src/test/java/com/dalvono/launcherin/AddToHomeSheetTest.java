/*
 * Sets up each test by installing apps, starting the home screen and long-pressing cell (3, 2) of
 * its current page, then has the test pick a sheet entry through pick, which also checks that the
 * sheet closes. Where the launcher hands work to another activity, the test plays that activity's
 * part by reading the intent the launcher started for a result and feeding a result back through
 * the launcher's shadow. Each placement is checked at a vacant cell looked up before the new item
 * arrives, and, for shortcuts and system widgets, by a matching row in the favorites table.
 */
package com.dalvono.launcherin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.dalvono.cma.weather.TimeWidget;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewRootImpl;

/**
 * The add-to-home sheet of a long press on an empty place of the started home screen: what is
 * picked in it lands on a vacant place of the page.
 */
@RunWith(LauncherTestRunner.class)
@Config(qualifiers = HomeScreenHost.PHONE)
public class AddToHomeSheetTest {
    private Application mApp;
    private Launcher mLauncher;
    private CellLayout mHome;
    private View mSheet;

    @Before
    public void longPressAnEmptyCell() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        HomeScreenHost.installApps(mApp);
        mLauncher = DrawerTestHost.startHome(mApp);
        mHome = mLauncher.getWorkspace().getCurrentLayout();
        CustomMenuTest.longPressCell(mHome, 3, 2);
        mSheet = mLauncher.findViewById(R.id.shortcutmenu);
        assertEquals(View.VISIBLE, mSheet.getVisibility());
    }

    @Test
    public void clockGoesToAVacantPlace() {
        int[] vacant = new int[2];
        // The vacant place is read before the pick, while it is still free, so that it names the
        // spot where the new clock is expected; the span asked for is 2 by 1.
        assertTrue(mHome.findCellForSpan(vacant, 2, 1));
        pick(R.string.time_layer_title);

        assertEquals(View.GONE, mSheet.getVisibility());
        View widget = mHome.getChildAt(vacant[0], vacant[1]);
        assertTrue(widget instanceof CmaWidgetHostView);
        assertTrue(widget.getTag() instanceof TimeWidget);
        assertTrue(((ItemInfo) widget.getTag()).id > 0);
    }

    @Test
    public void systemShortcutMadeByTheChosenAppGoesToAVacantCell() {
        int[] vacant = new int[2];
        assertTrue(mHome.findCellForSpan(vacant, 1, 1));
        pick(R.string.add_system_shortcut);
        ShadowActivity launcher = shadowOf((Activity) mLauncher);
        // Taking the started intent from the shadow also keeps it, so that receiveResult can match
        // it and deliver the result to the launcher's onActivityResult.
        Intent pickApp = launcher.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK_ACTIVITY, pickApp.getAction());
        assertEquals(Intent.ACTION_CREATE_SHORTCUT,
                ((Intent) pickApp.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        // The user chooses the contacts app, which makes a shortcut of a contact.
        Intent create = new Intent(Intent.ACTION_CREATE_SHORTCUT).setClassName(
                "com.android.contacts", "com.android.contacts.ShortcutActivity");
        // The first result names the chosen app's create-shortcut activity; the launcher is
        // expected to start that intent for a result in turn, and the check that follows compares
        // the two intents for equality.
        launcher.receiveResult(pickApp, Activity.RESULT_OK, create);
        assertEquals(create, launcher.getNextStartedActivityForResult().intent);
        Intent contact = new Intent(Intent.ACTION_VIEW).setClassName("com.android.contacts",
                "com.android.contacts.ViewContact");
        launcher.receiveResult(create, Activity.RESULT_OK, new Intent()
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, contact)
                .putExtra(Intent.EXTRA_SHORTCUT_NAME, "Ann"));
        // Lets the launcher's pending work run before the cell is read.
        HomeScreenHost.settle(mLauncher);

        View shortcut = mHome.getChildAt(vacant[0], vacant[1]);
        assertTrue(shortcut instanceof BubbleTextView);
        ShortcutInfo info = (ShortcutInfo) shortcut.getTag();
        assertEquals("Ann", String.valueOf(info.title));
        assertEquals(contact.getComponent(), info.intent.getComponent());
        assertTrue(stored(info.id));
    }

    @Test
    public void systemWidgetBoundByThePickerGoesToAVacantPlace() {
        int[] vacant = new int[2];
        pick(R.string.add_system_widget);
        ShadowActivity launcher = shadowOf((Activity) mLauncher);
        Intent pickWidget = launcher.getNextStartedActivityForResult().intent;
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_PICK, pickWidget.getAction());
        // The default of -1 lets the assertion tell a missing extra apart from a real allocated
        // id.
        int id = pickWidget.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
        assertTrue(id != -1);

        // The picker binds the chosen widget (one cell by one, no configuration) to the id.
        AppWidgetProviderInfo provider = new AppWidgetProviderInfo();
        provider.provider = new ComponentName("com.android.deskclock",
                "com.android.alarmclock.AnalogAppWidgetProvider");
        provider.minWidth = 40;
        provider.minHeight = 40;
        // The widget is bound to the id before the result arrives, so that the id already names a
        // provider when the launcher gets it.
        shadowOf(AppWidgetManager.getInstance(mApp)).addBoundWidget(id, provider);
        // Looked up after binding but before the result, so the place is still empty.
        assertTrue(mHome.findCellForSpan(vacant, 1, 1));
        launcher.receiveResult(pickWidget, Activity.RESULT_OK,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        HomeScreenHost.settle(mLauncher);

        View widget = mHome.getChildAt(vacant[0], vacant[1]);
        assertTrue(widget instanceof AppWidgetHostView);
        LauncherAppWidgetInfo info = (LauncherAppWidgetInfo) widget.getTag();
        assertEquals(id, info.appWidgetId);
        assertTrue(stored(info.id));

        // a long press picks it up, even where its content takes every touch
        Button content = new Button(mLauncher);
        // Setting a click listener makes the button clickable, so it takes the touches itself; the
        // long press must then be noticed by the host view beneath it.
        content.setOnClickListener(v -> { });
        ((ViewGroup) widget).addView(content, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // the home screen in front has the window's focus, as the system gives it
        ((ShadowViewRootImpl) Shadow.extract(widget.getViewRootImpl())).callWindowFocusChanged(true);
        HomeScreenHost.settle(mLauncher);
        // Nothing is asserted afterwards: the step passes if the long press and the lift run
        // through without throwing.
        Finger.longPress(mLauncher, widget).lift();
    }

    /** Clicks the item of the sheet with the given title. */
    private void pick(int title) {
        // A null result means the sheet shows no entry with that title.
        View item = DrawerTestHost.findByText(mSheet, mApp.getString(title));
        assertNotNull(item);
        item.performClick();
        DrawerTestHost.settle(mLauncher);
        assertEquals(View.GONE, mSheet.getVisibility());
    }

    /**
     * Counts the favorites rows whose _id equals the given id; any row at all means the item was
     * written to the database.
     */
    private boolean stored(long id) {
        return HomeScreenHost.favoritesCount(mApp, "_id=?", String.valueOf(id)) > 0;
    }
}
