/*
 * Page that ends the welcome flow. After the shared layout is bound, initViews sets the func3
 * title and description and adds a whats_news_enter view. Clicking that view calls startbutton,
 * which finishes the Whatsnews activity. recycleImage frees the news, icon and decoration bitmaps.
 */
package com.dalvono.cma.welcomeActivity.welcomeItems;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.dalvono.cma.welcomeActivity.Whatsnews;
import android.view.LayoutInflater;
import android.widget.TextView;
import com.dalvono.launcherin.R;

public class WhatsnewsItemEnter extends WhatsnewsItemBase {



	public WhatsnewsItemEnter(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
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
		super.getViewsRef(context);
		initViews();
	}
	
	
	public void initViews()
	{
		TextView title = (TextView) mNewsIntroContainer.findViewById(R.id.tv_welcome_news_func_title);
		TextView content = (TextView) mNewsIntroContainer.findViewById(R.id.tv_welcome_news_func_desc_center);
		title.setText(R.string.whatsnews_news_func3_title);
		content.setText(R.string.whatsnews_news_func3_desc_center);
		// The last page's button enters the Launcher.
		View enter = LayoutInflater.from(mContext).inflate(R.layout.whats_news_enter, mllyIconContainer, false);
		// The view is inflated with attachToRoot false so it gets layout params from the
		// container, then it is added here explicitly.
		mllyIconContainer.addView(enter);
		enter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startbutton();
			}
		});
	}
	
	
	/**
	 * Loads slide_up into the shared animation field and hides the decoration; the base listener
	 * makes it visible when the animation starts.
	 */
	private void initAnimation() {
		mAnimaDecorationImage = AnimationUtils.loadAnimation(mContext,R.anim.slide_up);
		mIvDecorations.setVisibility(View.INVISIBLE);

	}
	
	
	
	public void createViewToEnter()
	{

		
	}
	
	
	public void createViewToIntroPrivate()
	{


		
	}

	public void recycleImage()
	{
		Whatsnews.recycleImage(mIvNews);
		Whatsnews.recycleImage(mIvIcon);
		Whatsnews.recycleImage(mIvDecorations);
	}
	
}
