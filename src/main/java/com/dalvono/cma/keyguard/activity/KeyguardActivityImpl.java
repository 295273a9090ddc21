package com.dalvono.cma.keyguard.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;

import com.dalvono.cma.keyguard.IKeyguardUnlock;
import com.dalvono.cma.keyguard.callback.BatteryChangeReceiver;
import com.dalvono.cma.keyguard.callback.DateTimeObserver;
import com.dalvono.cma.keyguard.callback.KeyguardCallback;
import com.dalvono.cma.keyguard.callback.MissedCallObserver;
import com.dalvono.cma.keyguard.callback.TimeChangeReceiver;
import com.dalvono.cma.keyguard.callback.UnreadMsgObserver;
import com.dalvono.cma.keyguard.util.LockUtil;
import com.dalvono.cma.keyguard.view.KeyguardViewBase;
import com.dalvono.launcherin.R;

/**
 * The lock screen. It shows the keyguard view (R.layout.keyguard_main), feeds it the time, date,
 * battery, call and message observers, and finishes when the view unlocks.
 */
public class KeyguardActivityImpl extends Activity implements IKeyguardUnlock, KeyguardCallback {

    private static boolean sShowing;

    private KeyguardViewBase mKeyguardView;
    private BatteryChangeReceiver mBatteryReceiver;
    private TimeChangeReceiver mTimeReceiver;
    private DateTimeObserver mDateTimeObserver;
    private MissedCallObserver mMissedCallObserver;
    private UnreadMsgObserver mUnreadMsgObserver;

    /**
     * True from creation until the lock screen is gone.
     */
    public static boolean isShowing() {
        return sShowing;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mKeyguardView = (KeyguardViewBase) LayoutInflater.from(this).inflate(R.layout.keyguard_main, null);
        setContentView(mKeyguardView);
        mKeyguardView.setIKeyguardUnlock(this);
        mKeyguardView.setKeyguardCallback(this);

        Handler handler = new Handler();
        mBatteryReceiver = new BatteryChangeReceiver(this);
        mTimeReceiver = new TimeChangeReceiver(this);
        mDateTimeObserver = new DateTimeObserver(handler, this);
        mMissedCallObserver = new MissedCallObserver(handler, this);
        mUnreadMsgObserver = new UnreadMsgObserver(handler, this);
        mBatteryReceiver.register(this);
        mTimeReceiver.register(this);
        mDateTimeObserver.register(this);
        mMissedCallObserver.register(this);
        mUnreadMsgObserver.register(this);
        sShowing = true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mKeyguardView.reset();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mKeyguardView.resume();
        onMissedCallObserver();
        onUnreadMsgObserver();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mKeyguardView.pause();
    }

    @Override
    protected void onDestroy() {
        mBatteryReceiver.unregister(this);
        mTimeReceiver.unregister(this);
        mDateTimeObserver.unregister(this);
        mMissedCallObserver.unregister(this);
        mUnreadMsgObserver.unregister(this);
        mKeyguardView.cleanUp();
        sShowing = false;
        super.onDestroy();
    }

    /**
     * The lock screen is left only by unlocking.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public int onUnlock(int unlockType) {
        return onUnlock(unlockType, null);
    }

    /**
     * Camera unlocks open the camera; a runnable (the app or camera the user asked for before the
     * password) runs once the lock screen is closing.
     */
    @Override
    public int onUnlock(int unlockType, Runnable runnable) {
        sShowing = false;
        finish();
        overridePendingTransition(0, 0);
        if (unlockType == UNLOCK_TYPE_CAMERA) {
            LockUtil.openCamera(this);
        }
        if (runnable != null) {
            runnable.run();
        }
        return unlockType;
    }

    @Override
    public void onRefreshBatteryInfo(boolean pluggedIn, int level) {
        if (mKeyguardView.needInfoCallback()) {
            mKeyguardView.onRefreshBatteryInfo(pluggedIn, level);
        }
    }

    @Override
    public void onDateTimeObserver() {
        if (mKeyguardView.needInfoCallback()) {
            mKeyguardView.onDateTimeObserver();
        }
    }

    @Override
    public void onTimeChangeReceiver() {
        if (mKeyguardView.needInfoCallback()) {
            mKeyguardView.onTimeChangeReceiver();
        }
    }

    @Override
    public void onMissedCallObserver() {
        if (mKeyguardView.needCallSmsCallback()) {
            mKeyguardView.onMissedCallObserver();
        }
    }

    @Override
    public void onUnreadMsgObserver() {
        if (mKeyguardView.needCallSmsCallback()) {
            mKeyguardView.onUnreadMsgObserver();
        }
    }

    @Override
    public void onMissedCallCanceled() {
    }

    @Override
    public void onMissedMmsCanceled() {
    }
}
