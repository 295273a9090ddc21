/*
 * Fixes an ImageView at 0.22 of the screen width and at that width divided by 1.5841584 in height,
 * which is 158 by 99 after truncation on a 720-pixel screen. If the normal pass gives another
 * width, or a width that is not 1.5841584 times the height, it applies this size.
 */
package com.calrenor.goldlib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.calrenor.goldlib.util.Util;

public class ProductAdapterImageView extends ImageView {
	private float mWhScale = 1.5841584f;
	private int reallyWidth;
	private int mScreenWidth = 720;
	private int reallyHeight;
	
	public ProductAdapterImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScreenWidth = Util.getScreenWidth(getContext());
		reallyWidth = (int) (mScreenWidth*0.22f);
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
