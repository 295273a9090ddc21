/*
 * Keeps a grid of cells for one launcher page, folder or dock, records which cells are taken in a
 * boolean array, and converts between pixel positions and cells. Items are added through
 * addViewToCellLayout into a single CellLayoutChildren child, which places each item from the cell
 * size and gaps that onMeasure computes and passes down. Every remove override first clears the
 * item's cells in mOccupied, so the array keeps matching the items. The vacancy searches read
 * mOccupied, and animateChildToPosition moves an item by interpolating its layout x and y. onDraw
 * paints the background, glass frame, drop outline, pressed glow and folder rings beneath the
 * items, and getPreviewByDraw renders the page into a thumbnail.
 */
package com.dalvono.launcherin;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewDebug;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import java.util.HashMap;

/**
 * One page of the home screen (and the grid of a folder or the dock): a grid of mCountX by
 * mCountY cells. Items take a cell rectangle (cellX, cellY, spanX, spanY); the layout keeps which
 * cells are taken, finds vacant ones, maps between pixels and cells and moves children between
 * cells. The children live in a CellLayoutChildren so that the page can draw its background,
 * glass frame and drop outlines under them.
 */
public class CellLayout extends ViewGroup {
    static final String TAG = "CellLayout";

    /**
     * Cell size and gaps as read from attributes. On every pass onMeasure restores or recomputes
     * the working values from these originals, so the working values can change between passes
     * while the originals never change after construction.
     */
    protected int mOriginalCellWidth;
    protected int mOriginalCellHeight;
    protected int mCellWidth;
    protected int mCellHeight;

    /**
     * Number of columns and rows. mOccupied is indexed [x][y] within these bounds and is
     * reallocated whenever setGridSize changes them.
     */
    protected int mCountX;
    protected int mCountY;

    /**
     * A negative original gap, which is the attribute default of -1, makes onMeasure stretch the
     * grid to fill the page.
     */
    protected int mOriginalWidthGap;
    protected int mOriginalHeightGap;
    protected int mWidthGap;
    protected int mHeightGap;
    /**
     * Upper bound on each computed gap when the grid stretches to fill the page.
     */
    protected int mMaxGap;

    /** Top padding of an icon inside its cell and the icon size; ScreenManagerCellLayout reads them. */
    protected int iconPaddingTop;
    protected int iconSize;

    /** Vertical scroll of the view that scrolls this grid (a folder), subtracted from pixel math. */
    public int scrollYOffset = 0;

    /**
     * Reused hit rectangle, so a touch lookup allocates nothing.
     */
    private final Rect mRect = new Rect();
    /**
     * A single CellInfo reused as this view's tag; each touch down overwrites it, so callers that
     * keep it must copy what they need.
     */
    private final CellInfo mCellInfo = new CellInfo();

    // These are temporary variables to prevent having to allocate a new object just to
    // return an (x, y) value from helper functions. Do NOT use them to maintain other state.
    private final int[] mTmpXY = new int[2];
    private final int[] mTmpPoint = new int[2];

    /**
     * mOccupied[x][y] is true when some item's cell rectangle covers column x, row y. The add and
     * remove methods keep it in step with the items, and the vacancy searches read it.
     */
    boolean[][] mOccupied;

    /** The page's own background, drawn with mBackgroundAlpha. */
    protected Drawable mNormalBackground;
    /** The glass frame shown while pages turn (alpha mGlassAlpha). */
    private Drawable mGlassBackground;
    /**
     * Alphas in the range 0 to 1; onDraw multiplies them by 255 for Drawable.setAlpha.
     */
    private float mBackgroundAlpha = 1.0f;
    private float mGlassAlpha = 0f;
    private float mChildrenAlpha = 1.0f;

    /** Paint of the cell grid marks shown while a drag runs; null draws none. */
    protected Paint mCellPaint;
    protected Paint tempPaint = new Paint();

    /** Set once a shrunk page has been given its delete button. */
    public boolean hasDeleteButton = false;

    /**
     * The only direct child of this view; item views are children of this container, not of this
     * layout.
     */
    protected CellLayoutChildren mChildren;

    private Folder mFolder;

    /** Outline of the dragged item at the cell it would land in, or null. */
    private Bitmap mDragOutline;
    /**
     * Top-left pixel of mDragOutline. (-1, -1) means no outline is shown, and onDraw skips drawing
     * on negative values.
     */
    private final Point mDragOutlinePos = new Point(-1, -1);
    private final Paint mDragOutlinePaint = new Paint();

    /**
     * Folder rings currently drawn. showFolderAccept adds each ring at most once, and
     * hideFolderAccept removes a ring and redraws.
     */
    private final java.util.ArrayList<FolderIcon.FolderRingAnimator> mFolderOuterRings =
            new java.util.ArrayList<FolderIcon.FolderRingAnimator>();

    /** The icon that shows its pressed glow, drawn here under the children. */
    private View mPressedOrFocusedIcon;

    /**
     * The running move animation of each item, keyed by its LayoutParams, so a new move of the
     * same item can cancel the old one first.
     */
    private final HashMap<CellLayout.LayoutParams, Animator> mReorderAnimators =
            new HashMap<CellLayout.LayoutParams, Animator>();

    /**
     * Shared ease-out curve for reorder moves.
     */
    private final DecelerateInterpolator mEaseOutInterpolator = new DecelerateInterpolator(2.5f);

    public CellLayout(Context context) {
        this(context, null);
    }

    public CellLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads the cell size and gaps from attributes with workspace dimensions as fallback, sets a 4
     * by 4 grid and creates the single container that every item goes into.
     */
    public CellLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // A ViewGroup usually does not draw, but CellLayout needs to draw a rectangle to show
        // the area where a new view will be dropped
        setWillNotDraw(false);

        final Resources res = context.getResources();
        // All values are read from the styled array before a.recycle(), because the array must not
        // be used after recycling.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CellLayout, defStyle, 0);

        mCellWidth = a.getDimensionPixelSize(R.styleable.CellLayout_cellWidth,
                res.getDimensionPixelSize(R.dimen.workspace_cell_width));
        mCellHeight = a.getDimensionPixelSize(R.styleable.CellLayout_cellHeight,
                res.getDimensionPixelSize(R.dimen.workspace_cell_height));
        // Working and original gaps both start from the attribute, and a value of -1 is kept so
        // that onMeasure computes the gap.
        mWidthGap = mOriginalWidthGap = a.getDimensionPixelSize(R.styleable.CellLayout_widthGap,
                -1);
        mHeightGap = mOriginalHeightGap = a.getDimensionPixelSize(
                R.styleable.CellLayout_heightGap, -1);
        mMaxGap = a.getDimensionPixelSize(R.styleable.CellLayout_maxGap,
                res.getDimensionPixelSize(R.dimen.workspace_max_gap));
        a.recycle();
        mOriginalCellWidth = mCellWidth;
        mOriginalCellHeight = mCellHeight;

        iconSize = res.getDimensionPixelSize(R.dimen.app_icon_size);
        iconPaddingTop = res.getDimensionPixelSize(R.dimen.app_icon_padding_top);

        // The default grid size; setGridSize replaces it and reallocates mOccupied.
        mCountX = 4;
        mCountY = 4;
        mOccupied = new boolean[mCountX][mCountY];

        mNormalBackground = res.getDrawable(R.drawable.zoom_item_background);
        mGlassBackground = res.getDrawable(R.drawable.gl_panel_frame);
        mCellPaint = new Paint();
        mCellPaint.setColor(0x40FFFFFF);
        mDragOutlinePaint.setFilterBitmap(true);
        mDragOutlinePaint.setAlpha(200);

        // The container must exist and know the cell size before any item is added, because
        // addViewToCellLayout puts items into it.
        mChildren = createCellLayoutChildren(context);
        mChildren.setCellDimensions(mCellWidth, mCellHeight, mWidthGap, mHeightGap);
        addView(mChildren);
    }

    /**
     * The container of this grid's items; subclasses give their own (the dock draws reflections).
     */
    protected CellLayoutChildren createCellLayoutChildren(Context context) {
        return new CellLayoutChildren(context);
    }

    /**
     * Returns child 0, which is the container added in the constructor; the result is null only
     * before that container has been added.
     */
    public CellLayoutChildren getChildrenLayout() {
        if (getChildCount() > 0) {
            return (CellLayoutChildren) getChildAt(0);
        }
        return null;
    }

    /**
     * Number of cells needed for a widget of the given size on a home page.
     */
    public static int[] rectToCell(Resources resources, int width, int height, int[] result) {
        // Always assume we're working with the smallest span to make sure we
        // reserve enough space in both orientations.
        int actualWidth = resources.getDimensionPixelSize(R.dimen.workspace_cell_width);
        int actualHeight = resources.getDimensionPixelSize(R.dimen.workspace_cell_height);
        // Both axes use the smaller cell dimension, which gives the larger span count. Example:
        // cells of 80 by 100 px and a widget 170 px wide give ceil(170 / 80) = 3 columns.
        int smallerSize = Math.min(actualWidth, actualHeight);

        // Always round up to next largest cell
        int spanX = (int) Math.ceil(width / (float) smallerSize);
        int spanY = (int) Math.ceil(height / (float) smallerSize);

        // A null result gets a new array; otherwise the given array is filled and returned.
        if (result == null) {
            return new int[] { spanX, spanY };
        }
        result[0] = spanX;
        result[1] = spanY;
        return result;
    }

    /**
     * Reallocating drops every occupancy mark, so items already placed stay unmarked until
     * markCellsAsOccupiedForView runs for them again.
     */
    public void setGridSize(int x, int y) {
        mCountX = x;
        mCountY = y;
        mOccupied = new boolean[mCountX][mCountY];
        mReorderAnimators.clear();
        requestLayout();
    }

    public int getCountX() {
        return mCountX;
    }

    public int getCountY() {
        return mCountY;
    }

    public int getCellWidth() {
        return mCellWidth;
    }

    public int getCellHeight() {
        return mCellHeight;
    }

    /** The folder whose items this grid shows, if it is a folder's grid. */
    public void setFolder(Folder folder) {
        mFolder = folder;
    }

    /**
     * Only the page that adds screens while shrunk reacts to a click; others keep none.
     */
    public void setOnclickListenerWhenShrink() {
    }

    /**
     * Redraws the other pages of the workspace, after this page added or removed one.
     */
    public void invalidateOtherCellLayout(Workspace workspace) {
        // A null workspace does nothing.
        if (workspace == null) {
            return;
        }
        for (int i = 0; i < workspace.getChildCount(); i++) {
            View page = workspace.getChildAt(i);
            if (page != this) {
                page.invalidate();
            }
        }
    }

    /**
     * Plays the click effect of an icon on this page.
     */
    public void startClickIconAnim(BubbleTextView icon) {
        // A null icon does nothing.
        if (icon != null) {
            icon.itemOnTouch();
        }
    }

    /**
     * The icon whose pressed glow this page draws, or null for none.
     */
    public void setPressedOrFocusedIcon(View icon) {
        // We draw the pressed or focused BubbleTextView's background in CellLayout because it
        // requires an expanded clip rect (due to the glow's blur radius)
        View oldIcon = mPressedOrFocusedIcon;
        mPressedOrFocusedIcon = icon;
        // The areas of both the old and the new icon are redrawn, so the old glow disappears and
        // the new glow appears.
        if (oldIcon != null) {
            invalidateBubbleTextView(oldIcon);
        }
        if (mPressedOrFocusedIcon != null) {
            invalidateBubbleTextView(mPressedOrFocusedIcon);
        }
    }

    private void invalidateBubbleTextView(View icon) {
        // The redraw area is widened by half the maximum blur radius on each side. It is also
        // shifted by this layout's padding, because icon bounds are relative to the padded
        // container.
        final int padding = HolographicOutlineHelper.MAX_OUTER_BLUR_RADIUS / 2;
        invalidate(icon.getLeft() + getPaddingLeft() - padding,
                icon.getTop() + getPaddingTop() - padding,
                icon.getRight() + getPaddingLeft() + padding,
                icon.getBottom() + getPaddingTop() + padding);
    }

    /**
     * Alpha of the items of this page (page effects fade pages in and out).
     */
    public void setChildrenAlpha(float alpha) {
        mChildrenAlpha = alpha;
        if (mChildren != null) {
            mChildren.setAlpha(alpha);
        }
    }

    public float getChildrenAlpha() {
        return mChildrenAlpha;
    }

    /**
     * Alpha of the glass frame shown while the page turns; the sign of the scroll progress is
     * ignored.
     */
    public void setGlassAlpha(float alpha) {
        // Example: a scroll progress of -0.4 gives a frame alpha of 0.4. Progress of 1.0 or -1.5
        // clamps to 1, which the next step turns into 0.
        float a = Math.min(1f, Math.abs(alpha));
        // Full alpha is the resting state: the frame shows only while the page is moving.
        mGlassAlpha = a >= 1f ? 0f : a;
    }

    /**
     * Alpha of the page's background; the caller redraws.
     */
    public void setBackgroundAlphaNoDraw(float alpha) {
        mBackgroundAlpha = alpha;
    }

    public void showFolderAccept(FolderIcon.FolderRingAnimator fra) {
        // The contains check keeps one entry per animator, so each ring is drawn only once.
        if (!mFolderOuterRings.contains(fra)) {
            mFolderOuterRings.add(fra);
        }
    }

    public void hideFolderAccept(FolderIcon.FolderRingAnimator fra) {
        mFolderOuterRings.remove(fra);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The page background is only shown while the workspace is shrunk (screen manager) or a
        // drag runs; a resting home page shows the wallpaper.
        if (Launcher.sShrinkState && mNormalBackground != null && mBackgroundAlpha > 0f) {
            // The float alpha is turned into a value from 0 to 255 for the drawable. The bounds
            // are set on every frame because the page size can change.
            mNormalBackground.setAlpha((int) (mBackgroundAlpha * 255));
            mNormalBackground.setBounds(0, 0, getWidth(), getHeight());
            mNormalBackground.draw(canvas);
        }
        if (mGlassAlpha > 0f && mGlassBackground != null) {
            mGlassBackground.setAlpha((int) (mGlassAlpha * 255));
            mGlassBackground.setBounds(0, 0, getWidth(), getHeight());
            mGlassBackground.draw(canvas);
        }

        // Negative coordinates mean clearDragOutlines ran, so nothing is drawn.
        if (mDragOutline != null && mDragOutlinePos.x >= 0 && mDragOutlinePos.y >= 0) {
            canvas.drawBitmap(mDragOutline, mDragOutlinePos.x, mDragOutlinePos.y,
                    mDragOutlinePaint);
        }

        // We draw the pressed or focused BubbleTextView's background in CellLayout because it
        // requires an expanded clip rect (due to the glow's blur radius)
        if (mPressedOrFocusedIcon instanceof BubbleTextView) {
            // The glow bitmap is larger than the icon by its padding, so it is drawn up and to the
            // left of the icon by that padding, plus this layout's padding.
            BubbleTextView b = (BubbleTextView) mPressedOrFocusedIcon;
            final Bitmap glow = b.getPressedOrFocusedBackground();
            if (glow != null) {
                final int padding = b.getPressedOrFocusedBackgroundPadding();
                canvas.drawBitmap(glow,
                        getPaddingLeft() + b.getLeft() - padding,
                        getPaddingTop() + b.getTop() - padding, null);
            }
        }

        // The folder outer and inner rings
        for (int i = 0; i < mFolderOuterRings.size(); i++) {
            // Each ring is centred horizontally in its cell and vertically on the icon, at the
            // cell top plus iconPaddingTop plus half of iconSize. Example: a cell top of 200,
            // iconPaddingTop 8 and iconSize 48 give a centre y of 232.
            FolderIcon.FolderRingAnimator fra = mFolderOuterRings.get(i);
            int[] cell = new int[2];
            fra.getCell(cell);
            // This overwrites mTmpPoint with the top-left corner of the cell, already corrected
            // for scrollYOffset.
            cellToPoint(cell[0], cell[1], mTmpPoint);
            Drawable d = FolderIcon.getInnerRingDrawable(getResources());
            if (d != null) {
                int width = (int) fra.getInnerRingSize();
                int centerX = mTmpPoint[0] + mCellWidth / 2;
                int centerY = mTmpPoint[1] + iconPaddingTop + iconSize / 2;
                d.setBounds(centerX - width / 2, centerY - width / 2, centerX + width / 2,
                        centerY + width / 2);
                d.draw(canvas);
            }
        }
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        // Returning false lets the items show their pressed state at once instead of after a
        // delay.
        return false;
    }

    @Override
    public void cancelLongPress() {
        // The only direct child is the container, so the loop passes the cancel on to it.
        super.cancelLongPress();

        // Cancel long press for all children
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            child.cancelLongPress();
        }
    }

    /**
     * Adds a child at its cell. The cell must be inside the grid.
     *
     * @return true if the child was added, false if its cell was outside the grid
     */
    public boolean addViewToCellLayout(View child, int index, int childId, LayoutParams params,
            boolean markCells) {
        // Only the top-left cell is range-checked. A span that runs past the grid edge is
        // accepted, and markCellsForView clips it to the grid.
        final LayoutParams lp = params;

        if (lp.cellX >= 0 && lp.cellX <= mCountX - 1 && lp.cellY >= 0 && lp.cellY <= mCountY - 1) {
            // If the horizontal or vertical span is set to -1, it is taken to
            // mean that it spans the extent of the CellLayout
            if (lp.cellHSpan < 0) lp.cellHSpan = mCountX;
            if (lp.cellVSpan < 0) lp.cellVSpan = mCountY;

            child.setId(childId);

            // The item goes into the container, which lays it out from lp, so this layout keeps
            // exactly one child.
            mChildren.addView(child, index, lp);

            // With markCells false, mOccupied is left untouched, so the item can overlap others or
            // be marked later.
            if (markCells) markCellsAsOccupiedForView(child);

            return true;
        }
        return false;
    }

    @Override
    public void removeAllViews() {
        // Occupancy is cleared before removal. The container itself is kept and only its items go.
        clearOccupiedCells();
        mChildren.removeAllViews();
    }

    @Override
    public void removeAllViewsInLayout() {
        if (mChildren.getChildCount() > 0) {
            clearOccupiedCells();
            mChildren.removeAllViewsInLayout();
        }
    }

    @Override
    public void removeView(View view) {
        // Cells must be unmarked while the view is still in the container, because
        // markCellsAsUnoccupiedForView ignores views whose parent is not mChildren.
        markCellsAsUnoccupiedForView(view);
        mChildren.removeView(view);
    }

    @Override
    public void removeViewAt(int index) {
        // The index refers to the container's items, not to this layout's single child.
        markCellsAsUnoccupiedForView(mChildren.getChildAt(index));
        mChildren.removeViewAt(index);
    }

    @Override
    public void removeViewInLayout(View view) {
        markCellsAsUnoccupiedForView(view);
        mChildren.removeViewInLayout(view);
    }

    @Override
    public void removeViews(int start, int count) {
        // Each view's cells are unmarked before the batch removal, for the same parent-check
        // reason.
        for (int i = start; i < start + count; i++) {
            markCellsAsUnoccupiedForView(mChildren.getChildAt(i));
        }
        mChildren.removeViews(start, count);
    }

    @Override
    public void removeViewsInLayout(int start, int count) {
        for (int i = start; i < start + count; i++) {
            markCellsAsUnoccupiedForView(mChildren.getChildAt(i));
        }
        mChildren.removeViewsInLayout(start, count);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // First we clear the tag to ensure that on every touch down we start with a fresh slate,
        // even in the case where we return early. Not clearing here was causing bugs whereby on
        // long-press we'd end up picking up an item from a previous drag operation.
        final int action = ev.getAction();

        // Only touch down is handled: the tag is reset and then filled in for the touched point.
        // Because false is always returned, this layout never takes the gesture from its items and
        // only records in its tag what was pressed.
        if (action == MotionEvent.ACTION_DOWN) {
            clearTagCellInfo();
        }

        if (action == MotionEvent.ACTION_DOWN) {
            setTagToCellInfoForPoint((int) ev.getX(), (int) ev.getY());
        }
        return false;
    }

    private void clearTagCellInfo() {
        // Resets the shared CellInfo to nothing touched: no view, cell -1 and a zero span.
        final CellInfo cellInfo = mCellInfo;
        cellInfo.cell = null;
        cellInfo.cellX = -1;
        cellInfo.cellY = -1;
        cellInfo.spanX = 0;
        cellInfo.spanY = 0;
        setTag(cellInfo);
    }

    /**
     * Records the item under (touchX, touchY) in the cell info: the view, or the empty cell.
     */
    private void setTagToCellInfoForPoint(int touchX, int touchY) {
        final CellInfo cellInfo = mCellInfo;
        final Rect frame = mRect;
        // Touch coordinates are moved into content coordinates by adding this view's scroll.
        final int x = touchX + getScrollX();
        final int y = touchY + getScrollY();
        final int count = mChildren.getChildCount();

        boolean found = false;
        // Searching from the last child makes the topmost-drawn item win where items overlap.
        for (int i = count - 1; i >= 0; i--) {
            final View child = mChildren.getChildAt(i);
            final LayoutParams lp = (LayoutParams) child.getLayoutParams();

            // Items that are still animating count even when hidden. Items that are not locked to
            // the grid, such as items in the middle of a move, are skipped.
            if ((child.getVisibility() == VISIBLE || child.getAnimation() != null)
                    && lp.isLockedToGrid) {
                child.getHitRect(frame);
                // Hit rectangles are relative to the container, so they are shifted by this
                // layout's padding to match the touch point.
                frame.offset(getPaddingLeft(), getPaddingTop());

                if (frame.contains(x, y)) {
                    cellInfo.cell = child;
                    cellInfo.cellX = lp.cellX;
                    cellInfo.cellY = lp.cellY;
                    cellInfo.spanX = lp.cellHSpan;
                    cellInfo.spanY = lp.cellVSpan;
                    found = true;
                    break;
                }
            }
        }

        // An empty spot is recorded as a 1 by 1 area with no view. pointToCellExact clamps the
        // spot into the grid, so its cell is never -1 here.
        if (!found) {
            final int cellXY[] = mTmpXY;
            pointToCellExact(x, y, cellXY);

            cellInfo.cell = null;
            cellInfo.cellX = cellXY[0];
            cellInfo.cellY = cellXY[1];
            cellInfo.spanX = 1;
            cellInfo.spanY = 1;
        }
        setTag(cellInfo);
    }

    /**
     * The item last touched on this page and the page's screen number. Never null.
     */
    public CellInfo getCellInfo() {
        // The screen number is refreshed on each call from this page's index in its Workspace.
        // Under any other parent it keeps its last value.
        android.view.ViewParent parent = getParent();
        if (parent instanceof Workspace) {
            mCellInfo.screen = ((Workspace) parent).indexOfChild(this);
        }
        return mCellInfo;
    }

    /**
     * Given a point, return the cell that strictly encloses that point
     *
     * @param x X coordinate of the point
     * @param y Y coordinate of the point
     * @param result Array of 2 ints to hold the x and y coordinate of the cell
     */
    void pointToCellExact(int x, int y, int[] result) {
        final int hStartPadding = getPaddingLeft();
        final int vStartPadding = getPaddingTop();

        // Integer division by the cell pitch gives the cell, and scrollYOffset is added so that a
        // scrolled folder maps to the right row. Example: with a pitch of 100 px and padding of 10
        // px, x = 255 gives column (255 - 10) / 100 = 2. A point inside a gap maps to the cell on
        // its left or above it.
        result[0] = (x - hStartPadding) / (mCellWidth + mWidthGap);
        result[1] = (y - vStartPadding + scrollYOffset) / (mCellHeight + mHeightGap);

        final int xAxis = mCountX;
        final int yAxis = mCountY;

        // The result is clamped, so a point outside the grid maps to the nearest edge cell.
        if (result[0] < 0) result[0] = 0;
        if (result[0] >= xAxis) result[0] = xAxis - 1;
        if (result[1] < 0) result[1] = 0;
        if (result[1] >= yAxis) result[1] = yAxis - 1;
    }

    /**
     * Given a cell coordinate, return the point that represents the upper left corner of that
     * cell
     *
     * @param cellX X coordinate of the cell
     * @param cellY Y coordinate of the cell
     * @param result Array of 2 ints to hold the x and y coordinate of the point
     */
    void cellToPoint(int cellX, int cellY, int[] result) {
        final int hStartPadding = getPaddingLeft();
        final int vStartPadding = getPaddingTop();

        // The corner is the padding plus the cell index times the pitch, minus the folder scroll;
        // this is the reverse of pointToCellExact.
        result[0] = hStartPadding + cellX * (mCellWidth + mWidthGap);
        result[1] = vStartPadding + cellY * (mCellHeight + mHeightGap) - scrollYOffset;
    }

    /**
     * Given a cell coordinate, return the point that represents the center of the cell
     */
    void cellToCenterPoint(int cellX, int cellY, int[] result) {
        regionToCenterPoint(cellX, cellY, 1, 1, result);
    }

    /**
     * Given a cell coordinate and span return the point that represents the center of the region
     */
    public void regionToCenterPoint(int cellX, int cellY, int spanX, int spanY, int[] result) {
        final int hStartPadding = getPaddingLeft();
        final int vStartPadding = getPaddingTop();
        // The centre is the cell corner plus half the size of the spanned region, which is the
        // spans plus the gaps between them. Example: cell width 80, gap 10, cellX 1, span 2 and no
        // padding give 90 + (160 + 10) / 2 = 175.
        result[0] = hStartPadding + cellX * (mCellWidth + mWidthGap)
                + (spanX * mCellWidth + (spanX - 1) * mWidthGap) / 2;
        result[1] = vStartPadding + cellY * (mCellHeight + mHeightGap)
                + (spanY * mCellHeight + (spanY - 1) * mHeightGap) / 2 - scrollYOffset;
    }

    /**
     * Distance along x from a point to the centre of a cell; negative when the point is left of
     * the centre.
     */
    public float getDistanceToX(float x, int[] cell) {
        regionToCenterPoint(cell[0], cell[1], 1, 1, mTmpPoint);
        // This overwrites mTmpPoint.
        return x - mTmpPoint[0];
    }

    /**
     * Width of the grid with its padding for the given number of columns.
     */
    public int getDesiredWidth() {
        // The width is mCountX cells plus one gap fewer than the number of columns. Math.max keeps
        // a zero-column grid from counting a negative gap.
        return getPaddingLeft() + getPaddingRight() + (mCountX * mCellWidth)
                + (Math.max((mCountX - 1), 0) * mWidthGap);
    }

    public int getDesiredHeight() {
        return getDesiredHeight(mCountY);
    }

    /**
     * Height of the grid with its padding when it shows the given number of rows.
     */
    public int getDesiredHeight(int rows) {
        // Example: 4 rows of 100 px, a gap of 10 and padding of 20 at top and bottom give 40 + 400
        // + 30 = 470.
        return getPaddingTop() + getPaddingBottom() + (rows * mCellHeight)
                + (Math.max((rows - 1), 0) * mHeightGap);
    }

    /**
     * The child whose cell rectangle contains the cell (x, y), or null.
     */
    public View getChildAt(int x, int y) {
        return mChildren.getChildAt(x, y);
    }

    /**
     * Moves a child to another cell. With a duration the move is animated; permanent also
     * stores the new cell in the child's params (otherwise it is a temporary move).
     *
     * @return false when the child is not in this grid or the cell is taken
     */
    public boolean animateChildToPosition(final View child, int cellX, int cellY, int duration,
            int delay, boolean permanent, boolean adjustOccupied) {
        CellLayoutChildren clc = getChildrenLayout();
        // The target top-left cell must lie inside the grid; otherwise indexing mOccupied throws
        // ArrayIndexOutOfBoundsException. A target cell that is already marked makes the move
        // return false.
        if (child == null || clc.indexOfChild(child) == -1 || mOccupied[cellX][cellY]) {
            return false;
        }
        final LayoutParams lp = (LayoutParams) child.getLayoutParams();
        final ItemInfo info = (ItemInfo) child.getTag();

        // We cancel any existing animations
        if (mReorderAnimators.containsKey(lp)) {
            // Cancelling runs the old animator's cancel and end callbacks, so the old animator
            // does not lock the item in place. Removing its entry keeps at most one animator per
            // item in the map.
            mReorderAnimators.get(lp).cancel();
            mReorderAnimators.remove(lp);
        }

        final int oldX = lp.x;
        final int oldY = lp.y;
        // Only the top-left cells are updated here; the span of the item is not marked or
        // unmarked.
        if (adjustOccupied) {
            mOccupied[lp.cellX][lp.cellY] = false;
            mOccupied[cellX][cellY] = true;
        }

        // The item is locked so that lp.x and lp.y, read after setupLp, hold the target pixel
        // position. It is unlocked right after, so layout does not snap the item there while the
        // animator drives lp.x and lp.y.
        lp.isLockedToGrid = true;
        if (permanent) {
            lp.cellX = cellX;
            lp.cellY = cellY;
            if (info != null) {
                info.cellX = cellX;
                info.cellY = cellY;
            }
        } else {
            // A temporary move sets only tmpCellX and tmpCellY. LayoutParams.setup reads them only
            // when useTmpCoords is true, and this method does not set that flag.
            lp.tmpCellX = cellX;
            lp.tmpCellY = cellY;
        }
        clc.setupLp(lp);
        lp.isLockedToGrid = false;
        final int newX = lp.x;
        final int newY = lp.y;

        // The old position is restored so that the animation starts from where the item is now.
        lp.x = oldX;
        lp.y = oldY;

        // Exit early if we're not actually moving the view
        if (oldX == newX && oldY == newY) {
            // There is nothing to animate, so the item is locked at its place at once.
            lp.isLockedToGrid = true;
            return true;
        }

        ValueAnimator va = ValueAnimator.ofFloat(0f, 1f);
        va.setDuration(duration);
        mReorderAnimators.put(lp, va);

        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float r = ((Float) animation.getAnimatedValue()).floatValue();
                // The position is a linear blend between old and new pixels on the eased fraction;
                // for example, r = 0.5 from x 0 to x 200 gives 100. requestLayout makes the
                // container apply the new lp.x and lp.y.
                lp.x = (int) ((1 - r) * oldX + r * newX);
                lp.y = (int) ((1 - r) * oldY + r * newY);
                child.requestLayout();
            }
        });
        va.addListener(new AnimatorListenerAdapter() {
            // Set by onAnimationCancel, which runs before onAnimationEnd when an animator is
            // cancelled.
            boolean cancelled = false;

            public void onAnimationEnd(Animator animation) {
                // If the animation was cancelled, it means that another animation
                // has interrupted this one, and we don't want to lock the item into
                // place just yet.
                if (!cancelled) {
                    // Only an animator that ran to the end locks the item back to the grid. A
                    // cancelled animator leaves the item unlocked for the move that replaced it.
                    lp.isLockedToGrid = true;
                    child.requestLayout();
                }
                if (mReorderAnimators.containsKey(lp)) {
                    mReorderAnimators.remove(lp);
                }
            }

            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }
        });
        // The delay lets callers stagger several moves.
        va.setStartDelay(delay);
        va.setInterpolator(mEaseOutInterpolator);
        va.start();
        return true;
    }

    /**
     * Shows the outline of the dragged item at the cell it would land in.
     *
     * @param outline the outline bitmap, or null to show none
     * @param cellX cell of the drop
     */
    void visualizeDropLocation(Bitmap outline, int cellX, int cellY, int spanX, int spanY) {
        // A null outline or a negative cell hides any outline that is shown.
        if (outline == null || cellX < 0 || cellY < 0) {
            clearDragOutlines();
            return;
        }
        mDragOutline = outline;
        cellToPoint(cellX, cellY, mTmpPoint);
        int left = mTmpPoint[0];
        int top = mTmpPoint[1];
        // Center the outline in the cell rectangle of the item.
        int width = spanX * mCellWidth + (spanX - 1) * mWidthGap;
        left += (width - outline.getWidth()) / 2;
        // A 1 by 1 item is aligned with the icon top instead of being centred, moved up by half
        // the maximum blur radius.
        if (spanX == 1 && spanY == 1) {
            top += iconPaddingTop - HolographicOutlineHelper.MAX_OUTER_BLUR_RADIUS / 2;
        } else {
            int height = spanY * mCellHeight + (spanY - 1) * mHeightGap;
            top += (height - outline.getHeight()) / 2;
        }
        // A redraw is requested only when the position changes, so repeated calls for the same
        // cell during a drag do not redraw.
        if (mDragOutlinePos.x != left || mDragOutlinePos.y != top) {
            mDragOutlinePos.set(left, top);
            invalidate();
        }
    }

    public void clearDragOutlines() {
        // A redraw is requested only if an outline was shown.
        if (mDragOutline != null || mDragOutlinePos.x != -1) {
            mDragOutline = null;
            mDragOutlinePos.set(-1, -1);
            invalidate();
        }
    }

    /**
     * Find a starting cell position that will fit the given bounds nearest the requested cell
     * location, taken or not.
     */
    public int[] findNearestArea(int pixelX, int pixelY, int spanX, int spanY, int[] result) {
        // Passes no ignored view and vacantOnly false, so every position counts, taken or not.
        return findNearestArea(pixelX, pixelY, spanX, spanY, null, false, result);
    }

    /**
     * Find an area that will fit the given bounds nearest the requested cell location. Uses
     * Euclidean distance to score multiple vacant areas.
     *
     * @param ignoreView Considers space occupied by this view as unoccupied
     * @param vacantOnly If true, only vacant cells are considered; else the result can be taken
     */
    int[] findNearestArea(int pixelX, int pixelY, int spanX, int spanY, View ignoreView,
            boolean vacantOnly, int[] result) {
        // mark space take by ignoreView as available (method checks if ignoreView is null)
        markCellsAsUnoccupiedForView(ignoreView);

        // For items with a spanX / spanY > 1, the passed in point (pixelX, pixelY) corresponds
        // to the center of the item, but we are searching based on the top-left cell, so
        // we translate the point over to correspond to the top-left.
        pixelX -= (mCellWidth + mWidthGap) * (spanX - 1) / 2f;
        // Example: with span 3 and a pitch of 90 px, the point moves 90 px to the left, from the
        // item's centre to the centre of its first cell.
        pixelY -= (mCellHeight + mHeightGap) * (spanY - 1) / 2f;

        // Keep track of best-scoring drop area
        final int[] bestXY = result != null ? result : new int[2];
        double bestDistance = Double.MAX_VALUE;

        final int countX = mCountX;
        final int countY = mCountY;
        final boolean[][] occupied = mOccupied;

        // Only top-left cells where the span fits inside the grid are tried; for example, span 2
        // on 4 columns tries x from 0 to 2.
        for (int y = 0; y < countY - (spanY - 1); y++) {
            inner:
            for (int x = 0; x < countX - (spanX - 1); x++) {
                if (vacantOnly) {
                    for (int i = 0; i < spanX; i++) {
                        for (int j = 0; j < spanY; j++) {
                            if (occupied[x + i][y + j]) {
                                // small optimization: we can skip to after the column we
                                // just found an occupied cell
                                x += i;
                                // Adding i, plus the loop's own x++, resumes at the column after
                                // the taken one, because every start up to that column would
                                // overlap the taken cell.
                                continue inner;
                            }
                        }
                    }
                }
                // This overwrites mTmpXY, so a caller must not pass mTmpXY as the result.
                final int[] cellXY = mTmpXY;
                cellToCenterPoint(x, y, cellXY);

                double distance = Math.sqrt(Math.pow(cellXY[0] - pixelX, 2)
                        + Math.pow(cellXY[1] - pixelY, 2));
                // Because the test is <=, the later of two equally close cells in reading order
                // wins.
                if (distance <= bestDistance) {
                    bestDistance = distance;
                    bestXY[0] = x;
                    bestXY[1] = y;
                }
            }
        }
        // re-mark space taken by ignoreView as occupied
        markCellsAsOccupiedForView(ignoreView);

        // Return -1, -1 if no suitable location found
        if (bestDistance == Double.MAX_VALUE) {
            bestXY[0] = -1;
            bestXY[1] = -1;
        }
        return bestXY;
    }

    /**
     * Finds the upper-left coordinate of the first rectangle in the grid that can hold a cell of
     * the specified size, in reading order.
     *
     * @param cellXY The array that will contain the position of a vacant cell if such a cell can
     *            be found.
     * @param spanX The horizontal span of the cell we want to find.
     * @param spanY The vertical span of the cell we want to find.
     * @return True if a vacant cell of the specified dimension was found, false otherwise.
     */
    public boolean findCellForSpan(int[] cellXY, int spanX, int spanY) {
        return findVacantCell(cellXY, spanX, spanY, mCountX, mCountY, mOccupied);
    }

    /**
     * Finds the first rectangle of spanX by spanY free cells, going row by row from the top-left
     * cell.
     *
     * @return true and the cell in vacant, or false when no such rectangle is free
     */
    static boolean findVacantCell(int[] vacant, int spanX, int spanY, int xCount, int yCount,
            boolean[][] occupied) {
        // Start cells are scanned row by row, and the loop bounds keep the span inside the grid,
        // so the first fit found is the top-most, then left-most one. Example: on a 4 by 4 grid
        // where only (0,0) is taken, a 2 by 1 request returns (1,0).
        for (int y = 0; y + spanY <= yCount; y++) {
            for (int x = 0; x + spanX <= xCount; x++) {
                boolean available = !occupied[x][y];
                out:
                for (int i = x; i < x + spanX; i++) {
                    for (int j = y; j < y + spanY; j++) {
                        // Any taken cell in the rectangle ends the check for this start at once.
                        available = available && !occupied[i][j];
                        if (!available) break out;
                    }
                }

                if (available) {
                    vacant[0] = x;
                    vacant[1] = y;
                    return true;
                }
            }
        }

        // False is also returned when the span is larger than the grid, because no start cell
        // passes the loop bounds.
        return false;
    }

    /**
     * The first vacant cell of the given size in reading order, or -1, -1 when the grid is full.
     */
    public void getVacantCell(int[] vacant, int spanX, int spanY) {
        if (!findVacantCell(vacant, spanX, spanY, mCountX, mCountY, mOccupied)) {
            vacant[0] = -1;
            vacant[1] = -1;
        }
    }

    /**
     * Places the item in the first vacant cell after the items of this grid (a folder's add
     * button goes there).
     */
    public void getLastCell(ItemInfo info) {
        int[] vacant = new int[2];
        getVacantCell(vacant, 1, 1);
        // With no free cell, the item goes to column 0 of the row just below the grid. That makes
        // cellY equal to mCountY, which is outside the bounds of mOccupied.
        if (vacant[0] < 0) {
            // A full grid puts it right after the last cell.
            vacant[0] = 0;
            vacant[1] = mCountY;
        }
        info.cellX = vacant[0];
        info.cellY = vacant[1];
    }

    /**
     * Called when a drag and drop operation has finished (successfully or not).
     */
    void onDragEnd() {
        clearDragOutlines();
    }

    /**
     * Lays out a child dropped here. At the beginning of the drag operation, the child may
     * have been on another screen, but it is re-parented before this method is called.
     *
     * @param child The child that is being dropped
     */
    public void onDropChild(View child) {
        if (child != null) {
            child.requestLayout();
        }
    }

    private void clearOccupiedCells() {
        for (int x = 0; x < mCountX; x++) {
            for (int y = 0; y < mCountY; y++) {
                mOccupied[x][y] = false;
            }
        }
    }

    public void markCellsAsOccupiedForView(View view) {
        // Views that are not in the container are ignored, including null and views already
        // removed; the unmark method uses the same check.
        if (view == null || view.getParent() != mChildren) return;
        LayoutParams lp = (LayoutParams) view.getLayoutParams();
        markCellsForView(lp.cellX, lp.cellY, lp.cellHSpan, lp.cellVSpan, true);
    }

    public void markCellsAsUnoccupiedForView(View view) {
        if (view == null || view.getParent() != mChildren) return;
        LayoutParams lp = (LayoutParams) view.getLayoutParams();
        markCellsForView(lp.cellX, lp.cellY, lp.cellHSpan, lp.cellVSpan, false);
    }

    private void markCellsForView(int cellX, int cellY, int spanX, int spanY, boolean value) {
        // The loops stop at the grid edge and skip negative cells, so a span that reaches past the
        // grid never indexes outside mOccupied.
        for (int x = cellX; x < cellX + spanX && x < mCountX; x++) {
            for (int y = cellY; y < cellY + spanY && y < mCountY; y++) {
                if (x >= 0 && y >= 0) {
                    mOccupied[x][y] = value;
                }
            }
        }
    }

    /**
     * Draws this page with its items into a bitmap of the given size (a screen-manager
     * thumbnail).
     */
    public Bitmap getPreviewByDraw(int width, int height) {
        // Bitmap.createBitmap rejects sizes that are not positive, so those sizes return null
        // instead.
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        // The scale factors map the page onto the thumbnail. Before the first layout, when the
        // page size is 0, no scaling is done.
        float sx = getWidth() > 0 ? width / (float) getWidth() : 1f;
        float sy = getHeight() > 0 ? height / (float) getHeight() : 1f;
        c.scale(sx, sy);
        // The glass frame is hidden for the snapshot and then restored, so a thumbnail taken
        // during a scroll shows no frame.
        float oldAlpha = mGlassAlpha;
        mGlassAlpha = 0f;
        draw(c);
        mGlassAlpha = oldAlpha;
        // Detaches the bitmap from the canvas before returning it.
        c.setBitmap(null);
        return b;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        int numWidthGaps = mCountX - 1;
        int numHeightGaps = mCountY - 1;

        int newWidth = widthSpecSize;
        int newHeight = heightSpecSize;
        // Unconstrained measuring uses the original sizes and reports the grid's natural size;
        // negative gap attributes count as 0 here.
        if (widthSpecMode == MeasureSpec.UNSPECIFIED || heightSpecMode == MeasureSpec.UNSPECIFIED) {
            mCellWidth = mOriginalCellWidth;
            mCellHeight = mOriginalCellHeight;
            mWidthGap = Math.max(mOriginalWidthGap, 0);
            mHeightGap = Math.max(mOriginalHeightGap, 0);
            newWidth = getDesiredWidth();
            newHeight = getDesiredHeight();
        } else if (mOriginalWidthGap < 0 || mOriginalHeightGap < 0) {
            // The grid fills the page: the free space goes into the gaps up to mMaxGap, and cells
            // shrink when the page is too small for them.
            int hSpace = widthSpecSize - getPaddingLeft() - getPaddingRight();
            int vSpace = heightSpecSize - getPaddingTop() - getPaddingBottom();
            // Cells shrink only when the page cannot hold the original size. Math.max prevents
            // division by a zero count.
            mCellWidth = Math.min(mOriginalCellWidth, hSpace / Math.max(mCountX, 1));
            mCellHeight = Math.min(mOriginalCellHeight, vSpace / Math.max(mCountY, 1));
            // Example: 4 columns, a 480 px spec, no padding, an original cell of 100 and a max gap
            // of 20. Cells stay 100 and the free space is 80, so the gap is min(20, 26) = 20. The
            // leftover 80 - 60 = 20 adds 5 to each cell, giving 105 and a total of exactly 480.
            int hFreeSpace = hSpace - (mCountX * mCellWidth);
            int vFreeSpace = vSpace - (mCountY * mCellHeight);
            mWidthGap = Math.min(mMaxGap, numWidthGaps > 0 ? (hFreeSpace / numWidthGaps) : 0);
            mHeightGap = Math.min(mMaxGap, numHeightGaps > 0 ? (vFreeSpace / numHeightGaps) : 0);
            // What the gaps cannot take widens the cells, so the grid spans the page.
            if (numWidthGaps > 0) {
                // With a single column or row there are no gaps, so the cell is not widened.
                mCellWidth += (hFreeSpace - mWidthGap * numWidthGaps) / mCountX;
            }
            if (numHeightGaps > 0) {
                mCellHeight += (vFreeSpace - mHeightGap * numHeightGaps) / mCountY;
            }
        } else {
            // With fixed gaps the original sizes are used, and an EXACTLY spec keeps its size
            // whether the grid is smaller or larger than it.
            mWidthGap = mOriginalWidthGap;
            mHeightGap = mOriginalHeightGap;
            mCellWidth = mOriginalCellWidth;
            mCellHeight = mOriginalCellHeight;
            if (widthSpecMode == MeasureSpec.AT_MOST) {
                newWidth = Math.min(widthSpecSize, getDesiredWidth());
            }
            if (heightSpecMode == MeasureSpec.AT_MOST) {
                newHeight = Math.min(heightSpecSize, getDesiredHeight());
            }
        }
        // The container gets the final sizes before it is measured, so it positions items with
        // this pass's values.
        mChildren.setCellDimensions(mCellWidth, mCellHeight, mWidthGap, mHeightGap);

        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // The container is measured to exactly the inner area inside the padding.
            int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(newWidth - getPaddingLeft()
                    - getPaddingRight(), MeasureSpec.EXACTLY);
            int childheightMeasureSpec = MeasureSpec.makeMeasureSpec(newHeight - getPaddingTop()
                    - getPaddingBottom(), MeasureSpec.EXACTLY);
            child.measure(childWidthMeasureSpec, childheightMeasureSpec);
        }
        setMeasuredDimension(newWidth, newHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // The container fills the area inside the padding, which is why item coordinates are
            // offset by the padding elsewhere in this class.
            child.layout(getPaddingLeft(), getPaddingTop(),
                    r - l - getPaddingRight(), b - t - getPaddingBottom());
        }
    }

    @Override
    protected void setChildrenDrawingCacheEnabled(boolean enabled) {
        // Cache settings go to the container because the items are its children.
        mChildren.setChildrenDrawingCacheEnabled(enabled);
    }

    @Override
    protected void setChildrenDrawnWithCacheEnabled(boolean enabled) {
        mChildren.setChildrenDrawnWithCacheEnabled(enabled);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new CellLayout.LayoutParams(getContext(), attrs);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Only this class's params are accepted; other params are converted by
        // generateLayoutParams.
        return p instanceof CellLayout.LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new CellLayout.LayoutParams(p);
    }

    /**
     * Layout params that hold an item's cell rectangle; setup turns the rectangle into a pixel x,
     * y, width and height.
     */
    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        /**
         * Horizontal location of the item in the grid.
         */
        @ViewDebug.ExportedProperty
        public int cellX;

        /**
         * Vertical location of the item in the grid.
         */
        @ViewDebug.ExportedProperty
        public int cellY;

        /**
         * Temporary horizontal location of the item in the grid during reorder
         */
        public int tmpCellX;

        /**
         * Temporary vertical location of the item in the grid during reorder
         */
        public int tmpCellY;

        /**
         * Indicates that the temporary coordinates should be used to layout the items
         */
        public boolean useTmpCoords;

        /**
         * Number of cells spanned horizontally by the item.
         */
        @ViewDebug.ExportedProperty
        public int cellHSpan;

        /**
         * Number of cells spanned vertically by the item.
         */
        @ViewDebug.ExportedProperty
        public int cellVSpan;

        /**
         * Indicates whether the item will set its x, y, width and height parameters freely, or
         * whether these will be computed based on cellX, cellY, cellHSpan and cellVSpan.
         */
        public boolean isLockedToGrid = true;

        // X coordinate of the view in the layout.
        @ViewDebug.ExportedProperty
        int x;
        // Y coordinate of the view in the layout.
        @ViewDebug.ExportedProperty
        int y;

        /**
         * Spans default to 1 by 1, and the cell position defaults to 0, 0.
         */
        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            cellHSpan = 1;
            cellVSpan = 1;
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
            cellHSpan = 1;
            cellVSpan = 1;
        }

        /**
         * Copies the margins and the cell rectangle. The temporary cell, useTmpCoords and the
         * pixel position are not copied, and isLockedToGrid starts as true.
         */
        public LayoutParams(LayoutParams source) {
            super(source);
            this.cellX = source.cellX;
            this.cellY = source.cellY;
            this.cellHSpan = source.cellHSpan;
            this.cellVSpan = source.cellVSpan;
        }

        public LayoutParams(int cellX, int cellY, int cellHSpan, int cellVSpan) {
            // Width and height start as MATCH_PARENT and are replaced by setup while the item is
            // locked to the grid.
            super(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            this.cellX = cellX;
            this.cellY = cellY;
            this.cellHSpan = cellHSpan;
            this.cellVSpan = cellVSpan;
        }

        /**
         * Computes the pixel rectangle of the item from its cell (or temporary cell), the cell
         * size and the gaps; the margins shrink it.
         */
        public void setup(int cellWidth, int cellHeight, int widthGap, int heightGap) {
            // Unlocked params keep whatever x and y were set, which is how animateChildToPosition
            // moves an item between cells.
            if (isLockedToGrid) {
                final int myCellHSpan = cellHSpan;
                final int myCellVSpan = cellVSpan;
                final int myCellX = useTmpCoords ? tmpCellX : cellX;
                final int myCellY = useTmpCoords ? tmpCellY : cellY;

                // Example: span 2, cell 80, gap 10 and zero margins give a width of 170, and cellX
                // 1 gives x = 90. Margins inset the rectangle on each side.
                width = myCellHSpan * cellWidth + ((myCellHSpan - 1) * widthGap) - leftMargin
                        - rightMargin;
                height = myCellVSpan * cellHeight + ((myCellVSpan - 1) * heightGap) - topMargin
                        - bottomMargin;
                // Positions do not include this layout's padding; they are relative to the
                // container.
                x = myCellX * (cellWidth + widthGap) + leftMargin;
                y = myCellY * (cellHeight + heightGap) + topMargin;
            }
        }

        public String toString() {
            return "(" + this.cellX + ", " + this.cellY + ")";
        }

        /** The left of the view in the layout (ScreenManagerLayoutParams places its items so). */
        public void setX(int x) {
            this.x = x;
        }

        public void setY(int y) {
            this.y = y;
        }
    }

    /**
     * The item touched last on a page: its view (null for an empty cell), its cell and span, and
     * the page's screen number.
     */
    public static final class CellInfo {
        /**
         * Null when the touch was on an empty cell.
         */
        public View cell;
        /**
         * -1 means that no cell is recorded, as after clearTagCellInfo.
         */
        public int cellX = -1;
        public int cellY = -1;
        public int spanX;
        public int spanY;
        /**
         * Set by getCellInfo from the page's index in its Workspace.
         */
        public int screen;
        public long container;

        @Override
        public String toString() {
            return "Cell[view=" + (cell == null ? "null" : cell.getClass())
                    + ", x=" + cellX + ", y=" + cellY + "]";
        }
    }
}
