/*
 * Renders launcher icons into square bitmaps of one shared pixel size, read from the app_icon_size
 * dimension, optionally resizing the source, clipping it with the icon template's mask, and
 * layering the template's mat underneath and cover on top. Sizes and paints are static and set
 * lazily by initStatics on the first rendering call, while drawSelectedAllAppsBitmap throws if
 * that has not yet happened. Each method drawing through the shared sCanvas holds its monitor,
 * points it at a fresh bitmap, draws, then detaches it, so helpers such as createBitmapWithMat
 * must run inside that lock. Whether mask and mat apply depends on the icon type constant, the
 * IconTemplate singleton and ThemeFactory's current theme.
 */
package com.dalvono.launcherin;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.TableMaskFilter;
import android.graphics.Xfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.util.DisplayMetrics;
import android.util.Log;

import com.dalvono.cma.DownloadApkUtils;
import com.dalvono.cma.theme.ThemeFactory;
import com.dalvono.launcherin.common.VersionManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Random;

public final class Utilities {
    /**
     * Added to each averaged channel, capped at 255, to build the lighter top stop of the mat
     * gradient.
     */
    private static final int MAT_GRADIENT_RANGE = 50;
    private static final String TAG = "Launcher.Utilities";

    /**
     * -1 marks the sizes as unset; initStatics replaces all four with the same pixel value, and
     * every drawing entry point checks sIconWidth for this.
     */
    private static int sIconWidth = -1;
    private static int sIconHeight = -1;
    private static int sIconTextureWidth = -1;
    private static int sIconTextureHeight = -1;

    private static final Paint sBlurPaint = new Paint();
    private static final Paint sGlowColorPressedPaint = new Paint();
    private static final Paint sGlowColorFocusedPaint = new Paint();
    private static final Paint sDisabledPaint = new Paint();
    private static final Rect sOldBounds = new Rect();
    private static final Canvas sCanvas = new Canvas();
    private static final int SEEK_COLOR_POSITION = DownloadApkUtils.dipToPixel(10);
    /**
     * Mid gray used for both gradient stops when no colour can be sampled from the icon.
     */
    private static final int DEFAULT_MAT_COLOR = Color.argb(0xff, 0x82, 0x82, 0x82);
    private static final Paint sThemePaint = new Paint();
    private static final Paint sThemePaint2 = new Paint();
    /**
     * DST_IN keeps destination pixels only where the drawn source is opaque, scaled by its alpha,
     * which is how a mask bitmap cuts the icon to its shape.
     */
    private static final Xfermode Xfermode_DST_IN = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);

    static {
        // The filter clears dithering and forces bitmap filtering on every paint drawn through the
        // shared canvas, so icons scaled into new bounds are smoothed.
        sCanvas.setDrawFilter(new PaintFlagsDrawFilter(Paint.DITHER_FLAG, Paint.FILTER_BITMAP_FLAG));
        // init theme paint
        sThemePaint.setXfermode(Xfermode_DST_IN);
        // sThemePaint2 fills the gradient rectangle in composeMat; its shader and xfermode are
        // reset on each use there.
        sThemePaint2.setStyle(Paint.Style.FILL);
    }

    /**
     * On versions VersionManager does not report as later than Honeycomb, the shared canvas is
     * parked on this 1×1 bitmap after drawing instead of being set to null.
     */
    static Bitmap mFreeBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);

    private static final Paint sClearPaint = new Paint();
    private static final Xfermode Xfermode_CLEAR = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);

    public static Bitmap getFreeBitmap() {
        return mFreeBitmap;
    }

    @Deprecated
    public static Bitmap createIconBitmap_deprecated(Bitmap icon, Context context, int iconType) {
        // Oversized sources are halved first, then centre-cropped; with a 96-pixel texture, a
        // 200×200 icon becomes 100×100 and is then cropped from (2,2) to 96×96.
        if (icon.getWidth() >= sIconTextureWidth * 2 && icon.getHeight() >= sIconTextureHeight * 2) {
            icon = DownloadApkUtils.zoomImg(icon, icon.getWidth() / 2, icon.getHeight() / 2);
        }
        int targetWidth = sIconTextureWidth;
        int targetHeight = sIconTextureHeight;
        int inputWidth = icon.getWidth();
        int inputHeight = icon.getHeight();

        if (inputWidth > targetWidth && inputHeight > targetHeight) {
            icon = Bitmap.createBitmap(icon, (inputWidth - targetWidth) / 2, (inputHeight - targetHeight) / 2, targetWidth,
                    targetHeight);
        }

        // inputWidth and inputHeight hold the sizes measured before any crop, so a cropped icon
        // takes the else branch and is always re-rendered, while an icon already at texture size
        // is re-rendered only when it needs the mat.
        if (inputWidth == targetWidth && inputHeight == targetHeight) {
            if (isNeedMat(iconType, context)) {
                icon = createIconBitmap(new BitmapDrawable(context.getResources(), icon), context, iconType);
            }
        } else {
            icon = createIconBitmap(new BitmapDrawable(context.getResources(), icon), context, iconType);
        }
        return icon;
    }

    /**
     * True unless the template is not customized and either a theme icon runs without mask-all, or
     * a resource icon runs under an isClauncherAct theme without mask-all; third-party icons and
     * customized templates always get the mat.
     */
    private static boolean isNeedMat(int iconType, Context context) {
        boolean ret = true;
        if (!IconTemplate.instance(context).isCustomizedTemplate()) {
            switch (iconType) {
                case ICON_TYPE_IN_THEME:
                    if (!ThemeFactory.getThemeFactory().getCurrentTheme().getMaskAllEnable()) {
                        ret = false;
                    }
                    break;
                case ICON_TYPE_IN_3RDAPP:
                    break;
                case ICON_TYPE_IN_RES:
                    if (ThemeFactory.getThemeFactory().getCurrentTheme().isClauncherAct()
                            && !ThemeFactory.getThemeFactory().getCurrentTheme().getMaskAllEnable()) {
                        ret = false;
                    }
                    break;
                default:
                    break;
            }
        }
        return ret;
    }

    public static Bitmap createIconBitmap(Bitmap icon, Context context, int iconType) {
        return createIconBitmap(new BitmapDrawable(context.getResources(), icon), context, iconType);
    }

    public static Bitmap createIconBitmap(Drawable icon, Context context, int iconType) {
        return createIconBitmap(icon, context, iconType, false);
    }

    /**
     * Draws the icon into a new sIconWidth×sIconHeight bitmap, applies the mask when needed or
     * when justScaleAsMat is set, and passes the result to createBitmapWithMat when a mat is due;
     * returns the source bitmap or null if allocation fails, and null for a missing or recycled
     * source bitmap.
     */
    public static Bitmap createIconBitmap(Drawable icon, Context context, int iconType, boolean justScaleAsMat) {
        synchronized (sCanvas) {
            if (sIconWidth == -1) {
                initStatics(context);
            }

            IconTemplate iconTemplate = IconTemplate.instance(context);

            boolean isNeedMat = isNeedMat(iconType, context);

            // Stays {0,0}, fully transparent, unless the BitmapDrawable branch samples colours;
            // composeMat would then draw an invisible gradient.
            int[] iconColors = new int[2];

            int width = sIconWidth;
            int height = sIconHeight;

            int[] size = null;
            // The PaintDrawable reports the target icon size as its intrinsic size.
            if (icon instanceof PaintDrawable) {
                PaintDrawable painter = (PaintDrawable) icon;
                painter.setIntrinsicWidth(width);
                painter.setIntrinsicHeight(height);
            } else if (icon instanceof BitmapDrawable) {

                BitmapDrawable bitmapDrawable = (BitmapDrawable) icon;
                Bitmap bitmap = bitmapDrawable.getBitmap();
                if (bitmap != null && bitmap.getDensity() == Bitmap.DENSITY_NONE) {
                    bitmapDrawable.setTargetDensity(context.getResources().getDisplayMetrics());
                }
                // Null or recycled sources stop here, before any canvas work, so callers must
                // handle a null result.
                if (bitmap == null || bitmap.isRecycled())
                    return null;

                int sourceWidth = icon.getIntrinsicWidth();
                int sourceHeight = icon.getIntrinsicHeight();
                // Resizing and colour sampling happen only under this theme condition; otherwise
                // the icon fills the whole target square.
                if ((ThemeFactory.getThemeFactory().getCurrentTheme().isClauncherAct() && !iconTemplate
                        .isCustomizedTemplate())
                        || ThemeFactory.getThemeFactory().getCurrentTheme().getSmartPalletEnable()) {
                    if (isNeedMat) {
                        int[] scale = getScaledSize(bitmap);
                        // Small sources keep their intrinsic size and are only centred: with a
                        // 96-pixel icon, any source up to 32 pixels wide is not enlarged.
                        if (sourceWidth <= (int) (width / 3.0f)) {
                            width = sourceWidth;
                            height = sourceHeight;
                        } else {
                            // A solid row found at scale[0] means a transparent top margin; the
                            // drawn size grows by that margin in target pixels, pushing padding
                            // outside the square. Example: icon 96, source 192, first solid row 20
                            // gives 20 × 0.5 = 10, so 106×106.
                            if (scale[0] >= 0) {
                                int scaleSize = (int) (scale[0] * (width * 1.0f / sourceWidth));
                                width += scaleSize;
                                height += scaleSize;
                            } else if (scale[1] >= 0) {
                                int scaleSize = (int) (scale[0] * (width * 1.0f / sourceWidth));
                                width -= scaleSize + NON_SQUARE_ICON_SCALE_SIZE;
                                height -= scaleSize + NON_SQUARE_ICON_SCALE_SIZE;
                            } else {
                                width -= NON_SQUARE_ICON_SCALE_SIZE;
                                height -= NON_SQUARE_ICON_SCALE_SIZE;
                            }
                        }
                        // Restores the source aspect ratio from the larger side: a 200×100 source
                        // at width 96 gets height 96 / 2.0 = 48.
                        float radio = sourceWidth * 1.0f / sourceHeight;
                        if (sourceWidth > sourceHeight) {
                            height = (int) (width / radio);
                        } else if (sourceHeight > sourceWidth) {
                            width = (int) (height * radio);
                        }
                    }
                    iconColors = calculateMatColor(bitmap);
                }
                // When a template mask exists, its padded opaque bounds replace the centred size
                // computed above.
                if (isNeedMat && iconTemplate.getMask() != null) {
                    size = getMaskSpace(iconTemplate.getMask());
                }

                // A new drawable wraps the same bitmap, so bounds set below do not touch the
                // caller's BitmapDrawable.
                icon = new BitmapDrawable(context.getResources(), bitmap);
            }
            Bitmap bitmap = null;
            try {
                // Allocation failures are swallowed; the null check below returns the unprocessed
                // source bitmap instead.
                bitmap = Bitmap.createBitmap(sIconWidth, sIconHeight, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError e) {
            } catch (Exception e) {
            }
            if (bitmap == null) {
                if (icon instanceof BitmapDrawable) {
                    return ((BitmapDrawable) icon).getBitmap();
                } else {
                    return null;
                }
            }

            final Canvas canvas = sCanvas;
            canvas.setBitmap(bitmap);

            // Centres the drawn size in the square: width 72 in 96 gives left 12, right 84.
            int left = (sIconWidth - width) / 2;
            int top = (sIconHeight - height) / 2;
            int right = left + width;
            int bottom = top + height;

            // The drawable's previous bounds are restored after drawing, so a PaintDrawable passed
            // by the caller keeps its layout.
            sOldBounds.set(icon.getBounds());

            if (size == null)
                icon.setBounds(left, top, right, bottom);
            else
                icon.setBounds(size[0], size[2], size[1], size[3]);

            sClearPaint.setXfermode(Xfermode_CLEAR);

            // Wipes the target to transparent before drawing, so areas outside the icon stay clear
            // for the mask and mat.
            canvas.drawPaint(sClearPaint);

            icon.draw(canvas);

            // The mask is drawn with DST_IN over the icon, keeping icon pixels only inside its
            // opaque area; a missing or recycled template mask falls back to the default mask.
            if (isNeedMat || justScaleAsMat) {
                Bitmap mask = iconTemplate.getMask();
                if (mask == null || mask.isRecycled())
                    mask = iconTemplate.getDefaultMask();
                canvas.drawBitmap(mask, 0f, 0f, sThemePaint);
            }
            icon.setBounds(sOldBounds);
            if (VersionManager.isLaterThanHoneyComb()) {
                canvas.setBitmap(null);
            } else {
                canvas.setBitmap(mFreeBitmap);
            }

            // The plain masked bitmap is returned when no mat is due; the mat is added when the
            // icon needs it and justScaleAsMat is false, or whenever the theme enables mask-all.
            if (!(isNeedMat && !justScaleAsMat)
                    && !ThemeFactory.getThemeFactory().getCurrentTheme().getMaskAllEnable()) {
                return bitmap;
            }
            return createBitmapWithMat(context, bitmap, iconColors);
        }
    }

    /**
     * Scans rows at three columns; returns {row, -1} for the first row that is solid at all three,
     * {-1, row} for the first row that is solid at only some of them, or {-1, -1}.
     */
    private static final int[] getScaledSize(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return new int[]{-1, -1};
        }
        int width = bitmap.getWidth();

        // Samples the centre column and columns a third of the width either side; a 96-wide bitmap
        // gives columns 16, 48 and 80.
        int centerX = bitmap.getWidth() / 2;
        int offset = width / 3;
        int leftX = centerX - offset;
        int rightX = centerX + offset;
        if (leftX < 0 || rightX >= width)
            return new int[]{-1, -1};
        int stop = 2;
        // Rows are checked every second pixel from row 2; an alpha of at least SOLID_POINT counts
        // as solid, fully transparent rows are skipped, and the first row solid at only some
        // columns ends the scan.
        for (int i = stop; i < bitmap.getHeight(); i += stop) {
            int leftP = Color.alpha(bitmap.getPixel(leftX, i));
            int centerP = Color.alpha(bitmap.getPixel(centerX, i));
            int rightP = Color.alpha(bitmap.getPixel(rightX, i));

            if (leftP >= SOLID_POINT && centerP >= SOLID_POINT && rightP >= SOLID_POINT) {
                return new int[]{i, -1};
            }
            if (leftP < SOLID_POINT && centerP < SOLID_POINT && rightP < SOLID_POINT) {
                continue;
            }
            return new int[]{-1, i};
        }
        return new int[]{-1, -1};
    }

    /**
     * Returns the squared bounds {minX, maxX, minY, maxY} of the mask's non-transparent area,
     * padded by 4 pixels.
     */
    private static final int[] getMaskSpace(Bitmap bitmap) {

        int row = bitmap.getWidth();
        int vol = bitmap.getHeight();
        if (bitmap == null || bitmap.isRecycled()) {
            return new int[]{0, row, 0, vol};
        }
        // lu and rd track the smallest and largest x, ld and rf the smallest and largest y of
        // non-transparent pixels; the starting values lie outside any real coordinate so the first
        // hit replaces them.
        int ld = 30000, rf = -10;
        int lu = 30000, rd = -10;

        for (int i = 0; i < row; i++) {
            for (int j = 0; j < vol; j++) {
                if (Color.alpha(bitmap.getPixel(i, j)) != 0) {
                    if (i < lu)
                        lu = i;
                    if (i > rd)
                        rd = i;
                    if (j < ld)
                        ld = j;
                    if (j > rf)
                        rf = j;
                }
            }
        }
        // Extends the shorter extent by half the difference on each side so the bounds become
        // square.
        if (rd - lu > rf - ld) {
            ld -= ((rd - lu) - (rf - ld)) / 2;
            rf += ((rd - lu) - (rf - ld)) / 2;
        } else {
            lu -= ((rf - ld) - (rd - lu)) / 2;
            rd += ((rf - ld) - (rd - lu)) / 2;
        }
        // Differences of up to 2 pixels are snapped, top-left edges to the smaller and
        // bottom-right edges to the larger value. Example: x 10..85, y 12..85 squares y to 11..86,
        // then snaps to 10..86 both ways, returning {6, 90, 6, 90}.
        if (Math.abs(ld - lu) <= 2 && ld > lu)
            ld = lu;
        else if (Math.abs(ld - lu) <= 2)
            lu = ld;
        if (Math.abs(rd - rf) <= 2 && rf < rd)
            rf = rd;
        else if (Math.abs(rd - rf) <= 2)
            rd = rf;
        return new int[]{lu - 4, rd + 4, ld - 4, rf + 4};
    }

    /**
     * Averages the RGB of the given colours, ignoring alpha, and returns {averaged colour
     * lightened by MAT_GRADIENT_RANGE, averaged colour}, both opaque; an empty array yields the
     * default gray pair.
     */
    private static int[] averageColor(int[] colors) {
        int len = colors.length;
        int red = 0, green = 0, blue = 0;
        if (len > 0) {
            boolean haveWhole = false;//if have opacity whole
            for (int i = 0; i < colors.length; i++) {
                // Stops after two entries once either of the first two is fully opaque; with the
                // two-element arrays from calculateMatColor the loop always ends on its own.
                if (i == 2 && haveWhole) {
                    len = 2;
                    break;
                }
                if (Color.alpha(colors[i]) == 255) {
                    haveWhole = true;
                }
                red += Color.red(colors[i]);
                green += Color.green(colors[i]);
                blue += Color.blue(colors[i]);
            }
            red /= len;
            green /= len;
            blue /= len;

            // Example: averaged (100,125,200) gives {(150,175,250), (100,125,200)}; channels above
            // 205 are capped at 255 in the first colour.
            return new int[]{Color.argb(0xff, red + MAT_GRADIENT_RANGE > 255 ? 255 : (red + MAT_GRADIENT_RANGE),
                    green + MAT_GRADIENT_RANGE > 255 ? 255 : (green + MAT_GRADIENT_RANGE),
                    blue + MAT_GRADIENT_RANGE > 255 ? 255 : (blue + MAT_GRADIENT_RANGE)),
                    Color.argb(0xff, red, green, blue)};
        } else {
            return new int[]{DEFAULT_MAT_COLOR, DEFAULT_MAT_COLOR};
        }

    }

    /**
     * Mixes a fixed gray with the icon's centre pixel, replacing a transparent centre with white;
     * a transparent centre gives channels (255+150)/2 = 202, so the pair is {(252,252,252),
     * (202,202,202)}.
     */
    private static int[] calculateMatColor(Bitmap bitmap) {
        int[] colors;
        if (bitmap == null || bitmap.isRecycled()) {
            return new int[]{DEFAULT_MAT_COLOR, DEFAULT_MAT_COLOR};
        } else {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            if (width <= 0 || height <= 0)
                return new int[]{DEFAULT_MAT_COLOR, DEFAULT_MAT_COLOR};
            // Its alpha is 0, yet averageColor counts its RGB, pulling every channel halfway
            // toward 150.
            int mixpix1 = Color.argb(0x00, 150, 150, 150);
            int mixpix2 = bitmap.getPixel(width / 2, height / 2);
            if (Color.alpha(mixpix2) == 0) {
                mixpix2 = Color.argb(0xff, 255, 255, 255);
            }
            colors = (new int[]{mixpix1, mixpix2});
            return averageColor(colors);
        }

    }

    /**
     * Builds a recoloured mat: a vertical gradient of the two colours fills the icon square and is
     * then cut to the template mat's shape. It uses its own Canvas but the shared sThemePaint2, so
     * it relies on the caller holding the sCanvas lock.
     */
    private static Bitmap composeMat(Context context, int[] color, Bitmap iconMat) {

        Bitmap mat = Bitmap.createBitmap(sIconWidth, sIconHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mat);

        // The gradient spans the mat's own height from the lighter colour at the top to the
        // average at the bottom.
        Shader mShader = new LinearGradient(0, 0, 0, iconMat.getHeight(), new int[]{color[0], color[1]},
                null, Shader.TileMode.REPEAT);
        sThemePaint2.setShader(mShader);
        sThemePaint2.setXfermode(null);

        canvas.drawRect(new Rect(0, 0, sIconWidth, sIconHeight), sThemePaint2);
        // DST_IN against the mat keeps the gradient only where the mat is opaque.
        sThemePaint2.setXfermode(Xfermode_DST_IN);
        canvas.drawBitmap(iconMat, 0f, 0f, sThemePaint2);
        if (VersionManager.isLaterThanHoneyComb()) {
            canvas.setBitmap(null);
        } else {
            canvas.setBitmap(mFreeBitmap);
        }
        return mat;
    }

    public static final int ICON_TYPE_IN_THEME = 0;
    public static final int ICON_TYPE_IN_3RDAPP = 1;
    public static final int ICON_TYPE_IN_RES = 2;
    private static int SOLID_POINT = 200;
    private static int NON_SQUARE_ICON_SCALE_SIZE;

    /**
     * Layers template mat, masked icon and template cover, in that order, into a new icon-sized
     * bitmap; if allocation fails the masked icon is returned as it is.
     */
    private static Bitmap createBitmapWithMat(Context context, Bitmap icon, int[] color) {
        Bitmap bitmap1 = null;
        try {
            bitmap1 = Bitmap.createBitmap(sIconWidth, sIconHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
        }
        if (bitmap1 == null)
            return icon;

        final Canvas canvas = sCanvas;
        canvas.setBitmap(bitmap1);
        IconTemplate iconTemplate = IconTemplate.instance(context);
        Bitmap mat = iconTemplate.getMat();
        if (mat != null) {
            // By operator precedence this is the same theme condition under which createIconBitmap
            // sampled the colours.
            if (!iconTemplate.isCustomizedTemplate()
                    && ThemeFactory.getThemeFactory().getCurrentTheme().isClauncherAct() || ThemeFactory
                    .getThemeFactory().getCurrentTheme().getSmartPalletEnable()) {
                mat = composeMat(context, color, iconTemplate.getMat());
            }

            // Layers are drawn at the origin unscaled, so mat, icon and cover are expected to
            // match the icon size.
            canvas.drawBitmap(mat, 0f, 0f, null);
        }

        canvas.drawBitmap(icon, 0f, 0f, null);
        Bitmap cover = iconTemplate.getCover();
        if (cover != null) {
            canvas.drawBitmap(cover, 0f, 0f, null);
        }
        if (VersionManager.isLaterThanHoneyComb()) {
            canvas.setBitmap(null);
        } else {
            canvas.setBitmap(mFreeBitmap);
        }

        return bitmap1;
    }

    /**
     * create icon background preview 1, bg 2, mat 3, mask 4, cover
     */
    public static Bitmap createIconBgPreview(Context context, Bitmap iconBg, Bitmap iconMat, Bitmap iconMask,
                                             Bitmap iconCover) {
        // Composes a preview from the given layers scaled to icon size: background clipped by the
        // mask, then mat underneath and cover on top; missing or recycled mat and cover are left
        // out.
        synchronized (sCanvas) {
            if (sIconWidth == -1) {
                initStatics(context);
            }

            final int width = sIconWidth;
            final int height = sIconHeight;
            if (iconMat != null && !iconMat.isRecycled()) {
                iconMat = DownloadApkUtils.zoomImg(iconMat, width, height);
            } else {
                iconMat = null;
            }
            if (iconMask != null && !iconMask.isRecycled()) {
                iconMask = DownloadApkUtils.zoomImg(iconMask, width, height);
            } else {
                IconTemplate iconTemplate = IconTemplate
                        .instance(context);
                // Without a usable mask the template's default mask still clips the background.
                iconMask = iconTemplate.getDefaultMask();
            }
            if (iconCover != null && !iconCover.isRecycled()) {
                iconCover = DownloadApkUtils.zoomImg(iconCover, width, height);
            } else {
                iconCover = null;
            }
            Drawable icon = new BitmapDrawable(context.getResources(), iconBg);
            icon.setBounds(0, 0, width, height);

            Bitmap bitmapMediatronNew = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            final Canvas canvas = sCanvas;
            canvas.setBitmap(bitmapMediatronNew);
            icon.draw(canvas);
            Paint p = new Paint();

            p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

            if (iconMask != null && !iconMask.isRecycled()) {
                // The mask uses sThemePaint with DST_IN, cutting the background to the mask shape.
                canvas.drawBitmap(iconMask, 0f, 0f, sThemePaint);
            }

            if (VersionManager.isLaterThanHoneyComb()) {
                canvas.setBitmap(null);
            } else {
                canvas.setBitmap(mFreeBitmap);
            }

            if (iconMat != null && !iconMat.isRecycled()) {
                Bitmap bitmap1 = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                canvas.setBitmap(bitmap1);
                canvas.drawBitmap(iconMat, 0f, 0f, null);
                canvas.drawBitmap(bitmapMediatronNew, 0f, 0f, null);
                if (iconCover != null && !iconCover.isRecycled()) {
                    canvas.drawBitmap(iconCover, 0f, 0f, null);
                }
                if (VersionManager.isLaterThanHoneyComb()) {
                    canvas.setBitmap(null);
                } else {
                    canvas.setBitmap(mFreeBitmap);
                }
                // The intermediate masked background has been copied into bitmap1, so it is
                // recycled before returning.
                bitmapMediatronNew.recycle();
                return bitmap1;
            } else {
                // Without a mat the cover is drawn straight onto the masked background.
                if (iconCover != null && !iconCover.isRecycled()) {
                    canvas.setBitmap(bitmapMediatronNew);
                    canvas.drawBitmap(iconCover, 0f, 0f, null);
                }
                if (VersionManager.isLaterThanHoneyComb()) {
                    canvas.setBitmap(null);
                } else {
                    canvas.setBitmap(mFreeBitmap);
                }
                return bitmapMediatronNew;
            }
        }
    }

    /**
     * Draws a blurred glow of the source bitmap's alpha, centered in the destination canvas.
     */
    static void drawSelectedAllAppsBitmap(Canvas dest, int destWidth, int destHeight, boolean pressed, Bitmap src) {
        // Requires initStatics to have run, since the blur and glow paints are set there; it
        // throws instead of initialising because no Context is available.
        synchronized (sCanvas) {
            if (sIconWidth == -1) {
                throw new RuntimeException("Assertion failed: Utilities not initialized");
            }

            dest.drawColor(0, PorterDuff.Mode.CLEAR);
            int[] outerBlurOffset = new int[2];
            // extractAlpha with the blur paint returns a blurred alpha copy and, in
            // outerBlurOffset, how far the blur spreads beyond the source, usually negative.
            Bitmap b = src.extractAlpha(sBlurPaint, outerBlurOffset);

            // Integer division happens before the float conversion, so odd size differences centre
            // half a pixel toward the top-left.
            float x = (destWidth - src.getWidth()) / 2;
            float y = (destHeight - src.getHeight()) / 2;

            dest.drawBitmap(b, x + outerBlurOffset[0], y + outerBlurOffset[1], pressed ? sGlowColorPressedPaint
                    : sGlowColorFocusedPaint);

            b.recycle();
        }
    }

    /**
     * Resamples an icon bitmap to the specified target size / density.
     *
     * @param bitmap    The bitmap to resample.
     * @param context   The application's context.
     * @param iconType
     *
     * @return The resampled bitmap
     */
    static Bitmap resampleIconBitmap(Bitmap bitmap, Context context, int iconType) {
        synchronized (sCanvas) { // we share the statics :-(
            if (sIconWidth == -1) {
                initStatics(context);
            }

            // Only bitmaps whose size differs from the icon size are re-rendered; a matching
            // bitmap is returned unchanged, without masking.
            if (bitmap.getWidth() != sIconWidth || bitmap.getHeight() != sIconHeight) {

                return createIconBitmap(new BitmapDrawable(context.getResources(), bitmap), context, iconType);
            } else {
                return bitmap;
            }
        }
    }

    /**
     * Return a disabled bitmap for an icon
     *
     * @param context   The application's context.
     *
     * @return A disabled bitmap
     */
    static Bitmap drawDisabledBitmap(Bitmap bitmap, Context context) {
        synchronized (sCanvas) { // we share the statics :-(
            if (sIconWidth == -1) {
                initStatics(context);
            }

            if (bitmap == null || bitmap.isRecycled())
                return null;

            Bitmap disabledBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

            final Canvas canvas = sCanvas;
            canvas.setBitmap(disabledBitmap);
            // Drawing through sDisabledPaint reduces saturation to 0.2 and sets the paint alpha to
            // 0x88, giving a faded copy at the source size.
            canvas.drawBitmap(bitmap, 0, 0, sDisabledPaint);
            if (VersionManager.isLaterThanHoneyComb()) {
                canvas.setBitmap(null);
            } else {
                canvas.setBitmap(mFreeBitmap);
            }
            return disabledBitmap;
        }
    }

    public static void setIconTemplateByTheme(Context context) {
        IconTemplate iconTemplate = IconTemplate.instance(context);
        // Loads the template from the current theme, then calls restore.
        iconTemplate.initByTheme(ThemeFactory.getThemeFactory().getCurrentTheme());
        iconTemplate.restore();
    }

    public static void setIconTemplateByCusomized(Context context, String iconMatId, String iconMaskId, String iconCoverId,
                                           String isResourceId) {
        IconTemplate.instance(context).customize(iconMatId, iconMaskId, iconCoverId, isResourceId);
    }

    public static void initIconTemplate(Context context) {
        IconTemplate.instance(context).init();
    }

    public static void recycleStaticBitmap() {

    }

    /**
     * Sets the static icon size and paints; called from the drawing entry points under the sCanvas
     * lock, and also initialises the IconTemplate.
     */
    private static void initStatics(Context context) {

        final Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        final float density = metrics.density;

        IconTemplate iconTemplate = IconTemplate.instance(context);
        iconTemplate.init();

        // The dimension is truncated to whole pixels and used for both sides; e.g. 96 pixels gives
        // NON_SQUARE_ICON_SCALE_SIZE 24.
        sIconWidth = sIconHeight = (int) resources.getDimension(R.dimen.app_icon_size);

        NON_SQUARE_ICON_SCALE_SIZE = sIconWidth / 4;

        sIconTextureWidth = sIconTextureHeight = sIconWidth;

        // The blur radius is 5 dp converted to pixels, so the glow looks the same across
        // densities.
        sBlurPaint.setMaskFilter(new BlurMaskFilter(5 * density, BlurMaskFilter.Blur.NORMAL));
        sGlowColorPressedPaint.setColor(0xFFFFC300);
        sGlowColorPressedPaint.setMaskFilter(TableMaskFilter.CreateClipTable(0, 30));

        sGlowColorFocusedPaint.setColor(0xFFFF8E00);
        sGlowColorFocusedPaint.setMaskFilter(TableMaskFilter.CreateClipTable(0, 30));

        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0.2f);
        sDisabledPaint.setColorFilter(new ColorMatrixColorFilter(cm));
        sDisabledPaint.setAlpha(0x88);

    }

    /**
     * Returns the smallest power of two not below n by setting every bit under the highest set bit
     * of n/2, adding 1, and doubling when that is not n itself. Examples: 5 gives 4 then 8, 4
     * stays 4, 1 stays 1.
     */
    static int roundToPow2(int n) {
        int orig = n;
        n >>= 1;
        // The search starts at bit 27, so only bits up to 27 of the halved value are filled.
        int mask = 0x8000000;
        while (mask != 0 && (n & mask) == 0) {
            mask >>= 1;
        }
        while (mask != 0) {
            n |= mask;
            mask >>= 1;
        }
        n += 1;
        if (n != orig) {
            n <<= 1;
        }
        return n;
    }

    static int generateRandomId() {
        // Seeded with the current millisecond, so calls within the same millisecond return the
        // same id; results lie in 0 to 2^24 − 1.
        Random r = new Random(System.currentTimeMillis());
        return r.nextInt(1 << 24);
    }

    static int[] sColors = {0xFFFF0000, 0xFF00FF00, 0xFF0000FF};

    static int sColorIndex = 0;

    /**
     * Calls isHardwareAccelerated() on the receiver through reflection, so that it also
     * works where the method does not exist.
     */
    @TargetApi(11)
    public static boolean isHardwareAcceleratedReflection(Object obj, Class<?> bitmapClass) {

        boolean bResult = false;
        Method m = null;
        try {
            // The method is looked up on the given class, not on obj's runtime class, and invoked
            // on obj; a missing method leaves the result false without logging.
            m = bitmapClass.getMethod("isHardwareAccelerated");
            if (m != null)
                bResult = m.invoke(obj).equals(Boolean.valueOf(true));
        } catch (NoSuchMethodException e) {
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "IllegalArgumentException", e);
        } catch (IllegalAccessException e) {
            Log.e(TAG, "IllegalAccessException", e);
        } catch (InvocationTargetException e) {
            Log.e(TAG, "InvocationTargetException", e);
        }

        return bResult;
    }

    public static ComponentName getGlobalSearchActivityByReflection(Object obj, Class<?> SearchManager) {
        ComponentName cn = null;
        Method m = null;

        try {
            // Same reflective pattern as isHardwareAcceleratedReflection; null is returned when
            // the method is absent or the call fails.
            m = SearchManager.getMethod("getGlobalSearchActivity");
            if (m != null)
                cn = (ComponentName) m.invoke(obj);
        } catch (NoSuchMethodException e) {
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "IllegalArgumentException", e);
        } catch (IllegalAccessException e) {
            Log.e(TAG, "IllegalAccessException", e);
        } catch (InvocationTargetException e) {
            Log.e(TAG, "InvocationTargetException", e);
        }
        return cn;
    }
}
