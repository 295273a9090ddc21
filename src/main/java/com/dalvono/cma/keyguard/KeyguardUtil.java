/*
 * Static helpers that show the lock-screen activity and start or stop KeyguardService.
 * showLockScreen ignores its reason and returns true. hideLockScreen does nothing and also returns
 * true. Debug logging stays off because DEBUG is false.
 */
package com.dalvono.cma.keyguard;

import android.content.Context;
import android.content.Intent;

import com.dalvono.cma.keyguard.activity.KeyguardActivityImpl;
import com.dalvono.cma.keyguard.util.ULog;

public class KeyguardUtil {
	public static final String ACTION_START_SCREEN_ON = "show_reason_on";
	public static final String ACTION_START_SCREEN_OFF = "show_reason_off";
	public static final String ACTION_STOP_USER = "hide_reason_user";
	public static final String ACTION_SERVICE = "com.dalvono.cma.keyguard.default.lockscreen";

        private static final boolean DEBUG = false;

	public static boolean showLockScreen(final Context context, final String reason) {
		Intent intent = new Intent(context, KeyguardActivityImpl.class);
		intent.setPackage(context.getPackageName());
		// Starting an activity from a context that is not an activity needs
		// FLAG_ACTIVITY_NEW_TASK.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		context.startActivity(intent);
		return true;
	}

	public static boolean hideLockScreen(final Context context, final String reason) {
		return true;
	}
        public static void startKeyguardService(Context context) {
                ULog.debugIf(DEBUG,"start keyguard service");
		Intent srvIntent = new Intent(context, KeyguardService.class);
		srvIntent.setAction(ACTION_SERVICE);
		context.startService(srvIntent);
	}

	public static void stopKeyguardService(Context context) {
                ULog.debugIf(DEBUG,"stop keyguard service");
		Intent srvIntent = new Intent(context, KeyguardService.class);
		// stopService finds the service by its component, so no action is set here.
		context.stopService(srvIntent);
	}
}
