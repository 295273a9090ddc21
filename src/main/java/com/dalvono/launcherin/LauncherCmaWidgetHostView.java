/*
 * Lets a third-party CMA widget be lifted by a long press. A touch down starts a timer of the
 * system long-press timeout. If it fires while the view is attached and focused, the view performs
 * its long click, and then claims the rest of the gesture from its children. Up, cancel or
 * cancelLongPress stop the timer.
 */
package com.dalvono.launcherin;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.dalvono.cma.cmawidget.CmaWidgetHostView;

/**
 * The frame of a third-party CMA widget on the home screen. A long press on the widget is taken
 * from its children so that the launcher can start dragging it.
 */
public class LauncherCmaWidgetHostView extends CmaWidgetHostView {
    private boolean mHasPerformedLongPress;
    private final Runnable mCheckForLongPress = new Runnable() {
        public void run() {
            // The flag is set only when performLongClick reports the click handled, so an
            // unhandled long press leaves the children the gesture.
            if (getParent() != null && hasWindowFocus() && !mHasPerformedLongPress) {
                if (performLongClick()) {
                    mHasPerformedLongPress = true;
                }
            }
        }
    };

    public LauncherCmaWidgetHostView(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Consume any touch events for ourselves after longpress is triggered
        if (mHasPerformedLongPress) {
            // Returning true takes the gesture from the children, which then get a cancel. The
            // flag is cleared so that the next gesture starts fresh.
            mHasPerformedLongPress = false;
            return true;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mHasPerformedLongPress = false;
                postDelayed(mCheckForLongPress, ViewConfiguration.getLongPressTimeout());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mHasPerformedLongPress = false;
                removeCallbacks(mCheckForLongPress);
                break;
        }
        return false;
    }

    @Override
    public void cancelLongPress() {
        super.cancelLongPress();
        mHasPerformedLongPress = false;
        removeCallbacks(mCheckForLongPress);
    }
}
