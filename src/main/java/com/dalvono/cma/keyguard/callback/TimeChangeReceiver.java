package com.dalvono.cma.keyguard.callback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Reports each minute tick and every change of the clock, the date or the time zone.
 */
public class TimeChangeReceiver extends BroadcastReceiver {

    public interface OnTimeChangeReceiver {
        void onTimeChangeReceiver();
    }

    private final OnTimeChangeReceiver mListener;

    public TimeChangeReceiver(OnTimeChangeReceiver listener) {
        mListener = listener;
    }

    public void register(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        context.registerReceiver(this, filter);
    }

    public void unregister(Context context) {
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        mListener.onTimeChangeReceiver();
    }
}
