/*
 * Builds a screen-sized keyguard background from the system wallpaper. The wallpaper bitmap is
 * cropped to a window centred horizontally and drawn into a new ARGB_8888 bitmap. The
 * keyguard_cover_bg drawable is then drawn over it, stretched across the whole area. The
 * one-argument overload works out portrait dimensions from the display metrics and delegates to
 * the sized version. A failure in wallpaper lookup, allocation, drawing or decoding the cover
 * image yields null rather than a partial bitmap.
 */
package com.dalvono.cma.keyguard.util;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.dalvono.launcherin.R;
import com.dalvono.launcherin.common.VersionManager;

public class WallpaperHelper {

    private static final boolean DEBUG = false;

    public static Bitmap getWallpaperBitmap(Context context, int width, int height) {
        Bitmap bitmap = null;

        final WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
        Drawable wallpaperDrawable = null;
        try {
            wallpaperDrawable = wallpaperManager.getDrawable();
            if (wallpaperDrawable == null) {
                return bitmap;
            }
        } catch (Exception e) {
            e.printStackTrace();
            wallpaperDrawable = null;
            return bitmap;
        }

        // The wallpaper is read as a BitmapDrawable so that its pixels can serve directly as the
        // drawing source.
        BitmapDrawable wpBd = (BitmapDrawable) wallpaperDrawable;
        Bitmap wpBitmap = wpBd.getBitmap();
        if (wpBitmap == null || wpBitmap.isRecycled()) {
            return bitmap;
        }
        ULog.k(DEBUG, "view wp width = " + wpBitmap.getWidth());
        ULog.k(DEBUG, "view wp height = " + wpBitmap.getHeight());

        try {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
            bitmap = null;
            return bitmap;
        } catch (Exception e) {
            return bitmap;
        } catch (OutOfMemoryError oom) {
            System.gc();
            return null;
        }

        // 实际的wallpaper宽
        int bitmapWidth = wpBitmap.getWidth();
        // 实际的wallpaper高
        int bitmapHeight = wpBitmap.getHeight();
        // 左
        int left = (bitmapWidth - width) / 2;
        // The source window is centred horizontally and aligned to the top. A 1440 px wide
        // wallpaper with width 720 gives left 360 and right 1080. A 600 px wallpaper gives a
        // negative left, clamped to 0, and right is clamped to 600, so that narrower strip is
        // stretched to fill 720.
        if (left < 0) {
            left = 0;
        }
        // 上
        int top = 0;
        int right = left + width;
        int bottom = top + height;
        if (right > bitmapWidth) {
            right = bitmapWidth;
        }
        if (bottom > bitmapHeight) {
            bottom = bitmapHeight;
        }
        Rect r1 = new Rect(left, top, right, bottom);
        Rect r = new Rect(0, 0, width, height);

        Canvas cas = new Canvas();
        try {
            if (wpBitmap == null || wpBitmap.isRecycled() || bitmap == null || bitmap.isRecycled()) {
                return null;
            }
            cas.setBitmap(bitmap);
            cas.drawBitmap(wpBitmap, r1, r, null);
        } catch (Exception e) {
            e.printStackTrace();
            bitmap = null;
            return null;
        } catch (OutOfMemoryError oom) {
            System.gc();
            bitmap = null;
            return null;
        }

        // The cover is scaled to the full target rectangle on the same canvas, so it lies on top
        // of the cropped wallpaper; if it cannot be decoded, the whole result is discarded.
        Bitmap blurMask = BitmapFactory.decodeResource(context.getResources(), R.drawable.keyguard_cover_bg);
        if (blurMask != null && !blurMask.isRecycled() && bitmap != null && !bitmap.isRecycled()) {
            try {
                Rect superTempR = new Rect(0, 0, blurMask.getWidth(), blurMask.getHeight());
                cas.drawBitmap(blurMask, superTempR, r, null);
            } catch (Exception e) {
                e.printStackTrace();
                bitmap = null;
                return null;
            } catch (OutOfMemoryError oom) {
                System.gc();
                bitmap = null;
                return null;
            }
        } else {
            bitmap = null;
            return bitmap;
        }

        // The cover bitmap is only needed for this single draw, so it is recycled straight away.
        if (blurMask != null) {
            blurMask.recycle();
        }
        
        try {
            cas.setBitmap(null);
        } catch (Exception e) {
            return bitmap;
        } catch (OutOfMemoryError oom) {
            System.gc();
            bitmap = null;
            return null;
        }
        return bitmap;
    }

    public static Bitmap getWallpaperBitmap(Context context) {
        int width = context.getResources().getDisplayMetrics().widthPixels;
        int height = context.getResources().getDisplayMetrics().heightPixels;
        // Width and height are swapped when the display is in landscape, so the crop is always
        // worked out for portrait.
        if (width > height) {
            int temp = width;
            width = height;
            height = temp;
        }

        // Meizu: subtract 48dp from the height
        if (VersionManager.isLaterThanHoneyComb() && "Meizu".equalsIgnoreCase(Build.BRAND)) {
            // On one device brand, and when VersionManager.isLaterThanHoneyComb() is true, 48 dp
            // is taken off the height: at density 3.0, a height of 1920 px becomes 1776.
            height = (int) (height - 48 * context.getResources().getDisplayMetrics().density);
        }
        ULog.k(DEBUG, "view width = " + width);
        ULog.k(DEBUG, "view height = " + height);
        return getWallpaperBitmap(context, width, height);
    }

}
