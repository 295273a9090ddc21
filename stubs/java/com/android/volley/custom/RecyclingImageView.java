/*
 * Part of the project's Volley variant (not in the served jar, mcxiaoke 1.0.19): an ImageView used
 * in recycled list rows. It keeps the ImageLoader request that loads its picture; once
 * setCancelEnabled() was called, a new request or leaving the window cancels the one still
 * pending, so a recycled row does not wait for (or receive) another row's picture.
 */
package com.android.volley.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;

public class RecyclingImageView extends ImageView {

	private boolean mCancelEnabled;
	private ImageLoader.ImageContainer mImageContainer;

	public RecyclingImageView(Context context) {
		super(context);
	}

	public RecyclingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RecyclingImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setCancelEnabled() {
		mCancelEnabled = true;
	}

	/** Binds the request that loads this view's picture (the one ImageLoader.get returned). */
	public void setImageContainer(ImageLoader.ImageContainer container) {
		if (mCancelEnabled && mImageContainer != null && mImageContainer != container) {
			mImageContainer.cancelRequest();
		}
		mImageContainer = container;
	}

	@Override
	protected void onDetachedFromWindow() {
		if (mCancelEnabled && mImageContainer != null) {
			mImageContainer.cancelRequest();
			mImageContainer = null;
		}
		super.onDetachedFromWindow();
	}
}
