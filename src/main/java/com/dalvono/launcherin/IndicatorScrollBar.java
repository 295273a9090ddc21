/*
 * A horizontal scroll bar for a PagedView: a background strip holds a thumb whose left margin maps
 * linearly to the page view's scroll position. setPageView() must come first to capture the page
 * count, and numView must be set before setMoveBarWidth(). That call sizes and places the thumb
 * and opens a floating page-number window. Touch moves drag the thumb, scroll the pages in
 * proportion and update the number; releasing snaps to the nearest page and hands control back to
 * the screen number view. The window is removed when the bar detaches.
 */
package com.dalvono.launcherin;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvono.cma.DownloadApkUtils;

public class IndicatorScrollBar extends LinearLayout{
    PagedView mPageView;
    ImageView moveBar;
    ScreenNumView numView;
    int curPage = -1;
    int pageCount;
    /**
     * Fraction from 0 to 1 of the thumb's travel, also applied to mMaxScrollX so that the thumb
     * and the pages move together.
     */
    float progress;
	private TextView pageText;
	private View pageView;
	protected float mLastMotionX;
    private int mTouchSlop;
	public IndicatorScrollBar(Context context) {
		super(context);
		init(context);
	}
	public IndicatorScrollBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	private WindowManager mWm;
	private void init(Context context){
		mWm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// Touch slop of 3dp converted to pixels; the first drag must exceed it before the thumb
		// moves.
		mTouchSlop = DownloadApkUtils.dipToPixel(3);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		LinearLayout layout = new LinearLayout(mContext);
		layout.setBackgroundResource(R.drawable.indicator_scrollbar_bg);
		LayoutParams prams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		addView(layout, prams);
		moveBar = new ImageView(context);
		moveBar.setBackgroundResource(R.drawable.indicator_scrollbar);
		layout.addView(moveBar);
	}
	public void setPageView(PagedView pageView) {
		mPageView = pageView;
		curPage = pageView.getCurrentPage();
		pageCount = pageView.getPageCount();
	}

	/** 设置移动条的大小*/
	public void setMoveBarWidth(int barWidth, int moveBarWidth, int page){
		// Resetting mLastMotionX to -1 keeps the first move event after this call from being
		// treated as a drag.
		LayoutParams params = new LayoutParams(moveBarWidth, LayoutParams.MATCH_PARENT);
		mLastMotionX = -1;
		moveBar.setLayoutParams(params);
		
		// 此方法代表是scrollbar第一次显示,根据page的值设置相应的位置
		if(page > 0){
			// Example: with 5 pages, page 2 gives progress 0.5; a 400 px bar with an 80 px thumb
			// gives leftMargin 160, and the view scrolls to half of mMaxScrollX.
			progress = (float)page / (pageCount - 1);
			int leftMargin = (int) (progress * (barWidth - moveBarWidth));
			params.leftMargin = leftMargin;
			mPageView.scrollTo((int) (mPageView.mMaxScrollX * progress), 0);
		}// 此代表是拖动屏幕号的scrollbar
		 else if(numView.touchDownX > 0){
			// The thumb is centred at touchDownX + moveBarWidth, so its left margin becomes
			// touchDownX + moveBarWidth/2 before clamping; touchDownX is then zeroed so that a
			// stale value is not reused.
			translateMoveBar(numView.touchDownX+moveBarWidth , barWidth, moveBarWidth);
		}
		numView.touchDownX = 0;
		initWindowView();
    	setPageText(getCurPage());
	}
	@Override
		protected void onDetachedFromWindow() {
			super.onDetachedFromWindow();
			if(pageView != null){
				// The page-number window was added to the WindowManager directly, so it must be
				// removed here or it would outlive the bar.
				mWm.removeView(pageView);
				pageText = null;
				pageView = null;
			}
		}
	// 更新文字提示
	private void initWindowView(){
		WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();
		mParams.width = LayoutParams.WRAP_CONTENT;
		mParams.height = LayoutParams.WRAP_CONTENT;
		// The flags make the tip window ignore touches and focus, so drags keep reaching the bar;
		// with TOP gravity, a vertical margin of 0.35 places it about a third of the way down the
		// screen.
		mParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
		| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE  
		| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

		mParams.format = PixelFormat.TRANSLUCENT;
		mParams.verticalMargin = 0.35f;
		mParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		mParams.gravity = Gravity.TOP|Gravity.CENTER_HORIZONTAL;
		
		pageView = LayoutInflater.from(mContext).inflate(R.layout.page_tip_layout, null);
		pageText = (TextView) pageView.findViewById(R.id.page_text);
		mWm.addView(pageView, mParams);
		
	}
	private void setPageText(int page){
	       if(pageText != null){
	       	// Shows page numbers counted from 1: page 0 displays "1".
	       	pageText.setText(page+1 + "");
	       }
	}
	/**
	 * Only ever cleared, so once one drag has passed the slop, later moves translate the thumb
	 * without the slop check.
	 */
	private boolean firstMove = true;
	public void processTouchEvent(MotionEvent event) {
        final int action = event.getAction();

        switch (action & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN: {
            // -1 marks that no move has been recorded yet in this gesture, so the slop check at
            // the first MOVE only records the position.
            mLastMotionX = -1;
            Log.i("app2", "ACTION_DOWN x="+event.getX()+" y="+event.getY());
            break;
        }
        	case MotionEvent.ACTION_CANCEL:
        	case MotionEvent.ACTION_UP:
        		// On release or cancel, the pages snap to the page rounded from the current
        		// scroll, and the screen number view takes over again.
        		if(numView != null){
        		 mLastMotionX = -1;
        		 int endPage = getCurPage();
        		 mPageView.snapToPage(endPage);
        		 numView.resetToScreenView();
        		}
            break;
        case MotionEvent.ACTION_MOVE:
            final float x = event.getX();
            if(firstMove){
                if(mLastMotionX > 0 && Math.abs(mLastMotionX - x) > mTouchSlop){
                    firstMove = false;
                    translateMoveBar((int)x);
                }
            }else{
				translateMoveBar((int)x);
            }
            mLastMotionX = x;
            break;
        }
	}
	private int getCurPage(){
		int scrollX = mPageView.getScrollX();
        final int pageSpacing = mPageView.getPageSpacing();
        final int pageWidth = mPageView.getWidth();
        // Page spacing is taken off before dividing. Example with zero spacing: width 1080 and
        // scrollX 1700 give quotient 1 and remainder 620, which is more than 540, so page 2. The
        // result is then clamped between 0 and pageCount.
        scrollX = scrollX - (pageCount - 1) * pageSpacing;
        int endPage = (scrollX % pageWidth > (pageWidth/2)) ? 
        		(scrollX/pageWidth + 1) : (scrollX/pageWidth);
        endPage = Math.min(pageCount, endPage);
        endPage = Math.max(0, endPage);
        return endPage;
	}
	private void translateMoveBar(int curX){
		translateMoveBar(curX, 0, 0);
	}
	private void translateMoveBar(int curX,int barWidth,int moveBarWidth){
		// A bar width of 0 means "use the measured sizes"; if the bar is still unmeasured, the
		// method returns without moving anything.
		if(barWidth == 0){
			barWidth = getMeasuredWidth();
			moveBarWidth = moveBar.getMeasuredWidth();
		}
        if(barWidth == 0)
        	return;
        LayoutParams params = (LayoutParams) moveBar.getLayoutParams();
        // Centres the thumb on curX, kept within [0, barWidth - moveBarWidth]. Example with a 400
        // px bar and an 80 px thumb: curX 30 gives 0 and curX 390 gives 320, so progress is 1 and
        // the view scrolls to mMaxScrollX.
        int leftMargin = Math.min(Math.max(0, curX - moveBarWidth/2), barWidth - moveBarWidth);
		params.leftMargin = leftMargin;
        moveBar.setLayoutParams(params);
        progress = (float)params.leftMargin / (barWidth - moveBarWidth);
        mPageView.scrollTo((int) (mPageView.mMaxScrollX * progress), 0);
        setPageText(getCurPage());
	}

}
