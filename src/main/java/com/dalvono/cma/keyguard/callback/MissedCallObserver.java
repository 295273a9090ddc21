package com.dalvono.cma.keyguard.callback;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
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
        int count = 0;
        Cursor c = null;
        try {
            c = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, new String[] { CallLog.Calls._ID },
                    CallLog.Calls.TYPE + "=? AND " + CallLog.Calls.NEW + "=?",
                    new String[] { String.valueOf(CallLog.Calls.MISSED_TYPE), "1" }, null);
            if (c != null) {
                count = c.getCount();
            }
        } catch (Exception e) {
            // no permission or no call log
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return count;
    }
}
