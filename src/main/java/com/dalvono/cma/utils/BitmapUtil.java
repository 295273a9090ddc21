/*
 * Converts drawables to bitmaps and builds recommended-app icons. drawableToBitmap gives a bitmap
 * for any drawable, and composeIcon scales such a bitmap to a target size and stamps a rounded
 * badge with the text that prizeText makes from the prize. Every method is static and keeps no
 * state.
 */
package com.dalvono.cma.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Bitmap helpers of the recommended apps' icons.
 */
public final class BitmapUtil {

	/** The drawable drawn at its own size (1x1 when it has none) into a new bitmap. */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		// A BitmapDrawable's own bitmap is handed back itself and no new bitmap is made, so the
		// caller shares it with the drawable.
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// A drawable with no intrinsic size reports -1, and Bitmap.createBitmap rejects sizes of
		// zero or less, so Math.max keeps the bitmap at least 1x1.
		int w = Math.max(1, drawable.getIntrinsicWidth());
		int h = Math.max(1, drawable.getIntrinsicHeight());
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// The drawable's own bounds are put back: callers read them afterwards.
		Rect bounds = drawable.copyBounds();
		// Bounds span the whole new bitmap, so draw fills it from the corner.
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		drawable.setBounds(bounds);
		return bitmap;
	}

	/**
	 * The icon scaled into a width x height bitmap with the prize (gold coins the user earns by
	 * installing) in a badge at the top right, as "+1.5". No badge when prize is not a number
	 * above 0.
	 */
	public static Bitmap composeIcon(int width, int height, Bitmap icon, String prize) {
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		// FILTER_BITMAP_FLAG smooths the icon as it is stretched or shrunk to width x height.
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		// A null source rect takes the whole icon and stretches it to fill the rect, without
		// keeping its aspect ratio.
		canvas.drawBitmap(icon, null, new RectF(0, 0, width, height), paint);
		String text = prizeText(prize);
		if (text != null) {
			Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			textPaint.setColor(Color.WHITE);
			// Text is a fifth of the height and the padding a twentieth: a height of 100 gives
			// text size 20 and pad 5.
			textPaint.setTextSize(height * 0.2f);
			textPaint.setFakeBoldText(true);
			float pad = height * 0.05f;
			float textWidth = textPaint.measureText(text);
			Paint.FontMetrics fm = textPaint.getFontMetrics();
			// The badge is one text line tall plus one pad, which leaves half a pad above and
			// below the text.
			float badgeH = fm.descent - fm.ascent + pad;
			// The badge hugs the right edge, with 1.5 pads on each side of the text.
			RectF badge = new RectF(width - textWidth - pad * 3, 0, width, badgeH);
			Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			badgePaint.setColor(0xFFE53935);
			// A corner radius of half the badge height gives it fully round ends.
			canvas.drawRoundRect(badge, badgeH / 2, badgeH / 2, badgePaint);
			// Ascent is negative, so subtracting it puts the top of the text half a pad below the
			// badge top.
			canvas.drawText(text, badge.left + pad * 1.5f, badge.top + pad / 2 - fm.ascent, textPaint);
		}
		return result;
	}

	private static String prizeText(String prize) {
		try {
			// A null prize throws NullPointerException and bad text throws NumberFormatException;
			// both are RuntimeExceptions, so the catch below turns them into no badge.
			double value = Double.parseDouble(prize);
			if (value > 0) {
				// Whole values drop the ".0": "2.0" gives "+2" and "1.5" gives "+1.5".
				return "+" + (value == Math.floor(value) ? String.valueOf((long) value) : String.valueOf(value));
			}
		} catch (RuntimeException e) {
			// "null" or no number: no badge
		}
		return null;
	}

	private BitmapUtil() {
	}
}
