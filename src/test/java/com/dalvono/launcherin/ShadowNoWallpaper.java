package com.dalvono.launcherin;

import android.app.WallpaperManager;
import android.graphics.drawable.Drawable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The wallpaper of the host: none. Robolectric 4.18.1's own ShadowWallpaperManager cannot load on
 * SDK 35 (it holds an SDK 36 type, android.app.wallpaper.WallpaperDescription), so a screen that
 * asks WallpaperManager for the wallpaper (the blurred backgrounds of WallPaperBlurManager) takes
 * this shadow in its test's @Config(shadows = ...).
 */
@Implements(WallpaperManager.class)
public class ShadowNoWallpaper {
    @Implementation
    protected int getWallpaperId(int which) {
        return 0;
    }

    @Implementation
    protected Drawable getDrawable() {
        return null;
    }
}
