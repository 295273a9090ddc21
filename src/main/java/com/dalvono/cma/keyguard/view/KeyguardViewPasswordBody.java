/*
 * Lays out PIN-pad keys as a centred grid with three columns: the first nine children fill three
 * rows and children 9 to 11 form a fourth row. onMeasure works out a square cell size, the gaps
 * and the padding from the measured size and stores them in fields. onLayout reads those fields,
 * so it relies on measure having run first.
 */
package com.dalvono.cma.keyguard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class KeyguardViewPasswordBody extends ViewGroup {

	private int mGapX;
	private int mGapY;
	private int mChildWidth;
	private int mChildHeight;
	private int mPaddingX;
	private int mPaddingY;

	/**
	 * Set only when the display is exactly 240 by 320 pixels. On such screens each TextView key
	 * gets a fixed text size of 25.
	 */
	private boolean is320x240 = false;

	public KeyguardViewPasswordBody(Context context, AttributeSet attrs) {
		super(context, attrs);

		int width = getResources().getDisplayMetrics().widthPixels;
		int height = getResources().getDisplayMetrics().heightPixels;

		if (width == 240 && height == 320) {
			is320x240 = true;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		mGapX = (int) (getMeasuredWidth() * 0.088f);
		mGapY = (int) (getMeasuredHeight() * 0.068f);
		mChildWidth = (int) (getMeasuredWidth() * 0.274f);
		mChildHeight = (int) (getMeasuredHeight() * 0.198f);
		// Cells are made square using the smaller of the two sizes. For a 600x800 view, width
		// gives 164 and height gives 158, so both become 158, with gaps of 52 and 54.
		mChildHeight = mChildWidth = mChildWidth >= mChildHeight ? mChildHeight
				: mChildWidth;

		int childWidthSpec = MeasureSpec.makeMeasureSpec(mChildWidth,
				MeasureSpec.EXACTLY);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(mChildHeight,
				MeasureSpec.EXACTLY);
		int count = this.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			child.measure(childWidthSpec, childHeightSpec);

			if (is320x240) {
				if (child instanceof TextView) {
					((TextView) child).setTextSize(25);
				}
			}

		}
		// The padding centres the grid. For 600x800 it is (600 - 3*158 - 2*52) / 2 = 11
		// horizontally and (800 - 4*158 - 3*54) / 2 = 3 vertically.
		mPaddingX = (getMeasuredWidth() - mChildWidth * 3 - mGapX * 2) / 2;
		mPaddingY = (getMeasuredHeight() - mChildWidth * 4 - mGapY * 3) / 2;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = this.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			int left, right, top, bottom;
			// Children 9 to 11 go on the fourth row. The general formula below would place them
			// the same way, and a child at index 12 or later would start a fifth row.
			if (i == 9) {
				left = 0 + mPaddingX;
				right = mChildWidth + left;
				top = 3 * (mChildHeight + mGapY) + mPaddingY;
				bottom = mChildHeight + top;
			} else if (i == 10) {
				left = mChildWidth + mGapX + mPaddingX;
				right = mChildWidth + left;
				top = 3 * (mChildHeight + mGapY) + mPaddingY;
				bottom = mChildHeight + top;
			} else if (i == 11) {
				left = 2 * (mChildWidth + mGapX) + mPaddingX;
				right = mChildWidth + left;
				top = 3 * (mChildHeight + mGapY) + mPaddingY;
				bottom = mChildHeight + top;
			} else {
				int x = i % 3;
				int y = i / 3;

				left = x * (mChildWidth + mGapX) + mPaddingX;
				right = mChildWidth + left;
				top = y * (mChildHeight + mGapY) + mPaddingY;
				bottom = mChildHeight + top;
			}
			child.layout(left, top, right, bottom);
		}
	}

}
