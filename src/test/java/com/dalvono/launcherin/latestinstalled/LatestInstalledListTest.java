/*
 * Opens the latest-installed grid the way the drawer does, with a MAIN/LAUNCHER intent naming
 * LatestInstalledActivity. Before that, DrawerTestHost installs apps at known times and starts
 * home. The grid's adapter is then read as ApplicationInfo items and one cell is rendered.
 * Clicking that cell must launch its app and close the screen.
 */
package com.dalvono.launcherin.latestinstalled;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dalvono.launcherin.ApplicationInfo;
import com.dalvono.launcherin.DrawerTestHost;
import com.dalvono.launcherin.LauncherTestRunner;
import com.dalvono.launcherin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The latest installed apps, started as the drawer's icon starts it once the home screen has
 * loaded the apps: newest first, at most 16, a tap starts one.
 */
@RunWith(LauncherTestRunner.class)
@Config(qualifiers = DrawerTestHost.PHONE)
public class LatestInstalledListTest {

    @Test
    public void listsTheInstalledAppsNewestFirst() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DrawerTestHost.installAppsAtKnownTimes(context);
        DrawerTestHost.startHome(context);

        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(new ComponentName(context, LatestInstalledActivity.class));
        LatestInstalledActivity activity = Robolectric.buildActivity(
                LatestInstalledActivity.class, intent).setup().get();
        GridView grid = (GridView) activity.findViewById(R.id.gv_show_latest_installed);
        ListAdapter adapter = grid.getAdapter();

        // Reversing labels() gives the expected newest-first order, so the test treats labels() as
        // listed oldest first.
        ArrayList<String> newestFirst = DrawerTestHost.labels();
        Collections.reverse(newestFirst);
        ArrayList<String> titles = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add(((ApplicationInfo) adapter.getItem(i)).getTitle().toString());
        }
        assertEquals(16, titles.size());
        assertEquals(newestFirst, DrawerTestHost.only(titles, newestFirst));
        assertEquals(newestFirst.get(0), titles.get(0));
        // long titles are cut to four letters
        View cell = adapter.getView(0, null, grid);
        // With no view to reuse, the adapter builds cell 0 afresh; its title "Files" shows as
        // "File..", the first four letters with two dots appended.
        assertEquals("File..", ((TextView) cell.findViewById(R.id.tv_title_name)).getText()
                .toString());

        // Position 0 holds the newest app, whose title is Files; the click must start its
        // component and finish this activity.
        grid.performItemClick(cell, 0, 0);
        assertEquals(DrawerTestHost.componentOf("Files"),
                shadowOf(activity).getNextStartedActivity().getComponent());
        assertTrue(activity.isFinishing());
    }
}
