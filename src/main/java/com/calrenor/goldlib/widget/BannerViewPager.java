/*
 * Sizes a ViewPager to the width its parent offers and to a fixed height derived once from the
 * screen width. When the normal measure pass gives another height, it resizes itself and measures
 * every page again against that height.
 */
package com.calrenor.goldlib.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.calrenor.goldlib.util.Util;

public class BannerViewPager extends ViewPager {

	private float mHwScale=0.23888889f;
	private int mReallyHeight;
	
	public BannerViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A 720-pixel-wide screen gives 720 × 0.23888889 = 172 after truncation.
		mReallyHeight=(int) (Util.getScreenWidth(getContext())*mHwScale);
		
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if(mReallyHeight!=getMeasuredHeight()){
			this.setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), mReallyHeight);
			
			final int contentChildWidthSpec = MeasureSpec.makeMeasureSpec(
					mReallyHeight, MeasureSpec.AT_MOST);
			final int count = getChildCount();
			for (int i = 0; i< count; i++) {
				final View child = getChildAt(i);
				measureChild(child, widthMeasureSpec, contentChildWidthSpec);
			}
		}
	
		
		
	}
	
}
