/*
 * Page offering a checkbox whose state reaches the Whatsnews activity through startbutton. It
 * inflates the shared layout itself instead of calling the base getViewsRef, and binds only the
 * icon area, the news image and the decoration image. Then it adds the whats_news_check view into
 * the icon area.
 */
package com.dalvono.cma.welcomeActivity.welcomeItems;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalvono.cma.welcomeActivity.Whatsnews;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import com.dalvono.launcherin.R;

public class WhatsnewsItemTheme extends WhatsnewsItemBase {



	public WhatsnewsItemTheme(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		getViewsRef(context);
	
	}

	public WhatsnewsItemTheme(Context context, AttributeSet attrs) {
		super(context, attrs);
		getViewsRef(context);
	}

	public WhatsnewsItemTheme(Context context) {
		super(context);
		getViewsRef(context);
	}

	@Override
	public void getViewsRef(Context context) {

		mContext = context;


		View view = LayoutInflater.from(context).inflate(
				R.layout.whats_layout, this);
		mllyIconContainer = (LinearLayout) view
				.findViewById(R.id.lly_news_intro_area);
		mIvNews = (ImageView) view.findViewById(R.id.iv_news);
		mIvDecorations = (ImageView) view.findViewById(R.id.iv_decorations);
		initViews();
	}
	
	
	public void initViews()
	{
		// The choice of the new default theme, which startbutton reports to the Launcher.
		View check = LayoutInflater.from(mContext).inflate(R.layout.whats_news_check, mllyIconContainer, false);
		mllyIconContainer.addView(check);
		CheckBox useTheme = (CheckBox) check.findViewById(R.id.whats_news_use_theme);
		// Reset on each build because the flag is static; without this, a choice made on an
		// earlier instance would still be reported.
		toUserNewTheme = false;
		useTheme.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Tracks the box as it changes, so startbutton sets the result code only if the
				// box is checked when the activity finishes.
				toUserNewTheme = isChecked;
			}
		});
	}
	
	
	@Override 
	public void recycleImage()
	{
		Whatsnews.recycleImage(mIvNews);
	}
	


	/**
	 * Hides the base constant of the same name and value when it is referenced through this class.
	 */
	public static final int RESULT_CODE_USE_NEW_DEFAULT_THEME = 1;
	
}
