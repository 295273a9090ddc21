/*
 * A Robolectric test of the recommended apps in a games folder, driven against a stub server. It
 * installs the apps, inserts a folder of type folder_game and starts the home, then checks that a
 * RecommendReceiver is registered for the clock's tick. Opening the folder must fill its recommend
 * grid with the server's game adverts in their order. Reading launcher_advert.db back through
 * RecommendDBHelper must give the same titles and task descriptions. A click on the second app
 * must lead to RecommendDownloadActivity, whose dialog shows that app's title and size.
 */
package com.dalvono.launcherin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.dalvono.cma.DownloadApkUtils;
import com.dalvono.cma.recommend.FolderRecommendAppTask;
import com.dalvono.cma.recommend.FolderRecommendData;
import com.dalvono.cma.recommend.RecommendAppData;
import com.dalvono.cma.recommend.RecommendDownloadActivity;
import com.dalvono.cma.recommend.database.RecommendDBHelper;
import com.dalvono.cma.recommend.receiver.RecommendReceiver;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import stubserver.RecommendArea;
import stubserver.StubServerRule;

/**
 * Recommended apps in a folder of a type: opened the first time, the folder fetches the
 * recommendations (FolderRecommendAppTask) and shows the server's apps of its type, keeping them in
 * launcher_advert.db for its next openings; a click on one opens RecommendDownloadActivity with
 * that app.
 */
@RunWith(LauncherTestRunner.class)
@Config(qualifiers = HomeScreenHost.PHONE, shadows = ShadowManagedDialogs.class)
public class FolderRecommendTest {
    @Rule
    public final StubServerRule server = new StubServerRule();

    /**
     * A depth-first search of the view tree; the first FolderIcon whose folder type matches wins,
     * and null means there is none.
     */
    private static FolderIcon findFolder(View view, String folderType) {
        if (view instanceof FolderIcon && folderType.equals(((FolderIcon) view).mInfo.folderType)) {
            return (FolderIcon) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                FolderIcon found = findFolder(((ViewGroup) view).getChildAt(i), folderType);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aGameFolderShowsTheServersGamesAndAClickOpensTheDownloadOfOne() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        HomeScreenHost.installApps(app);
        // a folder of games on the second screen, as the classification of the apps makes one
        HomeScreenHost.insertFolder(app, "Games", "folder_game");
        Launcher launcher = (Launcher) HomeScreenHost.startHome(app).get();
        // the hourly refresh of the recommendations listens to the clock
        boolean refreshes = false;
        for (ShadowApplication.Wrapper registered : shadowOf((Application) app).getRegisteredReceivers()) {
            // Flags are OR-ed across all the receivers, so one RecommendReceiver on
            // ACTION_TIME_TICK is enough.
            refreshes |= registered.broadcastReceiver instanceof RecommendReceiver
                    && registered.intentFilter.hasAction(Intent.ACTION_TIME_TICK);
        }
        assertTrue(refreshes);

        findFolder(launcher.getWorkspace(), "folder_game").performClick();
        GridView recommended = (GridView) launcher.getWorkspace().getOpenFolder().findViewById(R.id.recommend_data);
        List<String> expected = new ArrayList<String>();
        List<String> tasks = new ArrayList<String>();
        // The server's game adverts in their order: the titles expected in the grid and the task
        // descriptions expected in the database.
        List<RecommendArea.Advert> adverts = server.get().area(RecommendArea.class).folderAdverts("game");
        for (RecommendArea.Advert advert : adverts) {
            expected.add(advert.title);
            tasks.add(advert.taskDesc);
        }
        // Polls for up to 20 seconds of real time, alternating looper idle with short sleeps so
        // the background fetch can progress and post its rows.
        long end = System.currentTimeMillis() + 20000;
        while (recommended.getAdapter().getCount() < expected.size() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        HomeScreenHost.settle(launcher);
        List<String> shown = new ArrayList<String>();
        // Reads the grid's laid-out children, which is why the home is settled first.
        for (int i = 0; i < recommended.getChildCount(); i++) {
            shown.add(((TextView) recommended.getChildAt(i)).getText().toString());
        }
        assertEquals(expected, shown);
        // kept in launcher_advert.db, where the folder reads them at its next opening
        FolderIcon games = findFolder(launcher.getWorkspace(), "folder_game");
        // Thread-safe lists, since the callback may add to them off the test thread; the latch
        // lets the test wait until the callback has run.
        final List<String> kept = new CopyOnWriteArrayList<String>();
        final List<String> keptTasks = new CopyOnWriteArrayList<String>();
        final CountDownLatch read = new CountDownLatch(1);
        RecommendDBHelper.loadFolderAdverts(app, games.mInfo.folderType, new FolderRecommendAppTask.CheckRecommendAppCallBack() {
            @Override
            public void onCheckRecommendFolderData(List<FolderRecommendData> data, boolean local) {
                for (FolderRecommendData item : data) {
                    kept.add(item.getAppName());
                    keptTasks.add(item.getTaskDesc());
                }
                read.countDown();
            }

            @Override
            public void onLoadRecommendAppFailed(int which) {
            }

            @Override
            public void onCheckRecommendAppData(List<RecommendAppData> data) {
            }

            @Override
            public void onCheckAdsRecommendData(String packageName, String clickRecordUrl) {
            }
        });
        // Up to 10 seconds for the database read; a timeout fails here rather than comparing empty
        // lists.
        assertTrue(read.await(10, TimeUnit.SECONDS));
        assertEquals(expected, kept);
        assertEquals(tasks, keptTasks);

        recommended.performItemClick(recommended.getChildAt(1), 1, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent download = shadowOf(launcher).getNextStartedActivity();
        // Other intents the click started are skipped until the download activity's intent; with
        // none, download ends up null and the assertion after this loop fails.
        while (download != null && !RecommendDownloadActivity.class.getName().equals(download.getComponent().getClassName())) {
            download = shadowOf(launcher).getNextStartedActivity();
        }
        assertEquals(expected.get(1), download.getStringExtra("app_title"));
        // the size the server gave
        assertEquals(adverts.get(1).size, download.getIntExtra("app_size", -1));

        // Starts the activity from that intent as the system would; it shows a dialog with the
        // app's title and size.
        Robolectric.buildActivity(RecommendDownloadActivity.class, download).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(expected.get(1), ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        // The size is shown after bytes2kb converts the server's value.
        assertEquals(DownloadApkUtils.bytes2kb(adverts.get(1).size),
                ((TextView) dialog.findViewById(R.id.size)).getText().toString());
    }
}
