/*
 * Replaces VideoView's aspect-preserving measurement with the full size the parent allows, so the
 * picture may be stretched.
 */
package com.calrenor.goldlib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A VideoView that fills the room its layout gives it, whatever the video's own size, so a video
 * advert covers its frame.
 */
public class CustomVideoView extends VideoView {

	public CustomVideoView(Context context) {
		super(context);
	}

	public CustomVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// getDefaultSize with a default of 0 returns the spec's size for EXACTLY and AT_MOST, so
		// wrap_content inside a parent 720 px wide still measures 720; under UNSPECIFIED it gives
		// 0.
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}
}
