package com.dalvono.launcherin.menu.switches;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.dalvono.cma.DragGridItem;
import com.umeng.analytics.MobclickAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The quick-settings tiles (as the settings panel creates them) switch the system's own settings.
 */
@RunWith(RobolectricTestRunner.class)
public class MoboSwitchesFactoryTest {

    private static SwitchItem tile(List<DragGridItem> tiles, MoboSwitchesFactory.MoboSwitchID id) {
        for (DragGridItem item : tiles) {
            if (((SwitchItem) item).getSwitchId() == id) {
                return (SwitchItem) item;
            }
        }
        throw new AssertionError(id + " not created");
    }

    @Test
    public void tilesSwitchBrightnessWifiAndScreenTimeout() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 200);
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 15000);
        WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);

        List<DragGridItem> tiles = MoboSwitchesFactory.createSwitchesFromConfigureForActivity(activity,
                MoboSwitch.SwitchMode.COMMON_SETTING, MoboSwitchesFactory.MoboSwitchID.values().length);

        SwitchItem bright = tile(tiles, MoboSwitchesFactory.MoboSwitchID.BRIGHT);
        MobclickAgent.clearEvents();
        bright.performClick();
        // each tap is counted for the analytics
        assertEquals("widget_click_qucik_more_brightness", MobclickAgent.getEvents().get(0).id);
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, Settings.System.getInt(
                activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
        assertEquals(127, Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
        assertEquals(127 / 255f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        bright.performClick();
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, Settings.System.getInt(
                activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, -1));

        tile(tiles, MoboSwitchesFactory.MoboSwitchID.WIFI).performClick();
        assertFalse(wifi.isWifiEnabled());

        SwitchItem sleep = tile(tiles, MoboSwitchesFactory.MoboSwitchID.SLEEP);
        sleep.performClick();
        assertEquals(30000, Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, -1));
        sleep.performClick();
        assertEquals(60000, Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, -1));
    }
}
