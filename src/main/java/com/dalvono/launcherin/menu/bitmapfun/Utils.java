/*
 * Static helpers that compare the running platform's SDK level with named versions.
 */
package com.dalvono.launcherin.menu.bitmapfun;

import android.os.Build;

/**
 * Platform version checks.
 */
public final class Utils {

    /** Android 4.4 (KitKat) or later: bars can be translucent and content drawn under them. */
    public static boolean hasKitkat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    private Utils() {
    }
}
