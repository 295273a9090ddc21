package com.dalvono.cma.keyguard.callback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * Reports the battery level (0-100) and whether a charger is plugged in, on every
 * ACTION_BATTERY_CHANGED broadcast. Registering delivers the current state at once, since that
 * broadcast is sticky.
 */
public class BatteryChangeReceiver extends BroadcastReceiver {

    public interface OnBatteryChangeReceiver {
        void onRefreshBatteryInfo(boolean pluggedIn, int level);
    }

    private final OnBatteryChangeReceiver mListener;

    public BatteryChangeReceiver(OnBatteryChangeReceiver listener) {
        mListener = listener;
    }

    public void register(Context context) {
        context.registerReceiver(this, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    public void unregister(Context context) {
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
            return;
        }
        boolean pluggedIn = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        if (scale > 0) {
            level = level * 100 / scale;
        }
        mListener.onRefreshBatteryInfo(pluggedIn, level);
    }
}
