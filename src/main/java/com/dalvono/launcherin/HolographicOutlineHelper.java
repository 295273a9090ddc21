/*
 * Turns a bitmap's content into a glow outline in place. The blur filters are built once, scaled
 * by the system display density. Each instance keeps three paints that the outline method reuses,
 * switching the blur paint's mask filter between steps, so one instance serves one outline at a
 * time. The two static interpolators map a page-scroll fraction to alpha values and use none of
 * this state.
 */
package com.dalvono.launcherin;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

/**
 * Draws the glowing outline that a pressed icon shows and that marks where a dragged item will
 * land: the shape's alpha is blurred outward and painted in the glow color, with a sharp edge in
 * the outline color on top.
 */
public class HolographicOutlineHelper {
    /** Padding a bitmap needs around its content so that the widest glow fits. */
    public static final int MAX_OUTER_BLUR_RADIUS;

    /**
     * These select which outer and inner filters applyExpensiveOutlineWithBlur uses; any value
     * other than THICK gets the medium ones.
     */
    private static final int THICK = 0;
    private static final int MEDIUM = 1;

    private static final BlurMaskFilter sThickOuterBlurMaskFilter;
    private static final BlurMaskFilter sMediumOuterBlurMaskFilter;
    private static final BlurMaskFilter sThinOuterBlurMaskFilter;
    private static final BlurMaskFilter sThickInnerBlurMaskFilter;
    private static final BlurMaskFilter sMediumInnerBlurMaskFilter;

    static {
        // Example: at density 2.0 the padding is 24 px, and the outer glows are 12 px thick, 4 px
        // medium and 2 px thin. The filters are static, so they are computed once, when the class
        // is first used.
        final float scale = android.content.res.Resources.getSystem().getDisplayMetrics().density;

        MAX_OUTER_BLUR_RADIUS = (int) (scale * 12.0f);

        sThickOuterBlurMaskFilter = new BlurMaskFilter(scale * 6.0f, BlurMaskFilter.Blur.OUTER);
        sMediumOuterBlurMaskFilter = new BlurMaskFilter(scale * 2.0f, BlurMaskFilter.Blur.OUTER);
        sThinOuterBlurMaskFilter = new BlurMaskFilter(scale * 1.0f, BlurMaskFilter.Blur.OUTER);
        sThickInnerBlurMaskFilter = new BlurMaskFilter(scale * 4.0f, BlurMaskFilter.Blur.NORMAL);
        sMediumInnerBlurMaskFilter = new BlurMaskFilter(scale * 2.0f, BlurMaskFilter.Blur.NORMAL);
    }

    private final Paint mHolographicPaint = new Paint();
    private final Paint mBlurPaint = new Paint();
    private final Paint mErasePaint = new Paint();

    public HolographicOutlineHelper() {
        mHolographicPaint.setFilterBitmap(true);
        mHolographicPaint.setAntiAlias(true);
        mBlurPaint.setFilterBitmap(true);
        mBlurPaint.setAntiAlias(true);
        mErasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        mErasePaint.setFilterBitmap(true);
        mErasePaint.setAntiAlias(true);
    }

    /**
     * Returns the interpolated holographic highlight alpha for the effect we want when scrolling
     * pages.
     */
    public static float highlightAlphaInterpolator(float r) {
        float maxAlpha = 0.6f;
        // r = 0 gives 0.6^1.5 ≈ 0.46 and r = 1 gives 0. Above 1 the base turns negative and
        // Math.pow returns NaN.
        return (float) Math.pow(maxAlpha * (1.0f - r), 1.5f);
    }

    /**
     * Returns the interpolated view alpha for the effect we want when scrolling pages.
     */
    public static float viewAlphaInterpolator(float r) {
        final float pivot = 0.95f;
        // Rises from 0 at r = 0 to 1 at r = 0.95 and stays at 1 beyond; r = 0.475 gives 0.5^1.5 ≈
        // 0.35.
        if (r < pivot) {
            return (float) Math.pow(r / pivot, 1.5f);
        } else {
            return 1.0f;
        }
    }

    /**
     * Replaces the content of srcDst by its outline: an outer glow in outlineColor around the
     * shape and a thin bright edge in color, both taken from the alpha of the original content.
     * The glow is THICK or MEDIUM.
     */
    private void applyExpensiveOutlineWithBlur(Bitmap srcDst, Canvas srcDstCanvas, int color,
            int outlineColor, int thickness) {
        // calculate the outer blur first
        mBlurPaint.setMaskFilter(thickness == THICK ? sThickOuterBlurMaskFilter
                : sMediumOuterBlurMaskFilter);
        // Each blurred bitmap is larger than the shape. Its offset array receives where its
        // top-left sits against the source, negative by the blur's reach.
        int[] outerBlurOffset = new int[2];
        Bitmap glowShape = srcDst.extractAlpha();
        Bitmap thickOuterBlur = glowShape.extractAlpha(mBlurPaint, outerBlurOffset);
        mBlurPaint.setMaskFilter(sThinOuterBlurMaskFilter);

        int[] brightOutlineOffset = new int[2];
        Bitmap brightOutline = glowShape.extractAlpha(mBlurPaint, brightOutlineOffset);

        // calculate the inner blur
        srcDstCanvas.setBitmap(glowShape);
        // SRC_OUT with opaque black inverts glowShape's alpha, opaque outside the shape and clear
        // inside, so the normal blur below spreads from the outside inward.
        srcDstCanvas.drawColor(0xFF000000, PorterDuff.Mode.SRC_OUT);
        mBlurPaint.setMaskFilter(thickness == THICK ? sThickInnerBlurMaskFilter
                : sMediumInnerBlurMaskFilter);
        int[] thickInnerBlurOffset = new int[2];
        Bitmap thickInnerBlur = glowShape.extractAlpha(mBlurPaint, thickInnerBlurOffset);

        // mask out the inner blur
        srcDstCanvas.setBitmap(thickInnerBlur);
        // Drawing the inverted shape back with the erase paint, aligned by the negative offset,
        // removes the blur outside the shape and leaves only the inner glow.
        srcDstCanvas.drawBitmap(glowShape, -thickInnerBlurOffset[0],
                -thickInnerBlurOffset[1], mErasePaint);
        // That draw does not cover the left and top margins of the blurred bitmap, so these two
        // strips are erased separately.
        srcDstCanvas.drawRect(0, 0, -thickInnerBlurOffset[0], thickInnerBlur.getHeight(),
                mErasePaint);
        srcDstCanvas.drawRect(0, 0, thickInnerBlur.getWidth(), -thickInnerBlurOffset[1],
                mErasePaint);

        // draw the inner and outer blur
        srcDstCanvas.setBitmap(srcDst);
        srcDstCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        mHolographicPaint.setColor(color);
        // Alpha-only bitmaps take the paint's color, so both glows come out in color. Parts of the
        // outer glow past srcDst's edges are clipped.
        srcDstCanvas.drawBitmap(thickInnerBlur, thickInnerBlurOffset[0], thickInnerBlurOffset[1],
                mHolographicPaint);
        srcDstCanvas.drawBitmap(thickOuterBlur, outerBlurOffset[0], outerBlurOffset[1],
                mHolographicPaint);

        // draw the bright outline
        mHolographicPaint.setColor(outlineColor);
        srcDstCanvas.drawBitmap(brightOutline, brightOutlineOffset[0], brightOutlineOffset[1],
                mHolographicPaint);

        // cleanup
        srcDstCanvas.setBitmap(null);
        brightOutline.recycle();
        thickOuterBlur.recycle();
        thickInnerBlur.recycle();
        glowShape.recycle();
    }

    void applyThickExpensiveOutlineWithBlur(Bitmap srcDst, Canvas srcDstCanvas, int color,
            int outlineColor) {
        applyExpensiveOutlineWithBlur(srcDst, srcDstCanvas, color, outlineColor, THICK);
    }

    void applyMediumExpensiveOutlineWithBlur(Bitmap srcDst, Canvas srcDstCanvas, int color,
            int outlineColor) {
        applyExpensiveOutlineWithBlur(srcDst, srcDstCanvas, color, outlineColor, MEDIUM);
    }
}
