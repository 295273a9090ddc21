package com.dalvono.cma.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.dalvono.launcherin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BugReportActivityTest {

    @Test
    public void showsTheCrashReportItIsGiven() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BugReportActivity.class)
                .putExtra("crash_info", "java.lang.IllegalStateException: boom")
                .putExtra("path", "/sdcard/bugreport/crash-1.txt");
        ActivityController<BugReportActivity> controller =
                Robolectric.buildActivity(BugReportActivity.class, intent).setup();
        BugReportActivity activity = controller.get();
        assertEquals("java.lang.IllegalStateException: boom",
                ((TextView) activity.findViewById(R.id.info)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.tips)).getText().toString()
                .endsWith("/sdcard/bugreport/crash-1.txt"));
        activity.findViewById(R.id.ok).performClick();
        assertTrue(activity.isFinishing());
    }
}
