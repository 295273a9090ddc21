/*
 * Lays out one drawer page as a grid of mCellCountX by mCellCountY equal cells inside its padding,
 * and draws two overlays beneath the icons: one icon's glow bitmap and an inner ring for each
 * folder animator that is shown. Every icon lives in a single PagedViewCellLayoutChildren child.
 * onMeasure derives the cell size from the padded space and gives it to that child before
 * measuring it, and onLayout places the child over the padded area. The overlay setters each
 * invalidate, so onDraw repaints with the current icon and ring list.
 */
package com.dalvono.launcherin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * One page of the drawer: a grid of cells holding icons (in a PagedViewCellLayoutChildren). It
 * draws the pressed glow of an icon and the ring of a drawer folder that an app hovers over.
 */
public class PagedViewCellLayout extends ViewGroup {
    /**
     * Defaults to 4 columns by 5 rows; setGridSize replaces both, and addViewToCellLayout checks
     * cells against whatever values are current.
     */
    private int mCellCountX = 4;
    private int mCellCountY = 5;
    /**
     * Pixel size of one cell, recomputed on every onMeasure; both are 0 until the first measure,
     * so getters and ring positions read 0 before then.
     */
    private int mCellWidth;
    private int mCellHeight;
    private final PagedViewCellLayoutChildren mChildren;
    private View mPressedOrFocusedIcon;
    /**
     * Rings drawn by onDraw in insertion order; showFolderAccept keeps at most one entry per
     * animator, compared by equals.
     */
    private final ArrayList<FolderIcon.FolderRingAnimator> mFolderRings =
            new ArrayList<FolderIcon.FolderRingAnimator>();

    public PagedViewCellLayout(Context context) {
        this(context, null);
    }

    public PagedViewCellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A ViewGroup skips onDraw by default; without this call the glow and rings would never be
        // painted.
        setWillNotDraw(false);
        // The only direct child: icons are added to it, and this view sizes it to the padded area.
        mChildren = new PagedViewCellLayoutChildren(context);
        addView(mChildren);
    }

    public void setGridSize(int x, int y) {
        mCellCountX = x;
        mCellCountY = y;
        requestLayout();
    }

    public int getCellWidth() {
        return mCellWidth;
    }

    public int getCellHeight() {
        return mCellHeight;
    }

    public PagedViewCellLayoutChildren getChildrenLayout() {
        return mChildren;
    }

    /**
     * Returns false and adds nothing when the cell is outside the grid, e.g. cellX 4 on the
     * default 4-column grid, whose columns are 0 to 3.
     */
    public boolean addViewToCellLayout(View child, int index, int childId, LayoutParams params) {
        if (params.cellX < 0 || params.cellX >= mCellCountX || params.cellY < 0
                || params.cellY >= mCellCountY) {
            return false;
        }
        child.setId(childId);
        mChildren.addView(child, index, params);
        return true;
    }

    /**
     * The icon whose pressed glow this page draws, or null.
     */
    public void setPressedOrFocusedIcon(View icon) {
        mPressedOrFocusedIcon = icon;
        invalidate();
    }

    /**
     * Showing the same animator twice still draws one ring; the view is invalidated either way.
     */
    public void showFolderAccept(FolderIcon.FolderRingAnimator fra) {
        if (!mFolderRings.contains(fra)) {
            mFolderRings.add(fra);
        }
        invalidate();
    }

    /**
     * Removing an animator that is not in the list changes nothing but still invalidates.
     */
    public void hideFolderAccept(FolderIcon.FolderRingAnimator fra) {
        mFolderRings.remove(fra);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only a PagedViewIcon gets a glow. Its left and top are relative to mChildren, which sits
        // at the padding offset, so the padding is added, and the glow's own padding is subtracted
        // so it surrounds the icon. E.g. icon at (10,20), page padding 8, glow padding 6: drawn at
        // (12,22).
        if (mPressedOrFocusedIcon instanceof PagedViewIcon) {
            PagedViewIcon icon = (PagedViewIcon) mPressedOrFocusedIcon;
            Bitmap glow = icon.getPressedOrFocusedBackground();
            if (glow != null) {
                int padding = icon.getPressedOrFocusedBackgroundPadding();
                canvas.drawBitmap(glow, icon.getLeft() + getPaddingLeft() - padding,
                        icon.getTop() + getPaddingTop() - padding, null);
            }
        }
        for (FolderIcon.FolderRingAnimator fra : mFolderRings) {
            int[] cell = new int[2];
            fra.getCell(cell);
            // The drawable is asked for on every pass through the loop; when it is null that ring
            // is skipped.
            Drawable d = FolderIcon.getInnerRingDrawable(getResources());
            if (d != null) {
                // Odd sizes lose a pixel in the integer halving, e.g. size 61 gives half 30 and
                // bounds 60 wide.
                int size = (int) fra.getInnerRingSize();
                // Ring centre is the middle of the cell across and one third of the way down. E.g.
                // cell (1,2), 100x120 cells, no padding: cx 150, cy 280, and a 60 ring gets bounds
                // (120,250,180,310).
                int cx = getPaddingLeft() + cell[0] * mCellWidth + mCellWidth / 2;
                int cy = getPaddingTop() + cell[1] * mCellHeight + mCellHeight / 3;
                d.setBounds(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2);
                d.draw(canvas);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Spec sizes are taken whatever the mode. Integer division leaves any remainder unused at
        // the right and bottom, e.g. 730 px over 4 columns gives 182 px cells with 2 px spare;
        // Math.max keeps a zero grid from dividing by zero.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int hSpace = width - getPaddingLeft() - getPaddingRight();
        int vSpace = height - getPaddingTop() - getPaddingBottom();
        mCellWidth = hSpace / Math.max(mCellCountX, 1);
        mCellHeight = vSpace / Math.max(mCellCountY, 1);
        // Must come before measuring mChildren, whose onMeasure sizes every icon from these
        // values.
        mChildren.setCellDimensions(mCellWidth, mCellHeight);
        mChildren.measure(MeasureSpec.makeMeasureSpec(hSpace, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(vSpace, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Coordinates are relative to this view, so r - l is its width; the child covers exactly
        // the area inside the padding.
        mChildren.layout(getPaddingLeft(), getPaddingTop(), r - l - getPaddingRight(),
                b - t - getPaddingBottom());
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // LayoutParams of any other type passed to this view are converted by
        // generateLayoutParams, and converted params start at cell (0,0).
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    /**
     * The cell of a drawer icon.
     */
    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        /**
         * cellX and cellY are set by callers; x, y, width and height are derived by setup from the
         * cell size in force.
         */
        public int cellX;
        public int cellY;
        int x;
        int y;

        public LayoutParams(int cellX, int cellY) {
            // Width and height start as MATCH_PARENT, and setup overwrites both before the child
            // is measured.
            super(MATCH_PARENT, MATCH_PARENT);
            this.cellX = cellX;
            this.cellY = cellY;
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        /**
         * Margins shrink the icon inside its cell and offset it from the cell's corner. E.g.
         * 182x146 cells, margins 4 on every side, cell (2,1): width 174, height 138, x 368, y 150.
         */
        void setup(int cellWidth, int cellHeight) {
            width = cellWidth - leftMargin - rightMargin;
            height = cellHeight - topMargin - bottomMargin;
            x = cellX * cellWidth + leftMargin;
            y = cellY * cellHeight + topMargin;
        }
    }
}
