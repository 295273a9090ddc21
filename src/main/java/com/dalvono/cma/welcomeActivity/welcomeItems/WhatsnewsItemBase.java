/*
 * Base for the pages of a what's-new welcome screen: each page is a LinearLayout that inflates one
 * shared layout into itself and keeps references to its image, text and container views. Subclass
 * constructors call getViewsRef, which leads to initViews filling the page, and recycleImage frees
 * its bitmaps. startbutton ends the hosting Whatsnews activity, first setting a result code when
 * the static toUserNewTheme flag is true. The adapter methods shrink views to 30% of a drawable's
 * size on low-density screens, and the show methods play a decoration animation once.
 */
package com.dalvono.cma.welcomeActivity.welcomeItems;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvono.cma.welcomeActivity.Whatsnews;
import com.dalvono.cma.welcomeActivity.WhatsnewsUtils;
import com.dalvono.launcherin.LauncherApplication;
import com.dalvono.launcherin.R;

public abstract class WhatsnewsItemBase extends LinearLayout{

	protected ImageView mIvDecorations,mIvNews,mIvIcon;
	protected FrameLayout mIntroImgsContainer;
	protected TextView mTvIntroTitle,mTvIntroContent;
	protected View mNewsIntroContainer;
	/**
	 * Becomes true when either decoration animation ends; after that, neither show method starts
	 * an animation on this page again.
	 */
	protected boolean IsShowAnima;
	protected Animation mAnimaDecorationImage;
	protected Context mContext;
	/**
	 * Static, so every page instance shares one value; startbutton reads it.
	 */
	protected static boolean toUserNewTheme = false;
	public static final int RESULT_CODE_USE_NEW_DEFAULT_THEME = 1;
	
	protected LinearLayout mRootView ;
	protected LinearLayout mllyIconContainer;
	protected LinearLayout mDecorationContainer;

	public WhatsnewsItemBase(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		holdContext(context);
	}



	public WhatsnewsItemBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		holdContext(context);
	}

	public WhatsnewsItemBase(Context context) {
		super(context);
		holdContext(context);
	}
	
	/**
	 * Only stores the context; every constructor calls it, so mContext is set before a subclass's
	 * getViewsRef runs.
	 */
	public void holdContext(Context context)
	{
		mContext = context;
		
	}
	
	public abstract void initViews();

	/**
	 * Inflates whats_layout with this view as parent, so the layout's views become children of the
	 * page, then looks up the shared views by id. The casts require root_view to be a
	 * LinearLayout, fy_backgroundContainer a FrameLayout and welcome_news_intro a RelativeLayout,
	 * or a ClassCastException is thrown.
	 */
	public void getViewsRef(Context context) {
		mContext = context;	
		View view = LayoutInflater.from(context).inflate(
				R.layout.whats_layout, this);
		mRootView = (LinearLayout) view.findViewById(R.id.root_view);
		mIvNews = (ImageView) view.findViewById(R.id.iv_news);
		mIvDecorations = (ImageView) view.findViewById(R.id.iv_decorations);
		mIntroImgsContainer = (FrameLayout) view.findViewById(R.id.fy_backgroundContainer);
		mIvIcon = (ImageView) view.findViewById(R.id.iv_welcome_news_func_icon);
		mNewsIntroContainer = (RelativeLayout) view.findViewById(R.id.welcome_news_intro);
		mllyIconContainer = (LinearLayout) view.findViewById(R.id.lly_news_intro_area);

	}
	
	/**
	 * mContext must be a Whatsnews activity, or the cast throws ClassCastException. The result is
	 * set before finish so the caller receives it; when the flag is false, no result is set here.
	 */
	public void startbutton() {
		
		Whatsnews whatsnewsActivity = (Whatsnews)mContext;    
		
		if(toUserNewTheme)
		{
			whatsnewsActivity.setResult(RESULT_CODE_USE_NEW_DEFAULT_THEME);    
		}
		
		whatsnewsActivity.finish();
	}

	
	public abstract void recycleImage();
	
	/**
	 * Does nothing once the animation has finished or when no animation is loaded. The listener
	 * makes the decoration visible when the animation starts, 200 ms after startAnimation, and
	 * marks it shown when it ends.
	 */
	public void showDecorationImage()
	{		
		if(IsShowAnima == false && mAnimaDecorationImage != null )
		{	
			mAnimaDecorationImage.setAnimationListener(new DecoratioImageAnimationListener());
			mAnimaDecorationImage.setStartOffset(200);
			mIvDecorations.startAnimation(mAnimaDecorationImage);
		}
	}
	
	/**
	 * Animates the whole decoration container instead of the image. Both show methods share one
	 * Animation object and one flag, so after either finishes, neither plays again.
	 */
	public void showColourfulDeccorationImage()
	{		
		if(IsShowAnima == false && mAnimaDecorationImage != null )
		{	
			mAnimaDecorationImage.setAnimationListener(new DecoratioContainerAnimationListener());
			mAnimaDecorationImage.setStartOffset(200);
			mDecorationContainer.startAnimation(mAnimaDecorationImage);
		}
	}
	
	
	/**
	 * 通过底层密度做适应处理
	 */
	protected void adapterLowDensityPic(View viewIntroContainer, int resIdIntro)
	{
		// DENSITY_LOW is 120 dpi, so only screens at or below it are resized; others keep their
		// layout params. Example: a 200x150 bitmap gives 60x45, and fractions are cut off, so a
		// width of 155 gives 46.
		if(LauncherApplication.sDensityDpi <= DisplayMetrics.DENSITY_LOW)
		{
			float scaleRate = 0.3F;
			Point point = WhatsnewsUtils.getBitmapWidthAndHeight(this.getResources(), resIdIntro);
			int width = (int)(point.x * scaleRate);
			int height = (int)(point.y * scaleRate);
			// These params replace the view's current ones, so the view is expected to sit in a
			// RelativeLayout.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width,height);
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			viewIntroContainer.setLayoutParams(lp);			
		}
	}
	
	
	
    /**
	 * 通过底层密度做适应处理
	 */
	protected void adapterLowDensityFuncAre(View viewIntroContainer, int resIdIntro)
	{
		if(LauncherApplication.sDensityDpi <= DisplayMetrics.DENSITY_LOW)
		{
			float scaleRate = 0.3F;
			Point point = WhatsnewsUtils.getBitmapWidthAndHeight(this.getResources(), resIdIntro);
			int width = (int)(point.x * scaleRate);
			int height = (int)(point.y * scaleRate);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width,height);
			lp.addRule(RelativeLayout.CENTER_VERTICAL);
			lp.rightMargin=8;
			viewIntroContainer.setLayoutParams(lp);			
		}
	}
	
	/**
	 * 通过底层密度做适应处理
	 */
	protected void adapterLowDensityNewsAre(View viewNewsImgs, int resIdNews)
	{
		if(LauncherApplication.sDensityDpi <= DisplayMetrics.DENSITY_LOW)
		{
			float scaleRate = 0.3F;
			
			Point pointNewsImg = WhatsnewsUtils.getBitmapWidthAndHeight(this.getResources(), resIdNews);
			int widthNewsImg = (int)(pointNewsImg.x * scaleRate);
			int heightNewsImg = (int)(pointNewsImg.y * scaleRate);
			// LinearLayout params, so this view is expected to sit in a LinearLayout; gravity
			// centers it there.
			LinearLayout.LayoutParams lpNewsImg = new LinearLayout.LayoutParams(widthNewsImg,heightNewsImg);
			lpNewsImg.gravity = Gravity.CENTER;
			viewNewsImgs.setLayoutParams(lpNewsImg);
		}
	}

	/**
	 * 通过底层密度做适应处理
	 */
	protected void adatperLowDensity(View viewIntroContainer, int resIdIntro,View viewNewsImgs,int resIdNews)
	{
		// Applies both resizes at once, each sized from its own resource: the intro container is
		// centered vertically with an 8 px right margin, and the news image is centered.
		if(LauncherApplication.sDensityDpi <= DisplayMetrics.DENSITY_LOW)
		{
			float scaleRate = 0.3F;
			Point point = WhatsnewsUtils.getBitmapWidthAndHeight(this.getResources(), resIdIntro);
			int width = (int)(point.x * scaleRate);
			int height = (int)(point.y * scaleRate);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width,height);
			lp.addRule(RelativeLayout.CENTER_VERTICAL);
			lp.rightMargin=8;
			viewIntroContainer.setLayoutParams(lp);
			
			Point pointNewsImg = WhatsnewsUtils.getBitmapWidthAndHeight(this.getResources(), resIdNews);
			int widthNewsImg = (int)(pointNewsImg.x * scaleRate);
			int heightNewsImg = (int)(pointNewsImg.y * scaleRate);
			LinearLayout.LayoutParams lpNewsImg = new LinearLayout.LayoutParams(widthNewsImg,heightNewsImg);
			lpNewsImg.gravity = Gravity.CENTER;
			viewNewsImgs.setLayoutParams(lpNewsImg);
		}
	}

    /**
     * Shows mIvDecorations when its animation starts; at the end it records the animation as shown
     * and detaches it from the view.
     */
    private class DecoratioImageAnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {
           mIvDecorations.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            IsShowAnima = true;
            mIvDecorations.clearAnimation();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
    
    private class DecoratioContainerAnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {
           mDecorationContainer.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            IsShowAnima = true;
            mDecorationContainer.clearAnimation();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
	
	
}
