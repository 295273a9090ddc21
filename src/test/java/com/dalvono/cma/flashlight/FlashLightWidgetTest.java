/*
 * Exercises the flashlight widget on a phone-sized host. setUp registers one back camera whose
 * parameters allow the off and torch modes, and resets the static flags that FlashLightService and
 * MoboFlashSwitch keep from one test to the next. Each test sets the package manager's flash
 * feature and adds the widget through addWidget. It then taps the layer and follows the service's
 * delayed start to the torch or backlight activity. tapReachesTheTorch has to follow each tap that
 * should reach the torch, because the torch activity acts only once its preview surface reports
 * creation. Flags that the service sets later are polled with mHost.await instead of being
 * asserted at once.
 */
package com.dalvono.cma.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dalvono.launcherin.Launcher;
import com.dalvono.launcherin.CustomMenuTest;
import com.dalvono.launcherin.LauncherTestRunner;
import com.dalvono.launcherin.R;
import com.dalvono.launcherin.WidgetTestHost;
import com.dalvono.launcherin.menu.SettingsShortcutMenu;
import com.dalvono.launcherin.menu.switches.MoboFlashSwitch;
import com.dalvono.launcherin.menu.switches.MoboSwitchesFactory.MoboSwitchID;
import com.dalvono.launcherin.menu.switches.SwitchItem;
import com.dalvono.launcherin.menu.switches.SwitchesDragGridView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

/**
 * The flashlight widget: a tap has the flashlight service start the torch activity, which lights
 * the camera's flash (Robolectric's camera stands for it); the next tap puts it out. A phone
 * without a flash lights its screen instead, and the quick switch follows it.
 */
@RunWith(LauncherTestRunner.class)
@Config(qualifiers = WidgetTestHost.PHONE)
public class FlashLightWidgetTest {
    private Application mApp;
    private WidgetTestHost mHost;
    private Launcher mLauncher;
    /**
     * Parameters of camera 0, read in setUp. The tests read its flash mode to see what the torch
     * activity set, and one test removes its list of flash modes.
     */
    private Camera.Parameters mFlash;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        // the phone's back camera and what its flash can do
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Camera id 0 is the only camera, and tearDown clears it again so the next test starts
        // with exactly one.
        ShadowCamera.addCameraInfo(0, back);
        Camera camera = Camera.open(0);
        mFlash = camera.getParameters();
        // The torch mode must be among the supported modes for the torch path to be taken; the
        // failure test takes the whole list away afterwards.
        shadowOf(mFlash).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF,
                Camera.Parameters.FLASH_MODE_TORCH);
        camera.release();
        // These statics are shared by the service, the quick switch and every test, so they are
        // set to off and unknown before the widget reads them.
        FlashLightService.isOpen = false;
        MoboFlashSwitch.IsFlashOn = false;
        FlashLightService.sTorchState = FlashLightService.TorchState.UNKNOWN;
        mHost = new WidgetTestHost(mApp, FlashLightService.class);
    }

    @After
    public void tearDown() {
        mHost.stopServices();
        // isOpen is cleared again after the services stop, together with the camera info, so
        // nothing from this test carries into the next.
        FlashLightService.isOpen = false;
        ShadowCamera.clearCameraInfo();
    }

    private FlashLightLayer addWidget() throws Exception {
        mLauncher = mHost.startHome();
        WidgetTestHost.showNewPage(mLauncher);
        mHost.pickInSheet(mLauncher, "Flashlight");
        FlashLightLayer layer = WidgetTestHost.findWidgetLayer(mLauncher, FlashLightLayer.class);
        assertNotNull(layer);
        // the widget asks the service whether the camera is free; the service stops once it told
        mHost.runStartedServices();
        // Polls for up to 5000 ms; the layer is returned only once the service has stopped after
        // answering.
        mHost.await("the flashlight service's answer",
                () -> !mHost.isRunning(FlashLightService.class), 5000);
        return layer;
    }

    @Test
    public void turnsTheTorchOnAndOff() throws Exception {
        shadowOf(mApp.getPackageManager()).setSystemFeature(
                PackageManager.FEATURE_CAMERA_FLASH, true);
        FlashLightLayer layer = addWidget();

        // First tap: the torch activity sets torch mode and finishes itself, while isOpen turns
        // true only later, hence the wait rather than a plain assert.
        layer.performClick();
        FlashLightTorchActivity torch = tapReachesTheTorch();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, mFlash.getFlashMode());
        assertTrue(torch.isFinishing());
        mHost.await("the service to know the torch is on", () -> FlashLightService.isOpen, 5000);

        // The second tap takes the same path through the service and the torch activity and sets
        // the mode back to off.
        layer.performClick();
        tapReachesTheTorch();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, mFlash.getFlashMode());
        mHost.await("the service to know the torch is off", () -> !FlashLightService.isOpen,
                5000);
    }

    @Test
    public void withoutAFlashTheScreenIsTheLight() throws Exception {
        shadowOf(mApp.getPackageManager()).setSystemFeature(
                PackageManager.FEATURE_CAMERA_FLASH, false);
        FlashLightLayer layer = addWidget();

        layer.performClick();
        // 300 ms covers the tap's delayed start of the service before the activity is looked for.
        mHost.idle(300);
        ActivityController<FlashLightBackLightActivity> light = mHost.awaitActivity(
                FlashLightBackLightActivity.class, 5000);
        // Only the keep-screen-on bit is tested, through a mask, since other window flags may be
        // set as well.
        assertTrue((light.get().getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        mHost.await("the service to know the light is on", () -> FlashLightService.isOpen, 5000);
        // On this phone the camera flash is left alone, so its mode never becomes torch.
        assertFalse(Camera.Parameters.FLASH_MODE_TORCH.equals(mFlash.getFlashMode()));

        // the quick switches panel, opened from the home screen's menu, reads on; back puts out
        // the light and the switch
        CustomMenuTest.openMenu(mLauncher);
        mLauncher.findViewById(R.id.ly_phone_settings).performClick();
        SettingsShortcutMenu panel = mHost.startNextActivity(SettingsShortcutMenu.class);
        ImageView flash = (ImageView) ((SwitchItem) ((SwitchesDragGridView) panel.findViewById(
                R.id.drag_grid)).getAdapter().getItem(MoboSwitchID.FLASH.ordinal())).getView()
                .getTag();
        // The switch icon is matched by the drawable resource it was created from: flash_on while
        // the light is lit, flash_off after.
        assertEquals(R.drawable.ic_settings_flash_on,
                shadowOf(flash.getDrawable()).getCreatedFromResId());
        light.get().onBackPressed();
        // The back press alone does not end the activity here, so the controller drives it through
        // pause, stop and destroy before the off state is awaited.
        light.pause().stop().destroy();
        mHost.await("the service to know the light is off", () -> !FlashLightService.isOpen,
                5000);
        assertEquals(R.drawable.ic_settings_flash_off,
                shadowOf(flash.getDrawable()).getCreatedFromResId());
    }

    /**
     * The tap's delayed start of the service, the service's start of the torch activity, and the
     * activity's preview surface, which the system creates.
     */
    private FlashLightTorchActivity tapReachesTheTorch() {
        mHost.idle(300);
        FlashLightTorchActivity torch = mHost.awaitActivity(FlashLightTorchActivity.class, 5000)
                .get();
        SurfaceView preview = (SurfaceView) torch.findViewById(R.id.sfPreview);
        SurfaceHolder holder = preview.getHolder();
        // No real surface is ever created, so every callback registered on the fake holder is told
        // of creation by hand; the torch activity's camera work starts from there.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder()
                .getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // Gives work posted from surfaceCreated 100 ms to run before the flash mode is read.
        mHost.idle(100);
        return torch;
    }

    @Test
    public void aCameraThatListsNoFlashModesTellsOfTheFailure() throws Exception {
        shadowOf(mApp.getPackageManager()).setSystemFeature(
                PackageManager.FEATURE_CAMERA_FLASH, true);
        // Drops the supported-modes entry, so the parameters list no flash modes at all.
        mFlash.remove("flash-mode-values");
        FlashLightLayer layer = addWidget();

        layer.performClick();
        tapReachesTheTorch();
        // the torch tells the widget of its failure
        assertEquals(mApp.getString(R.string.ic_flashlight_fail_toast),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aQuickDoubleTapAsksForOneToggle() throws Exception {
        FlashLightLayer layer = addWidget();

        // Two taps with no idle between them, so both fall inside the tap's delay.
        layer.performClick();
        layer.performClick();
        mHost.idle(300);
        int toggles = 0;
        Intent started;
        // Drains every service start that the shadow application recorded and counts only the
        // status-change action; other starts, such as the widget's query, are not counted.
        while ((started = shadowOf(mApp).getNextStartedService()) != null) {
            if (ConstantsFlashlight.INTENT_ACTION_LAYER_STATUS_CHANGE.equals(started.getAction())) {
                toggles++;
            }
        }
        // Exactly one toggle: the second quick tap adds no further request.
        assertEquals(1, toggles);
    }
}
