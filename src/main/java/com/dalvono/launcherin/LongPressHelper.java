package com.dalvono.launcherin;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Takes a long press on a widget's frame from the widget's children, which may consume every
 * touch: the frame hands its onInterceptTouchEvent and cancelLongPress on to this, and the
 * frame's long click lets the launcher start dragging it.
 */
class LongPressHelper {
    private final View mView;
    private boolean mHasPerformedLongPress;
    private final Runnable mCheckForLongPress = new Runnable() {
        public void run() {
            if (mView.getParent() != null && mView.hasWindowFocus() && !mHasPerformedLongPress) {
                if (mView.performLongClick()) {
                    mHasPerformedLongPress = true;
                }
            }
        }
    };

    LongPressHelper(View view) {
        mView = view;
    }

    /** The frame's onInterceptTouchEvent: true for the touches that follow a long press. */
    boolean onInterceptTouchEvent(MotionEvent ev) {
        // Consume any touch events for ourselves after longpress is triggered
        if (mHasPerformedLongPress) {
            mHasPerformedLongPress = false;
            return true;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mHasPerformedLongPress = false;
                mView.postDelayed(mCheckForLongPress, ViewConfiguration.getLongPressTimeout());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mHasPerformedLongPress = false;
                mView.removeCallbacks(mCheckForLongPress);
                break;
        }
        return false;
    }

    void cancelLongPress() {
        mHasPerformedLongPress = false;
        mView.removeCallbacks(mCheckForLongPress);
    }
}
