/*
 * Shows one custom-layout download notification per key; the caller first registers the key, then
 * reports progress, success or failure for it. Registration stores, in static maps, either a
 * per-key builder (API 11 and up) or a raw Notification (older APIs), plus the display name and a
 * sequential notification ID. Every later call looks the key up in those maps, so notifying for a
 * key that was never registered fails on a null lookup. All state is static and shared, and the
 * Context kept is whichever one was registered last. On success the APK install screen opens at
 * once and is also attached to the notification's tap action.
 */
package com.dalvono.cma.download.core;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.dalvono.launcherin.Launcher;
import com.dalvono.launcherin.R;
import com.unicorn.downex.utils.FileUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class DownLoadNotify extends NotificationCompat {
    private static NotificationManager mNotificationManager;
    /**
     * Holds the most recently created or looked-up builder, shared across all keys.
     */
    private static NotificationCompat.Builder mBuilder;
    private static RemoteViews mRemoteViews;
    private static Context mContext;
    private static Notification mNotification;
    private static Map<String, NotificationCompat.Builder> mNotifyBuilders = new HashMap<String, NotificationCompat.Builder>();
    /**
     * Next ID to hand out: the first registered key gets 0, the second 1, and so on. Registering
     * the same key again gives it a new ID.
     */
    private static int nextNotifyId = 0;
    private static Map<String, Integer> mNotifyId = new HashMap<String, Integer>();
    private static Map<String, String> mAppNames = new HashMap<String, String>();

    /**
     * Sentinel progress value that getNotification treats as failure; it lies outside the 0–100
     * range used for real progress.
     */
    private final static int DOWNLOAD_FAILURE = -1;
    private static Map<String, Notification> mNotifications = new HashMap<String, Notification>();

    public static void registerDownLoadNotify(Context context, String key, String appName) {
        // Must be set before init, because init reads mContext to get the NotificationManager and
        // the package name for the RemoteViews.
        mContext = context;
        init(key, appName);
    }

    public static void registerDownLoadNotify(Context context, String key, int appNameResId) {
        mContext = context;
        init(key, context.getString(appNameResId));
    }

    /**
     * Progress is a percentage; for example 37 fills the bar to 37 of 100 and shows "37%". Tapping
     * the notification opens the Launcher activity.
     */
    public static void notifyProgress(String key, int progress) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

            PendingIntent mContentIntent = PendingIntent.getActivity(mContext, 0,
                    new Intent(mContext, Launcher.class), 0);
            mBuilder = mNotifyBuilders.get(key);
            mBuilder.build().contentView.setProgressBar(R.id.pb_notification_download, 100, progress, false);
            mBuilder.build().contentView.setTextViewText(R.id.tv_des_notification_download,
                    mContext.getString(R.string.launcher_text_downloading));
            mBuilder.build().contentView.setTextViewText(R.id.tv_pb_notification_download, progress + "%");
            mBuilder.build().contentView.setTextViewText(R.id.tv_app_name_notification_download, mAppNames.get(key));
            mBuilder.build().contentIntent = mContentIntent;
            // Posting under the key's stored ID replaces that key's earlier notification instead
            // of adding another one.
            mNotificationManager.notify(mNotifyId.get(key), mBuilder.build());
        } else {
            // On older APIs the stored Notification's RemoteViews are updated directly by
            // getNotification.
            mNotificationManager.notify(mNotifyId.get(key), getNotification(key, mBuilder, progress, null));
        }

    }

    public static void notifySuccess(String key, File tagetFile) {


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mBuilder.build().flags = Notification.FLAG_AUTO_CANCEL;
            // Opens the package installer immediately, without waiting for the user to tap the
            // notification.
            mContext.startActivity(getIntent(tagetFile));

            // The same install intent becomes the tap action, so tapping the finished notification
            // reopens the installer for that file.
            PendingIntent contentIntent = PendingIntent
                    .getActivity(mContext, 0, getIntent(tagetFile), PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder = mNotifyBuilders.get(key);
            mBuilder.setContentText(mContext.getString(R.string.str_download_apk_success)).setContentIntent(contentIntent);
            mBuilder.build().contentView.setProgressBar(R.id.pb_notification_download, 100, 100, false);
            mBuilder.build().contentView.setTextViewText(R.id.tv_des_notification_download,
                    mContext.getString(R.string.launcher_text_download_succeed));
            mBuilder.build().contentView.setTextViewText(R.id.tv_pb_notification_download, 100 + "%");
            mBuilder.build().contentView.setTextViewText(R.id.tv_app_name_notification_download, mAppNames.get(key));
            mNotificationManager.notify(mNotifyId.get(key), mBuilder.build());
        } else {
            mNotificationManager.notify(mNotifyId.get(key), getNotification(key, mBuilder, 100, tagetFile));

        }

    }

    /**
     * Sets the failure text and auto-cancel, so a tap dismisses the notification.
     */
    public static void notifyFailure(String key) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mBuilder = mNotifyBuilders.get(key);
            mBuilder.setContentText(mContext.getString(R.string.str_download_apk_fail));
            mBuilder.build().contentView.setTextViewText(R.id.tv_des_notification_download,
                    mContext.getString(R.string.launcher_text_download_fail));
            mBuilder.build().contentView.setTextViewText(R.id.tv_app_name_notification_download, mAppNames.get(key));
            mBuilder.build().flags = Notification.FLAG_AUTO_CANCEL;
            mNotificationManager.notify(mNotifyId.get(key), mBuilder.build());
        } else {
            mNotificationManager.notify(mNotifyId.get(key), getNotification(key, mBuilder, DOWNLOAD_FAILURE, null));
        }
    }

    /**
     * Runs on every registration: the manager is created only once, while each call stores fresh
     * per-key structures and assigns a new ID.
     */
    private static void init(String key, String appName) {
        initNotificationManager();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            initBuilder(key, appName);
        } else {
            initNotification(key, appName);
        }

        initNotifyId(key);
    }

    private static void initNotificationManager() {
        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) mContext
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        }
    }

    /**
     * Uses a new RemoteViews from the download layout as the custom content, so the notify methods
     * can update views by their IDs in that layout.
     */
    private static void initBuilder(String key, String appName) {
        mBuilder = new NotificationCompat.Builder(mContext)
                .setSmallIcon(R.drawable.ic_launcher_home)
                .setContentTitle(appName);
        mRemoteViews = new RemoteViews(mContext.getPackageName(), R.layout.notification_download);
        mBuilder.setContent(mRemoteViews);
        mNotifyBuilders.put(key, mBuilder);
        mAppNames.put(key, appName);
    }

    private static void initNotification(String key, String appName) {
        Notification notification = new Notification(R.drawable.ic_launcher_home, "",
                System.currentTimeMillis());
        mRemoteViews = new RemoteViews(mContext.getPackageName(), R.layout.notification_download);
        notification.contentView = mRemoteViews;
        mNotifications.put(key, notification);
        mAppNames.put(key, appName);
    }

    private static void initNotifyId(String key) {
        mNotifyId.put(key, nextNotifyId);
        nextNotifyId++;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a Context rather
     * than from an Activity. The APK MIME type routes the file to the package installer.
     */
    private static Intent getIntent(File tagetFile) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setDataAndType(Uri.fromFile(tagetFile), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Maps progress to a state: -1 (DOWNLOAD_FAILURE) shows failure; 0–99 shows an ongoing
     * notification the user cannot swipe away; exactly 100 shows success and starts the installer
     * when a file is given. Any other value only moves the bar.
     */
    private static Notification getNotification(String key, NotificationCompat.Builder builder, int progress,
                                                File tagetFile) {
        mNotification = mNotifications.get(key);
        mNotification.contentView.setProgressBar(R.id.pb_notification_download, 100, progress, false);
        if (progress == DOWNLOAD_FAILURE) {
            mNotification.contentView.setTextViewText(R.id.tv_des_notification_download,
                    mContext.getString(R.string.launcher_text_download_fail));
            mNotification.contentView.setTextViewText(R.id.tv_app_name_notification_download, mAppNames.get(key));
            mNotification.flags = Notification.FLAG_AUTO_CANCEL;
            mNotification.contentIntent = PendingIntent.getActivity(mContext, 0,
                    new Intent(mContext, Launcher.class), 0);
        } else if (progress < 100) {
            mNotification.contentView.setTextViewText(R.id.tv_des_notification_download,
                    mContext.getString(R.string.launcher_text_downloading));
            mNotification.contentView.setTextViewText(R.id.tv_pb_notification_download, progress + "%");
            mNotification.contentView.setTextViewText(R.id.tv_app_name_notification_download, mAppNames.get(key));
            mNotification.flags = Notification.FLAG_ONGOING_EVENT;
            mNotification.contentIntent = PendingIntent.getActivity(mContext, 0,
                    new Intent(mContext, Launcher.class), 0);
        } else if (progress == 100) {
            if (tagetFile != null) {
                mContext.startActivity(getIntent(tagetFile));
            }
            mNotification.contentView.setTextViewText(R.id.tv_des_notification_download,
                    mContext.getString(R.string.launcher_text_download_succeed));
            mNotification.contentView.setTextViewText(R.id.tv_pb_notification_download, 100 + "%");
            mNotification.contentView.setTextViewText(R.id.tv_app_name_notification_download, mAppNames.get(key));
            mNotification.flags = Notification.FLAG_AUTO_CANCEL;
            mNotification.contentIntent = PendingIntent.getActivity(mContext, 0, getIntent(tagetFile),
                    Notification.FLAG_AUTO_CANCEL);
        }

        return mNotification;
    }

    /**
     * Turns the URL into a key with FileUtil.getFileKey, so it only finds notifications registered
     * under that same derived key. It does nothing if the key was never registered or no manager
     * exists yet.
     */
    public static void cancelNotification(String Url) {
        String key = FileUtil.getFileKey(Url);
        if (mNotifyId.get(key) != null && mNotificationManager != null) {
            mNotificationManager.cancel(mNotifyId.get(key));
        }
    }
}
