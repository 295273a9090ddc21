package com.dalvono.cma.welcomeActivity.welcomeItems;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.dalvono.cma.welcomeActivity.Whatsnews;
import com.dalvono.launcherin.R;

public class WhatsnewsItemEnter extends WhatsnewsItemBase {



	public WhatsnewsItemEnter(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Views are looked up here, after the base constructor has stored the context.
		getViewsRef(context);
	
	}

	public WhatsnewsItemEnter(Context context, AttributeSet attrs) {
		super(context, attrs);
		getViewsRef(context);
		
	}

	public WhatsnewsItemEnter(Context context) {
		super(context);
		getViewsRef(context);
	}

	
	@Override
	public void getViewsRef(Context context) {
		// The base lookup must run first so that initViews sees the view fields already set.
		super.getViewsRef(context);
		initViews();
	}
	
	
	public void initViews()
	{

		
	}
	
	
	private void initAnimation() {
		mAnimaDecorationImage = AnimationUtils.loadAnimation(mContext,R.anim.slide_up);
		// Kept hidden until the decoration animation's start listener shows it.
		mIvDecorations.setVisibility(View.INVISIBLE);

	}
	
	
	
	public void createViewToEnter()
	{

		
	}
	
	
	public void createViewToIntroPrivate()
	{


		
	}

	/**
	 * Unlike the other pages, this one also releases the decoration image.
	 */
	public void recycleImage()
	{
		Whatsnews.recycleImage(mIvNews);
		Whatsnews.recycleImage(mIvIcon);
		Whatsnews.recycleImage(mIvDecorations);
	}
	
}
