/*
 * Page built the same way as WhatsnewsItemIndex: it binds the shared layout and the intro
 * TextViews, then shows the func2 title and description with the welcome_news_func_icon_3
 * drawable, shrunk on low-density screens. recycleImage frees the news and icon bitmaps.
 */
package com.dalvono.cma.welcomeActivity.welcomeItems;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.dalvono.cma.welcomeActivity.Whatsnews;
import android.graphics.BitmapFactory;
import com.dalvono.launcherin.R;

public class WhatsnewsItemIntro extends WhatsnewsItemBase {



	public WhatsnewsItemIntro(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		getViewsRef(context);
	}

	public WhatsnewsItemIntro(Context context, AttributeSet attrs) {
		super(context, attrs);
		getViewsRef(context);
	}

	public WhatsnewsItemIntro(Context context) {
		super(context);
		getViewsRef(context);
	}

	@Override
	public void getViewsRef(Context context) {
		super.getViewsRef(context);
		mTvIntroTitle = (TextView)mNewsIntroContainer.findViewById(R.id.tv_welcome_news_func_title);
		mTvIntroContent = (TextView) mNewsIntroContainer.findViewById(R.id.tv_welcome_news_func_desc_center);
		// Called only after the TextViews are found, since it sets their text.
		initViews();
	}
	
	public void initViews()
	{
		mTvIntroTitle.setText(R.string.whatsnews_news_func2_title);
		mTvIntroContent.setText(R.string.whatsnews_news_func_desc2_center);
		// Decoded at full size; adapterLowDensityFuncAre then resizes only the view's layout, not
		// the bitmap.
		mIvIcon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.welcome_news_func_icon_3));
		adapterLowDensityFuncAre(mIvIcon, R.drawable.welcome_news_func_icon_3);
	}
	
	
	/**
	 * Loads slide_down into the shared animation field and hides the decoration, which the base
	 * listener reveals when the animation starts.
	 */
	private void initAnimation() {
		mAnimaDecorationImage = AnimationUtils.loadAnimation(mContext,R.anim.slide_down);
		mIvDecorations.setVisibility(View.INVISIBLE);
		
	}
	
	
	public void createViewToIntroDIY()
	{

		
	}
	
	public void createViewToIntroLock()
	{


		
	}
	
	@Override
	public void recycleImage()
	{
		Whatsnews.recycleImage(mIvNews);
		Whatsnews.recycleImage(mIvIcon);
	}							
	
}
