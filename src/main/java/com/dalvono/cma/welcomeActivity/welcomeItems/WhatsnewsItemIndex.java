/*
 * Page that binds the shared layout and then the title and description TextViews inside the intro
 * container. initViews fills them with the func1 texts and shows the welcome_news_func_icon_1
 * drawable, shrunk on low-density screens. recycleImage frees the news and icon bitmaps.
 */
package com.dalvono.cma.welcomeActivity.welcomeItems;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dalvono.cma.welcomeActivity.Whatsnews;
import android.graphics.BitmapFactory;
import com.dalvono.launcherin.R;

public class WhatsnewsItemIndex extends WhatsnewsItemBase {

	public WhatsnewsItemIndex(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		getViewsRef(context);
	}

	public WhatsnewsItemIndex(Context context, AttributeSet attrs) {
		super(context, attrs);
		getViewsRef(context);
	}

	public WhatsnewsItemIndex(Context context) {
		super(context);
	getViewsRef(context);
	}

	@Override
	public void getViewsRef(Context context) {
		super.getViewsRef(context);
		
		mTvIntroTitle = (TextView)mNewsIntroContainer.findViewById(R.id.tv_welcome_news_func_title);
		mTvIntroContent = (TextView) mNewsIntroContainer.findViewById(R.id.tv_welcome_news_func_desc_center);
		// Must follow the lookups above, since initViews writes to those TextViews.
		initViews();
	}
	
	public void initViews()
	{
		mTvIntroTitle.setText(R.string.whatsnews_news_func1_title);
		mTvIntroContent.setText(R.string.whatsnews_news_func_desc1_center);
		mIvIcon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.welcome_news_func_icon_1));
		// Runs after the bitmap is set and changes only the view's size, to 30% of this same
		// drawable's size, and only at ldpi or below.
		adapterLowDensityFuncAre(mIvIcon, R.drawable.welcome_news_func_icon_1);
	}
	
	@Override
	public void recycleImage()
	{
		Whatsnews.recycleImage(mIvNews);
		Whatsnews.recycleImage(mIvIcon);
	}

}
