/*
 * A started service that runs all statistics work in order on its own background looper thread.
 * Each start intent carries a command type and sometimes a data string. onStartCommand waits until
 * the worker has created its handler, then posts the type as a message, and ServiceHandler runs
 * the matching collector and calls stopSelf with that start's id. STATISTICS_INIT itself issues
 * further start intents, so one initialization fans out into several queued collector messages.
 */
package com.dalvono.cma.statistics;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.dalvono.cma.statistics.collector.CrashCollector;
import com.dalvono.cma.statistics.collector.UpgradeCollector;
import com.dalvono.cma.statistics.collector.UserBehaviorCollector;
import com.dalvono.cma.statistics.collector.UserInformationCollector;

import java.lang.ref.WeakReference;

/**
 * Statistics service<br>
 * <li>user information<br>
 * <li>upgrade<br>
 * <li>crash<br>
 * <li>user_behavior<br>
 */
public class StatisticsService extends Service implements Runnable {
    private volatile Looper        mServiceLooper;
    private volatile ServiceHandler mServiceHandler;

    /**
     * Static so the static ServiceHandler can read it; it holds the string "null" until onCreate
     * runs.
     */
    private static String sUserAgent = "null";

    @Override
    public void onCreate() {
        // Set before the worker thread is started, so every message the handler processes sees
        // this value.
        sUserAgent = Utilities.getUserAgent(getApplicationContext());

        super.onCreate();
        
        // The collectors run on a separate looper thread.
        Thread thr = new Thread(null, this, getClass().getName());
        thr.start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * 初始化统计Service.
     *
     * @param context
     *      {@link Context}
     */
    public static void initialization(Context context) {
        Intent intent = new Intent(context, StatisticsService.class);
        intent.putExtra(Constants.BUNDLE_COLLECTOR_TYPE, Constants.STATISTICS_INIT);
        context.startService(intent);
    }

    /**
     * 开始某个统计任务
     * 
     * @param context
     *      {@link Context}
     * 
     * @param type
     *      collector types {@link Constants}
     */
    public static void startCollector(Context context, int type) {
        Intent intent = null;
        intent = new Intent(context, StatisticsService.class);
        intent.putExtra(Constants.BUNDLE_COLLECTOR_TYPE, type);
        context.startService(intent);
    }
    
    public class StatisticsServiceBinder extends Binder {
        StatisticsService getService() {
            return StatisticsService.this;
        }
    }

    private void onInitialized() {
        while (mServiceHandler == null) {
            synchronized (this) {
                try {
                    wait(100);
                } catch (InterruptedException e) {}
            }
        }
        
        final Context ctx = getApplicationContext();
        // Information is sent only when the collector reports it due; behavior, upgrade and
        // crash are always queued (the crash collector sends only what CrashHandler saved).
        if (UserInformationCollector.isNeedSubmit(ctx)) {
            startCollector(ctx, Constants.USER_INFORMATION_COLLECTOR);
        }
        
        startCollector(ctx, Constants.USER_BEHAVIOR_COLLECTOR);
        startCollector(ctx, Constants.UPGRADE_COLLECTOR);
        startCollector(ctx, Constants.CRASH_COLLECTOR);
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent posts nothing and returns START_NOT_STICKY; each real command returns
        // START_REDELIVER_INTENT, so the system redelivers it if the process dies before stopSelf
        // covers its id.
        int state = START_NOT_STICKY;
        if (intent != null) {
            // Blocks the calling thread in 100 ms waits until run has published the handler,
            // covering the gap between onCreate starting the thread and the first command
            // arriving.
            while (mServiceHandler == null) {
                synchronized (this) {
                    try {
                        wait(100);
                    } catch (InterruptedException e) {}
                }
            }
    
            // getInt returns 0 when the extra is missing, which dispatches as STATISTICS_INIT;
            // data is null when no data extra was put, as with startCollector and initialization.
            final int collectorType = intent.getExtras().getInt(Constants.BUNDLE_COLLECTOR_TYPE);
            final String data = intent.getExtras().getString(Constants.BUNDLE_COLLECTOR_DATA);
            Message msg = mServiceHandler.obtainMessage(collectorType);
            // The start id travels in arg1 so handleMessage can pass it to stopSelf(int) once that
            // command finishes.
            msg.arg1 = startId;
            msg.obj = data; 
            mServiceHandler.sendMessage(msg);
    
            state =  START_REDELIVER_INTENT;
        }
        return state;
    }

    @Override
    public void onDestroy() {
        // Waits for run to publish the looper before quitting it, so a destroy that races thread
        // startup still ends the worker loop.
        while (mServiceLooper == null) {
            synchronized (this) {
                try {
                    wait(100);
                } catch (InterruptedException e) {}
            }
        }
        mServiceLooper.quit();
    }
    
    @Override
    public void run() {
        android.os.Process.setThreadPriority(13);
        // prepare must come before myLooper and the handler constructor, and the handler must
        // exist before loop(), which does not return until the looper quits.
        Looper.prepare();
        mServiceLooper = Looper.myLooper();
        mServiceHandler = new ServiceHandler(this);
        Looper.loop();
    }
    
    // Statistics handler
    private static class ServiceHandler extends Handler {
        WeakReference<StatisticsService> mService;
        
        ServiceHandler(StatisticsService service) {
            mService = new WeakReference<StatisticsService>(service);
        }
        
        @Override
        public void handleMessage(Message msg) {
            StatisticsService service = mService.get();
            final Context ctx = service.getApplicationContext();
            switch (msg.what) {
            case Constants.STATISTICS_INIT:                 // Statistics service initialization
                service.onInitialized();
                break;
            case Constants.UPGRADE_COLLECTOR:              // Upgrade collector
                 UpgradeCollector.start(ctx);
                 break;
            case Constants.CRASH_COLLECTOR:                 // Crash collector
                CrashCollector.start(ctx);
                break;
            case Constants.USER_BEHAVIOR_COLLECTOR:         // User's behavior collector
                 UserBehaviorCollector.start(ctx);
                 break;
            case Constants.USER_INFORMATION_COLLECTOR:      // User's information
                UserInformationCollector.start(ctx, sUserAgent);
                break;
            case Constants.SAVE_USER_BEHAVIOR:
                UserBehaviorCollector.saveStatisticsData(ctx, (String)msg.obj);
                break;
            default:
                break;
            }
            // stopSelf(startId) stops the service only when startId is the most recent start; for
            // example, init arrives as start 1 and queues starts 2 to 5, so stopSelf(1) is ignored
            // and the service stops after start 5 is handled, provided no newer start has arrived.
            service.stopSelf(msg.arg1);
        }
    }
}
