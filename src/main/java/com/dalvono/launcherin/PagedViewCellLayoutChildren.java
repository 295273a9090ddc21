/*
 * Measures each icon of a drawer page to the exact size its PagedViewCellLayout.LayoutParams
 * derives from the cell dimensions, then places it at that cell's offset. setCellDimensions must
 * be called before measuring, because onMeasure computes every child's rectangle and onLayout only
 * reads it back.
 */
package com.dalvono.launcherin;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holds the icons of a drawer page and places each at its cell.
 */
public class PagedViewCellLayoutChildren extends ViewGroup {
    private int mCellWidth;
    private int mCellHeight;

    public PagedViewCellLayoutChildren(Context context) {
        super(context);
        // Children may draw outside their own bounds.
        setClipChildren(false);
    }

    public void setCellDimensions(int cellWidth, int cellHeight) {
        mCellWidth = cellWidth;
        mCellHeight = cellHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // setup runs for every child, gone ones included, and every child must carry
        // PagedViewCellLayout.LayoutParams for the cast to hold.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            PagedViewCellLayout.LayoutParams lp =
                    (PagedViewCellLayout.LayoutParams) child.getLayoutParams();
            lp.setup(mCellWidth, mCellHeight);
            child.measure(MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                PagedViewCellLayout.LayoutParams lp =
                        (PagedViewCellLayout.LayoutParams) child.getLayoutParams();
                // Positions depend only on each child's own cell, so skipping a gone child moves
                // no other.
                child.layout(lp.x, lp.y, lp.x + lp.width, lp.y + lp.height);
            }
        }
    }
}
