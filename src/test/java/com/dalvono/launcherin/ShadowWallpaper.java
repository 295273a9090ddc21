package com.dalvono.launcherin;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.InputStream;

/**
 * The host's wallpaper service, for every test (robolectric.properties): Robolectric 4.18.1's own
 * WallpaperManager shadow names a class of SDK 36 and cannot load on SDK 35. It keeps the picture
 * last set and hands it back; a phone with none set has no wallpaper drawable.
 */
@Implements(WallpaperManager.class)
public class ShadowWallpaper {
    private static Bitmap sWallpaper;
    private static int sId;

    /** The picture last set, or null. */
    public static Bitmap current() {
        return sWallpaper;
    }

    @Resetter
    public static void reset() {
        sWallpaper = null;
        sId = 0;
    }

    @Implementation
    protected void setBitmap(Bitmap bitmap) {
        sWallpaper = bitmap;
        sId++;
    }

    @Implementation
    protected void setStream(InputStream stream) {
        setBitmap(BitmapFactory.decodeStream(stream));
    }

    @Implementation
    protected void setResource(int resid) {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        setBitmap(BitmapFactory.decodeResource(res, resid));
    }

    @Implementation
    protected void clear() {
        reset();
    }

    @Implementation
    protected Drawable getDrawable() {
        return sWallpaper == null ? null
                : new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), sWallpaper);
    }

    @Implementation
    protected Drawable peekDrawable() {
        return getDrawable();
    }

    @Implementation
    protected Drawable getFastDrawable() {
        return getDrawable();
    }

    @Implementation
    protected Drawable peekFastDrawable() {
        return getDrawable();
    }

    @Implementation
    protected WallpaperInfo getWallpaperInfo() {
        return null;
    }

    @Implementation
    protected int getWallpaperId(int which) {
        return sId;
    }
}
