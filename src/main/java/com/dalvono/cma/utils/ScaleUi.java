/*
 * Keeps one shared instance that overwrites the app resources' live DisplayMetrics so the shorter
 * screen side always measures 360 dp. The constructor snapshots the real metrics, derives scaled
 * copies and applies them. initialize must run before getInstance, and later initialize calls
 * reapply the scaled values. restoreDefaultDpi writes the snapshot back.
 */
package com.dalvono.cma.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScaleUi {
	private static final int[] possibleScreenWidth = { 240, 320, 480, 720, 800 };

	private static ScaleUi mInstance;

	private DisplayMetrics mOriginalDisplayMetrics = new DisplayMetrics();
	private DisplayMetrics mMockDisplayMetrics = new DisplayMetrics();
	private int baseDpi = 360;

	private Context mContext;

	private ScaleUi(Context context) {
		mContext = context;
		// setTo copies the fields, so the snapshot survives the later writes into the live metrics
		// object.
		mOriginalDisplayMetrics.setTo(context.getResources()
				.getDisplayMetrics());
		mMockDisplayMetrics.setTo(mOriginalDisplayMetrics);
		computeMockDisplayMetricsPhone();
		adjustDisplayDpi();
	}

	public static void initialize(Context context) {
		if (mInstance == null) {
			mInstance = new ScaleUi(context);
		} else {
			mInstance.adjustDisplayDpi();
		}
	}

	private void computeMockDisplayMetricsPhone() {
		int minSide = mOriginalDisplayMetrics.widthPixels;
		if (mOriginalDisplayMetrics.widthPixels > mOriginalDisplayMetrics.heightPixels)
			minSide = mOriginalDisplayMetrics.heightPixels;

		// dpi与density保持一致
		int dpi = minSide * DisplayMetrics.DENSITY_DEFAULT / baseDpi;
		// Example: a 1080 px short side gives density 1080/360 = 3.0 and dpi 1080*160/360 = 480;
		// scaledDensity also multiplies in the current font scale.
		mMockDisplayMetrics.density = (float) minSide / baseDpi;

		mMockDisplayMetrics.densityDpi = dpi;
		mMockDisplayMetrics.scaledDensity = mMockDisplayMetrics.density
				* mContext.getResources().getConfiguration().fontScale;

		mMockDisplayMetrics.xdpi = dpi;
		mMockDisplayMetrics.ydpi = dpi;
	}

	public static ScaleUi getInstance() {
		if (mInstance == null) {
			throw new IllegalStateException("should call initialize firstly");
		}
		return mInstance;
	}

	public void adjustDisplayDpi() {
		DisplayMetrics localDisplayMetrics = mContext.getResources()
				.getDisplayMetrics();
		localDisplayMetrics.setTo(mMockDisplayMetrics);
	}

	public void restoreDefaultDpi() {
		DisplayMetrics localDisplayMetrics = mContext.getResources()
				.getDisplayMetrics();
		localDisplayMetrics.setTo(mOriginalDisplayMetrics);
	}

}
