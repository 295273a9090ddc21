/*
 * Opens the switches panel the way a user does. @Before starts the home screen, opens the custom
 * menu, clicks the phone-settings row, checks that the started intent names SettingsShortcutMenu,
 * and then builds that activity from the intent. The tests tap switch cells and drag the two bars,
 * then read the results from WifiManager, Settings.System, AudioManager and the panel's window
 * attributes, all backed by Robolectric. tap relies on the grid showing one cell per MoboSwitchID
 * in ordinal order, which the wifi test asserts first.
 */
package com.dalvono.launcherin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import com.dalvono.cma.DragGridAdapter;
import com.dalvono.cma.DragGridItem;
import com.dalvono.launcherin.menu.SettingsShortcutMenu;
import com.dalvono.launcherin.menu.switches.MoboSwitchesFactory.MoboSwitchID;
import com.dalvono.launcherin.menu.switches.SwitchItem;
import com.dalvono.launcherin.menu.switches.SwitchesDragGridView;
import com.umeng.analytics.MobclickAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The quick switches panel (SettingsShortcutMenu), opened from the custom menu's phone-settings
 * row of the started home screen.
 */
@RunWith(LauncherTestRunner.class)
@Config(qualifiers = HomeScreenHost.PHONE)
public class QuickSwitchesTest {
    private Application mApp;
    private SettingsShortcutMenu mPanel;

    @Before
    public void openPanelFromTheMenu() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        HomeScreenHost.installApps(mApp);
        Launcher launcher = DrawerTestHost.startHome(mApp);
        CustomMenuTest.openMenu(launcher);
        launcher.findViewById(R.id.ly_phone_settings).performClick();
        // The menu click only records the intent; Robolectric does not launch it, so the panel is
        // built from that same intent next.
        Intent started = shadowOf(mApp).getNextStartedActivity();
        assertEquals(new ComponentName(mApp, SettingsShortcutMenu.class),
                started.getComponent());
        // setup drives the activity through create, start, resume and visible, so its views exist
        // before the test touches them.
        mPanel = Robolectric.buildActivity(SettingsShortcutMenu.class, started).setup().get();
        DrawerTestHost.settle(mPanel);
    }

    @Test
    public void wifiSwitchTurnsWifiOffAndOn() {
        WifiManager wifi = (WifiManager) mApp.getSystemService(Context.WIFI_SERVICE);
        // Wifi starts on, so the first tap can be seen to turn it off.
        wifi.setWifiEnabled(true);
        SwitchesDragGridView grid = (SwitchesDragGridView) mPanel.findViewById(R.id.drag_grid);
        DragGridAdapter adapter = (DragGridAdapter) grid.getAdapter();
        // Every switch, in the order of their ids.
        assertEquals(MoboSwitchID.values().length, adapter.getCount());
        for (int i = 0; i < adapter.getCount(); i++) {
            assertEquals(MoboSwitchID.values()[i], ((SwitchItem) adapter.getItem(i)).getSwitchId());
        }

        tap(MoboSwitchID.WIFI);
        assertFalse(wifi.isWifiEnabled());
        tap(MoboSwitchID.WIFI);
        assertTrue(wifi.isWifiEnabled());
    }

    @Test
    public void brightnessAndSleepSwitchesSetTheirSettings() {
        ContentResolver settings = mApp.getContentResolver();
        // Manual mode and a 15-second timeout are the starting points the taps move from.
        Settings.System.putInt(settings, Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        Settings.System.putInt(settings, Settings.System.SCREEN_OFF_TIMEOUT, 15000);

        // Recorded events are cleared so that the brightness tap's event is first in the list.
        MobclickAgent.clearEvents();
        tap(MoboSwitchID.BRIGHT);
        // each tap is counted for the analytics
        assertEquals("widget_click_qucik_more_brightness", MobclickAgent.getEvents().get(0).id);
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, Settings.System.getInt(
                settings, Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
        // After the tap the stored brightness is 127, and the window's screenBrightness is the
        // same level scaled to 0..1: 127 / 255 ≈ 0.498.
        assertEquals(127, Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS, -1));
        assertEquals(127 / 255f, mPanel.getWindow().getAttributes().screenBrightness, 0.001f);
        tap(MoboSwitchID.BRIGHT);
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, Settings.System.getInt(
                settings, Settings.System.SCREEN_BRIGHTNESS_MODE, -1));

        tap(MoboSwitchID.SLEEP);
        // Each tap steps the timeout: 15 s to 30 s, then 30 s to 60 s.
        assertEquals(30000, Settings.System.getInt(settings, Settings.System.SCREEN_OFF_TIMEOUT, -1));
        tap(MoboSwitchID.SLEEP);
        assertEquals(60000, Settings.System.getInt(settings, Settings.System.SCREEN_OFF_TIMEOUT, -1));
    }

    /** Taps the panel's switch of this id (the panel shows them in the order of their ids). */
    private void tap(MoboSwitchID id) {
        SwitchesDragGridView grid = (SwitchesDragGridView) mPanel.findViewById(R.id.drag_grid);
        // The ordinal doubles as the adapter position, so the first MoboSwitchID is position 0.
        int position = id.ordinal();
        View cell = ((DragGridItem) grid.getAdapter().getItem(position)).getView();
        // Checks that the item's view is the grid's own child, so the click goes to a view the
        // grid shows.
        assertEquals(grid, cell.getParent());
        grid.performItemClick(cell, position, position);
    }

    @Test
    public void barsSetTheScreenBrightnessAndTheMusicVolume() {
        View bright = mPanel.findViewById(R.id.bright_seekbar_layout);
        View media = mPanel.findViewById(R.id.media_seekbar_layout);
        int width = mPanel.getResources().getDisplayMetrics().widthPixels;
        // Sliding to half the screen width is expected to give half the 0..255 range: 255 / 2 is
        // 127 in integer division, and the window gets 127 / 255 within 0.01.
        slideTo(bright, width / 2f);
        assertEquals(255 / 2, Settings.System.getInt(mApp.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, -1));
        assertEquals(127 / 255f, mPanel.getWindow().getAttributes().screenBrightness, 0.01f);

        AudioManager audio = (AudioManager) mApp.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Sliding to the full width and then to 0 moves the music volume to its two ends, whatever
        // the stream's maximum is.
        slideTo(media, width);
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        slideTo(media, 0);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    /** A finger put on a bar's row and moved to x. */
    private static void slideTo(View row, float x) {
        long down = SystemClock.uptimeMillis();
        // The finger goes down at (1, 10), near the row's left edge. It moves to x 50 ms later and
        // lifts 50 ms after that, with all three events sharing the down time as one gesture.
        row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 10, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, x, 10,
                0));
        row.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, x, 10,
                0));
    }

    @Test
    public void batteryModeBroadcastInAutomaticModeKeepsTheManualBrightnessLevel() {
        ContentResolver settings = mApp.getContentResolver();
        // The manual level is 200 while the mode is automatic; after the battery-mode broadcast
        // and settling, the stored level must still read 200.
        Settings.System.putInt(settings, Settings.System.SCREEN_BRIGHTNESS, 200);
        Settings.System.putInt(settings, Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        mApp.sendBroadcast(new Intent("com.dalvono.cma.battery.modeReceiver"));
        DrawerTestHost.settle(mPanel);
        assertEquals(200, Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS, -1));
    }
}
