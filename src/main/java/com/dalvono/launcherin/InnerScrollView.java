/*
 * Nested vertical scroll view that, on each touch-down, asks its outer ScrollView not to
 * intercept. It gives the gesture back only when its own content sits at the end the finger is
 * moving toward, and again on release or cancel. The outer view has to be put in
 * mParentScrollView; while that is null this behaves like a plain ScrollView.
 */
package com.dalvono.launcherin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView inside another one: while the finger moves in it, the outer scroll view
 * (mParentScrollView) is kept from taking the touch, until this one reaches its top or bottom.
 */
public class InnerScrollView extends ScrollView {
    /** The scroll view around this one. */
    public ScrollView mParentScrollView;
    /**
     * Y of the previous event, used to tell the direction of each move.
     */
    private float mLastY;

    public InnerScrollView(Context context) {
        super(context);
    }

    public InnerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Every new gesture starts by locking the parent, whatever the scroll position, so the
        // first move is judged by onTouchEvent.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mLastY = ev.getY();
            setParentScrollAble(false);
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float y = ev.getY();
                // up means the finger moved toward the top of the screen, which scrolls the
                // content further down. For example, y going from 300 to 280 is up, and at the
                // bottom that hands scrolling to the parent.
                boolean up = y < mLastY;
                mLastY = y;
                boolean atTop = getScrollY() <= 0;
                // With no child there is nothing to scroll, so the view counts as being at its
                // bottom. Otherwise it is at the bottom once scrollY plus its height reaches the
                // child's height.
                boolean atBottom = getChildCount() == 0
                        || getScrollY() + getHeight() >= getChildAt(0).getHeight();
                // At an end the outer view may scroll on in the same direction.
                setParentScrollAble((atTop && !up) || (atBottom && up));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Release and cancel always hand interception back, so the parent is never left
                // locked after a gesture.
                setParentScrollAble(true);
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void setParentScrollAble(boolean flag) {
        if (mParentScrollView != null) {
            // Inverted because the flag says the parent may scroll, while the call forbids
            // interception.
            mParentScrollView.requestDisallowInterceptTouchEvent(!flag);
        }
    }
}
