/*
 * An abstract paged view that reads touch gestures for three purposes: tracking whether a drag has
 * begun, opening the all-apps bottom menu, and choosing when to start scrolling. Each ACTION_DOWN
 * clears the dragging flag, so beginDragging returns true only for the first long-press after a
 * new touch. An upward swipe of at least a sixteenth of the screen height opens the bottom menu
 * when menus are enabled. Scroll start is decided from the gesture's angle from the horizontal.
 * The Context must be a Launcher.
 */
package com.dalvono.launcherin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dalvono.cma.DownloadApkUtils;
import com.dalvono.cma.allapp.bottom.AllAppBottomMenu;

public abstract class PagedViewWithDraggableItems extends PagedView implements View.OnLongClickListener {

    private boolean mIsDragEnabled;
    private boolean mIsDragging;
    private float mDragSlopeThreshold;

    private View mLastTouchedItem;
    private Launcher mLauncher;

    public PagedViewWithDraggableItems(Context context) {
        this(context, null);
    }

    public PagedViewWithDraggableItems(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagedViewWithDraggableItems(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mLauncher = (Launcher) context;
        // A 1920 px screen gives a 120 px upward swipe threshold.
        mResponseSlidingGesturesMinDistance = DownloadApkUtils.getScreenHeight(mLauncher)/16;
    }

	/**
	 * Marks dragging and returns true only if no drag was already under way in this gesture.
	 */
	protected boolean beginDragging(View v) {
		boolean result = false;
		boolean alreadyDragging = mIsDragging;
		mIsDragging = true;
		if (!alreadyDragging) {
			result = true;
		}
		return result;
	}

    private void handleTouchEvent(MotionEvent ev) {
        // A new touch may start a new drag.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mIsDragging = false;
        }
    }

    private float mXDown;
	/** The y down. */
	private float mYDown;

    float mResponseSlidingGesturesMinDistance;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        handleTouchEvent(ev);
        try {
            if (mLauncher != null) {
                int action = ev.getActionMasked();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:// 手指压下屏幕
                        mXDown = ev.getX();
						mYDown = ev.getY();
                        break;
                    // Only a lift where one pointer remains and its id is 0 is checked. dy must be
                    // negative, meaning the finger moved up.
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_POINTER_UP:
						if (mLauncher != null
								&& ev.getPointerCount() == 1 
								&& ev.getPointerId(0) == 0) {
							float mYMoveTemp = ev.getY();
							float dy = mYMoveTemp - mYDown;
							if (dy <= -mResponseSlidingGesturesMinDistance
									&& AppsCustomizePagedView.isMenuEnabled()) {
								AllAppBottomMenu menu = mLauncher.mAppsCustomizeTabHost.getBottomMenu();
								if (menu != null) menu.showMenu();
							}
						}
                        break;
                }
            }

            return super.onInterceptTouchEvent(ev);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        handleTouchEvent(ev);
        try {
            return super.onTouchEvent(ev);
        } catch (Exception e) {
            return false;
        }
    }

    public boolean onLongClick(View v) {
		// A drag can start only in touch mode and when no page change is pending.
		return v.isInTouchMode() && (mNextPage == INVALID_PAGE) ? beginDragging(v) : false;
    }

    /**
     * Determines if the motion event is a scrolling gesture and sets the
     * scrolling state accordingly
     */
    @Override
    protected void determineScrollingStart(MotionEvent ev) {
    	float deltaX = Math.abs(ev.getX() - mXDown);
        float deltaY = Math.abs(ev.getY() - mYDown);

        // Zero horizontal movement returns early, before the division and before the long-press
        // cancel.
        if (Float.compare(deltaX, 0f) == 0){
        	return ;
        }
        float slope = deltaY/deltaX;
        float degreeOfSlide = (float)Math.atan(slope);
       
        if (deltaX > mTouchSlop || deltaY > mTouchSlop) {
        	cancelCurrentPageLongPress();
        }
        
        // Above 60° scrolling never starts. Between 30° and 60° the base call gets a factor from 1
        // to 5: at 45°, sqrt(0.5) ≈ 0.707 gives about 3.83. Below 30° the default check is used.
        if(degreeOfSlide > (float)Math.PI/3){
        	return ;
        }else if(degreeOfSlide > (float)Math.PI/6){
        	float extendExtent = (float)Math.sqrt((degreeOfSlide - (float)Math.PI/6)/((float)Math.PI/6));
        	super.determineScrollingStart(ev, 1f + 4f*extendExtent);
        }else {
        	super.determineScrollingStart(ev);
        }
    }
}
