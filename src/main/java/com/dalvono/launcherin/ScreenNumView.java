/*
 * Draws a row of page-indicator dots, one ImageView per page of the attached PagedView, marking
 * the current page, the home page (only when the paged view is a Workspace) and an extra add page.
 * redrawLayout rebuilds every dot from mScreenNum and mCurrentNum. snapToPage and onHomePageChange
 * repaint only the dots involved and rely on childList and colorDrawables being index-aligned with
 * the pages. Clicking a dot snaps the paged view, while a long press or horizontal drag swaps the
 * dots for an IndicatorScrollBar until resetToScreenView restores them. setPagedView should come
 * before initScreen, since home marks are decided while drawing.
 */
package com.dalvono.launcherin;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalvono.cma.DownloadApkUtils;

import java.util.ArrayList;

public class ScreenNumView extends LinearLayout {
    /**
     * Static, so every instance shares the dot size last read in initDrawables from the screen_dot
     * dimensions.
     */
    private static int ITEM_WIDTH;
    private static int ITEM_HEIGHT;
    private int mCurrentNum = 0;
    private int mScreenNum;
    private int dotGap;
    private Drawable mDefault;
    private Drawable mCurrentPage;
    private Drawable homeDrawableSelect;
    private Drawable homeDrawableNormal;
    private Drawable themeCurDrawable;
    private Drawable homeDrawableNormalWhite;
    private Drawable addDrawable;
    /**
     * Holds the dots in page order; a long press uses its index to find which dot was pressed.
     */
    private ArrayList<ImageView> childList = new ArrayList<ImageView>();
    /**
     * Filled only under the default theme, one entry per page, so snapToPage and onHomePageChange
     * can give a page back its own dot after it loses focus.
     */
    private ArrayList<Drawable> colorDrawables = new ArrayList<Drawable>();
    private Context mContext;
    private boolean hasExtraEmptyCellLayout;
    /**
     * Dot colors used by createDrawable when useColor is set; pages beyond the list reuse them
     * cyclically.
     */
    String[] colors = new String[] {
       "#00aeff", "#ff3afd", "#ff0000", "#ffb605",
       "#99cf42","#a570f4", "#7a7a7a", "#ff8c12"
    };
    int[] drawables = new int[] {
        R.drawable.dot1, R.drawable.dot2, R.drawable.dot3,R.drawable.dot4,
        R.drawable.dot5, R.drawable.dot6, R.drawable.dot7
    };
    boolean useColor = false;
    
    private boolean isDefaultTheme;  
 
    /**
     * Static, so the value set through setPositionY is shared by every instance.
     */
    private static int positionY;
	private Launcher mLauncher;
	/**
	 * 保存触点最小移动距离,判断手指按下后第一次拖动的有效性。
	 */
	private int mTouchSlop;
	/**	保存上一次的X坐标*/
	protected float mLastMotionX;
	/**
	 * Non-null while the scroll bar replaces the dots; touch handling and isScrollState key off
	 * it.
	 */
	IndicatorScrollBar scrollBar;
	PagedView mPagedView;
	int touchDownX;

	public ScreenNumView(Context context) {
        super(context);
        init(context);
    }

    public ScreenNumView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    public ScreenNumView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        init(context);
    }
    public void setPagedView(PagedView pageView){
    	mPagedView=pageView;
    }
    public void setHasExtraEmptyCell(boolean hasExtraEmptyCellLayout) {
    	this.hasExtraEmptyCellLayout = hasExtraEmptyCellLayout;
    }
    
    /**
     * The launcher is kept only when the context is a Launcher; without it, menu interception and
     * the add-page check are off.
     */
    private void init(Context context) {
    	this.mContext = context;
    	if(context instanceof Launcher){
    		mLauncher=(Launcher) context;
    	}
        checkDefaultTheme();
        initDrawables();
    }
    
    public void checkDefaultTheme() {
    	isDefaultTheme = DownloadApkUtils.isUsedDefaultTheme(mContext);
    }
    
    private void initDrawables(){
    	// The 5dp slop is the distance between successive moves that turns a drag into showing the
    	// scroll bar.
    	mTouchSlop=DownloadApkUtils.dipToPixel(5);
    	initAnim();
    	Resources res = mContext.getResources();
        ITEM_WIDTH  = res.getDimensionPixelSize(R.dimen.screen_dot_width);
        ITEM_HEIGHT = res.getDimensionPixelSize(R.dimen.screen_dot_heigh);
        dotGap = res.getDimensionPixelSize(R.dimen.screen_dot_move_gap);
        mDefault = res.getDrawable(R.drawable.ic_other_page_indicator_hollow);
        mCurrentPage = res.getDrawable(R.drawable.ic_current_page_indicator_hollow);
        themeCurDrawable = res.getDrawable(R.drawable.ic_current_page_indicator_default);
        //通用主屏
        homeDrawableSelect = res.getDrawable(R.drawable.ic_home_page_indicator_select);
        homeDrawableNormal = res.getDrawable(R.drawable.ic_home_page_indicator_normal);
        homeDrawableNormalWhite = res.getDrawable(R.drawable.ic_home_page_indicator_normal_white);
        addDrawable = res.getDrawable(R.drawable.ic_pageindicator_add);
    }

    /**
     * Wraps the page index into the chosen table: index 10 with 8 colors uses colors[2], and index
     * 9 with 7 drawables uses drawables[2]; colored dots are ovals at half the item size.
     */
    private Drawable createDrawable(int position){
    	Drawable ret;
    	if(useColor){
    		if(position >= colors.length){
        		position = position % colors.length;
        	}
        	String color = colors[position];
    		GradientDrawable temp = new GradientDrawable();
            temp.setColor(Color.parseColor(color));
            temp.setShape(GradientDrawable.OVAL);
            
            temp.setSize(ITEM_WIDTH/2, ITEM_HEIGHT/2);
            ret = temp;
    	} else {
    		if(position >= drawables.length){
        		position = position % drawables.length;
        	}
        	ret = getResources().getDrawable(drawables[position]);
    	}
    	
    	return ret;
    }

    private void setChildrenVisibility(int visibility){
    	for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(visibility);
        }
    }
    /**
     * 改变默认数字图标
     * @param resId
     */
    public void setDefaultPointerImage(int resId) {
		if (mContext != null) {
			mDefault = mContext.getResources().getDrawable(resId);
		}
		redrawLayout();
	}
    /**
     * 改变件桌数字图标
     * @param resId
     */
	public void setCurrentPointerImage(int resId) {
		if (mContext != null) {
			mCurrentPage = mContext.getResources().getDrawable(resId);
		}
		redrawLayout();
	}
	/**
	 * 初始化屏幕数及当前屏幕数
	 * @param screenNum 屏幕总数
	 * @param currentNum	当前屏幕
	 */
	public void initScreen(int screenNum,int currentNum){
		// Clamps the current page into 0..screenNum-1, e.g. 7 with 5 screens becomes 4 and -1
		// becomes 0; with 0 screens the second check leaves -1.
		mCurrentNum = currentNum;
        if(mCurrentNum < 0) {
        	mCurrentNum = 0;
        }
        if(mCurrentNum >= screenNum) {
        	mCurrentNum = screenNum-1;
        }
        initScreen(screenNum);
	}
	/**
	 * 初始化屏幕数
	 * @param screenNum
	 */
	public void initScreen(int screenNum) {
		mScreenNum=screenNum;
        this.setOrientation(HORIZONTAL);
        redrawLayout();
	}
	/**
	 * 拦截触点事件
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		boolean result = false;
		// While the launcher menu shows, every event is intercepted, so the dots receive none.
		if (mLauncher!=null&&mLauncher.isMenuShow()) {
			result = true;
		} else {
			if (scrollBar != null) {
				// With the scroll bar up, events go to it, and drag tracking restarts from -1.
				mLastMotionX = -1;
				scrollBar.processTouchEvent(event);
			}else {
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				// 按下
				case MotionEvent.ACTION_DOWN:
					int curX = (int) event.getX();
					touchDownX = curX;
					break;
				// 抬起
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					// Resetting to -1 makes the next move only record a position, because the slop
					// test needs mLastMotionX above 0.
					mLastMotionX = -1;
					break;
				// 移动
				case MotionEvent.ACTION_MOVE:
					final float x = event.getX();
					float distance = Math.abs(mLastMotionX - x);
					
					// Shows the scroll bar with no dot selected (-1) once two successive moves
					// differ by more than the touch slop.
					if (mLastMotionX > 0 && distance > mTouchSlop) {
						showIndicatorScrollBar(-1);
					}
					mLastMotionX = x;
					break;
				}
				result = super.onInterceptTouchEvent(event);
			}
		}
		return result;
	}
	/**
	 * 触摸事件
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
        // Consumes every event while the scroll bar is shown.
        if (scrollBar != null) {
			return true;
		}
		return super.onTouchEvent(event);
	}
    /**
     * 该位置标识是否为主屏
     */
    private boolean isHomeScreen(int l){
    	// Only a Workspace has a home page, so other paged views never get the home icon.
    	if(l==Launcher.DEFAULT_SCREEN&&mPagedView instanceof Workspace){
    		return true;
    	}else {
			return false;
		}
    }
    /**
     * 重绘
     */
    public void redrawLayout() {
    	// Rebuilds every dot from scratch, so the views and both lists are cleared first to keep
    	// them index-aligned with the pages.
    	removeAllViews();
        childList.clear();
        colorDrawables.clear();
    	for(int i=0; i< mScreenNum; i++){
    		 ImageView child=new ImageView(mContext);
    		 child.setScaleType(ImageView.ScaleType.CENTER);
    		 // Under the default theme, dots that are neither current nor home use per-page
    		 // colors; otherwise they share mDefault and mCurrentPage.
    		 if(isDefaultTheme){
    			 Drawable cur = createDrawable(i);
    			 colorDrawables.add(cur);
    			 if(i == mCurrentNum ){
	    			if (isHomeScreen(i)) {
	    				child.setImageDrawable(homeDrawableSelect);
					}else {
						child.setImageDrawable(themeCurDrawable);
					}
	    		 }else{
	    			 if (isHomeScreen(i)) {
	    				child.setImageDrawable(homeDrawableNormal);
					}else {
						child.setImageDrawable(cur);
					}
	    		 }
    		 }else {
    			 if(i == mCurrentNum ){
	    			if (isHomeScreen(i)) {
	    				child.setImageDrawable(homeDrawableSelect);
					}else {
						child.setImageDrawable(mCurrentPage);
					}
	    		 }else{
	    			 if (isHomeScreen(i)) {
	    				child.setImageDrawable(homeDrawableNormalWhite);
					}else {
						child.setImageDrawable(mDefault);
					}
	    		 }
    		 }
    		 // The add icon overrides any choice above, even for the current page.
    		 if (isExtraCellLayoutUseful(i)) {
				child.setImageDrawable(addDrawable);
			}
    		 // Copied so each click listener snaps to its own page.
    		 final int num=i;
    		 child.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mPagedView!=null) {
						mPagedView.snapToPage(num);
					}
				}
			});
    		 child.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					showIndicatorScrollBar(childList.indexOf(v));
					return true;
				}
			});
    		 childList.add(child);
    		 // Each slot is the dot plus dotGap on each side and 3 dotGap above and below, e.g. a
    		 // 10 by 10 px dot with a 2px gap takes 14 by 22 px.
    		 LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ITEM_WIDTH+dotGap*2, ITEM_HEIGHT+dotGap*6);
    		 child.setPadding(dotGap, dotGap*3, dotGap, dotGap*3);
    		 addView(child,layoutParams);
    	}//end for
        requestLayout();
    }
    
    /**
     * 设置home和当前屏的图片.
     * @param p中页图片id
     * @param c选中页图片id
     */
    public void setPointerImage(int p,int c){
		if (mContext != null) {
			// An id of 0 or below keeps the current drawable; nothing is redrawn if mContext is
			// null.
			if (p>0) {
				mDefault = mContext.getResources().getDrawable(p);
			}
			if (c>0) {
				mCurrentPage = mContext.getResources().getDrawable(c);
			}
			redrawLayout();
		}
    }

	private void showIndicatorScrollBar(int index) {
		// At least one page is needed, since the width is divided by the page count.
		if (mPagedView == null || mPagedView.getPageCount() <= 0) {
			return;
		}
		removeOldScrollbarIfNessary();
		scrollBar = new IndicatorScrollBar(this.mContext);
		scrollBar.setPageView(mPagedView);
		scrollBar.numView = ScreenNumView.this;
		setChildrenVisibility(View.GONE);
		// 需要计算适当的屏幕宽度
		// 屏幕数字栏宽度
		int barWidth = DownloadApkUtils.dipToPixel(172);
		// 小编辑框默认高度
		int barHeight = DownloadApkUtils.dipToPixel(26);
		// 按屏幕数计算偏移量
		int pageCount = mPagedView.getPageCount();
		// Trims the bar so it splits evenly into per-page segments, e.g. 516px over 5 pages drops
		// 1px to 515, giving 103px segments.
		int remainder = barWidth % pageCount;
		barWidth -= remainder;
		// 编辑框整个的宽度
		ViewGroup.LayoutParams layoutParams = getLayoutParams();
		// This view's own width follows the bar while the dots are hidden.
		layoutParams.width = barWidth;
		
		// index is the long-pressed dot, or -1 when the bar was opened by dragging.
		scrollBar.setMoveBarWidth(barWidth, barWidth / pageCount, index);
		// 加到ScreenNumView里面
		LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
				barWidth, barHeight);
		addView(scrollBar, mLayoutParams);
	}
	
	public boolean isScrollState() {
		return scrollBar != null;
	}

	private void removeOldScrollbarIfNessary() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof IndicatorScrollBar) {
				removeView(child);
			}
		}
	}

	public void resetToScreenView() {
		// Clears the bar's links back to the paged view and this view, then restores the dots and
		// a wrap-content width.
		if (scrollBar != null) {
			scrollBar.mPageView = null;
			scrollBar.numView = null;
			removeView(scrollBar);
			setChildrenVisibility(View.VISIBLE);
			ViewGroup.LayoutParams lp = getLayoutParams();
			lp.width = LayoutParams.WRAP_CONTENT;
			scrollBar = null;
		}
	}
        
	public void setCurrentNum(int position) {
        // Sets the page without clamping and rebuilds every dot, unlike snapToPage, which repaints
        // two.
        mCurrentNum = position;
        redrawLayout();
	}

	private void initAnim() {		
	}
	
	public void onHomePageChange(int newPos,int oldPos) {
		// Only a Workspace has a home page; other paged views ignore the change.
		if (mPagedView instanceof Workspace) {
			if (checkIndexInBounds(newPos)) {
				ImageView iv = childList.get(newPos);
				// The new home page shows the selected home icon only if it is also the current
				// page.
				if (newPos == mCurrentNum) {
					iv.setImageDrawable(homeDrawableSelect);
				}else if (isDefaultTheme) {
					iv.setImageDrawable(homeDrawableNormal);
				}else {
					iv.setImageDrawable(homeDrawableNormalWhite);
				}
			}
			if (checkIndexInBounds(oldPos)) {
				ImageView iv = childList.get(oldPos);
				if (oldPos == mCurrentNum) {
					if (isDefaultTheme) {
						iv.setImageDrawable(themeCurDrawable);
					}else {
						iv.setImageDrawable(mCurrentPage);
					}
				}else if (oldPos < colorDrawables.size()) {
					iv.setImageDrawable(colorDrawables.get(oldPos));
				}else{
					iv.setImageDrawable(mDefault);
				}
			}
		}
	}

	private boolean checkIndexInBounds(int index) {
		if (childList == null) {
			return false;
		}
		if (index < 0 || index >= childList.size()) {
			return false;
		}
		return true;
	}
	/**
	 * 转到该屏
	 * @param gotoPageIndex 
	 */
	public void snapToPage(final int gotoPageIndex) {
		snapToPage(gotoPageIndex, true);
	}
	
	public void snapToPage(final int gotoPageIndex, final boolean anim) {
		if (childList == null || childList.size() == 0) {
			return;
		}
        // Targets past the last page or the built dots, and the current page itself, are ignored.
        if (gotoPageIndex >= mScreenNum) {
    		return;
    	}
        if (gotoPageIndex != mCurrentNum && gotoPageIndex <= childList.size()-1) {
        	final ImageView image1  = childList.get(gotoPageIndex);
            if (image1 == null) {
				return;
			}
            final ImageView image2 = childList.get(mCurrentNum);
            if (image2 == null) {
				return;
			}
            
            Drawable tempDrawable;
            // Paints the target as selected right away, then picks the drawable the old page
            // returns to: home, add, or the theme's plain dot.
            if (!isDefaultTheme) {
            	//设置选择的home以及其他非默认主题选中的状态背景
            	if(isHomeScreen(gotoPageIndex)){
            		image1.setImageDrawable(homeDrawableSelect);
            	}else {
            		image1.setImageDrawable(mCurrentPage);
				}
            	    	
            	//非默认主题走这里
            	if(isHomeScreen(mCurrentNum)){
            		tempDrawable=homeDrawableNormalWhite;
            	}else if (isExtraCellLayoutUseful(mCurrentNum)) {
            		tempDrawable=addDrawable;
				}else {
					tempDrawable=mDefault;
				}
            	final Drawable defaultDrawable = tempDrawable;
            	// With anim, the old dot is repainted when its shrink ends; without it, at once.
            	if (anim) {
            		startAnim(image1,image2,defaultDrawable);
				}else {
					image2.setImageDrawable(defaultDrawable);
				}
            }else {
            	//默认主题走这里
            	if(isHomeScreen(gotoPageIndex)){
            		image1.setImageDrawable(homeDrawableSelect);
            	}else {
            		image1.setImageDrawable(themeCurDrawable);
				} 
            	//判断上一屏是否为 home页
            	final Drawable defaultDrawable;
            	// A plain old page gets back its per-page color from colorDrawables.
            	if(isHomeScreen(mCurrentNum)){
            		defaultDrawable = homeDrawableNormal;
            	} else if (isExtraCellLayoutUseful(mCurrentNum)) {
            		defaultDrawable = addDrawable;
				}else {
            		//colordrawable
					defaultDrawable = colorDrawables.get(mCurrentNum);
				}
            	
            	if (anim) {
            		startAnim(image1,image2,defaultDrawable);
				}else {
					image2.setImageDrawable(defaultDrawable);
				}
            }
            // The current page changes now, before any animation ends.
            mCurrentNum = gotoPageIndex;
        }
    }
	
	private boolean isExtraCellLayoutUseful(int index) {
		if (mLauncher != null && mLauncher.getWorkspace() != null) {
			boolean isShrink = mLauncher.getWorkspace().isShrinkTop();
			// The add page is the last index, or the one before it when the workspace is shrunk at
			// the top, e.g. 6 screens gives 5, or 4 when shrunk; hasExtraEmptyCellLayout must also
			// be set.
			return (index == (isShrink ? mScreenNum - 1 : mScreenNum) - 1
					&& hasExtraEmptyCellLayout);
		}
		return false;
	}
	
	private void startAnim(final ImageView tempImageView,final ImageView oldImage,final Drawable defaultDrawable) {
		float tempScale;
		
		// Home icons scale between 0.83 and full size and other dots between 0.5 and full, over
		// 160ms, around their centers.
		if (tempImageView.getDrawable()==homeDrawableSelect) {
			tempScale=0.83f;
		}else{
			tempScale=0.5f;
		}
		Animation animation1 = new ScaleAnimation(tempScale, 1.0f, tempScale, 1.0f,  
		        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,0.5f);  
		 animation1.setDuration(160); 
		 tempImageView.startAnimation(animation1);
		 
		 if (defaultDrawable==homeDrawableNormal||defaultDrawable==homeDrawableNormalWhite) {
			tempScale=0.83f;
		} else {
			tempScale=0.5f;
		}	
		 Animation animation2 = new ScaleAnimation(1.0f, tempScale, 1.0f, tempScale,  
			        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,0.5f);  
		 animation2.setDuration(160); 
		 animation2.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// The old dot's final drawable is posted to this view, falling back to mDefault
				// when none was given.
				post(new Runnable() {
					@Override
					public void run() {
						if (defaultDrawable!=null) {
							oldImage.setImageDrawable(defaultDrawable);
						}else {
							oldImage.setImageDrawable(mDefault);
						}
					}
				});
				
			}
		});
		 oldImage.startAnimation(animation2);
	}

	public void setPositionY(int positionY) {
		ScreenNumView.positionY = positionY;
	}

	public int getPositionY() {
		return positionY;
	}
}
