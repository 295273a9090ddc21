/*
 * Runs the home screen's weather widget against the local server's WeatherArea. Each test adds the
 * widget through the add-to-home sheet on a new page, then opens the city list by tapping the city
 * label. search types into the list and waits until the expected rows are shown, and name and
 * region read row text straight from the adapter. Results are awaited with time limits because the
 * list search, the weather fetch and the locate all finish asynchronously. stopServices must run
 * after every test so the services started by the host don't carry over.
 */
package com.dalvono.cma.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvono.cma.BasePreference;
import com.dalvono.cma.weather.newWeather.NewWeatherDetial;
import com.dalvono.launcherin.Launcher;
import com.dalvono.launcherin.LauncherTestRunner;
import com.dalvono.launcherin.R;
import com.dalvono.launcherin.WidgetTestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.StubServerRule;
import stubserver.WeatherArea;

/**
 * The weather widget of the home screen with the weather service (the local server's WeatherArea):
 * a city is searched and chosen in the city list, the widget shows the temperature the service
 * computed for it, and the detail page switches it to Fahrenheit. The list's locate button sets the
 * city of where the phone is.
 */
@RunWith(LauncherTestRunner.class)
@Config(qualifiers = WidgetTestHost.PHONE)
public class WeatherWidgetTest {
    /**
     * The rule provides a fresh local server for each test. Its WeatherArea records the Celsius
     * temperature it served for each woeid, which the tests compare with the widget's text.
     */
    @Rule
    public final StubServerRule server = new StubServerRule();

    private WidgetTestHost mHost;
    private Launcher mLauncher;
    private TimeWeatherLayer mWidget;

    @Before
    public void addTheWidget() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        mHost = new WidgetTestHost(app, WeatherService.class,
                com.dalvono.cma.weather.newWeather.NewWeatherService.class);
        // The order matters: start home, show a new page, add "Weather" from the sheet, and only
        // then look up the widget's layer.
        mLauncher = mHost.startHome();
        WidgetTestHost.showNewPage(mLauncher);
        mHost.pickInSheet(mLauncher, "Weather");
        mWidget = WidgetTestHost.findWidgetLayer(mLauncher, TimeWeatherLayer.class);
        assertNotNull(mWidget);
    }

    @After
    public void stopServices() {
        mHost.stopServices();
    }

    @Test
    public void showsTheTemperatureOfTheChosenCityAndSwitchesToFahrenheit() {
        WeatherArea weather = server.get().area(WeatherArea.class);
        TextView city = (TextView) mWidget.findViewById(R.id.tv_location);
        TextView temperature = (TextView) mWidget.findViewById(R.id.tv_temperature);
        // No city has been chosen yet, so the label shows the prompt instead of a name.
        assertEquals("Choose a city", city.getText().toString());

        // the city opens the city list; "san" finds the three towns of that name
        city.performClick();
        CityListActivity list = mHost.startNextActivity(CityListActivity.class);
        ListView found = search(list, "san", 3);
        assertEquals("San Francisco", name(found, 1));
        assertEquals("California-United States", region(found, 1));

        // choosing one makes it the widget's city and fetches its weather at once
        found.performItemClick(found.getChildAt(1), 1, 0);
        // The server's list index (3) differs from the row index (1). The woeid check ties the
        // chosen row to that server entry.
        WeatherArea.City sanFrancisco = weather.cities().get(3);
        assertEquals(sanFrancisco.woeid, BasePreference.getInstance().getWeatherCurrentCityWoeid());
        // Waits up to 20000 ms for both the label to change and the server to have answered for
        // this woeid, so the temperature read next is the one actually served.
        mHost.await("the weather of San Francisco",
                () -> "San Francisco".contentEquals(city.getText())
                        && weather.servedTemperatureC(sanFrancisco.woeid) != null, 20000);
        int celsius = weather.servedTemperatureC(sanFrancisco.woeid);
        assertEquals(celsius + "°C", temperature.getText().toString());

        // the detail page's switch turns the widget to Fahrenheit
        mWidget.findViewById(R.id.ll_weather_container).performClick();
        NewWeatherDetial detail = mHost.startNextActivity(NewWeatherDetial.class);
        detail.findViewById(R.id.ll_change_temperature_container).performClick();
        mHost.idle(100);
        // celsius * 9 is an int product divided by 5.0 as a double. For example, 18°C gives 162 /
        // 5.0 + 32 = 64.4, which rounds to 64.
        long fahrenheit = Math.round(celsius * 9 / 5.0 + 32);
        assertEquals(fahrenheit + "°F", temperature.getText().toString());
        // The detail page shows the same converted value with a bare degree sign.
        assertEquals(fahrenheit + "°", ((TextView) detail.findViewById(R.id.tv_now_temperature))
                .getText().toString());
        // five days of forecast
        assertEquals(5, ((ListView) detail.findViewById(R.id.listview_weather)).getCount());
    }

    @Test
    public void aSearchWithOneTownOrNoneListsItOrSaysNothingWasFound() {
        ((TextView) mWidget.findViewById(R.id.tv_location)).performClick();
        CityListActivity list = mHost.startNextActivity(CityListActivity.class);
        ListView found = search(list, "par", 1);
        assertEquals("Paris", name(found, 0));

        // "xyz" also yields one row, the "No city found" message. search still notices the change
        // because the first row's text differs from Paris.
        found = search(list, "xyz", 1);
        assertEquals("No city found", name(found, 0));
        // the "nothing found" row chooses nothing
        assertTrue(found.getOnItemClickListener() == null);
    }

    @Test
    public void locateSetsTheCityOfTheLastKnownLocationAndWithoutOneLeavesIt() {
        Application app = RuntimeEnvironment.getApplication();
        WeatherArea weather = server.get().area(WeatherArea.class);
        // Tokyo is index 9 of the server's city list. Its coordinates and woeid are the server's
        // own.
        WeatherArea.City tokyo = weather.cities().get(9);
        LocationManager location = (LocationManager) app.getSystemService(
                Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // The fix is 0.05° off Tokyo in both directions, so the locate has to accept a place near
        // a city and not only its exact coordinates.
        fix.setLatitude(tokyo.latitude + 0.05);
        fix.setLongitude(tokyo.longitude - 0.05);
        shadowOf(location).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        TextView city = (TextView) mWidget.findViewById(R.id.tv_location);
        TextView temperature = (TextView) mWidget.findViewById(R.id.tv_temperature);
        // in Celsius, whatever unit an earlier test left
        BasePreference.getInstance().setWeatherTemperatureType(
                NewWeatherDetial.TemperatureTypeEnum.C.value);

        city.performClick();
        mHost.startNextActivity(CityListActivity.class)
                .findViewById(R.id.timeweather_locate_button).performClick();
        mHost.await("the weather of Tokyo", () -> "Tokyo".contentEquals(city.getText())
                && weather.servedTemperatureC(tokyo.woeid) != null, 20000);
        assertEquals(tokyo.woeid, BasePreference.getInstance().getWeatherCurrentCityWoeid());
        assertEquals(weather.servedTemperatureC(tokyo.woeid) + "°C",
                temperature.getText().toString());

        // no location and no network: the locate fails and the city stays
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        // A one-element array lets the receiver, an anonymous class, set a flag the await
        // condition can read.
        boolean[] failed = new boolean[1];
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                failed[0] = true;
            }
        }, new IntentFilter(TWConstants.BROADCAST_FAIL_LOCATE));
        city.performClick();
        mHost.startNextActivity(CityListActivity.class)
                .findViewById(R.id.timeweather_locate_button).performClick();
        // After the failure broadcast, another 500 ms of idling gives any late update time to
        // change the label before it is checked.
        mHost.await("the locate to fail", () -> failed[0], 5000);
        mHost.idle(500);
        assertEquals("Tokyo", city.getText().toString());
        assertEquals(tokyo.woeid, BasePreference.getInstance().getWeatherCurrentCityWoeid());
    }

    /** Types text into the city list's search field and waits for count rows. */
    private ListView search(CityListActivity list, String text, int count) {
        // Records the first row's text before typing. Without it, a search whose count matches the
        // previous one (for example "par" then "xyz", both one row) would pass on the old rows.
        // The child-count check also makes sure the rows are laid out, so getChildAt works
        // afterwards.
        ListView found = (ListView) list.findViewById(R.id.timeweather_citylist_autolistview);
        EditText field = (EditText) list.findViewById(R.id.timeweather_search_city_edittext);
        String before = found.getCount() > 0 ? name(found, 0) : "";
        field.setText(text);
        // the list searches after a second without typing
        mHost.await("cities for " + text, () -> found.getCount() == count
                && !before.equals(name(found, 0)) && found.getChildCount() == count, 20000);
        return found;
    }

    /**
     * Builds a fresh row view with no view to reuse, so it reads the adapter's data even for rows
     * that are not on screen.
     */
    private static String name(ListView list, int row) {
        return ((TextView) list.getAdapter().getView(row, null, list)
                .findViewById(R.id.tv_city_name)).getText().toString();
    }

    private static String region(ListView list, int row) {
        return ((TextView) list.getAdapter().getView(row, null, list)
                .findViewById(R.id.tv_county_province)).getText().toString();
    }
}
