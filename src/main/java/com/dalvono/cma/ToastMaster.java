/*
 * Guards Toast.makeText against repeats: one static pair of last text and time suppresses the same
 * text for about as long as its duration keeps it on screen.
 */
package com.dalvono.cma;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Shows toasts through the application context. The same text asked for again while its toast
 * is still on screen is not shown a second time.
 */
public final class ToastMaster {
	private static String sLastMessage;
	private static long sLastTime;

	public static void makeText(Context context, int msgResId, int duration) {
		makeText(context, context.getResources().getString(msgResId), duration);
	}

	public static void makeText(Context context, String message, int duration) {
		if (TextUtils.isEmpty(message)) {
			return;
		}
		// Empty text never shows, and only the last shown text is remembered. Example: with
		// LENGTH_LONG, the same text 3000 ms later is dropped and 4000 ms later is shown.
		long shownFor = duration == Toast.LENGTH_LONG ? 3500 : 2000;
		long now = System.currentTimeMillis();
		if (message.equals(sLastMessage) && now - sLastTime <= shownFor) {
			return;
		}
		sLastMessage = message;
		sLastTime = now;
		Toast.makeText(context.getApplicationContext(), message, duration).show();
	}

	private ToastMaster() {
	}
}
