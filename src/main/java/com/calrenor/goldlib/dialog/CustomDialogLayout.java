/*
 * Forces the dialog content to an exact width that is a fraction of the screen width, and leaves
 * the height rules as given.
 */
package com.calrenor.goldlib.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;

public class CustomDialogLayout extends LinearLayout {
	private float mMaxWidthWeight = 0.9f;// width weight in portrait
	private float mMinWidthWeight = 0.55f;// width weight in landscape
	private DisplayMetrics metrics;

	public CustomDialogLayout(Context context) {
		super(context);
		metrics = getContext().getResources().getDisplayMetrics();
	}

	public CustomDialogLayout(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		metrics = getContext().getResources().getDisplayMetrics();
	}

	/**
	 * Uses 0.9 of the screen width when the screen is taller than it is wide, and 0.55 otherwise,
	 * then measures with that exact width. For example, 1080x1920 gives 972 px and 1920x1080 gives
	 * 1056 px.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		float mWidthWeight = mMaxWidthWeight;

		if (metrics.widthPixels >= metrics.heightPixels) {
			mWidthWeight = mMinWidthWeight;
		}
		int width = (int) (metrics.widthPixels * mWidthWeight);
		widthMeasureSpec = MeasureSpec.makeMeasureSpec(width,
				MeasureSpec.EXACTLY);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
