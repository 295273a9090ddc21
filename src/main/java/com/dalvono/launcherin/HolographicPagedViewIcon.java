/*
 * Paints the outline bitmap that its PagedViewIcon gives, centred across the space between that
 * icon's compound paddings and placed at its top padding. Nothing is drawn while the icon has no
 * outline yet.
 */
package com.dalvono.launcherin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.ImageView;

/**
 * Draws the glowing outline of a drawer icon over it.
 */
public class HolographicPagedViewIcon extends ImageView {
    private final PagedViewIcon mOriginalIcon;

    public HolographicPagedViewIcon(Context context, PagedViewIcon original) {
        super(context);
        mOriginalIcon = original;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap overlay = mOriginalIcon.getHolographicOutline();
        if (overlay != null) {
            final int offset = getScrollX();
            final int compoundPaddingLeft = mOriginalIcon.getCompoundPaddingLeft();
            final int compoundPaddingRight = mOriginalIcon.getCompoundPaddingRight();
            // hspace is the width left between the paddings, and half of what the bitmap leaves of
            // it centres the bitmap. For example, width 100, paddings 10 and 10 and a bitmap 60
            // wide give x = 10 + (80 - 60) / 2 = 20, plus the current scroll offset.
            int hspace = getWidth() - compoundPaddingRight - compoundPaddingLeft;
            canvas.drawBitmap(overlay,
                    offset + compoundPaddingLeft + (hspace - overlay.getWidth()) / 2,
                    mOriginalIcon.getPaddingTop(), null);
        }
    }
}
