/*
 * Drives LocalManager directly against Robolectric's location and connectivity shadows. One test
 * checks that losing the network provider broadcasts the "android.intent.action.gps.closed" notice
 * only when GPS is also disabled. The other checks that a GPS fix arriving after
 * requestUpdate(true), with no active network, ends in a started service whose "info" extra is a
 * ResponseLocalManager2ServiceLocationInfo. Both read their results from what the application
 * shadow recorded: sent broadcasts for the first, started services for the second.
 */
package com.dalvono.cma.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalManagerTest {

    /**
     * Broadcasts recorded by the shadow pile up for the whole test, so the list is cumulative. A
     * size of 1 after the second call means the first call sent nothing.
     */
    private List<String> closedNotices(Application app) {
        List<String> actions = new ArrayList<String>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("android.intent.action.gps.closed".equals(intent.getAction())) {
                actions.add(intent.getAction());
            }
        }
        return actions;
    }

    @Test
    public void losingTheNetworkProviderTellsOfClosedLocationOnlyWhenGpsIsOffToo() {
        Application app = RuntimeEnvironment.getApplication();
        LocationManager lm = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        LocalManager manager = new LocalManager(app);

        // The GPS state is set before each onProviderDisabled call because it is the only thing
        // that differs between the two calls, and it decides whether the notice goes out.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        manager.onProviderDisabled(LocationManager.NETWORK_PROVIDER);
        assertTrue(closedNotices(app).isEmpty());

        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        manager.onProviderDisabled(LocationManager.NETWORK_PROVIDER);
        assertEquals(1, closedNotices(app).size());
    }

    @Test
    public void aGpsFixThatComesAfterTheStartIsDeliveredWhenNothingElseFoundThePlace() {
        Application app = RuntimeEnvironment.getApplication();
        LocationManager lm = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        // GPS on without a fix yet, and no network for the lookup by address
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // With no active network, a place lookup by address is not available, so only the GPS fix
        // simulated below can supply the location.
        shadowOf((ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        LocalManager manager = new LocalManager(app);
        manager.requestUpdate(true);

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(35.7);
        fix.setLongitude(139.7);
        // simulateLocation hands the fix to the listeners registered by requestUpdate. Idling the
        // main looper then runs whatever work the manager posted in response.
        shadowOf(lm).simulateLocation(fix);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        ResponseLocalManager2ServiceLocationInfo located = null;
        // Keeps the last started service whose extra has the right type, skipping any others the
        // manager started.
        for (Intent started : shadowOf(app).getAllStartedServices()) {
            if (started.getSerializableExtra("info") instanceof ResponseLocalManager2ServiceLocationInfo) {
                located = (ResponseLocalManager2ServiceLocationInfo) started.getSerializableExtra("info");
            }
        }
        assertNotNull(located);
        // The latitude is checked as the string "35.7", the text form of the fix's 35.7.
        assertEquals("35.7", located.latitude);
    }
}
