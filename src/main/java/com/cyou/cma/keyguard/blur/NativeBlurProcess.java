/*
 * Approximates a gaussian blur by running a box blur three times in each direction over the
 * bitmap's pixels, held in an int array. blur reads the pixels once and passes them between two
 * arrays: rows go into tmp, then columns go back into pixels. It then writes them back, so each
 * boxBlur call must read one array and write the other. boxBlur keeps a running sum per channel,
 * so each output pixel costs the same at any radius, and clamp repeats the edge pixel for
 * positions outside the line.
 */
package com.cyou.cma.keyguard.blur;

import android.graphics.Bitmap;

/**
 * Blurs a bitmap in plain Java: three box-blur passes each way, close to a gaussian blur of the
 * given radius.
 */
public class NativeBlurProcess {

    private static final int PASSES = 3;

    /**
     * Returns the blurred bitmap: the given one itself when canReuseInBitmap is true and it is
     * mutable, else a new ARGB_8888 bitmap. A radius below 1 returns the bitmap unchanged.
     */
    public static Bitmap blur(Bitmap original, int radius, boolean canReuseInBitmap) {
        if (radius < 1) {
            return original;
        }
        Bitmap bitmap;
        // Only a mutable ARGB_8888 bitmap is written in place. Anything else is copied to a
        // mutable ARGB_8888 bitmap, so the caller's bitmap is left as it was.
        if (canReuseInBitmap && original.isMutable() && original.getConfig() == Bitmap.Config.ARGB_8888) {
            bitmap = original;
        } else {
            bitmap = original.copy(Bitmap.Config.ARGB_8888, true);
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Two full-size buffers of w*h ints each. A 1080x1920 bitmap needs 2,073,600 ints, about 8
        // MB per array.
        int[] pixels = new int[w * h];
        int[] tmp = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < PASSES; i++) {
            boxBlur(pixels, tmp, w, h, radius, true);
            // The column pass reads tmp and writes pixels, so after every round, and after the
            // loop, the result is in pixels, ready for setPixels.
            boxBlur(tmp, pixels, w, h, radius, false);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * One running-sum pass along rows (horizontal) or columns, clamping at the edges.
     */
    private static void boxBlur(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int len = horizontal ? w : h;
        int step = horizontal ? 1 : w;
        // The window width. With r = 2 each output averages 5 pixels.
        int div = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            int start = horizontal ? line * w : line;
            int a = 0, red = 0, g = 0, b = 0;
            // Seeds the window for output 0 with positions -r..r, clamped. With r = 2 that is
            // positions -2, -1 and 0, all mapped to pixel 0, plus pixels 1 and 2, so the edge
            // pixel counts three times.
            for (int i = -r; i <= r; i++) {
                int p = in[start + clamp(i, len) * step];
                // The unsigned shift keeps the alpha byte positive for alpha of 128 and up, where
                // >> would carry the sign bit.
                a += p >>> 24;
                red += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int i = 0; i < len; i++) {
                // Integer division truncates. Every sum is at most 255 * div, so each quotient
                // fits its byte and the channels never overlap.
                out[start + i * step] = ((a / div) << 24) | ((red / div) << 16) | ((g / div) << 8) | (b / div);
                // Slides the window one step: after output i is written, position i+r+1 comes in
                // and i-r goes out, so the sum covers i+1-r..i+1+r. Near the far end clamp keeps
                // adding the last pixel.
                int add = in[start + clamp(i + r + 1, len) * step];
                int drop = in[start + clamp(i - r, len) * step];
                a += (add >>> 24) - (drop >>> 24);
                red += ((add >> 16) & 0xff) - ((drop >> 16) & 0xff);
                g += ((add >> 8) & 0xff) - ((drop >> 8) & 0xff);
                b += (add & 0xff) - (drop & 0xff);
            }
        }
    }

    private static int clamp(int i, int len) {
        return i < 0 ? 0 : (i >= len ? len - 1 : i);
    }
}
