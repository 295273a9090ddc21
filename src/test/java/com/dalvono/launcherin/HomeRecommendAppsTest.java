/*
 * Checks the recommended apps from the stub server after a clock tick: they must land on row 3 of
 * the first page, be stored as favorites rows with their app id, open the download activity when
 * clicked and be reported to the statistics area. setUp moves the default time zone so that the
 * local clock reads noon whenever the test runs, and tearDown puts the old zone back. refresh
 * sends the tick and runs the main looper until the page fills. homeAdverts gives the server's
 * list in order, so titles can be compared cell by cell.
 */
package com.dalvono.launcherin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dalvono.cma.DownloadApkUtils;
import com.dalvono.cma.recommend.RecommendDownloadActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubserver.RecommendArea;
import stubserver.StatisticsArea;
import stubserver.StubServerRule;

/**
 * The recommended apps of the home screen: at the clock's refresh the launcher fetches them
 * (ScreenRecommendAppTask through RecommendReceiver) and shows the first two on the first page,
 * row 3, columns 2 and 3, where they stay in favorites; a click opens RecommendDownloadActivity
 * with the app (its dialog with the app's size) and is counted.
 */
@RunWith(LauncherTestRunner.class)
@Config(qualifiers = HomeScreenHost.PHONE, shadows = ShadowManagedDialogs.class)
public class HomeRecommendAppsTest {
    /**
     * The stub server serves the adverts and collects the statistics reports these tests read.
     */
    @Rule
    public final StubServerRule server = new StubServerRule();

    /**
     * The default zone from before setUp; tearDown restores it so later tests keep their own zone.
     */
    private TimeZone mZone;
    private Context app;

    /** The refresh skips the hour after midnight: the test's clock shows noon. */
    @Before
    public void setUp() {
        mZone = TimeZone.getDefault();
        // offset is 12 minus the current UTC hour, so UTC hour 5 gives GMT+07:00 and hour 20 gives
        // GMT-08:00; %+03d always writes a sign and two digits.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        int offset = 12 - utcHour;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
        app = RuntimeEnvironment.getApplication();
        HomeScreenHost.installApps(app);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(mZone);
    }

    /** The home screen's apps of the server, in its order. */
    private List<RecommendArea.Advert> homeAdverts() {
        List<RecommendArea.Advert> list = new ArrayList<RecommendArea.Advert>();
        for (RecommendArea.Advert advert : server.get().area(RecommendArea.class).adverts()) {
            // type 2 with no folder type picks the home screen's adverts; adverts with any other
            // type or a folder type are left out.
            if (advert.type == 2 && advert.folderType == null) {
                list.add(advert);
            }
        }
        return list;
    }

    /** A clock tick, then the main thread runs until the first page shows something at (3, 3). */
    private CellLayout refresh(Launcher launcher) throws InterruptedException {
        // The tick goes to the whole application; the first page is read only after it is sent.
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        CellLayout page = launcher.getCellLayout(LauncherSettings.Favorites.CONTAINER_DESKTOP, 0);
        long end = System.currentTimeMillis() + 20000;
        // Only (3,3) is waited for, for up to 20 seconds, because in the calculator test (2,3) is
        // already filled, so (3,3) is the cell that shows the refresh has arrived.
        while (page.getChildAt(3, 3) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        HomeScreenHost.settle(launcher);
        return page;
    }

    private static String title(View view) {
        // The page's cells hold TextView shortcuts, so a cell's title is the view's text.
        return ((TextView) view).getText().toString();
    }

    @Test
    public void theServersAppsShowAtTheirCellsAndAClickOpensTheDownloadOfOne() throws Exception {
        Launcher launcher = (Launcher) HomeScreenHost.startHome(app).get();
        CellLayout page = refresh(launcher);
        List<RecommendArea.Advert> adverts = homeAdverts();
        // The first two home adverts fill columns 2 and 3 of row 3, in the server's order.
        assertEquals(adverts.get(0).title, title(page.getChildAt(2, 3)));
        assertEquals(adverts.get(1).title, title(page.getChildAt(3, 3)));

        // kept in favorites with the app's id, so they come back with the home screen
        Cursor c = app.getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI,
                new String[] { "title" }, "appId=? and screen=0 and cellX=3 and cellY=3",
                new String[] { String.valueOf(adverts.get(1).id) }, null);
        // The row's appId is the advert's id stored as text, at screen 0, cell (3,3).
        assertTrue(c.moveToFirst());
        assertEquals(adverts.get(1).title, c.getString(0));
        c.close();

        page.getChildAt(3, 3).performClick();
        Intent download = shadowOf(launcher).getNextStartedActivity();
        // Other activities may start before it, so they are skipped until the download activity
        // appears; null means none was started, and assertNotNull reports that.
        while (download != null && !RecommendDownloadActivity.class.getName().equals(
                download.getComponent().getClassName())) {
            download = shadowOf(launcher).getNextStartedActivity();
        }
        assertNotNull(download);
        assertEquals(adverts.get(1).title, download.getStringExtra("app_title"));
        assertEquals(adverts.get(1).taskDesc, download.getStringExtra("app_desc"));
        assertEquals(adverts.get(1).url(), download.getStringExtra("recommend_app"));
        assertEquals(String.valueOf(adverts.get(1).id), download.getStringExtra("app_id"));
        // The icon travels as a byte array extra and must not be empty.
        assertTrue(((byte[]) download.getSerializableExtra("app_icon")).length > 0);
        // the download dialog shows the size the server gave
        Robolectric.buildActivity(RecommendDownloadActivity.class, download).setup();
        assertEquals(DownloadApkUtils.bytes2kb(adverts.get(1).size), ((TextView) ShadowDialog
                .getLatestDialog().findViewById(R.id.size)).getText().toString());

        // the click is counted as the home screen's (source 1, event 7)
        StatisticsArea statistics = server.get().area(StatisticsArea.class);
        Map<String, String> click = null;
        long end = System.currentTimeMillis() + 10000;
        // Reports are sent from another thread, so the list is polled every 50 ms for up to 10
        // seconds; the last report of type 7 found is the one used.
        while (click == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            for (Map<String, String> report : statistics.recommendations()) {
                if ("7".equals(report.get("type"))) {
                    click = report;
                }
            }
        }
        assertEquals(String.valueOf(adverts.get(1).id), click.get("app"));
        assertEquals("1", click.get("source"));
    }

    @Test
    public void aCellHeldByTheUsersAppKeepsIt() throws Exception {
        // A calculator row at (2,3) of screen 0, the first advert's cell, inserted before the
        // launcher starts.
        ContentValues calculator = new ContentValues();
        calculator.put(LauncherSettings.Favorites.ITEM_TYPE,
                LauncherSettings.Favorites.ITEM_TYPE_APPLICATION);
        calculator.put(LauncherSettings.Favorites.CONTAINER,
                LauncherSettings.Favorites.CONTAINER_DESKTOP);
        calculator.put(LauncherSettings.Favorites.SCREEN, 0);
        calculator.put(LauncherSettings.Favorites.CELLX, 2);
        calculator.put(LauncherSettings.Favorites.CELLY, 3);
        calculator.put(LauncherSettings.Favorites.SPANX, 1);
        calculator.put(LauncherSettings.Favorites.SPANY, 1);
        calculator.put(LauncherSettings.Favorites.INTENT, new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.android.calculator2", "com.android.calculator2.Calculator")
                .toUri(0));
        app.getContentResolver().insert(LauncherSettings.Favorites.CONTENT_URI, calculator);
        Launcher launcher = (Launcher) HomeScreenHost.startHome(app).get();

        CellLayout page = refresh(launcher);
        // The user's app keeps (2,3) and the second advert still takes (3,3): the first advert
        // does not replace the calculator.
        assertEquals("Calculator", title(page.getChildAt(2, 3)));
        assertEquals(homeAdverts().get(1).title, title(page.getChildAt(3, 3)));
    }
}
