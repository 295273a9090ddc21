/*
 * An empty final class with a private constructor and no members, so no code can create or use an
 * instance.
 */
package android.app.wallpaper;

/**
 * Test host only: Robolectric 4.18.1's WallpaperManager shadow names this Android 16 class in its
 * method signatures, so WallpaperManager cannot load on the SDK 35 used here without it. It is
 * never created; nothing else refers to it.
 */
public final class WallpaperDescription {
    private WallpaperDescription() {
    }
}
