/*
 * Compound view that shows either an indicator text or an uninstall button in the same slot,
 * depending on the local result mode. init inflates the layout and hides the button. Clicks and
 * the enabled state set on this view are passed to the button alone. toggleToUninstall acts only
 * when the mode is Common, and toggleToRun only when it is Edit, so setLocalResultMode must be
 * called first; with a null mode neither does anything. Four animation listeners chain a finished
 * hide animation into a slide-in of the other view.
 */
package com.dalvono.launcherin.menu.searchmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvono.launcherin.R;

public class UninstallToggle extends RelativeLayout {
	private Context mContext;
	private Button mUnisntall;
	private TextView mIndicator;
	
	private Animation mAnimaHide;
	private Animation mAnimaSlide;
	private SearchMenu.LocalResultModeType mLocalResultMode;
	/**
	 * When a hide animation ends, this hides the indicator and slides the button in. The button is
	 * made visible before its slide starts so the slide is drawn. A fresh animation is loaded into
	 * mAnimaSlide each time.
	 */
	private Animation.AnimationListener hideAnimationListener=new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
		}
		

		@Override
		public void onAnimationEnd(Animation animation) {
			mIndicator.setVisibility(View.GONE);
			mIndicator.clearAnimation();
			mUnisntall.clearAnimation();
			mAnimaSlide=AnimationUtils.loadAnimation(mContext, R.anim.slide_left_uninstall);
			mAnimaSlide.setAnimationListener(slideAnimationListner);
			mUnisntall.setVisibility(View.VISIBLE);
			
			
			mUnisntall.setAnimation(mAnimaSlide);
			mAnimaSlide.start();
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}
	};
	
	/**
	 * Keeps the button visible while it slides, and detaches the finished animation from it at the
	 * end.
	 */
	private Animation.AnimationListener slideAnimationListner=new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
			mUnisntall.setVisibility(View.VISIBLE);

		}

		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			mUnisntall.clearAnimation();
		}
		
	};
	
	private Animation.AnimationListener slideAnimationForIndicatorListener=new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			mIndicator.clearAnimation();
			
		}
		
	};
	
	
	
	/**
	 * Mirror of hideAnimationListener. Once the button is gone, the indicator slides in with its
	 * alpha set back to fully opaque.
	 */
	private Animation.AnimationListener hideAnimationForBtnListener=new Animation.AnimationListener() {
		

		@Override
		public void onAnimationStart(Animation animation) {
		}
		
	
		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			mUnisntall.setVisibility(View.GONE);
			mUnisntall.clearAnimation();
			mAnimaSlide=AnimationUtils.loadAnimation(mContext, R.anim.slide_left_uninstall);
			mIndicator.setAnimation(mAnimaSlide);
			mIndicator.setAlpha(1);
			mAnimaSlide.setAnimationListener(slideAnimationForIndicatorListener);
			mAnimaSlide.start();
		}
	};
	
	
	
	public SearchMenu.LocalResultModeType getLocalResultMode() {
		return mLocalResultMode;
	}

	public void setLocalResultMode(SearchMenu.LocalResultModeType mLocalResultMode) {
		this.mLocalResultMode = mLocalResultMode;
	}

	public UninstallToggle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public UninstallToggle(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public UninstallToggle(Context context) {
		super(context);
		init(context);
	}
	/**
	 * The listener goes to the inner button rather than this layout, so only taps on the button
	 * fire it.
	 */
	@Override
	public void setOnClickListener(OnClickListener l) {
		mUnisntall.setOnClickListener(l);
	}
	
	
	/**
	 * Only the button's enabled state changes. super is not called, so the layout's own enabled
	 * flag stays as it was.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		mUnisntall.setEnabled(enabled);
	}

	/**
	 * Each constructor calls this right after super. setOnClickListener and setEnabled dereference
	 * mUnisntall, so they need it to have run.
	 */
	private void init(Context context) {
		mContext = context;
		LayoutInflater.from(mContext).inflate(R.layout.search_menu_uninstall_toggle, this);
		mUnisntall = (Button) findViewById(R.id.uninstall_btn);
		mUnisntall.setVisibility(View.GONE);
		mIndicator=(TextView) findViewById(R.id.tv_indicator);
		
	}
	public void toggleToUninstall(){
		if(getLocalResultMode()==SearchMenu.LocalResultModeType.Common){
			mUnisntall.setVisibility(View.VISIBLE);
			mIndicator.setVisibility(View.GONE);
		}
	}
	
	public void toggleToRun(){
		if(getLocalResultMode()==SearchMenu.LocalResultModeType.Edit){
			mUnisntall.setVisibility(View.GONE);
			mIndicator.setVisibility(View.VISIBLE);
		}
	}
	
}
