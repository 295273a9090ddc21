/*
 * Runs the lucky wallpaper widget, which is already on the first start's home page, against the
 * local server's LuckyWallpaperArea. Tapping the cover view spins the wheels and opens a question
 * dialog. Confirming starts a download that the area counts per picture id, sets the picture as
 * the system wallpaper, and stores its id under "lastPicId" in the "picWheel" preferences; the
 * next spin takes the following id. Declining stops the wheels with no download. Waits are bounded
 * because the download and the spin finish asynchronously.
 */
package com.dalvono.cma.wheelwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.CheckBox;

import com.dalvono.cma.wheel.widget.WheelView;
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
import org.robolectric.shadows.ShadowDialog;

import stubserver.LuckyWallpaperArea;
import stubserver.StubServerRule;

/**
 * The lucky wallpaper widget with the wallpaper service (the local server's LuckyWallpaperArea): a
 * tap spins the wheels, asks before downloading over a mobile network, fetches the next picture
 * and makes it the wallpaper; the next spin takes the picture after it.
 */
@RunWith(LauncherTestRunner.class)
@Config(qualifiers = WidgetTestHost.PHONE)
public class LuckyWallpaperTest {
    @Rule
    public final StubServerRule server = new StubServerRule();

    private Application mApp;
    private WidgetTestHost mHost;
    private wheelWidgetLayout mWidget;

    @Before
    public void addTheWidget() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        mHost = new WidgetTestHost(mApp);
        // on the home page of the first start
        mWidget = WidgetTestHost.findWidgetLayer(mHost.startHome(), wheelWidgetLayout.class);
        assertTrue(WidgetTestHost.isOnScreen(mWidget));
    }

    @After
    public void stopServices() {
        mHost.stopServices();
    }

    @Test
    public void spinsAndSetsTheNextPictureOfTheServiceAsWallpaper() {
        LuckyWallpaperArea pictures = server.get().area(LuckyWallpaperArea.class);
        WheelView wheel = (WheelView) mWidget.findViewById(R.id.slot_1);

        // on a mobile network the widget asks first; "do not ask again" and download
        mWidget.findViewById(R.id.wheelCoverView).performClick();
        assertTrue(wheel.isScrolling());
        Dialog question = ShadowDialog.getLatestDialog();
        assertNotNull(question);
        ((CheckBox) question.findViewById(R.id.dialog_checkbox)).setChecked(true);
        question.findViewById(R.id.button1).performClick();

        // Waits until picture 501 was downloaded exactly once and the wheel has stopped, up to
        // 20000 ms.
        mHost.await("the first picture", () -> pictures.downloads("501") == 1
                && !wheel.isScrolling(), 20000);
        assertColor(pictures.picture("501").color, wallpaper());
        // The stored id 501 is what makes the next spin ask the server for 502.
        assertEquals("501", mApp.getSharedPreferences("picWheel", Context.MODE_PRIVATE)
                .getString("lastPicId", null));

        // the next spin asks no more and takes the picture after the last one
        ShadowDialog.reset();
        mWidget.findViewById(R.id.wheelCoverView).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        mHost.await("the second picture", () -> pictures.downloads("502") == 1
                && !wheel.isScrolling(), 20000);
        assertColor(pictures.picture("502").color, wallpaper());
    }

    @Test
    public void declinedDownloadStopsTheWheelsAndKeepsTheWallpaper() {
        mWidget.findViewById(R.id.wheelCoverView).performClick();
        // button2 declines. The wheels must stop and the cover must become clickable again, with
        // no download made and no wallpaper set.
        ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
        mHost.idle(300);
        assertFalse(((WheelView) mWidget.findViewById(R.id.slot_4)).isScrolling());
        assertTrue(mWidget.findViewById(R.id.wheelCoverView).isClickable());
        assertNull(wallpaper());
        assertEquals(0, server.get().area(LuckyWallpaperArea.class).downloads("501"));
    }

    /**
     * Reads the system wallpaper bitmap recorded by the WallpaperManager shadow. It is null when
     * none was set, which the declined-download test relies on.
     */
    private Bitmap wallpaper() {
        return shadowOf(WallpaperManager.getInstance(mApp)).getBitmap(
                WallpaperManager.FLAG_SYSTEM);
    }

    private static void assertColor(int expected, Bitmap wallpaper) {
        assertNotNull("no wallpaper", wallpaper);
        // Hex strings make a mismatch readable in the failure message. The pixel at (1,1) stands
        // for the plain-colored picture.
        assertEquals(Integer.toHexString(expected), Integer.toHexString(wallpaper.getPixel(1, 1)));
    }
}
