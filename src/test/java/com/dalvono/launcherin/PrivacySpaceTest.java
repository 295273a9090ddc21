/*
 * Drives the privacy space through the launcher's real views. A synthetic two-finger spread on the
 * drawer opens it, key presses enter the PIN, and the app chooser's grid and OK button move an app
 * in and out of hiding. After each step DrawerTestHost.settle lets the UI finish before anything
 * is asserted. The hidden state is checked twice: in the drawer titles, and in the HIDE column of
 * the all-apps table read through the content resolver after the loader has run again.
 */
package com.dalvono.launcherin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The privacy space of the started home screen: a two-finger spread in the drawer opens it, a
 * PIN is set and then asked for, and the apps chosen there leave the drawer until they are
 * shown again.
 */
@RunWith(LauncherTestRunner.class)
@Config(qualifiers = HomeScreenHost.PHONE)
public class PrivacySpaceTest {

    @Test
    public void appsHiddenBehindThePinLeaveTheDrawerAndComeBack() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DrawerTestHost.installAppsAtKnownTimes(context);
        Launcher launcher = DrawerTestHost.startWithDrawer(context);
        View layer = launcher.getDragLayer();

        // Sent to the tab host that holds the drawer, so the gesture goes through that view's own
        // touch handling.
        spreadTwoFingers(launcher.mAppsCustomizeTabHost);
        DrawerTestHost.settle(launcher);
        assertTrue(launcher.isPrivacyViewOpen());

        // first use: the PIN is set and confirmed
        DrawerTestHost.press(launcher, layer, launcher.getString(R.string.privacy_tip_set));
        // The same four digits twice: the first entry sets the PIN and the second confirms it.
        DrawerTestHost.press(launcher, layer, "1", "2", "3", "4");
        DrawerTestHost.press(launcher, layer, "1", "2", "3", "4");
        // no app is hidden yet; Camera is chosen
        assertNotNull(DrawerTestHost.findByText(layer,
                launcher.getString(R.string.privacy_no_hidden_apps)));
        DrawerTestHost.press(launcher, layer, launcher.getString(R.string.privacy_edit));
        chooseInGrid(launcher, "Camera");

        assertFalse(DrawerTestHost.drawerTitles(launcher).contains("Camera"));
        assertTrue(DrawerTestHost.drawerTitles(launcher).contains("Calculator"));
        // the privacy list shows it and starts it
        View hidden = DrawerTestHost.findByText(layer.findViewById(R.id.select_app_grid),
                "Camera");
        // A click on a hidden app starts it; getNextStartedActivity returns the intent the
        // launcher started, whose component must be Camera's.
        hidden.performClick();
        assertEquals(DrawerTestHost.componentOf("Camera"), org.robolectric.Shadows
                .shadowOf(launcher).getNextStartedActivity().getComponent());
        launcher.onBackPressed();
        DrawerTestHost.settle(launcher);
        assertFalse(launcher.isPrivacyViewOpen());
        // the table keeps it hidden when the drawer is read again
        launcher.getLauncherModel().startLoader(launcher, false, true, true);
        DrawerTestHost.settle(launcher);
        assertFalse(DrawerTestHost.drawerTitles(launcher).contains("Camera"));
        // 1 is the hidden value of the HIDE column; the final check reads 0 for the same row once
        // the app is shown again.
        assertEquals(1, hideColumnOf(context, "com.android.camera"));

        // the PIN is asked for: a wrong one is refused
        launcher.openPrivacyView(false);
        DrawerTestHost.settle(launcher);
        DrawerTestHost.press(launcher, layer, "0", "0", "0", "0");
        TextView warning = (TextView) layer.findViewById(R.id.waring);
        assertEquals(View.VISIBLE, warning.getVisibility());
        assertEquals(launcher.getString(R.string.privacy_description_password_check_fail),
                warning.getText().toString());
        // With no edit list present, the wrong PIN did not open the space.
        assertNull(layer.findViewById(R.id.select_app_list_edit));
        // the right one opens the list; Camera is shown again
        DrawerTestHost.press(launcher, layer, "1", "2", "3", "4");
        DrawerTestHost.press(launcher, layer, launcher.getString(R.string.privacy_edit));
        chooseInGrid(launcher, "Camera");
        assertTrue(DrawerTestHost.drawerTitles(launcher).contains("Camera"));
        launcher.onBackPressed();
        DrawerTestHost.settle(launcher);
        assertEquals(0, hideColumnOf(context, "com.android.camera"));
    }

    /**
     * Two fingers that land close together and move apart.
     */
    private static void spreadTwoFingers(View v) {
        long t = SystemClock.uptimeMillis();
        // The first finger goes down at (300, 600) and the second at (330, 640), 50 px apart. The
        // move takes them to (200, 450) and (430, 790), about 410 px apart, so the distance grows
        // about eightfold.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 600, 0));
        v.dispatchTouchEvent(Finger.twoFingers(t,
                MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                300, 600, 330, 640));
        v.dispatchTouchEvent(Finger.twoFingers(t, MotionEvent.ACTION_MOVE, 200, 450, 430, 790));
    }

    /**
     * Ticks (or unticks) an app in the app chooser, and presses OK.
     */
    private static void chooseInGrid(Launcher launcher, String title) {
        // The chooser is the mLayout of the SelectAppList2 that is the parent of the
        // select_app_content view, so this helper depends on that view nesting.
        SelectAppLayout chooser = ((SelectAppList2) launcher.getDragLayer().findViewById(
                R.id.select_app_content).getParent()).mLayout;
        GridView grid = (GridView) chooser.findViewById(R.id.select_app_grid);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each cell is built fresh from the adapter rather than read from the grid's children,
            // so cells that are not on screen are found too.
            View cell = grid.getAdapter().getView(i, null, grid);
            TextView text = (TextView) cell.findViewById(R.id.content);
            if (text != null && title.contentEquals(text.getText())) {
                // The cell's position is passed as both position and id.
                grid.performItemClick(cell, i, i);
                // OK is pressed right after the one item click, so each call toggles exactly one
                // app.
                chooser.findViewById(R.id.select_ok).performClick();
                DrawerTestHost.settle(launcher);
                return;
            }
        }
        // Reached only when no cell's content text equals the title.
        throw new AssertionError("no " + title + " to choose");
    }

    private static int hideColumnOf(Context context, String packageName) {
        // Reads the HIDE column of the package's row in the all-apps table. It fails if there is
        // no such row and closes the cursor either way.
        Cursor c = context.getContentResolver().query(
                LauncherSettings.BaseAllAppColumns.CONTENT_URI,
                new String[] {LauncherSettings.BaseAllAppColumns.HIDE},
                LauncherSettings.BaseAllAppColumns.PACKAGE_NAME + "=?",
                new String[] {packageName}, null);
        try {
            assertTrue(c.moveToFirst());
            return c.getInt(0);
        } finally {
            c.close();
        }
    }
}
