/*
 * Turns horizontal drags on list rows into swipes and leaves vertical scrolling and taps to
 * ListView. Both touch entry points feed track(). It records the down point and row, decides
 * during a move whether the drag is a swipe, and moves and fades that row while it lasts. On up or
 * cancel it hands the row to finishSwipe, which animates the row off or back and tells the
 * listener once the animation ends. mAnimating blocks every touch in between, and closeOpenedItems
 * drops all swipe and animation state at once.
 */
package com.dalvono.cma.keyguard.fortysevendeg.swipelistview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.dalvono.launcherin.R;

/**
 * A list whose rows can be swiped sideways off the list. A row dragged past half the list's width,
 * or flung that way, leaves the list: the listener hears onStartOpen(position,
 * SWIPE_ACTION_DISMISS, toRight) and then onDismiss with its position, and removes it from the
 * adapter. A shorter drag puts the row back. Attribute swipeMode limits the directions,
 * swipeAnimationTime sets the animation length.
 */
public class SwipeListView extends ListView {

    /**
     * A listener returns this from onChangeSwipeMode to mean "use the list's mode"; swipeModeOf
     * swaps it for mSwipeMode.
     */
    public static final int SWIPE_MODE_DEFAULT = -1;
    public static final int SWIPE_MODE_NONE = 0;
    public static final int SWIPE_MODE_BOTH = 1;
    public static final int SWIPE_MODE_RIGHT = 2;
    public static final int SWIPE_MODE_LEFT = 3;

    public static final int SWIPE_ACTION_REVEAL = 0;
    public static final int SWIPE_ACTION_DISMISS = 1;

    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private final int mMaxFlingVelocity;
    private int mSwipeMode = SWIPE_MODE_BOTH;
    private long mAnimationTime;

    private SwipeListViewListener mListener;
    private VelocityTracker mVelocityTracker;
    private float mDownX;
    private float mDownY;
    /**
     * Adapter position of the row under the finger at ACTION_DOWN, or INVALID_POSITION when the
     * touch began between or below rows.
     */
    private int mDownPosition = INVALID_POSITION;
    /**
     * Child view showing that row; while it is null, no move can start a swipe.
     */
    private View mSwipedView;
    private boolean mSwiping;
    /**
     * True from finishSwipe until its animation ends or closeOpenedItems runs; all touches are
     * swallowed meanwhile.
     */
    private boolean mAnimating;

    public SwipeListView(Context context) {
        this(context, null);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipeListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ViewConfiguration vc = ViewConfiguration.get(context);
        mTouchSlop = vc.getScaledTouchSlop();
        // The fling threshold is sixteen times the platform minimum, for example 50 px/s becomes
        // 800 px/s, so only a brisk flick dismisses a row that has not passed half the width.
        mMinFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
        mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        mAnimationTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwipeListView);
            mSwipeMode = a.getInt(R.styleable.SwipeListView_swipeMode, SWIPE_MODE_BOTH);
            // The default passed here is the platform short animation time read above, so leaving
            // the attribute out keeps that value.
            mAnimationTime = a.getInteger(R.styleable.SwipeListView_swipeAnimationTime, (int) mAnimationTime);
            a.recycle();
        }
    }

    public void setSwipeListViewListener(SwipeListViewListener listener) {
        mListener = listener;
    }

    /**
     * Drops a swipe in progress and puts every row back in place.
     */
    public void closeOpenedItems() {
        mSwiping = false;
        mSwipedView = null;
        mDownPosition = INVALID_POSITION;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The listener is detached before cancelling, so the cancelled animation's end
            // callback cannot report a dismiss or close for a row being reset here.
            child.animate().setListener(null);
            child.animate().cancel();
            child.setTranslationX(0);
            child.setAlpha(1);
        }
        mAnimating = false;
    }

    private int swipeModeOf(int position) {
        // For example, a listener returning SWIPE_MODE_LEFT for position 3 limits only that row,
        // and no listener or SWIPE_MODE_DEFAULT falls back to mSwipeMode.
        int mode = mListener != null ? mListener.onChangeSwipeMode(position) : SWIPE_MODE_DEFAULT;
        return mode == SWIPE_MODE_DEFAULT ? mSwipeMode : mode;
    }

    private boolean allowed(int position, float dx) {
        int mode = swipeModeOf(position);
        // SWIPE_MODE_NONE or any unknown value allows nothing, and dx of 0 passes only in
        // SWIPE_MODE_BOTH.
        return mode == SWIPE_MODE_BOTH || (mode == SWIPE_MODE_RIGHT && dx > 0)
                || (mode == SWIPE_MODE_LEFT && dx < 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While a row animates, intercepting here and consuming in onTouchEvent keep both the
        // child views and ListView from reacting.
        if (mAnimating) {
            return true;
        }
        track(ev);
        // Once track has started a swipe, returning true takes the rest of the gesture away from
        // the row's child views.
        return mSwiping || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mAnimating) {
            return true;
        }
        // track clears mSwiping on up or cancel, so the saved value is what keeps the event that
        // ends a swipe from reaching ListView as a click.
        boolean wasSwiping = mSwiping;
        track(ev);
        if (mSwiping || wasSwiping) {
            return true;
        }
        return super.onTouchEvent(ev);
    }

    private void track(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                mDownX = ev.getX();
                mDownY = ev.getY();
                mSwiping = false;
                // pointToPosition gives an adapter position, and subtracting the first visible
                // position turns it into the child index getChildAt needs.
                mDownPosition = pointToPosition((int) mDownX, (int) mDownY);
                mSwipedView = mDownPosition == INVALID_POSITION ? null
                        : getChildAt(mDownPosition - getFirstVisiblePosition());
                // A tracker left over from a gesture that never saw up or cancel is freed before a
                // new one is obtained.
                if (mVelocityTracker != null) {
                    mVelocityTracker.recycle();
                }
                mVelocityTracker = VelocityTracker.obtain();
                mVelocityTracker.addMovement(ev);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (mVelocityTracker == null || mSwipedView == null) {
                    break;
                }
                mVelocityTracker.addMovement(ev);
                float dx = ev.getX() - mDownX;
                float dy = ev.getY() - mDownY;
                // The drag must be horizontal by at least twice its vertical distance. With dx 30
                // and dy 12 it starts, provided the slop is below 30; with dx 30 and dy 20 it does
                // not. Once mSwiping is set, this test is not repeated for the gesture.
                if (!mSwiping && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy) * 2
                        && allowed(mDownPosition, dx)) {
                    mSwiping = true;
                    // The parent must not steal the gesture now, and a copy of the event turned
                    // into ACTION_CANCEL makes ListView drop its pressed row and any scroll it had
                    // begun.
                    requestDisallowInterceptTouchEvent(true);
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (mSwiping) {
                    // Dragging back past the starting point in a direction the mode forbids pins
                    // the row at 0 instead of sliding it the other way.
                    if (!allowed(mDownPosition, dx)) {
                        dx = 0;
                    }
                    mSwipedView.setTranslationX(dx);
                    // The row fades with distance: on a 1080 px wide list, dx -540 gives alpha
                    // 0.5, and the fade reaches 0 at the full width.
                    mSwipedView.setAlpha(Math.max(0f, 1f - Math.abs(dx) / getWidth()));
                    if (mListener != null) {
                        mListener.onMove(mDownPosition, dx);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (mSwiping && mSwipedView != null) {
                    float dx = ev.getX() - mDownX;
                    boolean dismiss = false;
                    // Only an up that ends in an allowed direction can dismiss; a cancel always
                    // animates the row back.
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && allowed(mDownPosition, dx)) {
                        mVelocityTracker.addMovement(ev);
                        // The velocity is in pixels per second, capped at the platform maximum.
                        mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                        float vx = mVelocityTracker.getXVelocity();
                        // On a 1080 px list, dx 600 dismisses because it is past 540. dx 200 with
                        // vx 1200 dismisses only if 1200 reaches mMinFlingVelocity and both point
                        // the same way, so a fling back toward the start never dismisses.
                        dismiss = Math.abs(dx) > getWidth() / 2
                                || (Math.abs(vx) >= mMinFlingVelocity && (vx > 0) == (dx > 0));
                    }
                    // The direction comes from the sign of dx, so dx of 0 counts as leftward.
                    finishSwipe(mSwipedView, mDownPosition, dx > 0, dismiss);
                }
                // The tracker is freed on every up or cancel, even when no swipe took place.
                if (mVelocityTracker != null) {
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }
                mSwiping = false;
                mSwipedView = null;
                break;
            }
            default:
                break;
        }
    }

    private void finishSwipe(final View view, final int position, final boolean toRight, final boolean dismiss) {
        // Set before the animation starts, so every touch until onAnimationEnd is swallowed.
        mAnimating = true;
        // onStartOpen is sent only for a dismiss; a row that springs back gets no start call, only
        // onClosed at the end.
        if (dismiss && mListener != null) {
            mListener.onStartOpen(position, SWIPE_ACTION_DISMISS, toRight);
        }
        // A dismissed row slides a full list width in its swipe direction while fading to 0;
        // otherwise it returns to 0 at full opacity.
        view.animate().translationX(dismiss ? (toRight ? getWidth() : -getWidth()) : 0).alpha(dismiss ? 0 : 1)
                .setDuration(mAnimationTime).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Clearing the listener keeps a later animate() on this recycled view from
                        // running this callback again.
                        view.animate().setListener(null);
                        mAnimating = false;
                        // the row view is recycled for another item: put it back in place
                        view.setTranslationX(0);
                        view.setAlpha(1);
                        if (mListener == null) {
                            return;
                        }
                        // A dismiss reports a one-element position array and then onListChanged,
                        // and a put-back row reports onClosed with its direction.
                        if (dismiss) {
                            mListener.onDismiss(new int[] { position });
                            mListener.onListChanged();
                        } else {
                            mListener.onClosed(position, toRight);
                        }
                    }
                });
    }
}
