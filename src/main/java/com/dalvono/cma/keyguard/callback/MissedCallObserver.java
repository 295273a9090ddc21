package com.dalvono.cma.keyguard.callback;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.CallLog;

/**
 * Watches the call log; {@link #getMissedCallCount(Context)} counts the missed calls not yet seen.
 */
public class MissedCallObserver extends ContentObserver {

    public interface OnMissedCallObserver {
        void onMissedCallObserver();
    }

    private final OnMissedCallObserver mListener;

    public MissedCallObserver(Handler handler, OnMissedCallObserver listener) {
        super(handler);
        mListener = listener;
    }

    public void register(Context context) {
        try {
            context.getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, true, this);
        } catch (SecurityException e) {
            // no call log on this device
        }
    }

    public void unregister(Context context) {
        context.getContentResolver().unregisterContentObserver(this);
    }

    @Override
    public void onChange(boolean selfChange) {
        mListener.onMissedCallObserver();
    }

    public static int getMissedCallCount(Context context) {
        return UnreadMsgObserver.countRows(context, CallLog.Calls.CONTENT_URI,
                CallLog.Calls.TYPE + "=? AND " + CallLog.Calls.NEW + "=?",
                String.valueOf(CallLog.Calls.MISSED_TYPE), "1");
    }
}
