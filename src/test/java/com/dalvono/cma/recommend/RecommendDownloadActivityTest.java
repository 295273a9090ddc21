/*
 * Runs RecommendDownloadActivity against the rule's server, with the intent a folder sends for one
 * of its recommended apps, and taps the dialog's OK button. waitForStartedActivity pumps the main
 * looper until an install intent appears, and assertInstalls checks that the intent points at the
 * APK file in external storage. The download test also checks the server's download count, the
 * last progress broadcast and the two statistics reports. The other tests cover an APK that is
 * already present, which needs no download, and having no active network, which gives a toast and
 * a finish.
 */
package com.dalvono.cma.recommend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;

import com.dalvono.cma.picwall.Constants;
import com.dalvono.launcherin.LauncherTestRunner;
import com.dalvono.launcherin.R;
import com.dalvono.launcherin.ShadowManagedDialogs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.RecommendArea;
import stubserver.StatisticsArea;
import stubserver.StubServerRule;

/**
 * The download dialog of a recommended app: OK downloads the APK from the store (through
 * cma.download.core) and opens the installer, an APK downloaded before is offered for install; the
 * dialog's events are reported to the recommendation statistics.
 */
@RunWith(LauncherTestRunner.class)
@Config(shadows = ShadowManagedDialogs.class)
public class RecommendDownloadActivityTest {
    /**
     * Each test gets a fresh server from the rule; server.get() gives its areas, whose adverts and
     * counters the tests read.
     */
    @Rule
    public final StubServerRule server = new StubServerRule();

    private Application app;
    private RecommendArea.Advert advert;
    private File apk;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Storage is marked mounted so the app writes to external storage, where the APK path
        // below lies.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The second advert of the game folder: its title names the file, and its id and package
        // name tie the reports and the downloads to it.
        advert = server.get().area(RecommendArea.class).folderAdverts("game").get(1);
        // The expected file is the external storage root, plus the app's APK directory, plus the
        // advert's title with ".apk".
        apk = new File(Environment.getExternalStorageDirectory(),
                Constants.APK_EXTERNALSTORAGE_DIR + advert.title + ".apk");
    }

    /** The dialog of the app as a folder's click opens it (with the icon the folder shows). */
    private Dialog open() {
        // A real 48x48 PNG is encoded, so the app_icon extra holds decodable image bytes.
        ByteArrayOutputStream icon = new ByteArrayOutputStream();
        Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, icon);
        Intent intent = new Intent(app, RecommendDownloadActivity.class)
                .putExtra("app_title", advert.title)
                .putExtra("app_desc", advert.taskDesc)
                .putExtra("recommend_app", advert.url())
                .putExtra("app_size", advert.size)
                .putExtra("folder_recommend", true)
                .putExtra("app_id", String.valueOf(advert.id))
                .putExtra("folder_type", "game")
                .putExtra("app_icon", icon.toByteArray());
        // getLatestDialog returns the dialog the activity showed during setup.
        Robolectric.buildActivity(RecommendDownloadActivity.class, intent).setup();
        return ShadowDialog.getLatestDialog();
    }

    /** Runs the main thread until the app asks to start an activity, 20 s at most. */
    private Intent waitForStartedActivity() throws InterruptedException {
        // The deadline is wall-clock time because the download runs on other threads; idling the
        // looper alone would not wait for them.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // Each pass advances the main looper 200 ms so posted and delayed work runs, then
            // checks the application's queue of started activities.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            // The short sleep lets the download threads make progress between passes.
            Thread.sleep(20);
        }
        throw new AssertionError("nothing was started");
    }

    private static void assertInstalls(File apk, Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The type must be the APK MIME type, the one the installer handles.
        assertEquals("application/vnd.android.package-archive", intent.getType());
        // The data path must be the file's absolute path, so the installer gets the same file that
        // was downloaded or already present.
        assertEquals(apk.getAbsolutePath(), intent.getData().getPath());
    }

    @Test
    public void okDownloadsTheAppFromTheStoreAndOpensItsInstaller() throws Exception {
        Dialog dialog = open();
        dialog.findViewById(R.id.button1).performClick();

        assertInstalls(apk, waitForStartedActivity());
        // The download must leave a regular file at the expected path.
        assertTrue(apk.isFile());
        // Exactly one download of this package was served.
        assertEquals(1, server.get().area(RecommendArea.class).downloads(advert.packageName));
        // the folder's app cell follows the download: its last progress broadcast is the whole
        Intent progress = null;
        // Broadcasts are kept in sending order, so the loop ends holding the last progress
        // broadcast.
        for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
            if ("com.calrenor.progress.action".equals(broadcast.getAction())) {
                progress = broadcast;
            }
        }
        assertEquals(String.valueOf(advert.id), progress.getStringExtra("id"));
        // A progress of 1 means the whole download; it is compared with zero tolerance.
        assertEquals(1f, progress.getFloatExtra("progress", 0f), 0f);

        // shown (8) and confirmed (9), as the folder's app
        StatisticsArea statistics = server.get().area(StatisticsArea.class);
        // The reports reach the server from other threads, so the test polls for up to 10 s until
        // both have arrived.
        long end = System.currentTimeMillis() + 10000;
        while (statistics.recommendations().size() < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals(2, statistics.recommendations().size());
        for (int i = 0; i < 2; i++) {
            Map<String, String> report = statistics.recommendations().get(i);
            assertEquals(String.valueOf(advert.id), report.get("app"));
            assertEquals("game", report.get("source"));
        }
        // Order matters: the shown report must come before the confirmed one.
        assertEquals(Arrays.asList("8", "9"), Arrays.asList(
                statistics.recommendations().get(0).get("type"), statistics.recommendations().get(1).get("type")));
    }

    @Test
    public void withoutANetworkItSaysSoAndCloses() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the shadow reports that there is no connection.
        shadowOf(cm).setActiveNetworkInfo(null);

        // Only recommend_app is set; the toast and the finish are expected from setup alone.
        RecommendDownloadActivity activity = Robolectric.buildActivity(RecommendDownloadActivity.class,
                new Intent(app, RecommendDownloadActivity.class).putExtra("recommend_app", advert.url()))
                .setup().get();

        assertEquals(app.getString(R.string.str_recommend_net_error), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anAppDownloadedBeforeIsOfferedForInstall() throws Exception {
        // The APK directory may not exist yet, so it is created before the empty file.
        apk.getParentFile().mkdirs();
        // createNewFile returns false if the file already exists, so this also fails on a file
        // left behind by an earlier run.
        assertTrue(apk.createNewFile());
        Dialog dialog = open();
        dialog.findViewById(R.id.button1).performClick();

        assertInstalls(apk, waitForStartedActivity());
        // Zero downloads shows that the existing file was used and the store was not asked.
        assertEquals(0, server.get().area(RecommendArea.class).downloads(advert.packageName));
    }
}
