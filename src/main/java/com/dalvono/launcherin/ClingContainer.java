/*
 * Overlay that shows a guide view supplied by ClingCallBack above the launcher's drag layer,
 * fading it in and out over 250 ms. animOpen adds the callback's view to this container and the
 * container to the drag layer; animClose removes both, then clears the animations and callback.
 * After that clearResouce turns every later open or close into a no-op. stateAniming blocks open
 * and close calls while a fade runs, and touches are routed by the callback's hit and close
 * rectangles, possibly closing the page through Launcher.closeClingPage.
 */
package com.dalvono.launcherin;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

public class ClingContainer extends FrameLayout{

	ClingCallBack mCallBack;
	private Animation animShow;
	private Animation animHide;

	private Launcher mLauncher;
	
	/**动画中*/
	boolean stateAniming;
	
	boolean clearResouce;
	
	/**
	 * The context must be the Launcher activity, since it is cast to reach the drag layer.
	 */
	public ClingContainer(Context context,ClingCallBack callBack) {
		super(context);
		mLauncher = (Launcher)context;
		mCallBack = callBack;
		
		animShow = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
		animHide = AnimationUtils.loadAnimation(context,android.R.anim.fade_out);
		
		animShow.setDuration(250);
		animHide.setDuration(250);
	}

	public void animOpen() {
		animOpen(true);
	}
	
	public ClingCallBack getCallBack() {
		return mCallBack;
	}
	
	/**
	 * With animation, onClingOpen runs when the fade starts; without it, at once, and stateAniming
	 * is never set on that path.
	 */
	public void animOpen(boolean needAnim) {
		if (stateAniming||clearResouce) {
			return;
		}
		
		addViewInDragLayer();

		if (needAnim) {
			stateAniming = true;
			animShow.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					if (mCallBack!=null) {
						mCallBack.onClingOpen();
					}
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					stateAniming = false;
				}
			});
			startAnimation(animShow);
		} else {
			if (mCallBack!=null) {
				mCallBack.onClingOpen();
			}
		}
	}
	
	public void animClose() {
		animClose(true);
	}
	
	  /**
	   * Only ACTION_DOWN is handled; other actions return false. A down inside the hit rectangle
	   * returns false. A down in the close rectangle, or outside the hit rectangle when there is
	   * no close rectangle, closes the page. A down outside both rectangles is consumed without
	   * closing, and with no hit rectangle only the close rectangle has any effect.
	   */
	  @Override
	  public boolean onTouchEvent(MotionEvent ev) {
	      
		  boolean result = false;
		  
	      switch (ev.getAction()) {
	      case MotionEvent.ACTION_DOWN:

	    	  int x= (int) ev.getX();
	    	  int y = (int) ev.getY();
	    	  
	    	  if (mCallBack!=null ) {
	    		  Rect r = mCallBack.getHitRect();
	    		  
	    			// 点击内侧
					if (r != null && r.contains(x, y)) {
						result = false;
					} else {
						Rect c = mCallBack.getCloseRect();
						// 未定义关闭区域，点击外侧
						if (c == null && r != null && !r.contains(x, y)) {
							mLauncher.closeClingPage();
							result = true;
						} else if (c != null && c.contains(x, y)) {
							// 点击关闭区域
							mLauncher.closeClingPage();
							result = true;
						} else if (c != null && r != null && !r.contains(x, y)
								&& !c.contains(x, y)) {
							// 点击外侧
							result = true;
						}
					}
	    	  }
	    	  break;
	      }
	      
	      return result;
	  }
	
	/**
	 * onClingClose runs as the fade starts, but views are removed only when it ends, so the guide
	 * stays visible while fading out.
	 */
	public void animClose(boolean needAnim) {
		if (stateAniming || clearResouce) {
			return;
		}

		if (needAnim) {
			stateAniming = true;
			animHide.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					if (mCallBack!=null) {
						mCallBack.onClingClose();
					}
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					removeAllViews();
					mLauncher.getDragLayer().removeView(ClingContainer.this);
					stateAniming = false;
					clearResource();
				}
			});
			startAnimation(animHide);
		} else {
			if (mCallBack!=null) {
				mCallBack.onClingClose();
			}
			removeAllViews();
			mLauncher.getDragLayer().removeView(this);
			clearResource();
		}
	}
	
	private void addViewInDragLayer() {
		DragLayer dragLayer = mLauncher.getDragLayer();
		if (mCallBack != null) {
			View view = mCallBack.getView();
			if (view != null) {
				addView(view);
			}
		}
		
		dragLayer.addView(this);
	}
	
	/**
	 * Leaves clearResouce true for good, so this instance cannot be opened again and a new
	 * ClingContainer is needed.
	 */
	private void clearResource() {
		animHide = null;
		animShow = null;
		mCallBack = null;
		clearResouce = true;
	}
	
	public interface ClingCallBack {
		public void onClingOpen();
		public void onClingClose();
		public View getView();
		public Rect getHitRect();
		public Rect getCloseRect();
	}
}
