/*
 * A full-width overlay, inflated from indicator_cling and anchored so that its bottom edge sits at
 * the top of the apps screen-number indicator; it holds an arrow that bobs up and down. As a
 * ClingContainer callback, getView() starts the arrow animation and returns this view. onClingOpen
 * and onClingClose show or hide the tab host's indicatorCling view with a fade, and closing also
 * stops the arrow.
 */
package com.dalvono.launcherin;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import com.dalvono.cma.DownloadApkUtils;
import com.dalvono.launcherin.common.VersionManager;

public class IndicatorCling extends FrameLayout implements ClingContainer.ClingCallBack {
	private Launcher mLauncher;
	private View arrow;
	private Rect hitRect;
	private Rect cloRect;
	public IndicatorCling(Context context) {
		super(context);
		// The context must be a Launcher, since the layout and callbacks read its drag layer and
		// tab host.
		mLauncher = (Launcher) context;
		initView();

	}
	private void initView() {
		View view = LayoutInflater.from(mLauncher).inflate(R.layout.indicator_cling, this);
		arrow = view.findViewById(R.id.cling_row);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		int top = getScreenNumViewLoc();
		// Example: a drag layer 1920 px tall with the indicator at y=1700 gives a bottom margin of
		// 220, which puts the cling's bottom at the indicator's top; this needs the drag layer to
		// be laid out already.
		params.bottomMargin = mLauncher.getDragLayer().getHeight() - top;
		params.gravity = Gravity.BOTTOM;
		view.setLayoutParams(params);
		int parentWidth = mLauncher.getDragLayer().getWidth();
		int parentHeight = mLauncher.getDragLayer().getHeight();
	}
    /**
     * Returns the indicator's top y in drag-layer coordinates, read from the second slot filled by
     * getLocationInDragLayer.
     */
    private int getScreenNumViewLoc(){
    	int [] loc = new int[2];
    	final ScreenNumView indicatorView = mLauncher.mAppsCustomizeTabHost.mScreenNumView;
    	mLauncher.getDragLayer().getLocationInDragLayer(indicatorView, loc);
    	return loc[1];
    }
    /**
     * Kept so that cancelAnim() can stop the endlessly repeating arrow animation.
     */
    ValueAnimator animtor; 
    public void cancelAnim(){
    	if(animtor != null){
    		animtor.cancel();
    		animtor = null;
    	}
    }
    // 使用动画
    private void startArrowAnim(final View arrow){
		// ValueAnimator and setTranslationY need Honeycomb or later, so on older versions the
		// arrow stays still.
		if (!VersionManager.isBeforeThanHoneyComb()) {
			final int tranH = DownloadApkUtils.dipToPixel(14);
			 // The value runs from 0 to 2 over one second: 0 to 1 moves the arrow down to tranH,
			 // and 1 to 2 brings it back. For example, 0.5 gives 7dp down and 1.5 gives half of
			 // tranH. REVERSE then retraces the same path, and a repeat count of -1 keeps it going
			 // until cancelAnim().
			 animtor = ValueAnimator.ofFloat(0.0f, 2.0f);
			animtor.setDuration(1000);
			animtor.setInterpolator(new LinearInterpolator());
			animtor.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float fraction = (Float)animation.getAnimatedValue();
	        		if(fraction <= 1){
	        			arrow.setTranslationY(tranH * fraction);
	        		}else if(fraction <= 2){
	        			arrow.setTranslationY((2 -fraction) * tranH );
	        		}
				}
			});
			animtor.setStartDelay(300);
			animtor.setRepeatCount(-1);
			animtor.setRepeatMode(ValueAnimator.REVERSE);
			animtor.start();
		}
    }
	@Override
	public void onClingOpen() {
		final View v = mLauncher.mAppsCustomizeTabHost.indicatorCling;
		v.setVisibility(View.VISIBLE);
		DownloadApkUtils.startAlphaAnim(mLauncher, v, true);
	}
	/**
	 * When true, the close fade runs with a duration of 0 instead of 250 ms.
	 */
	boolean closeBgNoAnim;
	@Override
	public void onClingClose() {
		final View v = mLauncher.mAppsCustomizeTabHost.indicatorCling;
		v.setVisibility(View.GONE);
		DownloadApkUtils.startAlphaAnim(mLauncher, v, false, closeBgNoAnim ? 0 : 250);
		cancelAnim();
	}
	@Override
	public Rect getHitRect() {
		return hitRect;
	}
	@Override
	public Rect getCloseRect() {
		return cloRect;
	}
	@Override
	public View getView() {
		if (arrow != null) {
			startArrowAnim(arrow);
		}
		return this;
	}
	
}
