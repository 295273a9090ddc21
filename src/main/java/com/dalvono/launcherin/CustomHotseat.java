/*
 * Keeps the dock's items in one row of evenly shared slots and lets a drag open, fill or close a
 * slot while items slide between slots. mTotalCount sets the slot width used both for hit testing
 * (findNearestPosition, getBestAddLocation) and, through onMeasure, for the cell width handed to
 * mChildren, so each change to it is followed by requestLayout. Adding a view grows the count or
 * consumes the slot doAddTotalCount opened, and removing one outside a drag shrinks it back to one
 * slot per item. moveItemFromPtoP updates cell occupancy and the item's params, then animates lp.x
 * from the old slot to the new one, with at most one animator per view in mMoveAnimators.
 */
package com.dalvono.launcherin;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;

import java.util.HashMap;

/**
 * The dock's single row. Its items sit in slots ("positions") that share the width evenly, so the
 * row is always centred: with n slots each slot is 1/n of the width. While an item is dragged over
 * the dock one extra slot may be opened (doAddTotalCount) and the items slide between slots
 * (moveItemFromPtoP); moveBackTotalCount returns to one slot per item.
 */
public class CustomHotseat extends HotseatCellLayout {

    /** Number of slots the width is divided into. */
    private int mTotalCount = 0;
    /** True while a slot has been opened for a dragged item. */
    private boolean mAdded = false;
    /** Slot whose drop outline is shown, or -1. */
    private int mTempPosition = -1;

    /**
     * At most one move animator per item: moveItemFromPtoP cancels and replaces an entry, and a
     * finished animation removes its own.
     */
    private final HashMap<View, ValueAnimator> mMoveAnimators = new HashMap<View, ValueAnimator>();
    private final DecelerateInterpolator mInterpolator = new DecelerateInterpolator(1.5f);

    public CustomHotseat(Context context) {
        this(context, null);
    }

    public CustomHotseat(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomHotseat(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The dock shows no page background.
        mNormalBackground = null;
    }

    /**
     * Params of a dock item: position is its slot, which is also its cellX.
     */
    public static class LayoutParams extends CellLayout.LayoutParams {
        public int position;

        public LayoutParams(int cellX, int cellY, int cellHSpan, int cellVSpan, int position) {
            super(cellX, cellY, cellHSpan, cellVSpan);
            this.position = position;
        }

        public LayoutParams(android.view.ViewGroup.LayoutParams source) {
            super(source);
            if (source instanceof LayoutParams) {
                position = ((LayoutParams) source).position;
            }
        }
    }

    public LayoutParams createLayoutParams(int spanX, int spanY, int cellX, int cellY,
            int position) {
        return new LayoutParams(cellX, cellY, spanX, spanY, position);
    }

    /**
     * Every dock item takes one slot of the single row.
     */
    public void resizeLayoutParmas(LayoutParams lp) {
        lp.cellHSpan = 1;
        lp.cellVSpan = 1;
        lp.cellY = 0;
        lp.cellX = lp.position;
    }

    public int getTotalCount() {
        return mTotalCount;
    }

    /**
     * Opens one more slot if the row has room for it.
     *
     * @return true when a slot was added
     */
    public boolean doAddTotalCount() {
        // Capped at mCountX: once the count reaches it no slot opens and the caller gets false.
        if (mTotalCount < mCountX) {
            mTotalCount++;
            mAdded = true;
            requestLayout();
            return true;
        }
        return false;
    }

    /**
     * Closes the slot that doAddTotalCount opened, if one is open.
     */
    public void clearAddTotalCount() {
        if (mAdded) {
            mAdded = false;
            mTotalCount = Math.max(mTotalCount - 1, 0);
            requestLayout();
        }
    }

    /**
     * One slot per item again.
     */
    public void moveBackTotalCount() {
        mAdded = false;
        // Counts all children, hidden ones included, and never exceeds mCountX.
        mTotalCount = Math.min(mChildren.getChildCount(), mCountX);
        requestLayout();
    }

    /**
     * Removes the drop outline.
     */
    public void clearTemposition() {
        mTempPosition = -1;
        clearDragOutlines();
    }

    private int slotCount() {
        // At least 1, so the slot width never divides by zero when the dock is empty.
        return Math.max(mTotalCount, 1);
    }

    private float slotWidth() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Example: 1000 px of inner width and 4 slots give 250 px per slot, so slot 1 is centred
        // 375 px past the left padding.
        return width / (float) slotCount();
    }

    private float slotCenterX(int position) {
        return getPaddingLeft() + slotWidth() * (position + 0.5f);
    }

    /**
     * The slot under x (in this view's coordinates).
     */
    public int findNearestPosition(float x, float y) {
        // Truncation plus clamping: with 250 px slots, x = 900 gives slot 3, x = 1100 would give 4
        // and is clamped to 3, and any x left of the padding gives 0.
        int p = (int) ((x - getPaddingLeft()) / slotWidth());
        return Math.max(0, Math.min(p, slotCount() - 1));
    }

    /**
     * Distance from x to the centre of the slot.
     */
    public float getDistanceFromPosition(float x, float y, int position) {
        return Math.abs(getXDistanceFormPosition(x, y, position));
    }

    /**
     * Signed distance from x to the centre of the slot: negative left of it.
     */
    public float getXDistanceFormPosition(float x, float y, int position) {
        return x - slotCenterX(position);
    }

    /**
     * The visible item in the slot, or null.
     */
    public View getViewAtPosition(int position) {
        final int count = mChildren.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = mChildren.getChildAt(i);
            // Items that are not VISIBLE are skipped, so a hidden item never counts as filling its
            // slot here.
            if (child.getVisibility() != View.VISIBLE) {
                continue;
            }
            if (((LayoutParams) child.getLayoutParams()).position == position) {
                return child;
            }
        }
        return null;
    }

    /**
     * Where to open a slot for an item dropped at x over the given slot: before it when x is
     * left of its centre, after it otherwise.
     */
    public int getBestAddLocation(int x, int targetPosition) {
        if (mTotalCount == 0) {
            return 0;
        }
        // With 250 px slots, x = 300 over slot 1 (centre 375) gives 1 and x = 400 gives 2; the
        // result is clamped to 0..mTotalCount, where mTotalCount means after the last item.
        int best = getXDistanceFormPosition(x, 0, targetPosition) < 0 ? targetPosition
                : targetPosition + 1;
        return Math.max(0, Math.min(best, mTotalCount));
    }

    /**
     * Shows the outline of the dragged item at a slot.
     */
    public void visualizeDropLocation(int position, Object outline, Object offset) {
        mTempPosition = position;
        // A non-Bitmap outline or a negative position removes any outline instead, though
        // mTempPosition still records the position.
        if (outline instanceof Bitmap && position >= 0) {
            visualizeDropLocation((Bitmap) outline, position, 0, 1, 1);
        } else {
            clearDragOutlines();
        }
    }

    /**
     * Adds an item at the slot its params name.
     */
    public void addViewToCellLayout(View child, LayoutParams lp) {
        resizeLayoutParmas(lp);
        // Positions at or past mCountX are dropped without adding the view, and the caller is not
        // told.
        if (lp.position >= mCountX) {
            return;
        }
        addViewToCellLayout(child, -1, child.getId(), lp, true);
    }

    @Override
    public boolean addViewToCellLayout(View child, int index, int childId,
            CellLayout.LayoutParams params, boolean markCells) {
        LayoutParams lp;
        if (params instanceof LayoutParams) {
            lp = (LayoutParams) params;
        } else {
            // Plain cell params are converted, taking the slot from cellX and forcing the single
            // row.
            lp = new LayoutParams(params);
            lp.position = params.cellX;
            lp.cellX = params.cellX;
            lp.cellY = 0;
        }
        boolean added = super.addViewToCellLayout(child, index, childId, lp, markCells);
        if (added) {
            // A slot opened for the drop is already counted, so the count is not grown again.
            if (mAdded) {
                // The item fills the slot opened for it.
                mAdded = false;
            } else {
                // Otherwise the count grows to cover the new item: with 3 slots, an item at
                // position 5 and 4 children give max(4, 6, 4) = 6, then capped at mCountX.
                mTotalCount = Math.min(mCountX, Math.max(mTotalCount + 1,
                        Math.max(lp.position + 1, mChildren.getChildCount())));
            }
        }
        return added;
    }

    @Override
    public void removeView(View view) {
        ViewParent parent = getParent();
        // The Hotseat parent is told first, and only for views that really sit in mChildren.
        if (parent instanceof Hotseat && view.getParent() == mChildren) {
            ((Hotseat) parent).removeChildrenView(view);
        }
        super.removeView(view);
        // During a drag the slot count stays as it is, so an opened slot survives the dragged
        // item's removal; otherwise it shrinks to one slot per item.
        if (mLauncher == null || mLauncher.getDragController() == null
                || !mLauncher.getDragController().isDragging()) {
            moveBackTotalCount();
        }
    }

    @Override
    public void removeAllViewsInLayout() {
        super.removeAllViewsInLayout();
        // The counts reset with the views, so later adds rebuild mTotalCount from 0.
        mTotalCount = 0;
        mAdded = false;
    }

    /**
     * Moves an item to another slot; animated over duration ms after delay ms, or at once.
     */
    public void moveItemFromPtoP(int position, final View view, boolean animate, int duration,
            int delay) {
        final LayoutParams lp = (LayoutParams) view.getLayoutParams();
        // A move already running for this view is cancelled before its params change, so two
        // animators never write the same lp.x.
        ValueAnimator running = mMoveAnimators.remove(view);
        if (running != null) {
            running.cancel();
        }
        // Occupancy is cleared at the old cell before cellX changes and set at the new cell after;
        // the other order would clear the wrong cell.
        markCellsAsUnoccupiedForView(view);
        lp.position = position;
        lp.cellX = position;
        markCellsAsOccupiedForView(view);

        final int oldX = lp.x;
        // setupLp is run with the grid lock on to read the new slot's x as the animation target.
        lp.isLockedToGrid = true;
        mChildren.setupLp(lp);
        final int newX = lp.x;
        // No animation when none was asked for, when the x is unchanged, or before the dock has a
        // width; the item just takes its new place on the next layout.
        if (!animate || oldX == newX || getWidth() == 0) {
            view.requestLayout();
            return;
        }
        // The item is unlocked and put back at its old x, and from there the animator writes lp.x
        // on each frame.
        lp.isLockedToGrid = false;
        lp.x = oldX;
        ValueAnimator va = ValueAnimator.ofFloat(0f, 1f);
        va.setDuration(duration);
        va.setStartDelay(delay);
        va.setInterpolator(mInterpolator);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float r = (Float) animation.getAnimatedValue();
                // Linear blend of the two ends by the interpolated fraction: moving from x 0 to x
                // 250, a fraction of 0.5 places the item at 125.
                lp.x = (int) ((1 - r) * oldX + r * newX);
                view.requestLayout();
            }
        });
        va.addListener(new AnimatorListenerAdapter() {
            private boolean mCancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancelled move leaves its end handler idle, so it neither relocks the item nor
                // removes the map entry of the animator that replaces it.
                mCancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!mCancelled) {
                    lp.isLockedToGrid = true;
                    mMoveAnimators.remove(view);
                    view.requestLayout();
                }
            }
        });
        mMoveAnimators.put(view, va);
        va.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The slots share the width; the row keeps the cell height the grid computed.
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        // Integer division: 1000 px over 3 slots gives 333 px cells and leaves 1 px, while the
        // float slotWidth used for hit testing stays 333.33.
        mCellWidth = width / slotCount();
        mCellHeight = height;
        mWidthGap = 0;
        mHeightGap = 0;
        mChildren.setCellDimensions(mCellWidth, mCellHeight, 0, 0);
        // mChildren is measured again with the slot cell size, so setupLp recomputes every item's
        // params for the current slot count.
        mChildren.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
