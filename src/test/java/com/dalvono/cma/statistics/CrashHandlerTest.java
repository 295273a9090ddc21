/*
 * Throws from a fresh thread and checks what CrashHandler does in debug mode and in publish mode.
 * setUp saves the handler the application installed and the current mode, replaces the default
 * handler with a recorder, and then calls init so CrashHandler passes crashes on to the recorder.
 * tearDown restores both and clears the killed-process record. In debug mode the test follows the
 * started BugReportActivity through the report text, the saved file and the OK button. In publish
 * mode it checks the analytics event, the process kill and the restart alarm, and that nothing was
 * passed on.
 */
package com.dalvono.cma.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.dalvono.cma.ServerConstants;
import com.dalvono.cma.statistics.collector.CrashCollector;
import com.dalvono.launcherin.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

/**
 * An uncaught exception on any thread: outside publish mode the report is saved where the crash
 * collector uploads from and shown in BugReportActivity; in publish mode it is counted and the
 * launcher restarted. The platform's own handler, which the app's handler hands on to, is played
 * by a recorder.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {
    /**
     * Filled on the crashing thread; it is read only after join, which makes those writes visible
     * to the test thread.
     */
    private final List<Throwable> platformHandled = new ArrayList<Throwable>();
    private Thread.UncaughtExceptionHandler previous;
    /**
     * mode is a static field shared by every test in the JVM, so it is saved here and put back
     * after each test.
     */
    private ServerConstants.Mode mode;
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // LauncherApplication.onCreate made the crash handler the handler of every thread
        previous = Thread.getDefaultUncaughtExceptionHandler();
        // The installed handler must be CrashHandler's singleton; otherwise init below would not
        // be acting on the handler the app uses.
        assertSame(CrashHandler.getInstance(), previous);
        mode = ServerConstants.mode;
        // the platform's handler, as the app finds it when it starts
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> platformHandled.add(ex));
        CrashHandler.getInstance().init(app);
        // Events left by earlier tests are cleared, so index 0 below is this crash's event.
        MobclickAgent.clearEvents();
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(previous);
        ServerConstants.mode = mode;
        // The shadow records killed pids statically; clearing them keeps a later wasKilled check
        // from seeing this test's kill.
        ShadowProcess.clearKilledProcesses();
    }

    private static IllegalStateException crashOnAThread() throws InterruptedException {
        IllegalStateException boom = new IllegalStateException("boom");
        // Throwing on a new thread sends the exception to the default handler, which runs on that
        // thread before it dies, so join waits for the handling to finish.
        Thread thread = new Thread(() -> {
            throw boom;
        });
        thread.start();
        thread.join();
        return boom;
    }

    @Test
    public void outsidePublishModeTheReportIsSavedAndShown() throws Exception {
        ServerConstants.mode = ServerConstants.Mode.debug;
        IllegalStateException boom = crashOnAThread();

        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(BugReportActivity.class.getName(), shown.getComponent().getClassName());
        String report = shown.getStringExtra("crash_info");
        // The report holds the message line followed by the exception's own string; on failure,
        // the report is shown as the message.
        assertTrue(report, report.contains("Exception: boom\njava.lang.IllegalStateException: boom"));
        File saved = new File(shown.getStringExtra("path"));
        // The file must sit in CRASH_DIR under the app's files directory.
        assertEquals(new File(app.getFilesDir(), Constants.CRASH_DIR), saved.getParentFile());
        // Read as UTF-8, the file must match the report in the intent exactly.
        assertEquals(report, new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
        assertTrue(CrashCollector.isNeedSubmit(app));
        // The very same exception object is passed on to the recorded platform handler.
        assertSame(boom, platformHandled.get(0));

        BugReportActivity activity = Robolectric.buildActivity(BugReportActivity.class, shown).setup().get();
        assertEquals(report, ((TextView) activity.findViewById(R.id.info)).getText().toString());
        // The tips text must end with the saved file's path.
        assertTrue(((TextView) activity.findViewById(R.id.tips)).getText().toString().endsWith(saved.getPath()));
        activity.findViewById(R.id.ok).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void inPublishModeTheCrashIsCountedAndTheLauncherRestarted() throws Exception {
        ServerConstants.mode = ServerConstants.Mode.publish;
        crashOnAThread();

        assertEquals("app_crash", MobclickAgent.getEvents().get(0).id);
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The restart is the pending intent of the next scheduled alarm, read back as its saved
        // intent.
        Intent restart = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        // Either the intent's package or its component's package must be the app's own.
        assertEquals(app.getPackageName(), restart.getPackage() != null ? restart.getPackage()
                : restart.getComponent().getPackageName());
        // In publish mode no activity is started and no report is left for upload.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(CrashCollector.isNeedSubmit(app));
        assertTrue(platformHandled.isEmpty());
    }
}
