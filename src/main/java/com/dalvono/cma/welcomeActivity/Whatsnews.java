/*
 * Activity that shows four page views in a ViewPager with a circle indicator. It marks the pages
 * as seen as soon as it is created, and when it is destroyed it asks each page to free its image.
 * The page views are made once in onCreate, and the adapter adds and removes those same objects as
 * the pager moves.
 */
package com.dalvono.cma.welcomeActivity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalvono.cma.welcomeActivity.welcomeItems.WhatsnewsItemBase;
import com.dalvono.cma.welcomeActivity.welcomeItems.WhatsnewsItemEnter;
import com.dalvono.cma.welcomeActivity.welcomeItems.WhatsnewsItemIndex;
import com.dalvono.cma.welcomeActivity.welcomeItems.WhatsnewsItemIntro;
import com.dalvono.cma.welcomeActivity.welcomeItems.WhatsnewsItemTheme;
import com.dalvono.launcherin.R;
import com.viewpagerindicator.CirclePageIndicator;

/**
 * The what's-new pages, shown by the Launcher once after an install or an upgrade
 * (WhatsnewsUtils): the new functions, the new default theme (which the user may choose to use),
 * and the page whose button enters the Launcher. Its result is
 * WhatsnewsItemBase.RESULT_CODE_USE_NEW_DEFAULT_THEME when the new default theme was chosen.
 */
public class Whatsnews extends Activity {

	/**
	 * Set in onCreate and kept for the activity's life; the adapter and onDestroy both read this
	 * array.
	 */
	private WhatsnewsItemBase[] mPages;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.whatsnew_viewpager);
		// The order of the array is the order of the pages.
		mPages = new WhatsnewsItemBase[] { new WhatsnewsItemIndex(this), new WhatsnewsItemIntro(this),
				new WhatsnewsItemTheme(this), new WhatsnewsItemEnter(this) };
		ViewPager pager = (ViewPager) findViewById(R.id.whatsnew_viewpager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return mPages.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the page view itself as the key, so identity is the
				// match.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// A page that destroyItem removed is added back as the same object, so it keeps
				// its state.
				container.addView(mPages[position]);
				return mPages[position];
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// A View can have only one parent, so it must be removed before instantiateItem
				// can add it again.
				container.removeView((View) object);
			}
		});
		CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.whatsnew_indicator);
		indicator.setViewPager(pager);
		// Seen once they are shown: the next start of the Launcher does not show them again.
		WhatsnewsUtils.setWhatsnewsShown(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each page frees its picture once the activity is gone.
		for (WhatsnewsItemBase page : mPages) {
			page.recycleImage();
		}
	}

	/**
	 * Takes the picture out of the view and frees its bitmap (the pages decode their own).
	 */
	public static void recycleImage(ImageView view) {
		if (view == null) {
			return;
		}
		Drawable drawable = view.getDrawable();
		// The view lets go of the drawable before the bitmap is recycled, so it never draws a
		// recycled bitmap.
		view.setImageDrawable(null);
		if (drawable instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			// The isRecycled check means a second call on the same bitmap does nothing.
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
	}
}
