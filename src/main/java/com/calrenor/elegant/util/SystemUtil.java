/*
 * Reads the display metrics of the context's resources.
 */
package com.calrenor.elegant.util;

import android.content.Context;

/**
 * Screen metrics in pixels.
 */
public final class SystemUtil {

    public static int dip2px(Context context, int dip) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 3 dip at density 1.5 is 4.5,
        // plus 0.5 is 5 px.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    private SystemUtil() {
    }
}
