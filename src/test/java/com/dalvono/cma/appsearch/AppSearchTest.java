/*
 * Drives the launcher's app search end to end under Robolectric. The launcher's search request
 * starts ActivityAppsSearch for a result. The test types into the search field, taps a row's
 * locate mark, then feeds the returned intent back to the launcher and checks the drawer. Both
 * tests first install apps at known times through DrawerTestHost and open the drawer. Each test
 * reads the started intent from the launcher's shadow, so onSearchRequested must come before the
 * search activity is built.
 */
package com.dalvono.cma.appsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dalvono.launcherin.ApplicationInfo;
import com.dalvono.launcherin.AppsCustomizePagedView;
import com.dalvono.launcherin.DrawerItemInfo;
import com.dalvono.launcherin.DrawerTestHost;
import com.dalvono.launcherin.Launcher;
import com.dalvono.launcherin.LauncherTestRunner;
import com.dalvono.launcherin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * The search of the drawer's apps: the search key in the drawer starts it, typed letters find
 * the apps, and the app it locates is marked in the drawer and kept in the search history.
 */
@RunWith(LauncherTestRunner.class)
@Config(qualifiers = DrawerTestHost.PHONE)
public class AppSearchTest {

    @Test
    public void findsAnAppAndLocatesItInTheDrawer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DrawerTestHost.installAppsAtKnownTimes(context);
        Launcher launcher = DrawerTestHost.startWithDrawer(context);

        // The search is not started directly: the launcher records it as a start for result, and
        // the same request intent is reused later so receiveResult pairs with this request.
        launcher.onSearchRequested();
        ShadowActivity.IntentForResult request = shadowOf(launcher)
                .getNextStartedActivityForResult();
        assertEquals(ActivityAppsSearch.class.getName(),
                request.intent.getComponent().getClassName());
        ActivityController<ActivityAppsSearch> controller = Robolectric.buildActivity(
                ActivityAppsSearch.class, request.intent).setup();
        ActivityAppsSearch search = controller.get();

        AutoCompleteTextView field = (AutoCompleteTextView) search.findViewById(
                R.id.autocompletetextview);
        field.setText("cal");
        // Filtering runs asynchronously, so the adapter is read only after settle lets pending
        // work finish; "cal" is expected to match two of the installed apps.
        DrawerTestHost.settle(search);
        ListAdapter found = field.getAdapter();
        assertEquals(2, found.getCount());
        assertEquals("2 apps found", ((TextView) search.findViewById(R.id.appsearch_resultnum))
                .getText().toString());

        // the locate mark of Calendar hands it back to the drawer
        View row = null;
        // Scans every row instead of assuming an order, keeping the last row whose title reads
        // Calendar.
        for (int i = 0; i < found.getCount(); i++) {
            View r = found.getView(i, null, null);
            if ("Calendar".contentEquals(((TextView) r.findViewById(R.id.appsearch_title))
                    .getText())) {
                row = r;
            }
        }
        row.findViewById(R.id.appsearch_locate).performClick();
        // Locating ends the search with RESULT_OK and a result intent naming Calendar's component.
        assertTrue(search.isFinishing());
        ShadowActivity shadowSearch = shadowOf(search);
        assertEquals(Activity.RESULT_OK, shadowSearch.getResultCode());
        Intent result = shadowSearch.getResultIntent();
        assertEquals(DrawerTestHost.componentOf("Calendar"), result.getComponent());
        // Locating also records the app in the search history, newest first, as class name, '#',
        // package name.
        assertEquals("com.android.calendar.AllInOneActivity#com.android.calendar",
                AppSearchConstants.getShareFile(context).get(0));

        // Leaves the drawer first, so the visibility check below shows that the returned result
        // reopens it.
        launcher.showWorkspace(false);
        shadowOf(launcher).receiveResult(request.intent, Activity.RESULT_OK, result);
        DrawerTestHost.settle(launcher);
        assertTrue(launcher.isAllAppsVisible());
        AppsCustomizePagedView pages = launcher.getAppsCustomizeContent();
        DrawerItemInfo located = null;
        // Finds the drawer item for the same component; it must carry the location mark, and the
        // drawer must have turned to the page that holds it.
        for (DrawerItemInfo item : pages.getDrawerItems()) {
            if (item instanceof ApplicationInfo && DrawerTestHost.componentOf("Calendar").equals(
                    ((ApplicationInfo) item).getComponentName())) {
                located = item;
            }
        }
        assertTrue(located.mIsLocation);
        assertEquals(located.screen, pages.getCurrentPage());
    }

    @Test
    public void searchSurvivesBeingRecreated() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DrawerTestHost.installAppsAtKnownTimes(context);
        Launcher launcher = DrawerTestHost.startWithDrawer(context);

        launcher.onSearchRequested();
        Intent request = shadowOf(launcher).getNextStartedActivityForResult().intent;
        ActivityController<ActivityAppsSearch> controller = Robolectric.buildActivity(
                ActivityAppsSearch.class, request).setup();

        // rotation: the system destroys the search and creates it anew
        controller.recreate();
        ActivityAppsSearch search = controller.get();
        // isShown needs the field attached and visible in the new instance's views, so the
        // recreated activity must rebuild its layout from the same request intent.
        assertTrue(search.findViewById(R.id.autocompletetextview).isShown());
    }
}
