package com.dalvono.cma.keyguard.callback;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;

/**
 * Watches the system's date format and 12/24-hour settings.
 */
public class DateTimeObserver extends ContentObserver {

    public interface OnDateTimeObserver {
        void onDateTimeObserver();
    }

    private final OnDateTimeObserver mListener;

    public DateTimeObserver(Handler handler, OnDateTimeObserver listener) {
        super(handler);
        mListener = listener;
    }

    public void register(Context context) {
        context.getContentResolver().registerContentObserver(
                Settings.System.getUriFor(Settings.System.DATE_FORMAT), false, this);
        context.getContentResolver().registerContentObserver(
                Settings.System.getUriFor(Settings.System.TIME_12_24), false, this);
    }

    public void unregister(Context context) {
        context.getContentResolver().unregisterContentObserver(this);
    }

    @Override
    public void onChange(boolean selfChange) {
        mListener.onDateTimeObserver();
    }
}
