/*
 * Sets the rating prompt's stored counters directly in BasePreference, then brings the launcher
 * back to the front so it counts today. It then fires happy events and checks which one starts
 * GradeActivity. startAfterDays also stores a privacy setting and the PIN 1234, so that
 * openPrivacySpace can type it. The clean-memory test raises the reported available memory by 100
 * MB before the widget's clean, so the clean frees memory and counts as an event.
 */
package com.dalvono.launcherin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;

import com.dalvono.cma.BasePreference;
import com.dalvono.cma.cleanmemory.CleanMemoryLayer;
import com.dalvono.cma.recommend.GradeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The rating prompt: every third happy event (the privacy space opened, memory freed by the clean
 * memory widget) asks for a rating (GradeActivity) once the launcher has been used on three days;
 * a user who rated is not asked again.
 */
@RunWith(LauncherTestRunner.class)
@Config(qualifiers = HomeScreenHost.PHONE)
public class RateUsPromptTest {

    /**
     * Kept so that usedUntilYesterday can pause and resume the same activity later.
     */
    private ActivityController<? extends Activity> mHome;

    /** The launcher started after it was used on the given days, the last one yesterday. */
    private Launcher startAfterDays(int days) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DrawerTestHost.installAppsAtKnownTimes(context);
        mHome = HomeScreenHost.startHome(context);
        // The counters are set on the running launcher and take effect on its resume inside
        // usedUntilYesterday.
        usedUntilYesterday(days);
        // the privacy space was set up with a PIN before
        BasePreference.getInstance().updatePrivacySetting();
        BasePreference.getInstance().updatePrivacyPassword("1234");
        return (Launcher) mHome.get();
    }

    /** The day count and last counted day set, then the launcher comes back to the front today. */
    private void usedUntilYesterday(int days) {
        BasePreference.getInstance().setCountDays(days);
        // The last counted time is a day ago, so the resume counts a new day: 2 stored days become
        // 3, as the first test asserts.
        BasePreference.getInstance().setCountTime(System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS);
        mHome.pause().resume();
    }

    /** The privacy space opened with its PIN and closed; the started activity, if any. */
    private static Intent openPrivacySpace(Launcher launcher) {
        launcher.openPrivacyView(false);
        DrawerTestHost.settle(launcher);
        DrawerTestHost.press(launcher, launcher.getDragLayer(), "1", "2", "3", "4");
        launcher.closePrivacyView();
        // getNextStartedActivity removes the intent it returns, so this is null when nothing was
        // started since the previous call.
        return shadowOf(launcher).getNextStartedActivity();
    }

    @Test
    public void everyThirdOpeningOfThePrivacySpaceAsksForARatingAfterThreeDays() throws Exception {
        Launcher launcher = startAfterDays(2);
        assertEquals(3, BasePreference.getInstance().getCountDays(0));

        // Openings one, two and three: only the third starts GradeActivity.
        assertNull(openPrivacySpace(launcher));
        assertNull(openPrivacySpace(launcher));
        assertEquals(GradeActivity.class.getName(),
                openPrivacySpace(launcher).getComponent().getClassName());
        // asked: the days are counted again from today
        assertEquals(0, BasePreference.getInstance().getCountDays(-5));
        // With the day count back at 0, the next three openings start nothing.
        assertNull(openPrivacySpace(launcher));
        assertNull(openPrivacySpace(launcher));
        assertNull(openPrivacySpace(launcher));
    }

    @Test
    public void aCleanThatFreesMemoryIsAHappyEventToo() throws Exception {
        Launcher launcher = startAfterDays(2);
        // two happy events before
        BasePreference.getInstance().updateNotifyEventCount(2);
        Application app = RuntimeEnvironment.getApplication();
        WidgetTestHost host = new WidgetTestHost(app);
        WidgetTestHost.showNewPage(launcher);
        host.pickInSheet(launcher, "Clean memory");
        CleanMemoryLayer layer = WidgetTestHost.findWidgetLayer(launcher, CleanMemoryLayer.class);

        // the clean frees 100 MB
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(memory);
        // 100 * 1024 * 1024 bytes is 100 MB, the amount the toast reports as "Freed 100.0MB".
        memory.availMem += 100 * 1024 * 1024;
        shadowOf(am).setMemoryInfo(memory);
        layer.findViewById(R.id.image).performClick();
        // The test waits, with a limit of 5000, until a toast has been shown, since the clean's
        // result arrives as that toast.
        host.await("the clean", () -> ShadowToast.getTextOfLatestToast() != null, 5000);

        assertEquals("Freed 100.0MB", ShadowToast.getTextOfLatestToast());
        // A predicate picks the GradeActivity intent out of the started intents.
        assertNotNull(host.nextStartedActivity(
                i -> GradeActivity.class.getName().equals(i.getComponent().getClassName())));
    }

    @Test
    public void fewDaysOfUseOrARatingGivenAskNothing() throws Exception {
        // One stored day becomes two after the resume, under three, so showRateStarDialog starts
        // nothing.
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
