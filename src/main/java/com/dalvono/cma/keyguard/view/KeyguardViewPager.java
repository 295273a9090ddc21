/*
 * ViewPager whose interception of child touch events can be switched on and off. It starts
 * switched off, because mWillIntercept defaults to false, so children receive every gesture until
 * setTouchIntercept(true) is called.
 */
package com.dalvono.cma.keyguard.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class KeyguardViewPager extends ViewPager {

	private boolean mWillIntercept;

	public KeyguardViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public KeyguardViewPager(Context context) {
		super(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return mWillIntercept ? super.onInterceptTouchEvent(ev) : false;
	}

	public void setTouchIntercept(boolean will) {
		mWillIntercept = will;
	}

}
