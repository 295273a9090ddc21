/*
 * Checks that the latest-installed screen's layout background and a KeyguardViewWallpaperBlur view
 * both paint the current wallpaper blurred. It also checks that a screen built after the wallpaper
 * changes paints the new one. Native graphics mode is what makes Canvas drawing produce real
 * pixels under Robolectric, so colours can be read back. Each candidate is rendered into a
 * display-sized bitmap, and assertBlurredRedBlue reads three pixels from it.
 */
package com.dalvono.launcherin.latestinstalled;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.dalvono.cma.keyguard.view.KeyguardViewWallpaperBlur;
import com.dalvono.launcherin.LauncherTestRunner;
import com.dalvono.launcherin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The launcher's own screens show the wallpaper blurred behind them (WallPaperBlurManager).
 */
@RunWith(LauncherTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LatestInstalledActivityTest {

    /** A wallpaper red on its left half and blue on its right half. */
    private static Bitmap redBlueWallpaper() {
        Bitmap b = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        Canvas c = new Canvas(b);
        // The clip limits drawColor to x 200 to 399, so only the right half turns blue over the
        // red fill.
        c.clipRect(200, 0, 400, 300);
        c.drawColor(Color.BLUE);
        return b;
    }

    /**
     * Bounds are not set here, so the drawable paints wherever its current bounds place it.
     */
    private static Bitmap screenOf(Drawable background, int w, int h) {
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        background.draw(new Canvas(out));
        return out;
    }

    private static Bitmap screenOf(View view, int w, int h) {
        // Measuring exactly w by h and laying out at the origin gives the detached view its size;
        // unmeasured, it would be 0 by 0 and draw nothing.
        view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, w, h);
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(out));
        return out;
    }

    private static void assertBlurredRedBlue(Bitmap screen) {
        // Samples the middle row at x=2, at the centre and at width-3; on a 480-wide screen those
        // are 2, 240 and 477. The check passes only if the 400-wide wallpaper spans the whole
        // screen with its red/blue seam at the centre.
        int y = screen.getHeight() / 2;
        int left = screen.getPixel(2, y);
        int middle = screen.getPixel(screen.getWidth() / 2, y);
        int right = screen.getPixel(screen.getWidth() - 3, y);
        assertTrue(Integer.toHexString(left), Color.red(left) > 200 && Color.blue(left) < 50);
        assertTrue(Integer.toHexString(right), Color.blue(right) > 200 && Color.red(right) < 50);
        // the edge between the halves is soft: both colours mixed
        assertTrue(Integer.toHexString(middle), Color.red(middle) > 60 && Color.blue(middle) > 60);
    }

    @Test
    public void showsTheWallpaperBlurredAndFollowsANewOne() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        WallpaperManager wm = WallpaperManager.getInstance(context);
        wm.setBitmap(redBlueWallpaper());
        int w = context.getResources().getDisplayMetrics().widthPixels;
        int h = context.getResources().getDisplayMetrics().heightPixels;

        LatestInstalledActivity screen = Robolectric.buildActivity(LatestInstalledActivity.class).setup().get();
        assertBlurredRedBlue(screenOf(screen.findViewById(R.id.layout).getBackground(), w, h));
        // the lock screen draws the same blurred wallpaper itself
        assertBlurredRedBlue(screenOf(new KeyguardViewWallpaperBlur(screen), w, h));

        // A flat green wallpaper blurs to the same green, so the centre pixel can be compared
        // exactly. A fresh activity is built because only a newly created screen is checked for
        // the new wallpaper.
        Bitmap green = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        wm.setBitmap(green);
        LatestInstalledActivity next = Robolectric.buildActivity(LatestInstalledActivity.class).setup().get();
        int centre = screenOf(next.findViewById(R.id.layout).getBackground(), w, h).getPixel(w / 2, h / 2);
        assertEquals(Color.GREEN, centre);
    }
}
