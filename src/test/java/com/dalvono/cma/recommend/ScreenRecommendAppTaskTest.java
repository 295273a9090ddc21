/*
 * Runs ScreenRecommendAppTask against the rule's server and collects the apps it reports through
 * onCheckRecommendAppData, the only callback the test records. The expected titles are the
 * server's adverts of type 2 with no folder type, in server order. The first two must come back
 * placed on screen 0, row 3, columns 2 and 3, and launcher_advert.db must hold all of them in the
 * same order.
 */
package com.dalvono.cma.recommend;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.dalvono.cma.DownloadApkUtils;
import com.dalvono.cma.recommend.database.LauncherSqlListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.RecommendArea;
import stubserver.StubServerRule;

/**
 * The home screen's recommended apps, as the clock's refresh fetches them: the server's apps of
 * the home screen are kept in launcher_advert.db, the first two placed in row 3, columns 2 and 3.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenRecommendAppTaskTest {
    @Rule
    public final StubServerRule server = new StubServerRule();

    @Test
    public void theHomeScreensAppsAreKeptAndTheFirstTwoPlaced() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final List<RecommendAppData> shown = new ArrayList<RecommendAppData>();
        ScreenRecommendAppTask task = new ScreenRecommendAppTask(app);
        task.setmRecommendCallBack(new ScreenRecommendAppTask.ScreenRecommendAppCallBack() {
            @Override
            public void onLoadRecommendAppFailed(int errorCode) {
            }

            @Override
            public void onCheckAdsRecommendData(String view, String key) {
            }

            @Override
            public void onCheckRecommendAppData(List<RecommendAppData> data) {
                shown.addAll(data);
            }

            @Override
            public void onCheckRecommendFolderData(List<FolderRecommendData> data, boolean isHot) {
            }
        });
        // The task is started through the app's own helper; get then blocks for up to 20 s and
        // throws TimeoutException if the task has not finished.
        DownloadApkUtils.asyncTaskExcute(task);
        task.get(20, TimeUnit.SECONDS);

        List<String> expected = new ArrayList<String>();
        for (RecommendArea.Advert advert : server.get().area(RecommendArea.class).adverts()) {
            // Folder adverts carry a folder type, so a null one marks a home-screen app.
            if (advert.type == 2 && advert.folderType == null) {
                expected.add(advert.title);
            }
        }
        assertEquals(2, shown.size());
        for (int i = 0; i < 2; i++) {
            assertEquals(expected.get(i), shown.get(i).getAppName());
            assertEquals(0, shown.get(i).getScreen());
            assertEquals(3, shown.get(i).getPosY());
            // Columns count up from 2: the first app goes to column 2 and the second to column 3.
            assertEquals(2 + i, shown.get(i).getPosX());
        }

        // every app of the home screen is kept, those shown first
        LauncherSqlListener db = new LauncherSqlListener(app);
        List<String> kept = new ArrayList<String>();
        // The list is read right after the task, so it shows what the task stored; its order must
        // match the server's.
        for (RecommendAppData data : db.getScreenAdvertList(false)) {
            kept.add(data.getAppName());
        }
        // The database is closed so its handle does not stay open into later tests.
        db.close();
        assertEquals(expected, kept);
    }
}
