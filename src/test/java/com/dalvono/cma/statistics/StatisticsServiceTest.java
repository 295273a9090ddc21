/*
 * Sends boot broadcasts and plays the system's part for StatisticsService. runStartedServices
 * drains the application's queue of started services and feeds each StatisticsService intent to
 * one ServiceController, creating it on the first start. The work happens on other threads and
 * against the rule's server, so every check waits through waitFor. The suppliers passed to waitFor
 * also drain service starts, so starts the service asks for along the way are delivered. The tests
 * cover the one-time user information, the retry alarm after a failed submit, the upgrade and
 * crash reports from a saved crash, and behaviour counts kept across saves and sent at the next
 * start.
 */
package com.dalvono.cma.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;

import com.dalvono.cma.ServerConstants;
import com.dalvono.cma.statistics.collector.CrashCollector;
import com.dalvono.cma.statistics.collector.UserInformationCollector;

import java.time.Duration;
import java.util.Date;
import java.util.Map;
import java.util.function.Supplier;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import stubserver.StatisticsArea;
import stubserver.StubServerRule;

/**
 * The statistics service from a boot: the user information goes to the statistics server once;
 * a failed submit is scheduled again. The test plays the system's part: it hands each service
 * start the app asks for to the running service.
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticsServiceTest {
    @Rule
    public final StubServerRule server = new StubServerRule();

    private Application app;
    /**
     * One controller is kept for the whole test, so every start reaches the same service instance
     * and its state.
     */
    private ServiceController<StatisticsService> service;
    /**
     * The id goes up with each start, so each startCommand gets a distinct id.
     */
    private int startId;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /** The boot broadcast; then the app's service starts go to the one running service. */
    private void boot() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling runs the boot receiver on the main looper, which queues the service starts
        // drained next.
        shadowOf(Looper.getMainLooper()).idle();
        runStartedServices();
    }

    /** Kept here as the system keeps a running service: its worker holds it only weakly. */
    private void runStartedServices() {
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            // Starts of other services are taken off the queue without being run.
            if (!StatisticsService.class.getName().equals(intent.getComponent().getClassName())) {
                continue;
            }
            // The first start creates the service; later starts only swap the intent on the same
            // controller.
            service = service == null ? Robolectric.buildService(StatisticsService.class, intent).create()
                    : service.withIntent(intent);
            // Flags are 0 and the id is the next one in sequence.
            service.startCommand(0, ++startId);
        }
    }

    @Test
    public void aBootSendsTheUserInformationOnce() {
        boot();
        Map<String, String> sent = waitFor(() -> {
            runStartedServices();
            return server.get().area(StatisticsArea.class).userInformation().isEmpty() ? null
                    : server.get().area(StatisticsArea.class).userInformation().get(0);
        });
        assertEquals("1", sent.get("appVersion"));
        assertEquals(Build.MODEL, sent.get("model"));
        assertEquals(Utilities.getActivationDate(app), sent.get("date"));
        // Once the information is sent, the collector's need-submit flag must clear; waitFor polls
        // until it is false.
        waitFor(() -> UserInformationCollector.isNeedSubmit(app) ? null : true);

        // sent once: the next boot sends only the day's behaviour
        boot();
        // The second boot waits for at least two behaviour reports, one per boot, so the service
        // has had time to send the user information again if it were going to.
        waitFor(() -> {
            runStartedServices();
            return server.get().area(StatisticsArea.class).behaviors().size() >= 2 ? true : null;
        });
        assertEquals(1, server.get().area(StatisticsArea.class).userInformation().size());
    }

    @Test
    public void aFailedSubmitIsScheduledAgain() {
        // The server is stopped before the boot, so the first submit fails.
        server.get().stop();
        boot();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm retry = waitFor(() -> {
            runStartedServices();
            for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
                Intent intent = shadowOf(alarm.operation).getSavedIntent();
                // The retry alarm is found by its collector-type extra; the default of -1, used
                // when the extra is absent, never matches.
                if (intent.getIntExtra(Constants.BUNDLE_COLLECTOR_TYPE, -1) == Constants.USER_INFORMATION_COLLECTOR) {
                    return alarm;
                }
            }
            return null;
        });
        // Integer division truncates, so a trigger 3 h 59 min away counts as 3; anything from 1 to
        // 5 h is accepted.
        long hours = (retry.getTriggerAtMs() - System.currentTimeMillis()) / 3600000L;
        assertTrue("retry in " + hours + " h", hours >= 1 && hours <= 5);
        // The flag stays set, so the retry still has something to send.
        assertTrue(UserInformationCollector.isNeedSubmit(app));
    }

    @Test
    public void aStartSendsTheUpgradeAndTheCrashesSavedBefore() throws Exception {
        // The default handler and the mode are global, so they are saved here and restored in
        // finally, keeping a failure from leaking them into other tests.
        Thread.UncaughtExceptionHandler platform = Thread.getDefaultUncaughtExceptionHandler();
        ServerConstants.Mode mode = ServerConstants.mode;
        try {
            ServerConstants.mode = ServerConstants.Mode.debug;
            // A no-op handler is installed first, so init makes CrashHandler pass the crash on to
            // something that ignores it.
            Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> { });
            CrashHandler.getInstance().init(app);
            Thread crashing = new Thread(() -> {
                throw new IllegalStateException("boom");
            });
            crashing.start();
            crashing.join();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(platform);
            ServerConstants.mode = mode;
        }
        // The report the crash handler showed; the saved crash must reach the server with exactly
        // this text.
        String report = shadowOf(app).getNextStartedActivity().getStringExtra("crash_info");

        boot();
        StatisticsArea area = server.get().area(StatisticsArea.class);
        String sent = waitFor(() -> {
            runStartedServices();
            return area.crashes().isEmpty() ? null : area.crashes().get(0);
        });
        assertEquals(report, sent);
        // The crash collector's flag clears once the report has been sent.
        waitFor(() -> CrashCollector.isNeedSubmit(app) ? null : true);
        assertEquals("1", waitFor(() -> area.upgrades().isEmpty() ? null : area.upgrades().get(0)).get("appVersion"));
    }

    @Test
    public void theCountedBehaviourIsKeptAndSentAtTheNextStart() {
        // the counts of a new process (other tests of this JVM counted too)
        for (StatisticsItems item : StatisticsItems.values()) {
            // The counts are static enum state, so they are zeroed first.
            item.setCount(0);
        }
        StatisticsItems.STAT_4006.plus(2);
        StatisticsItems.STAT_1000.plus(1);
        // as the launcher hands it on when it goes to the background
        StatisticsItems.saveToStatisticsService(app);
        StatisticsItems.STAT_4006.plus(1);
        // A second save after another plus; the totals must cover both saves, so 2 + 1 gives 3 for
        // 4006.
        StatisticsItems.saveToStatisticsService(app);
        runStartedServices();

        boot();
        StatisticsArea area = server.get().area(StatisticsArea.class);
        // The totals are keyed by the day in the app's own format and zone, so the key is computed
        // the same way here.
        String today = Utilities.getBeijingTime(Constants.COMMON_DATA_FORMAT, new Date());
        Map<String, Integer> totals = waitFor(() -> {
            runStartedServices();
            return area.behaviorTotals(today).isEmpty() ? null : area.behaviorTotals(today);
        });
        assertEquals(Integer.valueOf(3), totals.get("4006"));
        assertEquals(Integer.valueOf(1), totals.get("1000"));
        // An item that was never counted is still sent, with a total of 0.
        assertEquals(Integer.valueOf(0), totals.get("4007"));
    }

    /** Lets the app and the server work until what is asked for is there (not null), 10 s at most. */
    private static <T> T waitFor(Supplier<T> what) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Each pass advances the main looper 100 ms so posted work and timers run; the sleep
            // below gives background threads and the server time to progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            T value = what.get();
            if (value != null) {
                return value;
            }
            // The value is checked before the deadline, so a result that turns up in the last pass
            // still counts.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("waited in vain");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt becomes an assertion failure, so the helper needs no throws clause.
                throw new AssertionError(e);
            }
        }
    }
}
