/*
 * Adds three behaviors to a plain ScrollView: every scroll change is forwarded along with the
 * caller-set scrollYOffset, drawing can be clipped below a title band, and an upward drag at the
 * bottom notifies a folder recommendation callback. The pull-up path needs setPullUpEnable(true)
 * and a callback. After onRecommendLoadMore the view sets mIsPullUpLoading and ignores pull-ups
 * until the owner clears it.
 */
package com.dalvono.cma;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.dalvono.launcherin.FolderExtend;

/**
 * A ScrollView that reports its scroll with an offset (the height of a header above its content)
 * to a listener, can hide its content under a title (clip), and asks for more content when it is
 * pulled up at its bottom (a folder's recommended apps).
 */
public class OverScrollView extends ScrollView {

    /**
     * Told of every scroll, with the offset the view was given.
     */
    public interface OverScrollChangeListener {
        void scrollChanged(int l, int t, int oldl, int oldt, int scrollYOffset);
    }

    /** Height of the header that the content may scroll under. */
    public int scrollYOffset;

    /** Set while more content is loading after a pull-up; the owner clears it. */
    public boolean mIsPullUpLoading;

    /** When set, the top titleHeight pixels of the visible area show nothing of the content. */
    public boolean clip;
    public int titleHeight;

    private OverScrollChangeListener mScrollChangeListener;
    private FolderExtend.FolderRecommendCallback mFolderRecommendCallBack;
    private boolean mPullUpEnable;
    private float mLastY = -1;
    private final int mPullUpDistance;

    public OverScrollView(Context context) {
        this(context, null);
    }

    public OverScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Converts 40 dp to pixels; an upward drag must travel farther than this to count.
        // Example: density 2.0 gives 80 px.
        mPullUpDistance = (int) (40 * getResources().getDisplayMetrics().density);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    public void setScrollChangeListener(OverScrollChangeListener listener) {
        mScrollChangeListener = listener;
    }

    public void setScrollOffset(int offset) {
        scrollYOffset = offset;
    }

    public void setmFolderRecommendCallBack(FolderExtend.FolderRecommendCallback callBack) {
        mFolderRecommendCallBack = callBack;
    }

    public void setPullUpEnable(boolean enable) {
        mPullUpEnable = enable;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mScrollChangeListener != null) {
            mScrollChangeListener.scrollChanged(l, t, oldl, oldt, scrollYOffset);
        }
    }

    private boolean isAtBottom() {
        if (getChildCount() == 0) {
            return false;
        }
        // True when the visible bottom edge reaches the content height. Example: scrollY 600, view
        // height 400 and content height 1000 give 1000 >= 1000.
        return getScrollY() + getHeight() >= getChildAt(0).getMeasuredHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A move that arrives without a recorded down starts the drag at that move's
                // point.
                if (mLastY < 0) {
                    mLastY = ev.getY();
                }
                // mLastY is not updated during moves, so the distance is measured from where the
                // drag began; onRecommendPullUp is called on every move past the threshold, not
                // once.
                if (mPullUpEnable && mFolderRecommendCallBack != null && !mIsPullUpLoading
                        && isAtBottom() && mLastY - ev.getY() > mPullUpDistance) {
                    mFolderRecommendCallBack.onRecommendPullUp();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Release repeats the checks and also requires a recorded start. Only here is
                // loading begun, with the flag set before the callback runs.
                if (mPullUpEnable && mFolderRecommendCallBack != null && !mIsPullUpLoading
                        && isAtBottom() && mLastY >= 0 && mLastY - ev.getY() > mPullUpDistance) {
                    mIsPullUpLoading = true;
                    mFolderRecommendCallBack.onRecommendLoadMore();
                }
                mLastY = -1;
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (clip && titleHeight > 0) {
            canvas.save();
            // Canvas coordinates are in content space, hence getScrollY: the clip starts
            // titleHeight below the visible top and ends at the visible bottom.
            canvas.clipRect(0, getScrollY() + titleHeight, getWidth(), getScrollY() + getHeight());
            super.dispatchDraw(canvas);
            canvas.restore();
        } else {
            super.dispatchDraw(canvas);
        }
    }
}
