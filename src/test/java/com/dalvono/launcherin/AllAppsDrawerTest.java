/*
 * Opens the all-apps drawer of the started home screen and drives its bottom-menu sort: choice 0
 * sorts by name, 1 newest first, 2 by install order, as the assertions show. Apps are installed at
 * known times so each order can be predicted from DrawerTestHost.labels. DrawerTestHost.only
 * narrows the drawer's titles to the test's own apps, because the launcher's screens also appear
 * as drawer entries. New packages are announced with ACTION_PACKAGE_ADDED, and the drawer is
 * settled before reading.
 */
package com.dalvono.launcherin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dalvono.cma.allapp.bottom.AllAppBottomMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The all-apps drawer of the started home screen: opened with the dock's button, sorted through
 * its bottom menu, and new apps placed by the chosen sort.
 */
@RunWith(LauncherTestRunner.class)
@Config(qualifiers = HomeScreenHost.PHONE)
public class AllAppsDrawerTest {

    /**
     * Opens the bottom menu, taps its sort item and picks the given row of the dialog that
     * follows. Settling between steps lets each view appear before it is clicked.
     */
    private static void sortWithMenu(Launcher launcher, int which) {
        AllAppBottomMenu menu = launcher.mAppsCustomizeTabHost.getBottomMenu();
        menu.showMenu();
        DrawerTestHost.settle(launcher);
        menu.findViewById(R.id.function_2).performClick();
        DrawerTestHost.settle(launcher);
        DrawerTestHost.pickInLatestDialog(launcher, which);
    }

    @Test
    public void menuSortsTheDrawerByNameAndByInstallTime() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DrawerTestHost.installAppsAtKnownTimes(context);
        Launcher launcher = DrawerTestHost.startWithDrawer(context);
        assertTrue(launcher.isAllAppsVisible());
        // the launcher's own screens are apps of the drawer too
        assertTrue(DrawerTestHost.drawerTitles(launcher).contains(
                launcher.getString(R.string.latest_installed_title)));

        // labels() gives the installed apps in install order, so reversing it is the expected
        // newest-first order.
        ArrayList<String> installOrder = DrawerTestHost.labels();
        ArrayList<String> newestFirst = new ArrayList<String>(installOrder);
        Collections.reverse(newestFirst);
        ArrayList<String> byName = new ArrayList<String>(installOrder);
        // A Collator gives a locale-aware comparison rather than raw string order, matching the
        // name sort the drawer applies.
        Collections.sort(byName, Collator.getInstance());

        sortWithMenu(launcher, 1);
        assertEquals(newestFirst, DrawerTestHost.only(DrawerTestHost.drawerTitles(launcher),
                installOrder));

        sortWithMenu(launcher, 2);
        assertEquals(installOrder, DrawerTestHost.only(DrawerTestHost.drawerTitles(launcher),
                installOrder));

        sortWithMenu(launcher, 0);
        assertEquals(byName, DrawerTestHost.only(DrawerTestHost.drawerTitles(launcher),
                installOrder));
        // the order is the all_app table's: it holds after the drawer is read again
        launcher.getLauncherModel().startLoader(launcher, false, true, true);
        DrawerTestHost.settle(launcher);
        assertEquals(byName, DrawerTestHost.only(DrawerTestHost.drawerTitles(launcher),
                installOrder));
    }

    @Test
    public void installedAppsTakeTheirPlaceBySort() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DrawerTestHost.installAppsAtKnownTimes(context);
        Launcher launcher = DrawerTestHost.startWithDrawer(context);
        sortWithMenu(launcher, 0);

        // before every title, between two, and after every title
        String[][] added = {
                {"com.example.aardvark", "com.example.aardvark.Main", "Aardvark"},
                {"com.example.maps", "com.example.maps.Main", "Maps"},
                {"com.example.zebra", "com.example.zebra.Main", "Zebra"},
        };
        ShadowPackageManager spm = shadowOf(context.getPackageManager());
        ArrayList<String> expected = DrawerTestHost.labels();
        for (String[] app : added) {
            HomeScreenHost.installApp(context, spm, app[0], app[1], app[2], 0xFF808080);
            context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED,
                    Uri.fromParts("package", app[0], null)));
            DrawerTestHost.settle(launcher);
            expected.add(app[2]);
        }
        // a package of two apps, the one after every title given first
        HomeScreenHost.installApp(context, spm, "com.example.pair", "com.example.pair.First", "Zulu",
                0xFF808080);
        DrawerTestHost.addLauncherActivity(context, "com.example.pair", "com.example.pair.Second",
                "Apple");
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED,
                Uri.fromParts("package", "com.example.pair", null)));
        DrawerTestHost.settle(launcher);
        expected.add("Zulu");
        expected.add("Apple");
        Collections.sort(expected, Collator.getInstance());
        ArrayList<String> titles = DrawerTestHost.drawerTitles(launcher);
        assertEquals(expected, DrawerTestHost.only(titles, expected));
        // This looks at the full title list, the launcher's own screens included, so "Zulu" has to
        // sort after every entry.
        assertEquals("Zulu", titles.get(titles.size() - 1));

        // newest first: a new app comes first
        sortWithMenu(launcher, 1);
        HomeScreenHost.installApp(context, spm, "com.example.news", "com.example.news.Main",
                "News", 0xFF808080);
        // An install time of now is later than every known time, so under newest first "News" must
        // come at index 0.
        DrawerTestHost.setInstallTime(spm, "com.example.news", System.currentTimeMillis());
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED,
                Uri.fromParts("package", "com.example.news", null)));
        DrawerTestHost.settle(launcher);
        assertEquals("News", DrawerTestHost.drawerTitles(launcher).get(0));
    }
}
