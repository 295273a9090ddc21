/*
 * Lays out the items of a cell grid from their CellLayout.LayoutParams. setCellDimensions stores
 * the cell size and gaps, and every measure pass runs setupLp on each child so its params get a
 * pixel x, y, width and height. onLayout then places the child at exactly that rectangle, so the
 * dimensions must be set before measuring. It also reports which item covers a given cell, passes
 * long-press cancelling to all items, and hands a newly applied theme to the items that can take
 * it.
 */
package com.dalvono.launcherin;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dalvono.cma.theme.IThemeApply;

/**
 * Holds the items of a CellLayout and places each at the pixel rectangle of its cells.
 */
public class CellLayoutChildren extends ViewGroup {
    static final String TAG = "CellLayoutChildren";

    /**
     * Cell size and gaps in pixels; zero until setCellDimensions is called, and every later
     * setupLp uses the last values given.
     */
    private int mCellWidth;
    private int mCellHeight;

    private int mWidthGap;
    private int mHeightGap;

    public CellLayoutChildren(Context context) {
        super(context);
        setChildrenDrawingOrderEnabled(false);
        // Items may draw their glow and labels a little outside their cells.
        setClipChildren(false);
        setClipToPadding(false);
    }

    public void setCellDimensions(int cellWidth, int cellHeight, int widthGap, int heightGap) {
        mCellWidth = cellWidth;
        mCellHeight = cellHeight;
        mWidthGap = widthGap;
        mHeightGap = heightGap;
    }

    /**
     * The child whose cell rectangle contains the cell (x, y), or null.
     */
    public View getChildAt(int x, int y) {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) child.getLayoutParams();

            // Spans are half-open: an item at cell (2, 1) spanning 2 by 1 covers x 2 and 3 at y 1
            // but not x 4. Where spans overlap, the lowest child index wins.
            if ((lp.cellX <= x) && (x < lp.cellX + lp.cellHSpan)
                    && (lp.cellY <= y) && (y < lp.cellY + lp.cellVSpan)) {
                return child;
            }
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures every child, GONE ones included, and takes the spec sizes whatever their mode,
        // so an unbounded spec yields its raw size.
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            measureChild(child);
        }
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(widthSpecSize, heightSpecSize);
    }

    /**
     * Computes the place of the child from its cell; used before the layout pass too.
     */
    public void setupLp(CellLayout.LayoutParams lp) {
        lp.setup(mCellWidth, mCellHeight, mWidthGap, mHeightGap);
    }

    public void setupLp(View child) {
        setupLp((CellLayout.LayoutParams) child.getLayoutParams());
    }

    public void measureChild(View child) {
        CellLayout.LayoutParams lp = (CellLayout.LayoutParams) child.getLayoutParams();
        setupLp(lp);
        // Negative params sizes are clamped to 0, so the EXACTLY spec always gets a non-negative
        // size.
        int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(Math.max(lp.width, 0),
                MeasureSpec.EXACTLY);
        int childheightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.max(lp.height, 0),
                MeasureSpec.EXACTLY);

        child.measure(childWidthMeasureSpec, childheightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                CellLayout.LayoutParams lp = (CellLayout.LayoutParams) child.getLayoutParams();

                // Positions come from lp only and l and t are ignored, so the rectangle is
                // relative to this view and holds whatever setupLp last computed.
                int childLeft = lp.x;
                int childTop = lp.y;
                child.layout(childLeft, childTop, childLeft + lp.width, childTop + lp.height);
            }
        }
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        // Pressed state shows at once rather than after the tap delay used for scrolling
        // containers.
        return false;
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        super.requestChildFocus(child, focused);
        if (child != null) {
            android.graphics.Rect r = new android.graphics.Rect();
            child.getDrawingRect(r);
            requestRectangleOnScreen(r);
        }
    }

    @Override
    public void cancelLongPress() {
        // super only cancels this view's own pending long press, so each item is cancelled too.
        super.cancelLongPress();

        // Cancel long press for all children
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            child.cancelLongPress();
        }
    }

    /**
     * Both overrides only widen the protected ViewGroup methods to public.
     */
    @Override
    public void setChildrenDrawingCacheEnabled(boolean enabled) {
        super.setChildrenDrawingCacheEnabled(enabled);
    }

    @Override
    public void setChildrenDrawnWithCacheEnabled(boolean enabled) {
        super.setChildrenDrawnWithCacheEnabled(enabled);
    }

    /**
     * Gives every item the icons and label colour of the newly applied theme.
     */
    public void applyTheme(IThemeApply.IThemeCallBack callback,
            IThemeApply.ThemeApplyResource themeResource) {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // IThemeApply is tested first, so an item that is also a BubbleTextView is themed
            // once, through the interface; other child types are left as they are.
            if (child instanceof IThemeApply) {
                ((IThemeApply) child).applyTheme(callback, themeResource);
            } else if (child instanceof BubbleTextView) {
                ((BubbleTextView) child).applyTheme(callback, themeResource);
            } else if (child instanceof CmaWidgetHostView) {
                CmaWidgetHostView host = (CmaWidgetHostView) child;
                // Only the host's first child is themed, while the label colour is updated either
                // way.
                if (host.getChildAt(0) instanceof IThemeApply) {
                    ((IThemeApply) host.getChildAt(0)).applyTheme(callback, themeResource);
                }
                host.updateTextColor(callback, themeResource);
            }
        }
    }
}
