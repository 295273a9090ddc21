/*
 * Makes a window's status bar translucent on Android 4.4 and later, so the page's content extends
 * under it.
 */
package com.dalvono.cma.keyguard.util;

import android.content.Context;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * Lets a full-screen page draw under the status bar where the platform allows it (from KitKat
 * on), so its blurred background reaches the top of the screen.
 */
public final class SystemUIStatusUtil {

    private SystemUIStatusUtil() {
    }

    public static void onCreate(Context context, Window window) {
        // FLAG_TRANSLUCENT_STATUS exists only from KITKAT (API 19), so older releases return with
        // the window unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }
}
