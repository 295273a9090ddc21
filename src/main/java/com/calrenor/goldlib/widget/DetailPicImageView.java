/*
 * Fixes an ImageView at 0.6 of the screen width and at that width divided by 0.6 in height, for
 * example 432 by 720 on a 720-pixel screen. If the normal measure pass gives another width or
 * ratio, it applies this fixed size.
 */
package com.calrenor.goldlib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.calrenor.goldlib.util.Util;

public class DetailPicImageView extends ImageView {
	private float mWhScale = 0.6f;
	private int reallyWidth;
	private int mScreenWidth = 720;
	private int reallyHeight;
	
	public DetailPicImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScreenWidth = Util.getScreenWidth(getContext());
		reallyWidth = (int) (mScreenWidth*0.6f);
		reallyHeight =(int) (reallyWidth / mWhScale);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (getMeasuredWidth() != reallyWidth
				|| getMeasuredWidth() != mWhScale * getMeasuredHeight()) {
			this.setMeasuredDimension(reallyWidth,reallyHeight);
		}
	}

}
