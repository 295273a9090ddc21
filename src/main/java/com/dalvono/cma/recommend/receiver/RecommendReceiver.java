/*
 * On time broadcasts this receiver waits three seconds on the main thread, then may start two
 * background recommendation tasks, one for home screen apps and one for folder apps. Each task
 * starts only when at least an hour has passed since the time stored under its key in the
 * "recommendRefreshTime" preferences and the current hour is listed in ADS_TIME_POINTS. A failed
 * load schedules the same update again two minutes later. Home screen results go to the launcher
 * once its workspace has loaded, and folder results store a new folder_time. register attaches a
 * receiver instance for the tick, time and time zone actions.
 */
package com.dalvono.cma.recommend.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.dalvono.cma.DownloadApkUtils;
import com.dalvono.cma.recommend.FolderRecommendAppTask;
import com.dalvono.cma.recommend.FolderRecommendData;
import com.dalvono.cma.recommend.RecommendAppData;
import com.dalvono.cma.recommend.ScreenRecommendAppTask;
import com.dalvono.launcherin.HomeRecommendApps;
import com.dalvono.launcherin.Launcher;

import java.util.Calendar;
import java.util.List;

public class RecommendReceiver extends BroadcastReceiver {
    /**
     * Hours in which a refresh may start, compared with Calendar.HOUR_OF_DAY, which runs from 0 to
     * 23, so during hour 0 no entry matches and no task starts.
     */
    public static int[] ADS_TIME_POINTS = {1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24};
    private FolderRecommendAppTask mFolderRecommendTask;
    private ScreenRecommendAppTask mScreenRecommendTask;
    /**
     * Overwritten on each onReceive, so delayed runnables and retries use the context from the
     * most recent broadcast.
     */
    private Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        if(intent != null){
            String action = intent.getAction();
            if (Intent.ACTION_TIME_TICK.equals(action) ||
                    Intent.ACTION_TIME_CHANGED.equals(action) ||
                    Intent.ACTION_TIMEZONE_CHANGED.equals(action) ||
                    Intent.ACTION_DATE_CHANGED.equals(action)) {
                // Both updates run on the main looper three seconds after the broadcast, screen
                // first and folder second, each checking its own timestamp independently.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        updateScreenAdvert();
                        updateFolderAdvert();
                    }
                }, 3000);

            }
        }
    }

    public void updateScreenAdvert() {
        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        // With no stored value the default of 0 makes the elapsed time huge, so the first check
        // always passes the one-hour gate.
        long refreshTime = mContext.getSharedPreferences("recommendRefreshTime", 0).getLong("screen_time", 0);
        long duration = c.getTimeInMillis() - refreshTime;
        // The gap is 3,600,000 ms, taken as an absolute value so a clock set back by an hour or
        // more also passes. Example: stored 10:00, now 10:30 gives 1,800,000 and is skipped, while
        // 11:05 passes.
        if(Math.abs(duration) >= 1 * 60 * 60 * 1000l){
            for(int i = 0;i<ADS_TIME_POINTS.length;i++){
                // Returning after the first match means at most one task is started per call.
                if(hour == ADS_TIME_POINTS[i]){
                    mScreenRecommendTask = new ScreenRecommendAppTask(mContext);
                    mScreenRecommendTask.setmRecommendCallBack(new ScreenRecommendAppTask.ScreenRecommendAppCallBack() {

                        @Override
                        public void onLoadRecommendAppFailed(int failedType) {
                            // retry after two minutes
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    // The retry goes through both gates again, so a retry that
                                    // lands in hour 0 starts nothing.
                                    updateScreenAdvert();
                                }
                            }, 2 * 60 * 1000l);

                        }

                        @Override
                        public void onCheckRecommendFolderData(
                                List<FolderRecommendData> mAdsRecommendApps, boolean isLocalLoad) {

                        }

                        // The home screen shows the apps at their places.
                        @Override
                        public void onCheckRecommendAppData(
                                final List<RecommendAppData> mAdsRecommendApps) {
                            showOnHomeScreen(mAdsRecommendApps);
                        }

                        @Override
                        public void onCheckAdsRecommendData(
                                String mainImageUrl, String iconUrl) {

                        }

                    });

                    // The task runs through DownloadApkUtils, and its callbacks arrive on the
                    // anonymous object set just above.
                    DownloadApkUtils.asyncTaskExcute(mScreenRecommendTask);
                    return;
                }
            }
        }
    }

    /**
     * Hands the home screen's apps to the launcher on the main thread, once its home screen is
     * loaded.
     */
    private void showOnHomeScreen(final List<RecommendAppData> apps) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                Launcher launcher = Launcher.getLauncher();
                // Without a launcher instance the apps are dropped and no later attempt is made.
                if (launcher == null) {
                    return;
                }
                if (launcher.isWorkspaceLoading()) {
                    // Reposts this same runnable every second for as long as the workspace reports
                    // loading, with no limit on attempts.
                    new Handler(Looper.getMainLooper()).postDelayed(this, 1000);
                    return;
                }
                HomeRecommendApps.bind(launcher, apps);
            }
        });
    }

    public void updateFolderAdvert() {
        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        long refreshTime = mContext.getSharedPreferences("recommendRefreshTime", 0).getLong("folder_time", 0);
        long duration = c.getTimeInMillis() - refreshTime;
        if(Math.abs(duration) >= 1 * 60 * 60 * 1000l){

            for(int i = 0;i<ADS_TIME_POINTS.length;i++){
                if(hour == ADS_TIME_POINTS[i]){
                    // Same gating as updateScreenAdvert, but it reads the folder_time key.
                    mFolderRecommendTask = new FolderRecommendAppTask(mContext, true, 1);
                    mFolderRecommendTask.setmRecommendCallBack(new FolderRecommendAppTask.CheckRecommendAppCallBack() {

                        @Override
                        public void onLoadRecommendAppFailed(int failedType) {
                            // retry after two minutes
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    updateFolderAdvert();
                                }
                            }, 2 * 60 * 1000l);

                        }

                        @Override
                        public void onCheckRecommendFolderData(
                                List<FolderRecommendData> mAdsRecommendApps, boolean isLocalLoad) {
                            SharedPreferences mSharedPref = mContext.getSharedPreferences("recommendRefreshTime", 0);
                            // Storing the current time here starts the next one-hour gap. commit
                            // writes synchronously, and System.currentTimeMillis is on the same
                            // epoch scale as Calendar.getTimeInMillis used in the check.
                            mSharedPref.edit().putLong("folder_time", System.currentTimeMillis()).commit();
                        }

                        @Override
                        public void onCheckRecommendAppData(
                                List<RecommendAppData> mAdsRecommendApps) {

                        }

                        @Override
                        public void onCheckAdsRecommendData(
                                String packageName, String clickRecordUrl) {

                        }
                    });

                    DownloadApkUtils.asyncTaskExcute(mFolderRecommendTask);
                    return;
                }
            }

        }
    }

    /**
     * The filter holds three actions. ACTION_DATE_CHANGED is tested in onReceive but is not added
     * here. ACTION_TIME_TICK reaches only receivers registered at runtime like this. Any Exception
     * or Error is caught and ignored, so the caller is not told when registration fails.
     */
    public static void register(Context context, BroadcastReceiver recommendReceiver){
        IntentFilter timeFilter = new  IntentFilter();
        timeFilter.addAction(Intent.ACTION_TIME_TICK);
        timeFilter.addAction(Intent.ACTION_TIME_CHANGED);
        timeFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        try{
            context.registerReceiver(recommendReceiver,  timeFilter);
        }catch(Exception exception){

        }catch(Error error){

        }
    }


}
