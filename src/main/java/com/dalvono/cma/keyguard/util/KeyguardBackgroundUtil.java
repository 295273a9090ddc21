/*
 * Finds a keyguard background image saved under an app folder on external storage and turns it
 * into a clipped Drawable, either as decoded or after a native blur. Both getters build the path
 * from getKeyGuardBgDir and getGalleryBgFileName and hand a bitmap to
 * WallPaperBlurManager.clipDrawable. The blur path passes its result through the static
 * keyguradBlurWallpaper field, so blurWallpaper has to run before that field is read.
 */
package com.dalvono.cma.keyguard.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.widget.Toast;

import com.cyou.cma.keyguard.blur.NativeBlurProcess;
import com.dalvono.launcherin.LauncherApplication;
import com.dalvono.launcherin.R;
import com.dalvono.launcherin.WallPaperBlurManager;

import java.io.File;

public class KeyguardBackgroundUtil {
    public static final String KEYGUARD_BG = "keyGuardBg" + File.separator;

    public static Bitmap keyguradBlurWallpaper = null;

    /**
     * Creates the directory when it is missing. If mkdirs fails, only a short toast is shown and
     * the same File is still returned, so callers then find no image and return null.
     */
    public static File getKeyGuardBgDir(Context context) {
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                + "launcher.example" + File.separator + KEYGUARD_BG);
        if (!file.exists()) {
            if (!file.mkdirs()) {
                Toast.makeText(context, R.string.SdCard_CanNotUse, Toast.LENGTH_SHORT).show();
            }
        }
        return file;
    }

    public static String getGalleryBgFileName() {
        return "keyGuardBg";
    }

    // get clip;
    public static Drawable getKeyguardWallPaper(Context context) {
        File f = new File(getKeyGuardBgDir(context), getGalleryBgFileName());
        if (f.exists()) {
            Bitmap btm = BitmapFactory.decodeFile(f.getAbsolutePath());
            if (btm != null && !btm.isRecycled()) {
                return WallPaperBlurManager.clipDrawable(context, btm, true);
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    // get clip Blur Wallpaper;
    public static Drawable getKeyguardBlurWallPaper(Context context) {
        File f = new File(getKeyGuardBgDir(context), getGalleryBgFileName());
        if (!f.exists()) {
            return null;
        }
        // The blurred bitmap comes back through keyguradBlurWallpaper; if decoding or blurring
        // fails, the field keeps whatever it held before, which may be null.
        blurWallPaper(context, f);
        return WallPaperBlurManager.clipDrawable(context, keyguradBlurWallpaper, true);
    }

    // blur wallpaper;
    private static void blurWallPaper(Context context, File file) {
        if (context == null || file == null) {
            return;
        }
        Bitmap btm = BitmapFactory.decodeFile(file.getAbsolutePath());
        blurWallpaper(context, btm);
    }

    private static void blurWallpaper(Context context, Bitmap btm) {
        if (btm == null || btm.isRecycled()) {
            return;
        }
        try {
            int blur = getRadius();
            Bitmap blurbtm = NativeBlurProcess.blur(btm, blur, false);
             // The field is replaced only when the blur produced a separate, non-null bitmap.
             if (btm != null && !btm.isRecycled()
             && btm != blurbtm && blurbtm != null) {
                keyguradBlurWallpaper = blurbtm;
            }
        } catch (Exception e) {
          e.printStackTrace();
        } catch (Error e){
        }
    }

    /**
     * The radius grows in steps with screen width: below 480 px it is 6, below 720 it is 8, and
     * from 720 up it is 12, so a 540 px screen blurs with 8 and a 1080 px screen with 12.
     */
    private static int getRadius() {
        int width = LauncherApplication.getsScreenWidth();

        int radius;
        if (width < 320) {
            radius = 6;
        } else if (width < 480) {
            radius = 6;
        } else if (width < 720) {
            radius = 8;
        } else if (width < 1080) {
            radius = 12;
        } else {
            radius = 12;
        }

        return radius;
    }
}
