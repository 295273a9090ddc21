/*
 * Abstract FrameLayout that holds two callbacks set from outside: an IKeyguardUnlock that unlock
 * requests go to and a KeyguardCallback that missed-call and message cancellations are forwarded
 * to. Each forwarding method does nothing while its callback is unset. resume(), pause() and
 * reset() wrap the subclass's onResume, onPause and onReset; resume first requests focus and a
 * layout.
 */
package com.dalvono.cma.keyguard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.dalvono.cma.keyguard.IKeyguardUnlock;
import com.dalvono.cma.keyguard.KeyguardViewCallback;
import com.dalvono.cma.keyguard.callback.KeyguardCallback;
import com.dalvono.cma.keyguard.callback.KeyguardNotificationCallback;
import com.dalvono.cma.keyguard.util.ULog;

/**
 * 实际负责显示锁屏的View
 * (包括各种信息通知)
 *
 */
public abstract class KeyguardViewBase extends FrameLayout implements KeyguardCallback,
        KeyguardNotificationCallback, KeyguardViewCallback {

    private IKeyguardUnlock mCallback;
    private KeyguardCallback mKeyguardCallback;

    public KeyguardViewBase(Context context) {
        this(context, null);
     }

    public KeyguardViewBase(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KeyguardViewBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returns null until setIKeyguardUnlock has been called.
     */
    protected IKeyguardUnlock getIKeyguardUnlock() {
        return this.mCallback;
    }

    /**
     * 设置解锁Callback, 用于通知外部解锁
     */
    public void setIKeyguardUnlock(IKeyguardUnlock callback) {
        this.mCallback = callback;
    }

    /**
     * 设置锁屏Callback, 用于转发未接来电/短信的取消通知
     */
    public void setKeyguardCallback(KeyguardCallback callback) {
        this.mKeyguardCallback = callback;
    }

    /**
     * 到下一个解锁路径或者完全解锁
     * @param next 解锁类型
     */
    public void goToUnLockScreen(int next) {
        ULog.k(false, "go to unlock type = "  + next);
        // With no unlock callback set the request is logged and dropped.
        if (mCallback != null) {
            mCallback.onUnlock(next);
        }
    }

    /**
     * 到下一个解锁路径或者完全解锁
     * @param next 解锁类型
     * @param r    传给解锁Callback的Runnable
     */
    public void goToUnLockScreen(int next, Runnable r) {
        ULog.k(false, "go to unlock type = "  + next);
        if (mCallback != null) {
            // The runnable is passed unchanged to the callback; this class never runs it.
            mCallback.onUnlock(next, r);
        }
    }

    @Override
    public void onMissedCallCanceled() {
        if (mKeyguardCallback != null) {
            mKeyguardCallback.onMissedCallCanceled();
        }
    }

    @Override
    public void onMissedMmsCanceled() {
        if (mKeyguardCallback != null) {
            mKeyguardCallback.onMissedMmsCanceled();
        }
    }

    /**
     * KeyguardViewBase显示时调用
     */
    public void resume() {
        // Focus is requested in both normal and touch mode, and a layout is requested, before the
        // subclass's onResume runs.
        this.requestFocus();
        this.requestFocusFromTouch();
        this.requestLayout();
        this.onResume();
    }

    /**
     * KeyguardViewBase暂停显示时调用
     */
    public void pause() {
        this.onPause();
    }

    /**
     * KeyguardViewBase中的View复位时调用
     */
    public void reset() {
        this.onReset();
    }

    /**
     * Subclasses report whether they want call/SMS and info callbacks; this class never reads
     * these values itself.
     */
    public abstract boolean needCallSmsCallback();
    public abstract boolean needInfoCallback();
}
