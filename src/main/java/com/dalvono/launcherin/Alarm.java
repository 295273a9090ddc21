/*
 * Schedules a single deferred callback on a Handler bound to the thread that builds the Alarm, and
 * keeps at most one post of itself queued. setAlarm only records a new trigger time while a post
 * is already waiting. When the post runs, it either re-posts for the remaining time or calls the
 * listener. cancelAlarm leaves the post queued and only clears the stored time, so the queued run
 * wakes up and does nothing. All calls must come from that same thread.
 */
package com.dalvono.launcherin;

import android.os.Handler;
import android.os.SystemClock;

/**
 * A one-shot timer on the thread that makes it: setAlarm(ms) calls the listener's onAlarm once
 * the time has passed, unless cancelAlarm comes first. Setting it again moves the time.
 */
public class Alarm implements Runnable {
    // the time at which the listener is due, in uptime ms
    private long mAlarmTriggerTime;

    // true while a run of this object is posted on the handler
    private boolean mWaitingForCallback;

    private final Handler mHandler;
    private OnAlarmListener mAlarmListener;
    private boolean mAlarmPending = false;

    public Alarm() {
        // Binds to the Looper of the constructing thread; on a thread without a Looper this
        // throws.
        mHandler = new Handler();
    }

    public void setOnAlarmListener(OnAlarmListener alarmListener) {
        mAlarmListener = alarmListener;
    }

    /** Sets (or moves) the alarm to go off millisecondsInFuture from now. */
    public void setAlarm(long millisecondsInFuture) {
        long currentTime = SystemClock.uptimeMillis();
        mAlarmPending = true;
        mAlarmTriggerTime = currentTime + millisecondsInFuture;
        // While a post is already waiting, only the stored time changes; run compares it with the
        // clock when it wakes.
        if (!mWaitingForCallback) {
            mHandler.postDelayed(this, mAlarmTriggerTime - currentTime);
            mWaitingForCallback = true;
        }
    }

    public void cancelAlarm() {
        mAlarmTriggerTime = 0;
        mAlarmPending = false;
    }

    /** Runs on the handler when a posted wait ends. */
    public void run() {
        mWaitingForCallback = false;
        // Zero marks a cancelled alarm, so a queued run after cancelAlarm ends here without
        // calling the listener.
        if (mAlarmTriggerTime != 0) {
            long currentTime = SystemClock.uptimeMillis();
            if (mAlarmTriggerTime > currentTime) {
                // the alarm was moved later: wait for the rest
                mHandler.postDelayed(this, Math.max(0, mAlarmTriggerTime - currentTime));
                mWaitingForCallback = true;
            } else {
                mAlarmPending = false;
                if (mAlarmListener != null) {
                    mAlarmListener.onAlarm(this);
                }
            }
        }
    }

    public boolean alarmPending() {
        return mAlarmPending;
    }
}
