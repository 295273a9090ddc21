/*
 * Gives an ImageView the width its parent offers and a height fixed in the constructor as screen
 * width × 0.6 / 0.6, which is 720 on a 720-pixel screen. When the normal measure pass yields
 * another height, the measured size is replaced.
 */
package com.calrenor.goldlib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.calrenor.goldlib.util.Util;

/**
 * 自定义ImageView控件
 * 
 */
public class DetailPicRecyclerView extends ImageView {
	
	private float mWhScale = 0.6f;
	private int mScreenWidth = 720;
	private float mWSScale = 0.6f;
   private int mReallyHeight;
	
	public DetailPicRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScreenWidth = Util.getScreenWidth(getContext());
		mReallyHeight=(int) (mScreenWidth*mWSScale/mWhScale);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if(mReallyHeight!=getMeasuredHeight()){
		  this.setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), mReallyHeight);	
		}
		
	}
	
	
	
	

}
