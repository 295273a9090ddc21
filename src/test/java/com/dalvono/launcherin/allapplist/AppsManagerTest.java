/*
 * Builds the home screen with a known set of apps plus three titles chosen to test indexing: a
 * Chinese one, an accented one and one starting with a digit. It opens the apps manager and reads
 * every adapter row, noting which section letter each title falls under. It then drives the
 * IndexScrollBar listener, taps a row, and closes the manager with back. The second test touches
 * the bar directly at a computed height and checks the hint the bar shows.
 */
package com.dalvono.launcherin.allapplist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvono.launcherin.DrawerTestHost;
import com.dalvono.launcherin.Launcher;
import com.dalvono.launcherin.LauncherTestRunner;
import com.dalvono.launcherin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeSet;

/**
 * The apps manager of the started home screen: every app under the index letter of its title,
 * the A-Z bar that scrolls to a letter, a tap that opens the app's details page.
 */
@RunWith(LauncherTestRunner.class)
@Config(qualifiers = DrawerTestHost.PHONE)
public class AppsManagerTest {

    @Test
    public void appsStandUnderTheIndexLettersOfTheirTitles() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DrawerTestHost.installAppsAtKnownTimes(context);
        DrawerTestHost.installApp(context, "com.tencent.mm", "com.tencent.mm.ui.LauncherUI", "微信");
        DrawerTestHost.installApp(context, "com.example.elan", "com.example.elan.Main", "Élan");
        DrawerTestHost.installApp(context, "com.example.maps3d", "com.example.maps3d.Main",
                "3D Maps");
        Launcher launcher = DrawerTestHost.startHome(context);

        launcher.showAppsManager();
        DrawerTestHost.settle(launcher);
        AppListLayout manager = (AppListLayout) launcher.findViewById(R.id.apps_manager_content);
        ListView list = (ListView) manager.findViewById(R.id.country_lvcountry);
        ListAdapter adapter = list.getAdapter();

        HashMap<String, String> letterOf = new HashMap<String, String>();
        HashMap<String, Integer> rowOf = new HashMap<String, Integer>();
        ArrayList<String> letters = new ArrayList<String>();
        String letter = null;
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView makes the adapter inflate a fresh row for every position, not
            // only the visible ones.
            View row = adapter.getView(i, null, list);
            TextView catalog = (TextView) row.findViewById(R.id.catalog);
            // A visible catalog header starts a new section; rows without one take the letter of
            // the last header above them, so letter is null only before the first header.
            if (catalog.getVisibility() == View.VISIBLE) {
                letter = catalog.getText().toString();
                letters.add(letter);
            }
            String title = ((TextView) row.findViewById(R.id.title)).getText().toString();
            letterOf.put(title, letter);
            rowOf.put(title, i);
        }
        assertEquals("C", letterOf.get("Calculator"));
        assertEquals("P", letterOf.get("Play Store"));
        assertEquals("W", letterOf.get("微信"));
        assertEquals("E", letterOf.get("Élan"));
        assertEquals("#", letterOf.get("3D Maps"));
        // each letter once, A to Z, then the titles of no letter
        ArrayList<String> ordered = new ArrayList<String>(new TreeSet<String>(letters));
        ordered.remove("#");
        ordered.add("#");
        assertEquals(ordered, letters);

        // the index bar scrolls the list to the first app of a letter
        int wechat = rowOf.get("微信");
        // The Chinese-titled app must start below the visible rows, so the scroll can be seen.
        assertTrue(wechat > list.getLastVisiblePosition());
        IndexScrollBar bar = (IndexScrollBar) manager.findViewById(R.id.sidebar);
        // Calls the listener directly, without touching the bar.
        bar.onTouchingLetterChangedListener.onTouchingLetterChanged("W");
        DrawerTestHost.settle(launcher);
        int first = list.getFirstVisiblePosition();
        // A first position above 0 shows that the list moved, and the target row is within view.
        assertTrue(first > 0 && wechat <= list.getLastVisiblePosition());
        // a letter of no app leaves the list where it is
        bar.onTouchingLetterChangedListener.onTouchingLetterChanged("X");
        DrawerTestHost.settle(launcher);
        assertEquals(first, list.getFirstVisiblePosition());

        // a tap on an app opens its details page
        View row = list.getChildAt(wechat - first);
        // The coordinates are the list's own: a third across and 10 px above the row's bottom
        // edge, which lies inside that row.
        tap(list, row.getWidth() / 3, row.getBottom() - 10);
        DrawerTestHost.settle(launcher);
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());
        assertEquals("package:com.tencent.mm", started.getDataString());

        launcher.onBackPressed();
        DrawerTestHost.settle(launcher);
        // Back removes the manager's view, not just hides it.
        assertNull(launcher.findViewById(R.id.apps_manager_content));
    }

    private static void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down and up at the same point, 50 ms apart and sharing the down time t, read as a tap
        // rather than a long press.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void touchOnTheLastLetterOfTheIndexBarPicksThatLetter() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DrawerTestHost.installAppsAtKnownTimes(context);
        Launcher launcher = DrawerTestHost.startHome(context);
        launcher.showAppsManager();
        DrawerTestHost.settle(launcher);
        AppListLayout manager = (AppListLayout) launcher.findViewById(R.id.apps_manager_content);
        IndexScrollBar bar = (IndexScrollBar) manager.findViewById(R.id.sidebar);
        int letters = IndexScrollBar.sLetters.length;
        // the upper part of the last letter's slot, as the bar draws it
        float y = bar.getHeight() * (letters - 0.75f) / (letters + 1);
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        TextView hint = (TextView) manager.findViewById(R.id.dialog);
        // The hint shows on ACTION_DOWN alone, without an up.
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals(IndexScrollBar.sLetters[letters - 1], hint.getText().toString());
    }
}
