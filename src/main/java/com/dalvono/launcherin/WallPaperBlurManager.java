/*
 * getBlurBitmap, under the class lock, is the only path to the shared sBlurBitmap. It installs the
 * change receiver once, then rebuilds when no bitmap is held or the system wallpaper id differs
 * from sWallpaperId. A rebuild runs readWallpaper's fallbacks, centre-crops the result into a
 * small ARGB_8888 bitmap and passes it to NativeBlurProcess.blur. The getDrawable overloads and
 * clipDrawable map a centred region of a bitmap onto a target rect through centerRegion. The
 * receiver only clears the bitmap under the same lock and notifies the callbacks.
 */
package com.dalvono.launcherin;

import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.ParcelFileDescriptor;
import android.util.DisplayMetrics;
import android.util.Log;

import com.cyou.cma.keyguard.blur.NativeBlurProcess;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The blurred wallpaper that the launcher's screens (settings, menus, folders, search) show as
 * their background. One blurred copy of the current wallpaper, at a quarter of the screen's
 * size, is made when first asked for and kept while the wallpaper stays the same (its id); when
 * the system announces a new wallpaper the registered callbacks are told. Each drawable given out is a FastBitmapDrawable that draws a region of a
 * shared bitmap stretched over its target rect (so it is marked clipBitmap and not recycled by
 * its users).
 */
public class WallPaperBlurManager {
    private static final String TAG = "WallPaperBlurManager";
    /**
     * The blur source is the display size divided by this, e.g. 1080x1920 gives 270x480.
     */
    private static final int SCALE_DOWN = 4;
    private static final int BLUR_RADIUS = 8;

    /** Told when the wallpaper has changed, on the main thread. */
    public interface WallpaperBlurCallBack {
        void wallPaperChanged();
    }

    /**
     * Copy-on-write, so callbacks may register or unregister while the receiver iterates.
     */
    private static final List<WallpaperBlurCallBack> sCallBacks = new CopyOnWriteArrayList<WallpaperBlurCallBack>();
    /**
     * sBlurBitmap and sWallpaperId are only touched under the class lock: getBlurBitmap is
     * synchronized and the receiver locks the class.
     */
    private static Bitmap sBlurBitmap;
    private static int sWallpaperId;
    private static BroadcastReceiver sWallpaperReceiver;

    /** The blurred wallpaper for a whole screen; null when there is no wallpaper to show. */
    public static Drawable getDrawable(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Uses the full display size, so the region has the screen's shape.
        return getDrawable(context, dm.widthPixels, dm.heightPixels);
    }

    /** The blurred wallpaper for an area of width x height (its centre part, in that shape). */
    public static Drawable getDrawable(Context context, int width, int height) {
        Bitmap blur = getBlurBitmap(context);
        // Also null when no wallpaper could be read or blurred, or when the area has no positive
        // size.
        if (blur == null || width <= 0 || height <= 0) {
            return null;
        }
        // Each call wraps the one shared bitmap in a new drawable, so callers get their own bounds
        // over the same pixels.
        FastBitmapDrawable drawable = new FastBitmapDrawable(blur);
        // The source is the blur's centre region in the target's shape, scaled up to fill the
        // target. E.g. a 270x480 blur for a 600x600 area uses the region 270x270 at (0,105).
        drawable.setClipRect(centerRegion(blur, width, height), new Rect(0, 0, width, height));
        return drawable;
    }

    /**
     * bitmap shown over the whole screen: with clip, only its centre part in the screen's shape
     * (no stretching); without, the whole bitmap.
     */
    public static Drawable clipDrawable(Context context, Bitmap bitmap, boolean clip) {
        if (bitmap == null) {
            return null;
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Without clip the whole bitmap is stretched over the screen, whatever its shape.
        Rect src = clip ? centerRegion(bitmap, dm.widthPixels, dm.heightPixels)
                : new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        FastBitmapDrawable drawable = new FastBitmapDrawable(bitmap);
        drawable.setClipRect(src, new Rect(0, 0, dm.widthPixels, dm.heightPixels));
        return drawable;
    }

    public static void regiterListener(WallpaperBlurCallBack callBack) {
        if (callBack != null && !sCallBacks.contains(callBack)) {
            sCallBacks.add(callBack);
        }
    }

    public static void unRegiterListener(WallpaperBlurCallBack callBack) {
        sCallBacks.remove(callBack);
    }

    private static synchronized Bitmap getBlurBitmap(Context context) {
        // Registered on the application context, so the receiver is not tied to the caller's
        // lifetime.
        watchWallpaper(context.getApplicationContext());
        WallpaperManager wm = WallpaperManager.getInstance(context);
        // Comparing ids catches a new wallpaper even before the broadcast clears the bitmap.
        int id = wm.getWallpaperId(WallpaperManager.FLAG_SYSTEM);
        if (sBlurBitmap == null || id != sWallpaperId) {
            sWallpaperId = id;
            // A failed blur leaves sBlurBitmap null, so each later call reads and blurs again.
            sBlurBitmap = blurWallpaper(context, wm);
        }
        return sBlurBitmap;
    }

    /** The wallpaper as a drawable: the system's, else read from its file, else the built-in one. */
    private static Drawable readWallpaper(Context context, WallpaperManager wm) {
        try {
            Drawable wallpaper = wm.getDrawable();
            if (wallpaper != null) {
                return wallpaper;
            }
            ParcelFileDescriptor file = wm.getWallpaperFile(WallpaperManager.FLAG_SYSTEM);
            if (file != null) {
                // The stream owns the descriptor, so closing the stream closes the file too.
                InputStream in = new ParcelFileDescriptor.AutoCloseInputStream(file);
                Bitmap bitmap;
                try {
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    closeQuietly(in);
                }
                // Undecodable data gives a null bitmap and falls through to the built-in drawable.
                if (bitmap != null) {
                    return new BitmapDrawable(context.getResources(), bitmap);
                }
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "wallpaper not readable: " + e);
        }
        return wm.getBuiltInDrawable();
    }

    private static Bitmap blurWallpaper(Context context, WallpaperManager wm) {
        Drawable wallpaper = readWallpaper(context, wm);
        // A drawable with no intrinsic size, e.g. a ColorDrawable reporting -1, cannot be scaled,
        // so no blur is made.
        if (wallpaper == null || wallpaper.getIntrinsicWidth() <= 0 || wallpaper.getIntrinsicHeight() <= 0) {
            return null;
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Math.max keeps at least one pixel on a tiny display.
        int w = Math.max(1, dm.widthPixels / SCALE_DOWN);
        int h = Math.max(1, dm.heightPixels / SCALE_DOWN);
        // The wallpaper's centre part, in the screen's shape, drawn small, then blurred.
        int dw = wallpaper.getIntrinsicWidth();
        int dh = wallpaper.getIntrinsicHeight();
        // Scaling to cover: the larger factor fills both sides and the overflow is centred off the
        // canvas. E.g. a 2160x1920 wallpaper into 270x480 gives factors 0.125 and 0.25; 0.25
        // yields 540x480, drawn at x -135.
        float scale = Math.max((float) w / dw, (float) h / dh);
        int sw = Math.round(dw * scale);
        int sh = Math.round(dh * scale);
        Bitmap small = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(small);
        // The bounds are restored after drawing, so other users of the drawable see them
        // unchanged.
        Rect oldBounds = wallpaper.copyBounds();
        wallpaper.setBounds((w - sw) / 2, (h - sh) / 2, (w - sw) / 2 + sw, (h - sh) / 2 + sh);
        wallpaper.draw(canvas);
        wallpaper.setBounds(oldBounds);
        // The result becomes the cached bitmap, null included.
        return NativeBlurProcess.blur(small, BLUR_RADIUS, true);
    }

    /** A failed close loses nothing here: the wallpaper has been read. */
    private static void closeQuietly(InputStream in) {
        try {
            in.close();
        } catch (IOException e) {
            Log.w(TAG, "wallpaper file not closed: " + e);
        } catch (RuntimeException e) {
            Log.w(TAG, "wallpaper file not closed: " + e);
        }
    }

    /** The largest centred region of bitmap with the shape of width x height. */
    private static Rect centerRegion(Bitmap bitmap, int width, int height) {
        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();
        int rw = bw;
        // Tries the full width first and derives the height from the target's ratio; if that is
        // too tall, the full height is used instead. E.g. a 270x480 bitmap for 1920x1080 gives rh
        // 152, which fits, so the region is 270x152 at (0,164). Width and height must be positive.
        int rh = Math.round((float) bw * height / width);
        if (rh > bh) {
            rh = bh;
            rw = Math.round((float) bh * width / height);
        }
        int left = (bw - rw) / 2;
        int top = (bh - rh) / 2;
        return new Rect(left, top, left + rw, top + rh);
    }

    private static void watchWallpaper(Context app) {
        // Installs the receiver only once; later calls, with any context, return here.
        if (sWallpaperReceiver != null) {
            return;
        }
        sWallpaperReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                synchronized (WallPaperBlurManager.class) {
                    // Drawables given out keep the old bitmap; the next one gets a new blur.
                    sBlurBitmap = null;
                }
                // Callbacks run outside the lock, on the receiver's thread, which is the main
                // thread for a receiver registered without a handler.
                for (WallpaperBlurCallBack callBack : sCallBacks) {
                    callBack.wallPaperChanged();
                }
            }
        };
        app.registerReceiver(sWallpaperReceiver, new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED));
    }
}
