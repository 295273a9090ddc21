package com.dalvono.launcherin;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import com.cyou.cma.keyguard.blur.NativeBlurProcess;

import java.util.ArrayList;

/**
 * The blurred copy of the wallpaper that the launcher's own screens (settings, menus, folders,
 * lists) show as their background. It is made once and kept until the wallpaper changes; views
 * that keep it register to hear of a change.
 */
public final class WallPaperBlurManager {

    /**
     * Told when the wallpaper changed, so a kept blurred background is fetched again.
     */
    public interface WallpaperBlurCallBack {
        void wallPaperChanged();
    }

    /** The wallpaper is shrunk by this factor before blurring, which also softens it. */
    private static final int SCALE_DOWN = 8;
    private static final int BLUR_RADIUS = 6;

    private static final ArrayList<WallpaperBlurCallBack> sListeners =
            new ArrayList<WallpaperBlurCallBack>();
    private static Bitmap sBlurred;
    private static int sWallpaperId = Integer.MIN_VALUE;

    private WallPaperBlurManager() {
    }

    /**
     * The blurred wallpaper cut to the screen's size, or null when there is no wallpaper.
     */
    public static Drawable getDrawable(Context context) {
        Bitmap blurred = getBlurredWallpaper(context);
        if (blurred == null) {
            return null;
        }
        return clipDrawable(context, blurred, true);
    }

    /**
     * The blurred wallpaper cut to a width and height.
     */
    public static Drawable getDrawable(Context context, int width, int height) {
        Bitmap blurred = getBlurredWallpaper(context);
        if (blurred == null || width <= 0 || height <= 0) {
            return null;
        }
        return new BitmapDrawable(context.getResources(), centerCrop(blurred, width, height));
    }

    public static void regiterListener(WallpaperBlurCallBack callBack) {
        synchronized (sListeners) {
            if (!sListeners.contains(callBack)) {
                sListeners.add(callBack);
            }
        }
    }

    public static void unRegiterListener(WallpaperBlurCallBack callBack) {
        synchronized (sListeners) {
            sListeners.remove(callBack);
        }
    }

    /**
     * A bitmap as a drawable with the screen's proportions: its centre cut to the screen's
     * aspect ratio when center is set, its top-left part otherwise.
     */
    public static Drawable clipDrawable(Context context, Bitmap bitmap, boolean center) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int screenW = dm.widthPixels;
        int screenH = dm.heightPixels;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        float screenRatio = screenW / (float) screenH;
        int cropW = w;
        int cropH = h;
        if (w / (float) h > screenRatio) {
            cropW = Math.max(1, Math.round(h * screenRatio));
        } else {
            cropH = Math.max(1, Math.round(w / screenRatio));
        }
        int x = center ? (w - cropW) / 2 : 0;
        int y = center ? (h - cropH) / 2 : 0;
        Bitmap clipped = Bitmap.createBitmap(bitmap, x, y, cropW, cropH);
        return new BitmapDrawable(context.getResources(), clipped);
    }

    private static Bitmap centerCrop(Bitmap src, int width, int height) {
        float ratio = width / (float) height;
        int w = src.getWidth();
        int h = src.getHeight();
        int cropW = w;
        int cropH = h;
        if (w / (float) h > ratio) {
            cropW = Math.max(1, Math.round(h * ratio));
        } else {
            cropH = Math.max(1, Math.round(w / ratio));
        }
        return Bitmap.createBitmap(src, (w - cropW) / 2, (h - cropH) / 2, cropW, cropH);
    }

    private static synchronized Bitmap getBlurredWallpaper(Context context) {
        WallpaperManager wm;
        try {
            wm = WallpaperManager.getInstance(context);
        } catch (LinkageError e) {
            // A platform without a wallpaper service (some test hosts): no wallpaper.
            return null;
        }
        int id;
        try {
            id = wm.getWallpaperId(WallpaperManager.FLAG_SYSTEM);
        } catch (RuntimeException e) {
            id = 0;
        }
        if (sBlurred != null && id == sWallpaperId) {
            return sBlurred;
        }
        boolean changed = sWallpaperId != Integer.MIN_VALUE && id != sWallpaperId;
        sWallpaperId = id;
        sBlurred = null;
        Drawable wallpaper;
        try {
            wallpaper = wm.getDrawable();
        } catch (RuntimeException e) {
            wallpaper = null;
        }
        if (wallpaper != null && wallpaper.getIntrinsicWidth() > 0
                && wallpaper.getIntrinsicHeight() > 0) {
            int w = Math.max(1, wallpaper.getIntrinsicWidth() / SCALE_DOWN);
            int h = Math.max(1, wallpaper.getIntrinsicHeight() / SCALE_DOWN);
            Bitmap small = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(small);
            wallpaper.setBounds(0, 0, w, h);
            wallpaper.draw(canvas);
            sBlurred = NativeBlurProcess.blur(small, BLUR_RADIUS, true);
        }
        if (changed) {
            notifyChanged();
        }
        return sBlurred;
    }

    private static void notifyChanged() {
        ArrayList<WallpaperBlurCallBack> listeners;
        synchronized (sListeners) {
            listeners = new ArrayList<WallpaperBlurCallBack>(sListeners);
        }
        for (WallpaperBlurCallBack callBack : listeners) {
            callBack.wallPaperChanged();
        }
    }
}
