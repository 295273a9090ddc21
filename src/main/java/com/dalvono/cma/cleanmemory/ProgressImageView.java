/*
 * Draws a circular gauge whose visible part grows from the bottom up with a percentage. initCircle
 * composes two themed circle bitmaps once, each masked to the theme's icon shape, into static
 * fields shared by every instance. onLayout records the drawable height, and onDraw picks a bitmap
 * by percentage and clips away the top part. initCircle has to run before drawing, or the
 * non-Clauncher branch shows a null bitmap.
 */
package com.dalvono.cma.cleanmemory;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dalvono.cma.DownloadApkUtils;
import com.dalvono.cma.theme.ThemeFactory;
import com.dalvono.launcherin.LauncherApplication;
import com.dalvono.launcherin.R;

public class ProgressImageView extends ImageView {

	/**
	 * Process-wide guard. It is set true even when the masks are missing, so composition is not
	 * retried.
	 */
	public static boolean IS_COMPOSED = false;
	private int mPercent;
	private static final int MID_LEVEL = 80;
	private static float mPadding;
	private static Bitmap mMinCircle;
	private static Bitmap mMidCircle;
	private static float mCircleHeight;
	Context mContext;
	/**
	 * DST_IN keeps the circle already on the canvas only where the mask is opaque, scaling its
	 * alpha by the mask's alpha.
	 */
	private final static Paint M_PAINT = new Paint();
	static{
		M_PAINT.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
	}
	
	private static final float mDpPadding = 0;
	/**
	 * Multiplies by display density; for example, 10dp at density 2.0 gives 20px.
	 */
	public static float dip2px (Context context, float dpValue) {   
		final float scale = context.getResources().getDisplayMetrics().density;   
		return (dpValue * scale); 
	}
	
	public ProgressImageView(Context context,AttributeSet set) {
		super(context,set);
		mContext = context;
		mPadding = dip2px(context, mDpPadding);
		LauncherApplication.adjustDisplayDpi();
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		
		super.onLayout(changed, left, top, right, bottom);
		
		// Static, so all instances use the height from the most recent layout of any instance.
		mCircleHeight = getHeight() - mPadding*2;
	}
	
	public void setProgress(int percent) {
		mPercent = percent;
		invalidate();
	}

	public void initCircle() {
		if (!IS_COMPOSED) {
			Bitmap minMask = ThemeFactory.getThemeFactory().getCurrentTheme().getDefaultMaskBitmap();
			Bitmap midMask = ThemeFactory.getThemeFactory().getCurrentTheme().getDefaultMaskBitmap();
			if(minMask != null && midMask != null){
				int dimens = (int) mContext.getResources().getDimension(R.dimen.app_icon_size);
				minMask = DownloadApkUtils.zoomImg(minMask, dimens, dimens);
				midMask = DownloadApkUtils.zoomImg(midMask, dimens, dimens);
				
				Bitmap minCircle = BitmapFactory.decodeResource(getResources(), R.drawable.taskmanager_circle_min);
				mMinCircle = Bitmap.createBitmap(dimens, dimens, Bitmap.Config.ARGB_8888);
				Canvas minCanvas = new Canvas(mMinCircle);
				minCanvas.drawBitmap(minCircle, 0, 0, null);
				// Draw order matters: the circle must be on the canvas before the mask is applied
				// with DST_IN.
				minCanvas.drawBitmap(minMask, 0, 0, M_PAINT);
				
				Bitmap midCircle = BitmapFactory.decodeResource(getResources(), R.drawable.taskmanager_circle_mid);
				mMidCircle = Bitmap.createBitmap(dimens, dimens, Bitmap.Config.ARGB_8888);
				Canvas midCanvas = new Canvas(mMidCircle);
				midCanvas.drawBitmap(midCircle, 0, 0, null);
				midCanvas.drawBitmap(midMask, 0, 0, M_PAINT);
				minMask.recycle();
				midMask.recycle();
			}
			IS_COMPOSED = true;
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Distance from the top to hide. With height 100, padding 0 and percent 30 it is 70, so
		// only the bottom 30 pixels are drawn.
		float offset=mPadding+((100 - mPercent)/100.0f * mCircleHeight);
		// Below 80 the min circle is used, and from 80 up the mid one. Clauncher themes use a
		// single resource for both.
		if(mPercent < MID_LEVEL){
			if(ThemeFactory.getThemeFactory().getCurrentTheme().isClauncherAct()) {
				setImageResource(R.drawable.onekey_clean_status_bar_mid);
			} else {
				setImageBitmap(mMinCircle);
			}
			
		}else{
			if(ThemeFactory.getThemeFactory().getCurrentTheme().isClauncherAct()) {
				setImageResource(R.drawable.onekey_clean_status_bar_mid);
			} else {
				setImageBitmap(mMidCircle);
			}
		}
		canvas.clipRect(0, offset, getWidth(), getHeight());
		super.onDraw(canvas);
	}
}
