package com.dalvono.cma.keyguard.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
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
import com.dalvono.cma.keyguard.callback.NotificationReceiver;
import com.dalvono.cma.keyguard.callback.TimeChangeReceiver;
import com.dalvono.cma.keyguard.callback.UnreadMsgObserver;
import com.dalvono.cma.keyguard.notification.KNConst;
import com.dalvono.cma.keyguard.notification.NotificationData;
import com.dalvono.cma.keyguard.setting.KeyguardPasswordSetting;
import com.dalvono.cma.keyguard.setting.KeyguardSetting;
import com.dalvono.cma.keyguard.util.LockUtil;
import com.dalvono.cma.keyguard.view.KeyguardViewBase;
import com.dalvono.launcherin.R;

import java.util.List;

/**
 * The lock screen. It shows the keyguard view (R.layout.keyguard_main), feeds it the time, date and
 * battery observers and the notifications (NotificationReceiver), and finishes when the view
 * unlocks. Missed calls and unread messages go to the view's own callbacks when it asks for them
 * (needCallSmsCallback), else into its notification list, for the call and message apps chosen in
 * the settings.
 */
public class KeyguardActivityImpl extends Activity implements IKeyguardUnlock, KeyguardCallback {

    /**
     * How long the back key is held for an emergency unlock, when that is set.
     */
    static final long EMERGENCY_HOLD_MILLIS = 10 * 1000;

    private static boolean sShowing;

    private KeyguardViewBase mKeyguardView;
    private BatteryChangeReceiver mBatteryReceiver;
    private TimeChangeReceiver mTimeReceiver;
    private DateTimeObserver mDateTimeObserver;
    private MissedCallObserver mMissedCallObserver;
    private UnreadMsgObserver mUnreadMsgObserver;
    private NotificationReceiver mNotificationReceiver;
    private int mShownMissedCalls;
    private int mShownUnreadMsgs;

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
        mNotificationReceiver = new NotificationReceiver();
        mNotificationReceiver.setOnNotificationChangedReceiver(mKeyguardView);
        registerReceiver(mNotificationReceiver, new IntentFilter(NotificationReceiver.ACTION_NOTIFICATION));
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
        unregisterReceiver(mNotificationReceiver);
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

    /**
     * Back does not leave the lock screen; held for ten seconds it unlocks when the emergency
     * unlock is set (KeyguardSettingPasswordActivity).
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (KeyguardPasswordSetting.isEmergencyUnlockEnabled()
                    && event.getEventTime() - event.getDownTime() >= EMERGENCY_HOLD_MILLIS) {
                onUnlock(UNLOCK_TYPE_NOMAL);
            }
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
            return;
        }
        int count = MissedCallObserver.getMissedCallCount(this);
        if (count != mShownMissedCalls) {
            mShownMissedCalls = count;
            String pname = KeyguardSetting.getPackageNameOfCall();
            postCount(pname, count, R.string.keyguard_notify_text_msg_calls, KeyguardSetting.getDrawableOfCall(this));
        }
    }

    @Override
    public void onUnreadMsgObserver() {
        if (mKeyguardView.needCallSmsCallback()) {
            mKeyguardView.onUnreadMsgObserver();
            return;
        }
        int count = UnreadMsgObserver.getUnreadMsgCount(this);
        if (count != mShownUnreadMsgs) {
            mShownUnreadMsgs = count;
            String pname = KeyguardSetting.getPackageNameOfSms();
            postCount(pname, count, R.string.keyguard_notify_text_msg_smss, KeyguardSetting.getDrawableOfMms(this));
        }
    }

    /**
     * Puts "count missed calls" (or messages) into the notification list, or takes the entry out
     * when the count is 0. Only for the apps chosen for the lock screen.
     */
    private void postCount(String pname, int count, int textRes, Bitmap icon) {
        List<String> chosen = KeyguardSetting.getKeyguardMsgList(this);
        if (chosen == null || !chosen.contains(pname)) {
            return;
        }
        NotificationData data = new NotificationData();
        data.pname = pname;
        if (count <= 0) {
            data.isPost = KNConst.NOTIFY_TYPE_REMOVE;
        } else {
            data.isPost = KNConst.NOTIFY_TYPE_ADD;
            data.count = count;
            data.content = count + getString(textRes);
            data.icon = new BitmapDrawable(getResources(), icon);
            try {
                PackageManager pm = getPackageManager();
                data.title = pm.getApplicationLabel(pm.getApplicationInfo(pname, 0)).toString();
            } catch (PackageManager.NameNotFoundException e) {
                data.title = pname;
            }
        }
        mKeyguardView.onNotificationChanged(data);
    }

    /**
     * A dismissed call or message entry stays out of the list until its count changes, which the
     * observers above already see to.
     */
    @Override
    public void onMissedCallCanceled() {
    }

    @Override
    public void onMissedMmsCanceled() {
    }
}
