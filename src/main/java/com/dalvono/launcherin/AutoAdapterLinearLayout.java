/*
 * Lays out children in a line and, when its height changes from one non-zero value to another,
 * sets a fresh wallpaper-blur background at the new size. The swap happens only when the height
 * from DownloadApkUtils.getBlurDrawblaeH is positive and smaller than the new height. Before
 * measuring, it calls LauncherApplication.adjustDisplayDpi when its context is not the Launcher.
 */
package com.dalvono.launcherin;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.dalvono.cma.DownloadApkUtils;

public class AutoAdapterLinearLayout extends LinearLayout {
	public AutoAdapterLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The first layout (oldh 0) and width-only changes skip the background swap.
		if (h > 0 && oldh > 0 && h != oldh) {
			int dh = DownloadApkUtils.getBlurDrawblaeH(this);
			if (dh > 0 && dh != h) {
				// Only a new height taller than that value gets a new drawable; a shorter one
				// keeps the current background.
				if (dh < h) {
					Drawable d = WallPaperBlurManager.getDrawable(mContext, w, h);
					setBackgroundDrawable(d);
				}
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (!(mContext instanceof Launcher)) {
			LauncherApplication.adjustDisplayDpi();
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
