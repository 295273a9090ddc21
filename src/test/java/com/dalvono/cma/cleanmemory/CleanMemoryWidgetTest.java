/*
 * Adds the clean memory widget to a new home page and taps it. A shadow activity manager reports a
 * fake process list and memory figures, and records each package it is asked to kill. setUp reads
 * the phone's total RAM and sets available memory to a quarter of it, so the widget starts at 75%
 * occupied. Each test then raises the available figure before the tap, and the freed amount in the
 * toast is that difference. Cleaning finishes asynchronously, so results are awaited with a
 * timeout.
 */
package com.dalvono.cma.cleanmemory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.widget.TextView;

import com.dalvono.launcherin.Launcher;
import com.dalvono.launcherin.LauncherTestRunner;
import com.dalvono.launcherin.R;
import com.dalvono.launcherin.WidgetTestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The clean memory widget: a tap kills the background processes of the running packages that are
 * not on the user's white list, and tells how much memory that freed.
 */
@RunWith(LauncherTestRunner.class)
@Config(qualifiers = WidgetTestHost.PHONE, shadows = CleanMemoryWidgetTest.Kills.class)
public class CleanMemoryWidgetTest {
    private static final long MB = 1024 * 1024;

    /** The system's activity manager, which remembers every package whose processes it killed. */
    @Implements(ActivityManager.class)
    public static class Kills extends ShadowActivityManager {
        /**
         * Static, so setUp clears it before each test; synchronized because kills may come from
         * the cleaning thread while the test polls.
         */
        static final List<String> sKilled = Collections.synchronizedList(new ArrayList<String>());

        @Implementation
        @Override
        protected void killBackgroundProcesses(String packageName) {
            sKilled.add(packageName);
            // Keeps the stock shadow behaviour after recording the package.
            super.killBackgroundProcesses(packageName);
        }
    }

    private Application mApp;
    private WidgetTestHost mHost;
    private ActivityManager mActivityManager;
    private long mTotal;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        mHost = new WidgetTestHost(mApp);
        mActivityManager = (ActivityManager) mApp.getSystemService(Context.ACTIVITY_SERVICE);
        RamUtils ram = RamUtils.create(mApp);
        ram.initPhoneRamInfo();
        mTotal = ram.mTotalRamSize;
        // A quarter free makes the widget start at 75%: (total - total / 4) / total x 100.
        setAvailable(mTotal / 4);
        Kills.sKilled.clear();
    }

    @After
    public void tearDown() {
        // Stops the services the host started so they do not outlive the test.
        mHost.stopServices();
    }

    private void setAvailable(long bytes) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.availMem = bytes;
        // Total stays the real figure, so the widget's percentage is computed against it.
        info.totalMem = mTotal;
        shadowOf(mActivityManager).setMemoryInfo(info);
    }

    private static ActivityManager.RunningAppProcessInfo process(String... packages) {
        // The pid comes from the first package name masked to 16 bits, so it is non-negative and
        // the same for each package; the cached importance marks every process as background.
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(
                packages[0], packages[0].hashCode() & 0xffff, packages);
        info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        return info;
    }

    private CleanMemoryLayer addWidget() throws Exception {
        Launcher launcher = mHost.startHome();
        WidgetTestHost.showNewPage(launcher);
        mHost.pickInSheet(launcher, "Clean memory");
        CleanMemoryLayer layer = WidgetTestHost.findWidgetLayer(launcher, CleanMemoryLayer.class);
        assertNotNull(layer);
        return layer;
    }

    @Test
    public void killsTheRunningPackagesOffTheWhiteListAndTellsTheMemoryFreed() throws Exception {
        // the white list the settings keep: package names, comma-separated
        mApp.getSharedPreferences(mApp.getPackageName() + "_preferences", Context.MODE_PRIVATE)
                .edit().putString("clean_white_list", "com.example.music").commit();
        // Four running processes, one of them with two packages; the expected kills below leave
        // out both the white-listed package and the fourth one.
        shadowOf(mActivityManager).setProcesses(Arrays.asList(
                process("com.example.game"),
                process("com.example.music"),
                process("com.example.mail", "com.example.mail.sync"),
                process("com.calrenor.goldbox")));
        CleanMemoryLayer layer = addWidget();
        TextView percent = (TextView) layer.findViewById(R.id.text);
        assertEquals("75%", percent.getText().toString());

        // the phone gets the killed apps' memory back: 300 MB more is free after the clean
        setAvailable(mTotal / 4 + 300 * MB);
        layer.findViewById(R.id.image).performClick();
        // Waits for all three kills and the toast, as the clean finishes asynchronously.
        mHost.await("the clean", () -> Kills.sKilled.size() >= 3
                && ShadowToast.getTextOfLatestToast() != null, 5000);

        assertEquals(Arrays.asList("com.example.game", "com.example.mail",
                "com.example.mail.sync"), Kills.sKilled);
        assertEquals("Freed 300.0MB", ShadowToast.getTextOfLatestToast());
        // The percent is recomputed from the new available figure: with total / 4 + 300 MB free,
        // it drops below 75 by 300 MB as a share of total, truncated.
        assertEquals(occupied(mTotal / 4 + 300 * MB) + "%", percent.getText().toString());
    }

    @Test
    public void aSecondCleanWithinAMinuteTellsMemoryIsAtItsBest() throws Exception {
        shadowOf(mActivityManager).setProcesses(Arrays.asList(process("com.example.game")));
        CleanMemoryLayer layer = addWidget();

        // The first clean sees 100 MB more free than at the start and reports exactly that.
        setAvailable(mTotal / 4 + 100 * MB);
        layer.findViewById(R.id.image).performClick();
        mHost.await("the first clean", () -> ShadowToast.getTextOfLatestToast() != null, 5000);
        assertEquals("Freed 100.0MB", ShadowToast.getTextOfLatestToast());

        // Reset so the wait below sees only the second toast.
        ShadowToast.reset();
        setAvailable(mTotal / 4 + 150 * MB);
        layer.findViewById(R.id.image).performClick();
        mHost.await("the second clean", () -> ShadowToast.getTextOfLatestToast() != null, 5000);
        // A tap soon after a clean reports no freed amount even though 50 MB more is free, while
        // the kill count shows processes are still killed.
        assertEquals("Memory is already at its best", ShadowToast.getTextOfLatestToast());
        assertTrue(Kills.sKilled.size() >= 2);
    }

    private long occupied(long available) {
        // The same truncating formula the widget's text is compared with; for available = total /
        // 4 it gives 75.
        return (long) ((double) (mTotal - available) / mTotal * 100);
    }
}
