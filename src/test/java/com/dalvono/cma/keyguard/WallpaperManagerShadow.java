package com.dalvono.cma.keyguard;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.graphics.drawable.Drawable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric 4.18.1's own WallpaperManager shadow names a class of SDK 36 and cannot load on SDK
 * 35; this one stands in for it: a phone with no wallpaper set.
 */
@Implements(WallpaperManager.class)
public class WallpaperManagerShadow {

    @Implementation
    protected Drawable getDrawable() {
        return null;
    }

    @Implementation
    protected Drawable peekDrawable() {
        return null;
    }

    @Implementation
    protected Drawable getFastDrawable() {
        return null;
    }

    @Implementation
    protected Drawable peekFastDrawable() {
        return null;
    }

    @Implementation
    protected WallpaperInfo getWallpaperInfo() {
        return null;
    }
}
