/*
 * Drives the launcher through its real entry points for adding built-in widgets and then checks
 * three things: the widget's layer appears on a workspace page, a row for it is written to the
 * favorites table, and a tap starts the expected activity. Each test starts a fresh home screen
 * through WidgetTestHost and stops its services afterwards. Widgets are added either by picking a
 * title in the add-to-home sheet or by calling startPickCmaWidget with an info class name, and the
 * main thread is settled before anything is looked up. findOnPage locates a widget by the class of
 * the layer inside its host view, and widgetRows counts the stored widgets per class name.
 */
package com.dalvono.launcherin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.provider.AlarmClock;
import android.widget.TextView;
import android.view.View;

import com.dalvono.cma.allappwidget.AllAppWidgetInfo;
import com.dalvono.cma.allappwidget.AllAppsWidgetLayout;
import com.dalvono.cma.cleanmemory.CleanMemoryLayer;
import com.dalvono.cma.cleanmemory.CleanMemoryWidgetInfo;
import com.dalvono.cma.diytheme.DiyThemeInfo;
import com.dalvono.cma.diytheme.DiyThemeLayer;
import com.dalvono.cma.flashlight.FlashLightLayer;
import com.dalvono.cma.flashlight.FlashLightWidgetInfo;
import com.dalvono.cma.search.GoogleSearchWidget;
import com.dalvono.cma.search.GoogleSearchWidgetInfo;
import com.dalvono.cma.weather.TWWidgetInfo4x2;
import com.dalvono.cma.weather.TimeLayer;
import com.dalvono.cma.weather.TimeWeatherLayer;
import com.dalvono.cma.weather.TimeWidget;
import com.dalvono.cma.wheelwidget.wheelWidgetInfo;
import com.dalvono.cma.wheelwidget.wheelWidgetLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * The built-in widgets of the home screen, added as the user adds them: through the add-to-home
 * sheet (those it offers) or the launcher's pick of a widget (the others, which the first start
 * also puts on the home page), shown on the screen,
 * stored in the launcher's database and doing what a tap on them does.
 */
@RunWith(LauncherTestRunner.class)
@Config(qualifiers = WidgetTestHost.PHONE, shadows = HomeWidgetsTest.GlobalSearch.class)
public class HomeWidgetsTest {
    /** The phone's global search app (the sheet offers the search bar only when there is one). */
    static final ComponentName SEARCH_APP = new ComponentName("com.android.quicksearchbox",
            "com.android.quicksearchbox.SearchActivity");

    /** The system's search manager, naming the phone's global search app. */
    @Implements(SearchManager.class)
    public static class GlobalSearch {
        /**
         * Registered as a shadow in the class's Config, so every SearchManager in these tests
         * reports SEARCH_APP as the global search activity; the sheet lists the search bar only
         * because of this, and the search test expects exactly this component.
         */
        @Implementation
        protected ComponentName getGlobalSearchActivity() {
            return SEARCH_APP;
        }
    }

    /**
     * These fields are reassigned by startHome before each test, so no widget or page carries over
     * from one test to the next.
     */
    private Application mApp;
    private WidgetTestHost mHost;
    private Launcher mLauncher;

    @Before
    public void startHome() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        mHost = new WidgetTestHost(mApp);
        mLauncher = mHost.startHome();
    }

    @After
    public void stopServices() {
        // Services started by the widgets are stopped through the host, so they do not outlive the
        // test.
        mHost.stopServices();
    }

    @Test
    public void addsEachBuiltInWidgetOnTheScreen() {
        // an empty page takes the five widgets of the sheet: 4x2, 2x1, 4x1, 1x1, 1x1
        int page = WidgetTestHost.showNewPage(mLauncher);
        // Maps each sheet title to the layer class its widget shows; the titles are iterated from
        // a separate array because HashMap gives no order, and the picks have to be made in the
        // order that fits all five widgets onto one page.
        Map<String, Class<? extends View>> sheet = new HashMap<String, Class<? extends View>>();
        sheet.put("Weather", TimeWeatherLayer.class);
        sheet.put("Clock", TimeLayer.class);
        sheet.put("Search", GoogleSearchWidget.class);
        sheet.put("Clean memory", CleanMemoryLayer.class);
        sheet.put("Flashlight", FlashLightLayer.class);
        for (String title : new String[] {"Weather", "Clock", "Search", "Clean memory",
                "Flashlight"}) {
            mHost.pickInSheet(mLauncher, title);
            // Each pick is settled before the lookup because the widget is only added to the page
            // once the main thread has run.
            HomeScreenHost.settle(mLauncher);
            View layer = findOnPage(page, sheet.get(title));
            assertTrue(title + " on the screen", WidgetTestHost.isOnScreen(layer));
        }
        // the widgets the sheet does not offer, picked by the launcher on another page
        page = WidgetTestHost.showNewPage(mLauncher);
        // These info classes are added directly by class name; the second argument is passed as
        // null.
        mLauncher.startPickCmaWidget(AllAppWidgetInfo.class.getName(), null);
        mLauncher.startPickCmaWidget(DiyThemeInfo.class.getName(), null);
        mLauncher.startPickCmaWidget(wheelWidgetInfo.class.getName(), null);
        HomeScreenHost.settle(mLauncher);
        assertTrue(WidgetTestHost.isOnScreen(findOnPage(page, AllAppsWidgetLayout.class)));
        assertTrue(WidgetTestHost.isOnScreen(findOnPage(page, DiyThemeLayer.class)));
        assertTrue(WidgetTestHost.isOnScreen(findOnPage(page, wheelWidgetLayout.class)));

        // each is a row of the launcher's database, which the next start binds again
        Map<String, Integer> rows = widgetRows();
        // Each row's intent column holds the widget's info class name, which is why rows are
        // looked up by getName(); a missing key means that widget was never stored.
        for (Class<?> info : new Class<?>[] {TWWidgetInfo4x2.class, TimeWidget.class,
                GoogleSearchWidgetInfo.class, CleanMemoryWidgetInfo.class,
                FlashLightWidgetInfo.class, AllAppWidgetInfo.class, DiyThemeInfo.class,
                wheelWidgetInfo.class}) {
            assertNotNull(info.getSimpleName() + " stored", rows.get(info.getName()));
        }
    }

    @Test
    public void aFullPageTakesNoWidget() {
        int index = WidgetTestHost.showNewPage(mLauncher);
        // Three 4x2 weather widgets are picked on one empty page; the assertions below expect only
        // two to fit, so the third must be refused both on the screen and in the database.
        mHost.pickInSheet(mLauncher, "Weather");
        mHost.pickInSheet(mLauncher, "Weather");
        mHost.pickInSheet(mLauncher, "Weather");
        HomeScreenHost.settle(mLauncher);
        int weathers = 0;
        View page = ((CellLayout) mLauncher.getWorkspace().getChildAt(index)).getChildrenLayout();
        for (int i = 0; i < ((android.view.ViewGroup) page).getChildCount(); i++) {
            if (((CmaWidgetHostView) ((android.view.ViewGroup) page).getChildAt(i))
                    .getChildAt(0) instanceof TimeWeatherLayer) {
                weathers++;
            }
        }
        // Every child of the page is cast to CmaWidgetHostView, so this count depends on the new
        // page holding nothing but widgets.
        assertEquals(2, weathers);
        // The database count matches the screen count, so a refused widget leaves no row behind.
        assertEquals(Integer.valueOf(2), widgetRows().get(TWWidgetInfo4x2.class.getName()));
    }

    @Test
    public void theSearchBarStartsTheGlobalSearchAndTheVoiceSearch() {
        // a voice search app on the phone
        ComponentName voice = new ComponentName("com.android.voicesearch",
                "com.android.voicesearch.VoiceSearch");
        // A voice search activity that answers WEB_SEARCH with the default category is registered;
        // the test then requires the bar's voice button to be on the screen, which depends on such
        // an activity existing.
        shadowOf(mApp.getPackageManager()).addActivityIfNotPresent(voice);
        IntentFilter webSearch = new IntentFilter("android.speech.action.WEB_SEARCH");
        webSearch.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(mApp.getPackageManager()).addIntentFilterForActivity(voice, webSearch);
        int page = WidgetTestHost.showNewPage(mLauncher);
        mHost.pickInSheet(mLauncher, "Search");
        HomeScreenHost.settle(mLauncher);
        GoogleSearchWidget bar = findOnPage(page, GoogleSearchWidget.class);

        bar.findViewById(R.id.search_button_container).performClick();
        // getNextStartedActivity consumes the intents started by the app in order, so this reads
        // the intent started by the click on the search container.
        Intent search = shadowOf(mApp).getNextStartedActivity();
        assertEquals(SearchManager.INTENT_ACTION_GLOBAL_SEARCH, search.getAction());
        assertEquals(SEARCH_APP, search.getComponent());

        View voiceButton = bar.findViewById(R.id.voice_button);
        assertTrue(WidgetTestHost.isOnScreen(voiceButton));
        voiceButton.performClick();
        assertEquals("android.speech.action.WEB_SEARCH",
                shadowOf(mApp).getNextStartedActivity().getAction());
    }

    @Test
    public void theAllAppsWidgetOpensTheDrawerAndBackShowsThePagesAgain() {
        // on the home page of the first start
        int page = mLauncher.getWorkspace().getCurrentPage();
        assertTrue(WidgetTestHost.isOnScreen(findOnPage(page, AllAppsWidgetLayout.class)));
        findOnPage(page, AllAppsWidgetLayout.class).performClick();
        HomeScreenHost.settle(mLauncher);
        assertTrue(mLauncher.isAllAppsVisible());
        // While the drawer is open, the workspace must not be shown at all.
        assertFalse(mLauncher.getWorkspace().isShown());

        // Back must close the drawer and bring the same widget on the same page back onto the
        // screen.
        mLauncher.onBackPressed();
        HomeScreenHost.settle(mLauncher);
        assertFalse(mLauncher.isAllAppsVisible());
        assertTrue(WidgetTestHost.isOnScreen(findOnPage(page, AllAppsWidgetLayout.class)));
    }

    @Test
    public void theDiyThemeWidgetOpensItsPageInTheBrowser() {
        // on the home page of the first start
        DiyThemeLayer widget = findOnPage(mLauncher.getWorkspace().getCurrentPage(),
                DiyThemeLayer.class);
        assertTrue(WidgetTestHost.isOnScreen(widget));
        // Earlier starts, such as the home activity itself, are cleared so that the next started
        // activity is the one produced by the click.
        shadowOf(mApp).clearNextStartedActivities();
        widget.performClick();
        Intent browser = shadowOf(mApp).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        Uri address = browser.getData();
        assertEquals("m.diytheme.example", address.getHost());
        assertEquals("liteLauncher", address.getQueryParameter("from"));
        // Only the presence of the version parameter is checked, not its value.
        assertNotNull(address.getQueryParameter("version"));
    }

    @Test
    public void theClockShowsTheTimeAndDateAndOpensTheAlarmAndTheCalendar() throws Exception {
        // the phone's calendar shows days (content://com.android.calendar, time/epoch)
        IntentFilter days = new IntentFilter(Intent.ACTION_VIEW);
        days.addCategory(Intent.CATEGORY_DEFAULT);
        days.addDataScheme("content");
        days.addDataAuthority("com.android.calendar", null);
        days.addDataType("time/epoch");
        ComponentName calendar = new ComponentName("com.android.calendar",
                "com.android.calendar.AllInOneActivity");
        shadowOf(mApp.getPackageManager()).addIntentFilterForActivity(calendar, days);
        int page = WidgetTestHost.showNewPage(mLauncher);
        // The time is captured before the clock is added, so the shown time must equal either this
        // time or the time after settling; for example, adding at 10:59:59 may show either 1059 or
        // 1100.
        Calendar before = Calendar.getInstance();
        mHost.pickInSheet(mLauncher, "Clock");
        HomeScreenHost.settle(mLauncher);
        TimeLayer clock = findOnPage(page, TimeLayer.class);

        // the time shown is the time it was added (the minute may have turned since)
        String shown = shownTime(clock);
        assertTrue(shown, shown.equals(clockText(before))
                || shown.equals(clockText(Calendar.getInstance())));
        TextView date = (TextView) clock.findViewById(R.id.date);
        // The date is formatted in the US locale as the full weekday name followed by month/day
        // without leading zeros, computed from the time captured before adding.
        assertEquals(new java.text.SimpleDateFormat("EEEE M/d", java.util.Locale.US).format(
                before.getTime()), date.getText().toString());

        shadowOf(mApp).clearNextStartedActivities();
        // The time and the date are two separate tap targets, which start the alarm and the
        // calendar respectively.
        clock.findViewById(R.id.time).performClick();
        assertEquals(AlarmClock.ACTION_SET_ALARM,
                shadowOf(mApp).getNextStartedActivity().getAction());
        date.performClick();
        assertEquals(calendar, shadowOf(mApp).getNextStartedActivity().getComponent());
    }

    /** The digits the clock shows, as "HHMM" (their pictures' names). */
    private String shownTime(TimeLayer clock) {
        // Each of the four digit positions has a top and a bottom image view, and only one of the
        // pair is shown at a time; the shown one holds the current digit.
        int[][] ids = {{R.id.first_top, R.id.first_bottom}, {R.id.second_top, R.id.second_bottom},
                {R.id.third_top, R.id.third_bottom}, {R.id.fourth_top, R.id.fourth_bottom}};
        java.util.List<String> names = java.util.Arrays.asList("zero", "one", "two", "three",
                "four", "five", "six", "seven", "eight", "nine");
        StringBuilder time = new StringBuilder();
        for (int[] pair : ids) {
            android.widget.ImageView digit = (android.widget.ImageView) clock.findViewById(pair[0]);
            if (!digit.isShown()) {
                // When the top image is hidden, the bottom image of the same position carries the
                // digit.
                digit = (android.widget.ImageView) clock.findViewById(pair[1]);
            }
            String name = mApp.getResources().getResourceEntryName(
                    shadowOf(digit.getDrawable()).getCreatedFromResId());
            // The drawable's resource entry name is of the form time_num_ followed by a digit
            // word; for example, time_num_seven loses the prefix to give "seven", which is at
            // index 7 in names, so 7 is appended.
            time.append(names.indexOf(name.substring("time_num_".length())));
        }
        return time.toString();
    }

    /** A time as the clock shows it: "HHMM", 12 hours when the phone does not use 24. */
    private String clockText(Calendar time) {
        int hour = time.get(Calendar.HOUR_OF_DAY);
        if (!android.text.format.DateFormat.is24HourFormat(mApp)) {
            // Converts from the 24-hour clock: 0 becomes 12, 13 to 23 become 1 to 11, and 1 to 12
            // stay unchanged, so 13:05 gives "0105" and 0:30 gives "1230".
            hour = hour == 0 ? 12 : hour > 12 ? hour - 12 : hour;
        }
        return String.format(java.util.Locale.US, "%02d%02d", hour, time.get(Calendar.MINUTE));
    }

    /**
     * Each widget on a page is a CmaWidgetHostView whose first child is the widget's layer; the
     * first host whose layer is an instance of layerClass wins, and null is returned when no host
     * on the page matches.
     */
    private <T extends View> T findOnPage(int page, Class<T> layerClass) {
        View children = ((CellLayout) mLauncher.getWorkspace().getChildAt(page))
                .getChildrenLayout();
        android.view.ViewGroup group = (android.view.ViewGroup) children;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof CmaWidgetHostView
                    && layerClass.isInstance(((CmaWidgetHostView) child).getChildAt(0))) {
                return layerClass.cast(((CmaWidgetHostView) child).getChildAt(0));
            }
        }
        return null;
    }

    /** The built-in widgets of the launcher's database: class name to the count of rows. */
    private Map<String, Integer> widgetRows() {
        Map<String, Integer> rows = new HashMap<String, Integer>();
        // Only rows of the built-in widget item type are read, and only their intent column, which
        // for these rows holds the info class name.
        Cursor c = mApp.getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI,
                new String[] {LauncherSettings.Favorites.INTENT}, "itemType=?",
                new String[] {String.valueOf(LauncherSettings.BaseLauncherColumns
                        .ITEM_TYPE_CMA_WIDGET)}, null);
        try {
            while (c.moveToNext()) {
                Integer n = rows.get(c.getString(0));
                // Counts rows per class name; for example, two weather rows give the entry
                // TWWidgetInfo4x2 mapped to 2.
                rows.put(c.getString(0), n == null ? 1 : n + 1);
            }
        } finally {
            // The cursor is closed in finally so it is released even when reading fails.
            c.close();
        }
        return rows;
    }
}
