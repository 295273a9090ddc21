/*
 * A custom View that draws adapter item views in a column around a current index. setCurrentItem
 * moves it directly, while scroll drives a Scroller frame by frame through mScrollStep. Each
 * frame's pixel change goes to doScroll, which adds it to mScrollingOffset and moves the current
 * item at each full item height. finishScrolling then snaps to the nearest item and tells the
 * listeners. onDraw places each item by its slot minus mScrollingOffset, and item views are cached
 * per index in mItemViews and measured each time they are fetched.
 */
package com.dalvono.cma.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import com.dalvono.cma.wheel.widget.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of items (the views of its adapter): the current item in the middle, its
 * neighbours above and below. scroll turns it by a number of items over a time, stopScrolling
 * halts it on the nearest item. A cyclic wheel goes round from the last item to the first.
 * Listeners hear each change of the current item and the start and end of each turn.
 */
public class WheelView extends View {
    /** Items shown: the current one and one on each side. */
    private static final int VISIBLE_ITEMS = 3;

    /**
     * Null means the wheel has no items.
     */
    private WheelViewAdapter mViewAdapter;
    /**
     * Starts at 0; setCurrentItem keeps it within 0..count-1 whenever there are items.
     */
    private int mCurrentItem;
    private boolean mCyclic;

    /** How far (pixels) the wheel has turned past the current item towards the next. */
    private int mScrollingOffset;
    /**
     * True from scroll until finishScrolling; mScrollStep does nothing while it is false.
     */
    private boolean mScrolling;
    /**
     * The Scroller's Y at the previous frame, so each frame applies only the change since then.
     */
    private int mLastScrollY;
    /**
     * A linear interpolator keeps the turning speed even.
     */
    private final Scroller mScroller;

    private final List<OnWheelChangedListener> mChangingListeners =
            new ArrayList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> mScrollingListeners =
            new ArrayList<OnWheelScrollListener>();

    /** The item views by index, handed back to the adapter to be filled again. */
    private final SparseArray<View> mItemViews = new SparseArray<View>();

    /**
     * Runs once per animation frame while the wheel turns.
     */
    private final Runnable mScrollStep = new Runnable() {
        @Override
        public void run() {
            // A step still queued after a stop does nothing.
            if (!mScrolling) {
                return;
            }
            boolean more = mScroller.computeScrollOffset();
            int y = mScroller.getCurrY();
            // A Scroller at 40 and then 55 gives a delta of 15.
            int delta = y - mLastScrollY;
            mLastScrollY = y;
            if (delta != 0) {
                doScroll(delta);
            }
            // It posts itself again until the Scroller ends, and then it snaps.
            if (more && !mScroller.isFinished()) {
                postOnAnimation(this);
            } else {
                finishScrolling();
            }
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mScroller = new Scroller(context, new LinearInterpolator());
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        mViewAdapter = viewAdapter;
        // The cached views were made by the old adapter, so they are dropped; the layout is redone
        // because item sizes may differ.
        mItemViews.clear();
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        mCyclic = cyclic;
        invalidate();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    /**
     * Makes index the current item (a cyclic wheel takes any index round; another keeps it within
     * the items); the changing listeners hear a change.
     */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        // With no items there is nothing to select, and the current index stays as it is.
        if (count == 0) {
            return;
        }
        if (mCyclic) {
            // The double modulo also wraps negative values: with 5 items, -1 gives 4 and 7 gives
            // 2.
            index = ((index % count) + count) % count;
        } else {
            // With 5 items, 9 gives 4 and -2 gives 0.
            index = Math.max(0, Math.min(index, count - 1));
        }
        // The offset is cleared even when the index does not change; doScroll saves it and puts it
        // back around this call.
        mScrollingOffset = 0;
        if (index != mCurrentItem) {
            int old = mCurrentItem;
            mCurrentItem = index;
            for (OnWheelChangedListener listener : mChangingListeners) {
                listener.onChanged(this, old, index);
            }
        }
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        mScrollingListeners.add(listener);
    }

    public boolean isScrolling() {
        return mScrolling;
    }

    /**
     * Turns the wheel by itemsToScroll items (negative: backwards) in time milliseconds. A wheel
     * that is not cyclic stops at its first or last item.
     */
    public void scroll(int itemsToScroll, int time) {
        if (getItemsCount() == 0) {
            return;
        }
        // A running turn is cut off, and the new one starts from where the wheel is now, with Y
        // counted again from 0.
        mScroller.forceFinished(true);
        mLastScrollY = 0;
        // The distance is items times item height: 3 items of 40 px is 120 px.
        mScroller.startScroll(0, 0, 0, itemsToScroll * getItemHeight(), time);
        // The start is announced only when the wheel is not already turning, so a scroll during
        // another turn does not announce it again.
        if (!mScrolling) {
            mScrolling = true;
            for (OnWheelScrollListener listener : mScrollingListeners) {
                listener.onScrollingStarted(this);
            }
        }
        // Removing the step before posting it keeps only one queued.
        removeCallbacks(mScrollStep);
        postOnAnimation(mScrollStep);
    }

    /**
     * Halts a turning wheel on the item nearest to the middle.
     */
    public void stopScrolling() {
        mScroller.forceFinished(true);
        if (mScrolling) {
            finishScrolling();
        }
    }

    private void finishScrolling() {
        removeCallbacks(mScrollStep);
        int itemHeight = getItemHeight();
        int steps = 0;
        // The wheel snaps to the next item only when it is more than half an item past: with a
        // height of 40, an offset of 25 gives +1, 15 gives 0 and -25 gives -1.
        if (Math.abs(mScrollingOffset) > itemHeight / 2) {
            steps = mScrollingOffset > 0 ? 1 : -1;
        }
        mScrollingOffset = 0;
        if (steps != 0) {
            setCurrentItem(mCurrentItem + steps);
        }
        // The flag is cleared after the snap, so a change listener called by the snap still sees
        // isScrolling true.
        mScrolling = false;
        for (OnWheelScrollListener listener : mScrollingListeners) {
            listener.onScrollingFinished(this);
        }
        invalidate();
    }

    /**
     * Moves the wheel by delta pixels; every whole item passed changes the current item.
     */
    private void doScroll(int delta) {
        int itemHeight = getItemHeight();
        int count = getItemsCount();
        mScrollingOffset += delta;
        // Integer division cuts toward zero: with a height of 40, an offset of 95 gives 2 steps
        // and leaves 15, and -50 gives -1 and leaves -10.
        int steps = mScrollingOffset / itemHeight;
        if (steps != 0) {
            int target = mCurrentItem + steps;
            // Past either end of a wheel that is not cyclic, the index is clamped, the Scroller
            // stops and the rest of the offset is dropped, so the next frame ends the turn.
            if (!mCyclic && (target < 0 || target >= count)) {
                // the end of a wheel that does not go round
                target = Math.max(0, Math.min(target, count - 1));
                mScroller.forceFinished(true);
                mScrollingOffset = 0;
            } else {
                mScrollingOffset -= steps * itemHeight;
            }
            // setCurrentItem clears the offset, so the remainder is kept here and put back so the
            // motion carries on without a jump.
            int offset = mScrollingOffset;
            setCurrentItem(target);
            mScrollingOffset = offset;
        }
        invalidate();
    }

    private int getItemsCount() {
        return mViewAdapter == null ? 0 : mViewAdapter.getItemsCount();
    }

    /**
     * The height of one item: that of the adapter's item view, else a share of the wheel.
     */
    private int getItemHeight() {
        // With no items, index 0 is outside the items, so the empty item is measured.
        View item = getItemView(mCurrentItem);
        int height = item != null ? item.getMeasuredHeight() : 0;
        if (height <= 0) {
            // The fallback is a third of the view's height, and the floor of 1 keeps doScroll from
            // dividing by zero.
            height = getHeight() / VISIBLE_ITEMS;
        }
        return Math.max(height, 1);
    }

    /**
     * The measured view of an item (index within the items), or the empty item for one outside.
     */
    private View getItemView(int index) {
        if (mViewAdapter == null) {
            return null;
        }
        int count = getItemsCount();
        View view;
        // Any index outside the items, such as the neighbour above the first item on a wheel that
        // is not cyclic, uses the empty item, cached under -1.
        if (count > 0 && index >= 0 && index < count) {
            // The cached view goes back to the adapter so it can be filled again.
            view = mViewAdapter.getItem(index, mItemViews.get(index), null);
            if (view != null) {
                mItemViews.put(index, view);
            }
        } else {
            view = mViewAdapter.getEmptyItem(mItemViews.get(-1), null);
            if (view != null) {
                mItemViews.put(-1, view);
            }
        }
        if (view != null) {
            measureItem(view);
        }
        return view;
    }

    private void measureItem(View view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // The width is exact when the item's layout width is set above 0, otherwise at most the
        // wheel's inner width, or unbounded before the wheel has a width.
        int widthSpec = lp != null && lp.width > 0
                ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(Math.max(width, 0), width > 0
                        ? MeasureSpec.AT_MOST : MeasureSpec.UNSPECIFIED);
        // The height is exact when the item's layout height is set above 0, otherwise the item's
        // own height.
        int heightSpec = lp != null && lp.height > 0
                ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, heightSpec);
        // The item is laid out at the origin; onDraw places it by translating the canvas.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int itemWidth = 0;
        int itemHeight = 0;
        View item = getItemView(mCurrentItem);
        if (item != null) {
            itemWidth = item.getMeasuredWidth();
            itemHeight = item.getMeasuredHeight();
        }
        int width = resolveSize(itemWidth + getPaddingLeft() + getPaddingRight(),
                widthMeasureSpec);
        // The wheel asks for three items' height plus padding: items 40 px tall with no padding
        // ask for 120, and resolveSize then applies the parent's limits.
        int height = resolveSize(itemHeight * VISIBLE_ITEMS + getPaddingTop()
                + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        int itemHeight = getItemHeight();
        // A height of 120 with items 40 px tall puts the middle slot's top at 40.
        int centerTop = (getHeight() - itemHeight) / 2;
        canvas.save();
        canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom());
        // around is 3/2+1 = 2, so slots -2..2 are drawn, one more than is visible on each side, so
        // items can slide in while the wheel turns.
        int around = VISIBLE_ITEMS / 2 + 1;
        for (int i = -around; i <= around; i++) {
            int index = mCurrentItem + i;
            if (mCyclic) {
                // Out-of-range indices on a wheel that is not cyclic are left alone, and
                // getItemView gives them the empty item.
                index = ((index % count) + count) % count;
            }
            View view = getItemView(index);
            if (view == null) {
                continue;
            }
            canvas.save();
            // With centerTop 40, items 40 px tall and an offset of 10, slot -1 is drawn at -10,
            // slot 0 at 30 and slot 1 at 70, so the items rise as the offset grows.
            canvas.translate((getWidth() - view.getMeasuredWidth()) / 2f,
                    centerTop + i * itemHeight - mScrollingOffset);
            view.draw(canvas);
            canvas.restore();
        }
        canvas.restore();
    }
}
