/*
 * Scrolling container for an open folder's contents that also scrolls itself while an item is
 * dragged near its top or bottom edge. The drag layer reports each drag position through
 * touchInDragLayer. Entering an edge zone posts ScrollRunnable after a 500 ms delay, and the
 * runnable then scrolls by scrollDistance every 10 ms until the content limit is reached or
 * cancelScroll removes it. Scroll changes are forwarded to the folder together with scrollYOffset.
 */
package com.dalvono.launcherin;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.dalvono.cma.OverScrollView;

public class DragScrollView extends OverScrollView implements Folder.VerticalScroller{
	
	static final int SCROLL_BOTTOM = 1;
	static final int SCROLL_TOP = 0;
	private static final int SCROLL_DELAY = 500;
    private static final int MAX_Y_OVERSCROLL_DISTANCE = 35;
	private static final int SCROLL_OUTSIDE_ZONE = 0;
    private static final int SCROLL_WAITING_IN_ZONE = 1;

	private Launcher mLauncher;
	private Folder mFolder;
	private int mScrollZone; //触发滚动的边缘区域高度
	private Handler mHandler; //绑定屏幕消息队列
	private boolean moveCenter;
	private ScrollRunnable mScrollRunnable = new ScrollRunnable();
	private int mScrollState = SCROLL_OUTSIDE_ZONE;
	private final int[] mCoordinatesTemp = new int[2];
	private Rect mRectTemp = new Rect();
	private int mMaxYOverscrollDistance;
	private int scrollDistance; //滚动值
	
	public DragScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The context is cast to Launcher, so this view must be inflated by the Launcher activity.
		mLauncher = (Launcher) context;
		mScrollZone = getResources().getDimensionPixelSize(R.dimen.folder_cell_height);
		mHandler = new Handler();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float density = metrics.density;
        // For example, a density of 2.0 gives 35 * 2 = 70 px.
        mMaxYOverscrollDistance = (int) (MAX_Y_OVERSCROLL_DISTANCE * density);
		scrollDistance = 6;
		// The per-tick step is 6 px, or (int)(6 * 1.5) = 9 px when sDensityDpi is above
		// DENSITY_XHIGH.
		if(LauncherApplication.sDensityDpi > DisplayMetrics.DENSITY_XHIGH){
			
			scrollDistance = (int)(scrollDistance * 1.5);
		}
	}

	public void setFolder(Folder folder) {
		mFolder = folder;
	}

	public void onDragStart() {
		moveCenter = true;
	}

	public boolean onTouchEvent(MotionEvent ev) {
		// The folder's gesture detector sees every event first, and the event always reaches super
		// afterwards.
		if (mFolder != null && mFolder.mGesture != null) {
			boolean value = mFolder.mGesture.onTouchEvent(ev);
			if (value == false) {
				return  super.onTouchEvent(ev);
			}
		}
		return super.onTouchEvent(ev);
	}

	protected void onScrollChanged(int l, int t, int oldl, int oldt){
		if(mFolder != null){
			mFolder.scrollChanged(l, t, oldl, oldt, scrollYOffset);
		}
		super.onScrollChanged(l, t, oldl, oldt);
	}

	public void setScrollYOffset(int scrollYOff){
		scrollYOffset = scrollYOff;
		// The upper limit is -scrollYOffset, the same bound that touchInDragLayer and
		// ScrollRunnable check before scrolling up.
		scrollTo(0, -scrollYOff);
	}
	
	public void touchInDragLayer(int x, int y, DropTarget target) {
		if (mFolder != null && mFolder == target) {

			if (mFolder.canVertiaclScroll()) {
				int[] loc = mCoordinatesTemp;
				mLauncher.getDragLayer().getLocationInDragLayer(this, loc);
				int height = getHeight();
				// relY is the drag y measured from this view's top. For example, with mScrollZone
				// 100, height 500 and a non-MIUI style, relY 150 is inside the top zone (0 < 150 <
				// 200) and arms an upward scroll. relY 450 is past 400 and arms a downward one,
				// and relY 300 cancels a pending scroll.
				final int relY = y - mCoordinatesTemp[1];
				if (relY <= 0 || relY >= (FolderIcon.isMiUiStyle() ? mScrollZone : mScrollZone * 2)) {
					if (relY > height - mScrollZone) {
						// mScrollState stays SCROLL_WAITING_IN_ZONE during scrolling, so no second
						// runnable is posted until cancelScroll resets it.
						if ((mScrollState == SCROLL_OUTSIDE_ZONE)
								&& ((mScrollY + getHeight()) < getChildHeight())
								&& moveCenter) {
							mScrollState = SCROLL_WAITING_IN_ZONE;
							mScrollRunnable.setDirection(SCROLL_BOTTOM);
							mHandler.postDelayed(mScrollRunnable, SCROLL_DELAY);
						}
					} else {
						if (mScrollState == SCROLL_WAITING_IN_ZONE) {
							cancelScroll();
						}
						moveCenter = true;
					}
				} else if ((mScrollState == SCROLL_OUTSIDE_ZONE) && (mScrollY > -scrollYOffset) && moveCenter) {
					mScrollState = SCROLL_WAITING_IN_ZONE;
					mScrollRunnable.setDirection(DragScrollView.SCROLL_TOP);
					mHandler.postDelayed(mScrollRunnable, SCROLL_DELAY);
				}
			}
		}
	}

	public void cancelScroll() {
		mScrollState = SCROLL_OUTSIDE_ZONE;
		mHandler.removeCallbacks(mScrollRunnable);
	}

	private class ScrollRunnable implements Runnable {
		private int mDirection;

		ScrollRunnable() {
		}

		public void run() {
			int delta = 0;
			// Each tick re-checks its bound and stops reposting itself once the bound is reached;
			// the state is not reset here.
			if (mDirection == SCROLL_TOP) {
				if (mScrollY > -scrollYOffset) {
					delta = -scrollDistance;
				} else {
					return;
				}
			} else {
				if (mScrollY + getHeight() < getChildHeight()) {
					delta = scrollDistance;
				} else {
					return;
				}
			}
			scrollBy(0, delta);
			mHandler.postDelayed(mScrollRunnable, 10);
		}

		void setDirection(int direction){
			mDirection = direction;
		}
	}
	
	private int getChildHeight() {
		// Reads the first child's height, so the view needs a child whenever scrolling runs.
		return getChildAt(0).getHeight();
	}

}
