/*
 * Receives each NotificationData that NotificationReceiver builds from a notification broadcast.
 */
package com.dalvono.cma.keyguard.callback;

import com.dalvono.cma.keyguard.notification.NotificationData;

public interface KeyguardNotificationCallback {
    void onNotificationChanged(NotificationData data);
}
