package com.dalvono.cma.recommend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.dalvono.cma.picwall.Constants;
import com.dalvono.launcherin.LauncherTestRunner;
import com.dalvono.launcherin.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.StatisticsArea;
import stubserver.StubServerRule;

/**
 * The dialog that a recommended app's icon opens: download the app, or install it when its APK is
 * already there.
 */
@RunWith(LauncherTestRunner.class)
public class RecommendDownloadActivityTest {
    @Rule
    public final StubServerRule stats = new StubServerRule();

    private final byte[] apk = new byte[64 * 1024];
    private HttpServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // a phone with its external storage mounted
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        new java.util.Random(3).nextBytes(apk);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/game.apk", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
            exchange.sendResponseHeaders(200, apk.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(apk);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private Intent recommendation(String url) {
        return new Intent(app, RecommendDownloadActivity.class)
                .putExtra("recommend_app", url)
                .putExtra("app_title", "Game")
                .putExtra("app_desc", "A game")
                .putExtra("app_id", "77")
                .putExtra("folder_recommend", true)
                .putExtra("app_icon", new byte[0])
                .putExtra("folder_type", "folder_game");
    }

    /** Activity's own showDialog, which Robolectric's stands in for (it skips onCreateDialog(int, Bundle)). */
    @ForType(Activity.class)
    interface ActivityReflector {
        @Direct
        boolean showDialog(int id, Bundle args);
    }

    /** The dialog that the activity asked to show (by its managed-dialog id). */
    private static Dialog shownDialog(RecommendDownloadActivity activity) {
        assertTrue(reflector(ActivityReflector.class, activity).showDialog(shadowOf(activity).getLastShownDialogId(), null));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static File apkDir() {
        return new File(Environment.getExternalStorageDirectory(), Constants.APK_EXTERNALSTORAGE_DIR);
    }

    @Test
    public void withoutANetworkItSaysSoAndCloses() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);

        RecommendDownloadActivity activity = Robolectric.buildActivity(RecommendDownloadActivity.class,
                recommendation("http://127.0.0.1/none.apk")).setup().get();

        assertEquals(app.getString(R.string.str_recommend_net_error), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anApkAlreadyThereIsOfferedForInstall() throws Exception {
        File dir = apkDir();
        dir.mkdirs();
        File file = new File(dir, "Game.apk");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(apk);
        }

        Dialog dialog = shownDialog(Robolectric.buildActivity(RecommendDownloadActivity.class,
                recommendation("http://127.0.0.1/none.apk")).setup().get());
        assertEquals(app.getString(R.string.str_recommend_install_title),
                ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        dialog.findViewById(R.id.button1).performClick();

        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Uri.fromFile(file), install.getData());
    }

    @Test
    public void okDownloadsTheApkShowsItsProgressAndOpensTheInstaller() throws Exception {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/game.apk";
        RecommendDownloadActivity activity = Robolectric.buildActivity(RecommendDownloadActivity.class,
                recommendation(url)).setup().get();
        Dialog dialog = shownDialog(activity);
        assertEquals("A game", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        dialog.findViewById(R.id.button1).performClick();
        assertTrue(activity.isFinishing());

        Intent install = null;
        long end = System.currentTimeMillis() + 20000;
        while (install == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
            install = shadowOf(app).getNextStartedActivity();
            if (install != null && !Intent.ACTION_VIEW.equals(install.getAction())) {
                install = null;
            }
        }
        assertNotNull("installer not opened", install);
        File file = new File(apkDir(), "Game.apk");
        assertEquals(Uri.fromFile(file), install.getData());
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        Intent done = null;
        for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
            if ("com.calrenor.progress.action".equals(broadcast.getAction())) {
                done = broadcast;
            }
        }
        assertEquals("77", done.getStringExtra("id"));
        assertEquals(1f, done.getFloatExtra("progress", 0f), 0f);

        // the dialog's show (8) and the OK (9) reach the recommend statistics, from the game folder
        List<String> events = new ArrayList<String>();
        end = System.currentTimeMillis() + 10000;
        while (events.size() < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            events.clear();
            for (Map<String, String> report : stats.get().area(StatisticsArea.class).recommendations()) {
                events.add(report.get("app") + "/" + report.get("type") + "/" + report.get("source"));
            }
        }
        assertTrue(events.toString(), events.contains("77/8/game") && events.contains("77/9/game"));
    }
}
