package com.dalvono.launcherin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;

import com.dalvono.cma.BasePreference;
import com.dalvono.cma.recommend.GradeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The rating prompt: every third opening of the privacy space asks for a rating (GradeActivity)
 * once the launcher has been used on three days; a user who rated is not asked again.
 */
@RunWith(LauncherTestRunner.class)
@Config(qualifiers = HomeScreenHost.PHONE)
public class RateUsPromptTest {

    private ActivityController<? extends Activity> mHome;

    /** The launcher started after it was used on the given days, the last one yesterday. */
    private Launcher startAfterDays(int days) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DrawerTestHost.installAppsAtKnownTimes(context);
        mHome = HomeScreenHost.startHome(context);
        usedUntilYesterday(days);
        // the privacy space was set up with a PIN before
        BasePreference.getInstance().updatePrivacySetting();
        BasePreference.getInstance().updatePrivacyPassword("1234");
        return (Launcher) mHome.get();
    }

    /** The day count and last counted day set, then the launcher comes back to the front today. */
    private void usedUntilYesterday(int days) {
        BasePreference.getInstance().setCountDays(days);
        BasePreference.getInstance().setCountTime(System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS);
        mHome.pause().resume();
    }

    /** The privacy space opened with its PIN and closed; the started activity, if any. */
    private static Intent openPrivacySpace(Launcher launcher) {
        launcher.openPrivacyView(false);
        DrawerTestHost.settle(launcher);
        DrawerTestHost.press(launcher, launcher.getDragLayer(), "1", "2", "3", "4");
        launcher.closePrivacyView();
        return shadowOf(launcher).getNextStartedActivity();
    }

    @Test
    public void everyThirdOpeningOfThePrivacySpaceAsksForARatingAfterThreeDays() throws Exception {
        Launcher launcher = startAfterDays(2);
        assertEquals(3, BasePreference.getInstance().getCountDays(0));

        assertNull(openPrivacySpace(launcher));
        assertNull(openPrivacySpace(launcher));
        assertEquals(GradeActivity.class.getName(),
                openPrivacySpace(launcher).getComponent().getClassName());
        // asked: the days are counted again from today
        assertEquals(0, BasePreference.getInstance().getCountDays(-5));
        assertNull(openPrivacySpace(launcher));
        assertNull(openPrivacySpace(launcher));
        assertNull(openPrivacySpace(launcher));
    }

    @Test
    public void fewDaysOfUseOrARatingGivenAskNothing() throws Exception {
        Launcher launcher = startAfterDays(1);
        launcher.showRateStarDialog();
        assertNull(shadowOf(launcher).getNextStartedActivity());

        // rated (or turned away) before: the days are no longer counted, nothing is asked
        usedUntilYesterday(-1);
        assertEquals(-1, BasePreference.getInstance().getCountDays(0));
        launcher.showRateStarDialog();
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }
}
