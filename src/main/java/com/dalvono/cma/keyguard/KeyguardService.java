package com.dalvono.cma.keyguard;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import com.dalvono.cma.keyguard.activity.KeyguardActivityImpl;

/**
 * Runs while the locker switch is on. It stands in for the system keyguard and shows the lock
 * screen whenever the screen goes off, or comes on without it, except during a call.
 */
public class KeyguardService extends Service {

    private KeyguardManager.KeyguardLock mSystemKeyguardLock;

    private final BroadcastReceiver mScreenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isInCall()) {
                return;
            }
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                KeyguardUtil.showLockScreen(context, KeyguardUtil.ACTION_START_SCREEN_OFF);
            } else if (Intent.ACTION_SCREEN_ON.equals(action) && !KeyguardActivityImpl.isShowing()) {
                KeyguardUtil.showLockScreen(context, KeyguardUtil.ACTION_START_SCREEN_ON);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(mScreenReceiver, filter);
        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        if (km != null) {
            mSystemKeyguardLock = km.newKeyguardLock(getPackageName());
            mSystemKeyguardLock.disableKeyguard();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mScreenReceiver);
        if (mSystemKeyguardLock != null) {
            mSystemKeyguardLock.reenableKeyguard();
            mSystemKeyguardLock = null;
        }
        super.onDestroy();
    }

    private boolean isInCall() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        try {
            return tm != null && tm.getCallState() != TelephonyManager.CALL_STATE_IDLE;
        } catch (SecurityException e) {
            return false;
        }
    }
}
