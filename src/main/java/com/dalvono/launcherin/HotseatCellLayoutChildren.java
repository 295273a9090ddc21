/*
 * Paints a flipped, faded copy of each hotseat child's icon just below it. drawChild draws the
 * child, snapshots it through its drawing cache (getViewBitmap), flips and fades the snapshot
 * (reflectedImagesTools) and keeps the result per view in mReflectBitmapMap. Cached reflections
 * are recycled and dropped when a child is removed, on detach, after a theme is applied, or
 * through removeOldBitmap and resetReflectBitmap. The next draw then builds them again.
 */
package com.dalvono.launcherin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.View;
import android.widget.TextView;

import com.dalvono.cma.DownloadApkUtils;
import com.dalvono.cma.theme.IThemeApply;
import com.dalvono.launcherin.menu.bitmapfun.Utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class HotseatCellLayoutChildren extends CellLayoutChildren {
	HashMap<TextView, CharSequence> mTextMap = new HashMap<TextView, CharSequence>();
	HashMap<View, Bitmap> mReflectBitmapMap = new HashMap<View, Bitmap>();

	private Paint mPaintGap = new Paint();
	private Paint mPaintGradient = new Paint();
	// 没有倒影的app图标高度
	private int mIconHeightSize = -1;
	private int mAppIconPaddingTop = -1;
	private Matrix mMatrix = new Matrix();

	public HotseatCellLayoutChildren(Context context) {
		super(context);
		mPaintGap.setColor(0x00000000);
		// Read once in pixels; the icon height sets both how much of the snapshot is cropped and
		// how far below the child's top the reflection is drawn.
		mIconHeightSize = context.getResources().getDimensionPixelOffset(R.dimen.app_icon_size);
		mAppIconPaddingTop = context.getResources().getDimensionPixelOffset(
				R.dimen.app_icon_padding_top);
	}

	/**
	 * Ascent is negative, so descent minus ascent is the full line height. For example ascent
	 * -11.1 and descent 2.9 give ceil(14.0) = 14, plus 2 = 16 pixels.
	 */
	public int getFontHeight(float fontSize) {
		Paint paint = new Paint();
		paint.setTextSize(fontSize);
		Paint.FontMetrics fm = paint.getFontMetrics();
		return (int) Math.ceil(fm.descent - fm.ascent) + 2;
	}

	/**
	 * preScale(1, -1) mirrors the cropped rows vertically, so the row nearest the icon's bottom
	 * edge ends up on top. For a 100-pixel snapshot on KitKat or later with a navigation bar, rows
	 * 25 to 99 (75 rows) are used; otherwise rows 50 to 99 (50 rows).
	 */
	private Bitmap reflectedImagesTools(Bitmap originalImage) {
		int width = originalImage.getWidth();
		int height = originalImage.getHeight();
		mMatrix.reset();
		mMatrix.preScale(1, -1);

		// Create a Bitmap with the flip matrix applied to it.
		// We only want the bottom half of the image.
		// 生成图片大小取决于状态栏和虚拟导航栏的状态
		Bitmap reflectionImage;
		if (Utils.hasKitkat() && DownloadApkUtils.hasNavigationBar()) {
			reflectionImage = Bitmap.createBitmap(originalImage, 0, height / 4, width,
					(int) (height * 0.75), mMatrix, false);
		} else {
			reflectionImage = Bitmap.createBitmap(originalImage, 0, height / 2, width, height / 2,
					mMatrix, false);
		}

		if (reflectionImage != null) {
			Canvas canvas = new Canvas(reflectionImage);
			// With DST_IN the reflection keeps its pixels scaled by the gradient's alpha. That
			// runs from 0x50 at the top to 0 at the bottom and is further scaled by setAlpha(180),
			// so the reflection fades out completely at its lower edge.
			LinearGradient shader = new LinearGradient(0, 0, 0, reflectionImage.getHeight(),
					0x50FFFFFF, 0x00000000, Shader.TileMode.CLAMP);
			mPaintGradient.setShader(shader);
			mPaintGradient.setAlpha(180);
			// Set the Transfer mode to be porter duff and destination in
			mPaintGradient.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
			// Draw a rectangle using the paint with our linear gradient
			canvas.drawRect(0, 0, reflectionImage.getWidth(), reflectionImage.getHeight(),
					mPaintGradient);
		}
		return reflectionImage;
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long time) {
		// The child is drawn first, so its reflection is painted after it.
		boolean success = super.drawChild(canvas, child, time);
		Bitmap reflectedBitmap = mReflectBitmapMap.get(child);
		if (reflectedBitmap == null) {
			Bitmap soureBitmap = getViewBitmap(child);
			if (soureBitmap != null) {
				reflectedBitmap = reflectedImagesTools(soureBitmap);
				// A widget host's reflection is stored only when its layer asks to persist.
				// Otherwise it is rebuilt from a fresh snapshot on every draw, so a changing
				// widget's reflection follows its content.
				if (child instanceof CmaWidgetHostView) {
					ICmaWidgetLayer cmaLayer = (ICmaWidgetLayer) ((CmaWidgetHostView) child)
							.getChildAt(0);
					if (cmaLayer.isPersistForDockbar()) {
						mReflectBitmapMap.put(child, reflectedBitmap);
					}
				} else {
					mReflectBitmapMap.put(child, reflectedBitmap);
				}
			}
		}
		if (reflectedBitmap != null) {
			canvas.save();
			// Placed at the child's top plus the icon height, so it starts directly under the icon
			// area.
			canvas.drawBitmap(reflectedBitmap, child.getLeft(), child.getTop() + 0 + mIconHeightSize,
					null);
			canvas.restore();
		}
		return success;
	}

	@Override
	public void onViewRemoved(View child) {
		super.onViewRemoved(child);
		// The recycled check keeps a bitmap from being recycled twice when removeOldBitmap or
		// resetReflectBitmap already handled it.
		Bitmap b = mReflectBitmapMap.get(child);
		if (b != null && !b.isRecycled()) {
			b.recycle();
		}
		mReflectBitmapMap.remove(child);
	}

	/**
	 * Drops one stale reflection without removing the view, so the next drawChild rebuilds it from
	 * the view's current look.
	 */
	public void removeOldBitmap(View view) {
		Bitmap b = mReflectBitmapMap.get(view);
		if (b != null && !b.isRecycled()) {
			b.recycle();
		}
		mReflectBitmapMap.remove(view);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		resetReflectBitmap();
	}

	private Bitmap getViewBitmap(View view) {
		Bitmap bitmap = null;
		if (view instanceof FolderIcon) {
			// A folder that is animating or open yields no snapshot, so nothing is drawn or cached
			// for it this frame, and the next draw tries again.
			if (((FolderIcon) view).mAnimating || ((FolderIcon) view).mInfo.opened) {
				return bitmap;
			}
		}
		// Clears focus and pressed state so the snapshot shows the icon in its normal state.
		view.clearFocus();
		view.setPressed(false);

		boolean willNotCache = view.willNotCacheDrawing();
		view.setWillNotCacheDrawing(false);

		// Reset the drawing cache background color to fully transparent
		// for the duration of this operation
		int color = view.getDrawingCacheBackgroundColor();
		// The cache background is forced to transparent so the reflection has no solid fill. An
		// existing cache built with a colored background is destroyed so buildDrawingCache makes a
		// new one.
		view.setDrawingCacheBackgroundColor(0);

		if (color != 0) {
			view.destroyDrawingCache();
		}
		view.buildDrawingCache();
		Bitmap cacheBitmap = view.getDrawingCache();
		if (cacheBitmap != null) {
			// Crops from mAppIconPaddingTop down, full width, with height mAppIconPaddingTop +
			// mIconHeightSize; with padding 4 and icon 48 that is rows 4 to 55. The crop is taken
			// before the cache is destroyed.
			bitmap = Bitmap.createBitmap(cacheBitmap, 0, mAppIconPaddingTop, cacheBitmap.getWidth(),
					mAppIconPaddingTop + mIconHeightSize);
			view.destroyDrawingCache();
			view.setWillNotCacheDrawing(willNotCache);
			view.setDrawingCacheBackgroundColor(color);
		}
		return bitmap;
	}

	public void resetReflectBitmap() {
		// Recycles every stored reflection before clearing, so no bitmap stays allocated once it
		// is no longer referenced.
		Iterator<Map.Entry<View, Bitmap>> iter = mReflectBitmapMap.entrySet().iterator();

		while (iter.hasNext()) {
			Bitmap b = iter.next().getValue();
			if (b != null && !b.isRecycled()) {
				b.recycle();
			}
		}
		mReflectBitmapMap.clear();
	}

	@Override
	public void applyTheme(IThemeApply.IThemeCallBack callback, IThemeApply.ThemeApplyResource themeResource) {
		super.applyTheme(callback, themeResource);
		// Run through the theme callback; once the reflections are cleared, the layout and
		// invalidate requests make drawChild rebuild each one from the newly themed icons.
		callback.updateUI(new Runnable() {
			@Override
			public void run() {
				resetReflectBitmap();
				requestLayout();
				invalidate();
			}

		});
	}
}
