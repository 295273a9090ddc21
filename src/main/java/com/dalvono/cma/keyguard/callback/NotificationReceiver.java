/*
 * Turns notification-change broadcasts into NotificationData objects and hands them to one
 * registered KeyguardNotificationCallback. A removal carries only the package name and type. A
 * posting adds the app's icon and label from PackageManager, plus the broadcast's PendingIntent,
 * time and text. The callback must be registered through setOnNotificationChangedReceiver before
 * broadcasts arrive, because events received while no callback is set are dropped.
 */
package com.dalvono.cma.keyguard.callback;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.dalvono.cma.keyguard.notification.KNConst;
import com.dalvono.cma.keyguard.notification.NotificationData;
import com.dalvono.cma.keyguard.setting.KeyguardSetting;
import com.dalvono.cma.keyguard.util.ULog;

public class NotificationReceiver extends BroadcastReceiver {

    public static final String ACTION_NOTIFICATION = "com.dalvono.cma.keyguard.notification.changed";
    public static final String ACTION_UPDATE_BUBBLE = "com.dalvono.cma.appicon.bubble";
    private static final boolean DEBUG = false;
    
    /**
     * Only the first non-null callback passed in is kept; while this is null every event is
     * discarded.
     */
    private KeyguardNotificationCallback mCallback;
    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action, including ACTION_UPDATE_BUBBLE, falls through and does nothing.
        if (intent != null && ACTION_NOTIFICATION.equals(intent.getAction())) {
            ULog.debugIf(DEBUG, "NotificationReceiver receiver msg");
            String pname = intent.getStringExtra("notify_msg_package_name");
            // 1 = posted, 2 = removed
            int type = intent.getIntExtra("notify_msg_type", KNConst.NOTIFY_TYPE_ADD);
            if (type == KNConst.NOTIFY_TYPE_REMOVE) {
                // Only the package name and type are filled in and no PackageManager lookup is
                // made, so this path cannot fail on an unknown package.
                NotificationData data = new NotificationData();
                data.pname = pname;
                data.isPost = KNConst.NOTIFY_TYPE_REMOVE;
                if (mCallback != null) {
                    mCallback.onNotificationChanged(data);
                    ULog.debugIf(DEBUG,"NotificationReceiver " + data.toString());
                }
            } else {
                PendingIntent pi = intent.getParcelableExtra("notify_msg_intent");
                // Falls back to the current time when the sender gives none.
                long time = intent
                        .getLongExtra("notify_msg_time", System.currentTimeMillis());
                String content = intent.getStringExtra("notify_msg_content");
                PackageManager pm = context.getPackageManager();
                try {
                    // Throws NameNotFoundException for a package that is not installed, which
                    // skips the callback for this event.
                    Drawable drawable = pm.getApplicationIcon(pname);
                    if (pname
                            .equals(KeyguardSetting.getPackageNameOfCall())) {
                        drawable = getAdaptDrawable(context, pname);
                    }
                    String appName = (String) pm.getApplicationLabel(pm.getApplicationInfo(
                            pname, 0));
                    NotificationData data = new NotificationData();
                    data.pname = pname;
                    data.title = appName;
                    data.content = content;
                    // Each broadcast counts as one notification, and timeString is left empty here
                    // rather than formatted.
                    data.count = 1;
                    data.timeLong = time;
                    data.timeString = "";
                    data.icon = drawable;
                    data.intent = pi;
                    data.isPost = type;
                    if (mCallback != null) {
                        mCallback.onNotificationChanged(data);
                        ULog.debugIf(DEBUG,"NotificationReceiver " + data.toString());
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // Lookup failures only print the trace; no data reaches the callback.
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Later calls are ignored once a callback is set, and there is no way to clear or replace it.
     */
    public void setOnNotificationChangedReceiver(
            KeyguardNotificationCallback callback) {
        if (mCallback == null) {
            mCallback = callback;
        }
    }

    /**
     * Returns null when KeyguardSetting has no call bitmap; pname is not used.
     */
    private Drawable getAdaptDrawable(Context c, String pname) {
        Drawable d = null;
        Bitmap bm = KeyguardSetting.getDrawableOfCall(c);
        if (bm != null) {
            d = new BitmapDrawable(c.getResources(), bm);
        }
        return d;
    }
}
