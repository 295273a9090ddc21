/*
 * Checks when the launcher starts the Whatsnews activity and what its result does. Each test first
 * marks the install as fresh by setting the old version code to 0. whatsnewsStarted takes started
 * intents off the application's queue, so each call sees only activities started since the
 * previous one. Whatsnews is then built from the captured intent, and its pager is driven to the
 * last of four pages. The theme test feeds the activity's result back to the launcher and polls
 * the theme preferences until the launcher's background work has written them.
 */
package com.dalvono.launcherin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;

import com.dalvono.cma.BasePreference;
import com.dalvono.cma.welcomeActivity.Whatsnews;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

/**
 * The what's-new pages over the home screen: once after an install or an upgrade, their last
 * page entering the Launcher, the new default theme applied when it was chosen on them.
 */
@RunWith(LauncherTestRunner.class)
@Config(qualifiers = HomeScreenHost.PHONE)
public class WhatsnewsTest {
    private Application mApp;

    @Before
    public void installedJustNow() {
        mApp = RuntimeEnvironment.getApplication();
        HomeScreenHost.installApps(mApp);
        // no version of the launcher has shown the pages yet
        BasePreference.getInstance().setOldVersionCode(0, 0);
    }

    @Test
    public void pagesShowAtTheFirstStartOnly() throws Exception {
        ActivityController<? extends Activity> home = HomeScreenHost.launchHome(mApp);
        // This call also drains the queue, which is why the check after the restart sees only that
        // restart's starts.
        Intent pages = whatsnewsStarted();
        assertNotNull(pages);

        Whatsnews whatsnews = Robolectric.buildActivity(Whatsnews.class, pages).setup().get();
        ViewPager pager = (ViewPager) whatsnews.findViewById(R.id.whatsnew_viewpager);
        assertEquals(4, pager.getAdapter().getCount());
        // Index 3 is the last of the four pages, the one with the enter button.
        pager.setCurrentItem(3, false);
        // Running the main looper lets the pager settle and lay out the page before its button is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        whatsnews.findViewById(R.id.whats_news_enter_button).performClick();
        assertTrue(whatsnews.isFinishing());
        // Without the theme box ticked the result stays RESULT_CANCELED; the theme test below gets
        // 1 instead.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(whatsnews).getResultCode());

        // the next start of the home screen
        home.pause().stop().destroy();
        HomeScreenHost.launchHome(mApp);
        assertNull(whatsnewsStarted());
    }

    @Test
    public void upgradeShowsThemAgain() throws Exception {
        // One version below the installed one makes this start look like an upgrade rather than a
        // repeat start.
        BasePreference.getInstance().setOldVersionCode(0, currentVersion() - 1);
        HomeScreenHost.launchHome(mApp);
        assertNotNull(whatsnewsStarted());
    }

    @Test
    public void newDefaultThemeChosenOnThePagesIsApplied() throws Exception {
        Launcher launcher = (Launcher) HomeScreenHost.launchHome(mApp).get();
        Intent pages = whatsnewsStarted();
        Whatsnews whatsnews = Robolectric.buildActivity(Whatsnews.class, pages).setup().get();
        ViewPager pager = (ViewPager) whatsnews.findViewById(R.id.whatsnew_viewpager);
        // Page 2 carries the use-theme check box; the box is ticked there before moving on to the
        // last page.
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        CheckBox useTheme = (CheckBox) whatsnews.findViewById(R.id.whats_news_use_theme);
        useTheme.performClick();
        pager.setCurrentItem(3, false);
        shadowOf(Looper.getMainLooper()).idle();
        whatsnews.findViewById(R.id.whats_news_enter_button).performClick();
        ShadowActivity shadow = shadowOf(whatsnews);
        // 1 is the platform's RESULT_FIRST_USER value.
        assertEquals(1, shadow.getResultCode());

        // The launcher gets the result through its shadow as if Whatsnews had returned to it.
        shadowOf(launcher).receiveResult(pages, shadow.getResultCode(), shadow.getResultIntent());
        // Applying the theme finishes off the main thread, so the loop waits up to 20 s of real
        // time: it runs the main looper and sleeps to let other threads work.
        long end = System.currentTimeMillis() + 20000;
        while (!"CLauncherActResource".equals(mApp.getSharedPreferences("spf_theme", 0)
                .getString("theme_resource_type_name", null))) {
            // Checked before each wait, so the test fails once the deadline passes with the type
            // still unset.
            assertTrue("the default theme was not applied", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertEquals("theme_default", mApp.getSharedPreferences("spf_theme", 0)
                .getString("key_clauncher_theme_name", null));
    }

    /** The what's-new pages' intent if the home screen started them, else null. */
    private Intent whatsnewsStarted() {
        Intent started;
        // Intents that are not Whatsnews are taken off the queue and dropped; null means the queue
        // emptied without one.
        while ((started = shadowOf(mApp).getNextStartedActivity()) != null) {
            if (Whatsnews.class.getName().equals(started.getComponent().getClassName())) {
                return started;
            }
        }
        return null;
    }

    private int currentVersion() throws Exception {
        // Reads the version code the test manifest gives the package, so the upgrade test follows
        // it.
        return mApp.getPackageManager().getPackageInfo(mApp.getPackageName(), 0).versionCode;
    }
}
