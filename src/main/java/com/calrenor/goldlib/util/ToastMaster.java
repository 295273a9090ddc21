/*
 * Shows toasts while suppressing quick repeats. showShort resolves the text and passes it to
 * makeText, which asks isLastMessage whether the text matches the previous one, ignoring case. A
 * repeat is shown only after the assumed duration of the previous toast has passed since lastTime;
 * a new text is shown at once and becomes the remembered message. The remembered text and time are
 * static and shared by all callers.
 */
package com.calrenor.goldlib.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import java.lang.ref.SoftReference;

/**
 * 封装了一层的Toast，快速连续的相同提示只显示一次
 */
public final class ToastMaster {
	/**
	 * Time the last toast was actually shown; suppressed repeats do not update it.
	 */
	private static long lastTime;
	/**
	 * A soft reference lets the remembered text be reclaimed under memory pressure; once it is
	 * cleared, the next message counts as new.
	 */
	private static SoftReference<String> softRef_LastMessage;

	public static final void showShort(Context context, int msgResId) {
		if (context == null) {
			return;
		}
		// The application context is used so that no Activity is held by the toast.
		Context applicationContext = context.getApplicationContext();
		try {
			// Failures such as an unknown resource id are swallowed, so no toast appears.
			ToastMaster.makeText(applicationContext, applicationContext.getResources().getString(msgResId), Toast.LENGTH_SHORT);
		} catch (Exception e) {
		}
	}

	public static final void showShort(Context context, String msgResId) {
		if (context == null) {
			return;
		}
		Context applicationContext = context.getApplicationContext();
		try {
			ToastMaster.makeText(applicationContext, msgResId, Toast.LENGTH_SHORT);
		} catch (Exception e) {
		}
	}

	public static final void makeText(Context context, String message,
			int durationType) {
		if (TextUtils.isEmpty(message)) {
			return;
		}

		Context applicationContext = context.getApplicationContext();
		long duration = 0;
		if (durationType == Toast.LENGTH_LONG) {
			// Assumed on-screen times for long and short toasts. Example: the same short text at
			// t=0 and t=1500 gives delt 1500 ≤ 2000, so it is skipped; at t=2100 it shows.
			duration = 3500;
		} else {
			duration = 2000;
		}

		if (ToastMaster.isLastMessage(message)) {
			long now = System.currentTimeMillis();
			long delt = now - lastTime;
			if (delt > duration) {
				Toast.makeText(applicationContext, message, durationType)
						.show();
				lastTime = now;
			}
		} else {
			Toast.makeText(applicationContext, message, durationType).show();

			lastTime = System.currentTimeMillis();
		}

	}

	/**
	 * Check if the new message is the same as the last message.
	 * 
	 * If new message isn't the same as the last message,the current message
	 * value will be replaced by the new message value.
	 * 
	 * @param newMessage
	 */
	private static final boolean isLastMessage(String newMessage) {
		// equalsIgnoreCase makes "OK" and "ok" count as the same message.
		boolean isSame = (softRef_LastMessage != null && softRef_LastMessage
				.get() != null) ? softRef_LastMessage.get()
				.equalsIgnoreCase(newMessage) : false;
		// Only a different text replaces the stored one; the old reference is cleared first.
		if (!isSame) {
			if (softRef_LastMessage != null) {
				softRef_LastMessage.clear();
			}
			softRef_LastMessage = new SoftReference<String>(newMessage);
		}
		
		return isSame;
	}

	/**
	 * private Constructor
	 */
	private ToastMaster() {
	}
}
