/*
 * Hosts exactly one child view, either a TextView or an ICmaWidgetLayer, for a workspace or
 * dockbar cell. It forwards page-visibility calls to that child. On attach it reads its page from
 * the enclosing CellLayout and registers with the page-move listener. It then colors the child's
 * label from the current theme, or from a fallback picked in the constructor from the wallpaper
 * brightness. It also runs its own long-press detection: a posted CheckForLongPress performs the
 * long click, and the next intercepted touch event is then swallowed.
 */
package com.dalvono.launcherin;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalvono.cma.BasePreference;
import com.dalvono.cma.theme.IThemeApply;
import com.dalvono.cma.theme.ThemeFactory;
import com.dalvono.launcherin.actioneffect.ActionEffect;
import com.dalvono.launcherin.actioneffect.ItemClickEffect;
import com.dalvono.launcherin.actioneffect.ItemDropEffect;
import com.dalvono.launcherin.common.VersionManager;

public class CmaWidgetHostView extends FrameLayout {
	/**
	 * Fallback label color, set once in the constructor. It is used by onAttachedToWindow only
	 * when the theme reports no icon font color.
	 */
	int color = 0;
	
    /**
     * True while the view is in the pressed state, so itemOnTouch runs once per press rather than
     * on every drawable-state change.
     */
    boolean mDidInvalidateForPressedState = false;
    Launcher mlauncher;
    private int mPage;
    Workspace.CmaWidgetPageMoveListener mPageSwitchListener; 
 
    //空间点击时候的特效
    private ActionEffect mItemClickEffect;
    
    private ActionEffect mItemDropEffect;
    public void startDropEffect(){
        if(!VersionManager.isBeforeThanHoneyComb()){
	    	// The drop effect is skipped while the click effect is still animating, and on
	    	// platforms older than HoneyComb.
	    	if(mItemClickEffect==null||!mItemClickEffect.isAnimating()){
	    		if(mItemDropEffect!=null){
	    			mItemDropEffect.start();
	    		}
	    	}
	        
        }
    }
    public void startDropEffect(long duration,long delay,Interpolator interpolator){
        if(!VersionManager.isBeforeThanHoneyComb()){
	    	if(mItemClickEffect==null||!mItemClickEffect.isAnimating()){
	    		if(mItemDropEffect!=null){
	    			// The delay, duration and interpolator are applied to the effect before start,
	    			// so they affect this run.
	    			mItemDropEffect.delay(delay).duration(duration).interpolator(interpolator);
	    			mItemDropEffect.start();
	    		}
	    	}
	        
        }
    }
    public CmaWidgetHostView(Context context) {
        this(context, null);
    }

    /**
     * The color change runs inside callback.updateUI. When the theme has no font color it falls
     * back to white, not to the wallpaper-derived color field.
     */
    public  void updateTextColor(final IThemeApply.IThemeCallBack callback,IThemeApply.ThemeApplyResource themeResource){
    	callback.updateUI(new Runnable() {
			@Override
			public void run() {
				final View child0 = getChildAt(0);
				final TextView tmpText;
				if(child0 instanceof TextView){
					tmpText = ((TextView)child0);
				}else{
					// Precondition: a non-TextView child must implement ICmaWidgetLayer or this
					// cast throws. A null result from getInnerTextViewForDockbar leaves the color
					// unchanged.
					tmpText= ((ICmaWidgetLayer) child0).getInnerTextViewForDockbar();
				}
				if(tmpText!=null){
		            int fontColor =ThemeFactory.getThemeFactory().getCurrentTheme().getIconFontColor();
		            // A theme value of -1 means the theme defines no icon font color.
		            if (fontColor!=-1){
		            	tmpText.setTextColor(fontColor);
		            }else{
		    			tmpText.setTextColor(Color.WHITE);
		            }
			    }
	        
			}
		});
    }
    
    public  void updateIconTextColor(final int color){
		final View child0 = getChildAt(0);
		final TextView tmpText;
		if(child0 instanceof TextView){
			tmpText = ((TextView)child0);
		}else{
			tmpText= ((ICmaWidgetLayer) child0).getInnerTextViewForDockbar();
		}

		if(tmpText!=null){

            int fontColor =ThemeFactory.getThemeFactory().getCurrentTheme().getIconFontColor();

            if (fontColor!=-1){
            	tmpText.setTextColor(fontColor);
            }else{
        		// A BubbleTextView gets the caller's color through its own updateTextColor rather
        		// than through setTextColor.
        		if(tmpText instanceof BubbleTextView){
        			((BubbleTextView)tmpText).updateTextColor(color);
        		}else{
        			tmpText.setTextColor(color);
        		}

            }
	    }
        

    }
    public CmaWidgetHostView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The context must be the Launcher activity; any other context makes this cast throw
        // ClassCastException.
        mlauncher = (Launcher)context;
		float wallrgb = BasePreference.getInstance().getWallpaperColor();
        // A wallpaper value above 195 picks the resource color; every other value picks opaque
        // white. For example, 200 gives the resource color and 150 gives white.
        if(wallrgb>195){
        	color = getResources().getColor(R.color.icon_text_color_wallpaper);
        }else if (wallrgb<120){
        	color = 0xffffffff;
        }else{
        	color = 0xffffffff;
        }  
        
        // Both effects are built once per view and reused by startDropEffect.
        mItemClickEffect = ItemClickEffect.build(this);
        mItemDropEffect = ItemDropEffect.build(this);
    }

    /**
     * return the current page
     */
    public int getPage() {
        return mPage;
    }

    /**
     * setCmaWidgetPageMoveListener
     * 
     * @param pageSwitchListener
     */
    public void setPageSwitchListener(
            Workspace.CmaWidgetPageMoveListener pageSwitchListener) {
        this.mPageSwitchListener = pageSwitchListener;
    }

    /**
     * 当前CmaWidgetHostView 所在的页面是否需要被通知到 notify changed when page changing! if the CmaWidgetHostView is on
     * the dockbar of the launcher , it should not be notify.
     */
    public boolean isNotifyPageChange() {
    	checkChildCount("isNotifyPageChange()");
        return ((ICmaWidgetLayer) getChildAt(0)).isNotifyPageChange();
    }

    /**
     * Enforces the single-child rule. Zero children throws with the caller's method name in the
     * message, and two or more children also throws.
     */
    private void checkChildCount(final String methodName) {
    	final int childCount =  getChildCount(); 
    	if(childCount==0){
        	throw new RuntimeException("  if you do not add child view , please do not call "+methodName); 
    	}else if(childCount>1){
        	throw new RuntimeException("  CmaWidgetHoseView have only 1 child view  "); 
    	}
    }
    public void onPageVisible(int currentWspage,int page) {
    	checkChildCount("onPageVisible(int currentPage)");
        ((ICmaWidgetLayer) getChildAt(0)).onPageVisible(currentWspage,page);
    }

    public void onPageInvisible(int currentWspage,int page) {
    	checkChildCount("onPageInvisible(int currentPage)");
        ((ICmaWidgetLayer) getChildAt(0)).onPageInvisible(currentWspage,page);
    }
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The page comes from the grandparent's cell info, so this view must sit two levels below
        // a CellLayout.
        mPage = ((CellLayout) getParent().getParent()).getCellInfo().screen;
        if (mPageSwitchListener != null) {
            mPageSwitchListener.addHostView(this);
        } else if (isNotifyPageChange()) {
            throw new RuntimeException(
                    " the  CmaWidgetHoseView shold notify page change, but you do not have  mPageSwitchListener ,why ?? ");
        }
      
        final View child0 = getChildAt(0);
		final TextView tmpText;
		if(child0 instanceof TextView){
			tmpText = ((TextView)child0);
		}else{
			tmpText= ((ICmaWidgetLayer) child0).getInnerTextViewForDockbar();
		}

		if(tmpText!=null){

            int fontColor =ThemeFactory.getThemeFactory().getCurrentTheme().getIconFontColor();

            if (fontColor!=-1){
            	tmpText.setTextColor(fontColor);
            }else{
    			tmpText.setTextColor(color);
            }
        
	    }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mPageSwitchListener != null) {
            // This undoes the addHostView registration made in onAttachedToWindow.
            mPageSwitchListener.removeHostView(this);
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void drawableStateChanged() {
        if (isPressed()) {
            if (!mDidInvalidateForPressedState) {
                mDidInvalidateForPressedState = true;
                itemOnTouch();
            }
        } else {
            if (mDidInvalidateForPressedState) {
                mDidInvalidateForPressedState = false;
            }
        }
        super.drawableStateChanged();
    }
    public void itemOnTouch() {

        if (mItemDropEffect!=null&&!mItemDropEffect.isAnimating()) {
        }

    }
    
	private boolean mHasPerformedLongPress;
	private CheckForLongPress mPendingCheckForLongPress;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
		final boolean interceptTouch;
        // Once CheckForLongPress has performed a long click, the next event reaching here is
        // intercepted and the flag is cleared.
        if (mHasPerformedLongPress) {
            /*
             * Eat the long press event so the Workspace doesn't pick it up
             */
        	mHasPerformedLongPress = false;
        	interceptTouch = true;
        	
        } else {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    
                        // A down event schedules the check after the system long-press timeout.
                        postCheckForLongClick();
                    
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                	// Lifting or cancelling before the timeout removes the pending check, so no
                	// long click fires.
                	mHasPerformedLongPress = false;
                    if (mPendingCheckForLongPress != null) {
                        removeCallbacks(mPendingCheckForLongPress);
                    }
                    break;
            }
    		// Apart from the post-long-press case, events are never intercepted, so the child
    		// still receives them.
    		interceptTouch = false;
        }
        return interceptTouch;
    }

    @SuppressWarnings("deprecation")
	private void postCheckForLongClick() {
        
        mHasPerformedLongPress = false;

        if (mPendingCheckForLongPress == null) {
            mPendingCheckForLongPress = new CheckForLongPress();
        }
        // The attach count is recorded so that a check posted before a detach and reattach does
        // nothing.
        mPendingCheckForLongPress.rememberWindowAttachCount();
        postDelayed(mPendingCheckForLongPress, ViewConfiguration.getLongPressTimeout());
        
    }

    @Override
    public void cancelLongPress() {
        super.cancelLongPress();
        mHasPerformedLongPress = false;
        if (mPendingCheckForLongPress != null) {
            removeCallbacks(mPendingCheckForLongPress);
        }
    }

    class CheckForLongPress implements Runnable {

        private int mOriginalWindowAttachCount;

        public void run() {
            // The long click runs only if the view still has a parent, its window has focus, it is
            // in the same attach session, and no long press has fired yet. The flag is set only
            // when performLongClick reports the event as handled.
            if (mParent != null && hasWindowFocus()) {
            	if(mOriginalWindowAttachCount == getWindowAttachCount()){
	            	if(!mHasPerformedLongPress){
		            	if (performLongClick()) {
		            		mHasPerformedLongPress = true;
	                    }
	            	}
            	}
            }
        }

        public void rememberWindowAttachCount() {
            mOriginalWindowAttachCount = getWindowAttachCount();
        }
    }

    @Override
    public int getDescendantFocusability() {
    	//默认强制子View不能获得焦点！
        return FOCUS_BLOCK_DESCENDANTS;
    }
}
