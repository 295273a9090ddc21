/*
 * Keeps one ARGB_8888 copy of the system wallpaper in a static field and hands out
 * FastBitmapDrawables built from WallpaperHelper's bitmap. getStableDrawable serves the cached
 * copy and falls back to a reload when the cache is empty or recycled. Both methods lock on the
 * class, so a reload and a copy never run at the same time.
 */
package com.dalvono.launcherin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.dalvono.cma.keyguard.util.WallpaperHelper;

/**
 * The system wallpaper as the lock screen shows it (cropped to the screen, under the keyguard
 * cover). Each call returns a drawable over its own bitmap, since the views recycle theirs.
 */
public class WallPaperCacheManager {

    /**
     * Only these two methods read or write it, always under the class lock, and it is never handed
     * out directly, only copied.
     */
    private static Bitmap sCache;

    /**
     * Reads the current wallpaper again and keeps it as the cached one. Null when there is none.
     */
    public static synchronized Drawable getReloadWallpaperDrawable(Context context) {
        Bitmap bitmap = WallpaperHelper.getWallpaperBitmap(context);
        if (bitmap == null) {
            return null;
        }
        // The old cache is recycled before the new copy replaces it, so its memory is released at
        // once and not left for the collector.
        if (sCache != null && !sCache.isRecycled()) {
            sCache.recycle();
        }
        // The cache is a separate copy, so recycling the bitmap behind the returned drawable
        // leaves the cache intact.
        sCache = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        return new FastBitmapDrawable(bitmap);
    }

    /**
     * The cached wallpaper, read on first use. Null when there is none.
     */
    public static synchronized Drawable getStableDrawable(Context context) {
        if (sCache == null || sCache.isRecycled()) {
            return getReloadWallpaperDrawable(context);
        }
        // A fresh copy on every call keeps callers from ever sharing or recycling the cached
        // bitmap.
        return new FastBitmapDrawable(sCache.copy(Bitmap.Config.ARGB_8888, false));
    }
}
