/*
 * Starts the home screen with the particle preference on or off and finds the particle view by
 * walking the launcher's window views. @Before installs the apps, and @After turns the preference
 * off so that a test which left it on does not change the next one. The on-test first waits for
 * the scene's picture and flakes. It then turns the preference off and pauses and resumes the
 * launcher to see the view go.
 */
package com.dalvono.launcherin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.dalvono.cma.BasePreference;
import com.dalvono.cma.cengine.base.particle.CyScene;
import com.dalvono.cma.cengine.base.particle.CySceneInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * The particle effect (snow) of the home screen follows the particle_anim_enable preference.
 */
@RunWith(LauncherTestRunner.class)
@Config(qualifiers = HomeScreenHost.PHONE)
public class ParticleEffectTest {
    private Application mApp;

    @Before
    public void installApps() {
        mApp = RuntimeEnvironment.getApplication();
        HomeScreenHost.installApps(mApp);
    }

    @After
    public void preferenceOff() {
        BasePreference.getInstance().setParticleAnimEnabled(false);
    }

    @Test
    public void snowRunsWhileThePreferenceIsOn() throws Exception {
        // The preference is set before the launcher starts, so the launcher's first setup sees it
        // on.
        BasePreference.getInstance().setParticleAnimEnabled(true);
        ActivityController<? extends Activity> home = HomeScreenHost.startHome(mApp);
        Launcher launcher = (Launcher) home.get();

        CySceneInterface particles = particles(launcher.getWindow().getDecorView());
        assertNotNull(particles);
        assertEquals(View.VISIBLE, ((View) particles).getVisibility());
        // the snow stage of the assets, built: its 40 flakes and their picture
        CyScene snow = particles.getScene();
        assertNotNull(snow);
        // The picture may not be loaded yet, so the test polls every 20 ms for up to 10 seconds;
        // if it never appears, the assertion below fails.
        long end = System.currentTimeMillis() + 10000;
        while (snow.aryBmp[0] == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertNotNull(snow.aryBmp[0]);
        // Each flake is in either the idle or the active list, so the sum counts all 40 whatever
        // their state.
        assertEquals(40, snow.lstIdleParticle.size() + snow.lstActiveParticle.size());

        // turned off, it leaves the home screen when the launcher shows again
        BasePreference.getInstance().setParticleAnimEnabled(false);
        home.pause().resume();
        // Idling the main looper for 100 ms of clock time runs anything the resume posted with a
        // short delay, before the view is looked for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertNull(particles(launcher.getWindow().getDecorView()));
    }

    @Test
    public void noParticlesWhileThePreferenceIsOff() throws Exception {
        Launcher launcher = (Launcher) HomeScreenHost.startHome(mApp).get();
        assertNull(particles(launcher.getWindow().getDecorView()));
    }

    /**
     * Depth-first search from the given view that returns the first view implementing
     * CySceneInterface, or null when there is none. A matching view is returned without looking at
     * its children.
     */
    private static CySceneInterface particles(View view) {
        if (view instanceof CySceneInterface) {
            return (CySceneInterface) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                CySceneInterface found = particles(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
