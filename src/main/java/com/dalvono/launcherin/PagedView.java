/*
 * Lays out the child views as a horizontal strip of equally sized pages, separated by
 * mPageSpacing, and moves between them by changing the horizontal scroll position. Touch input
 * passes first through onInterceptTouchEvent, which uses determineScrollingStart to decide when a
 * horizontal drag begins. It then goes to onTouchEvent, which drags the strip and, on release,
 * picks a target page from the distance moved and the velocity. Every move ends in snapToPage,
 * which starts mScroller; computeScrollHelper advances it, both from computeScroll while drawing
 * and from the posted mScrollStepper, and copies mNextPage into mCurrentPage when it finishes.
 * pageBeginMoving and pageEndMoving bracket each move, and during a move dispatchDraw asks
 * mPageEffectFactory for a matrix for each visible page.
 */
package com.dalvono.launcherin;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.dalvono.cma.BasePreference;

/**
 * A row of full-size pages that the finger scrolls sideways; a release snaps to the nearest page
 * (or the next one after a fling). While pages move, the selected page effect of
 * PageEffectFactory transforms each visible page as it is drawn.
 */
public abstract class PagedView extends ViewGroup {
    private static final String TAG = "PagedView";
    /**
     * Marks mNextPage as "no snap pending"; computeScrollHelper and onLayout test for this value.
     */
    protected static final int INVALID_PAGE = -1;

    // the min drag distance for a fling to register, to prevent random page shifts
    private static final int MIN_LENGTH_FOR_FLING = 25;

    /**
     * In milliseconds, passed to Scroller.startScroll; it is also the upper bound for durations
     * derived from a fling in snapToPageWithVelocity.
     */
    protected static final int PAGE_SNAP_ANIMATION_DURATION = 550;

    // The page is moved more than halfway, automatically move to the next page on touch up.
    private static final float SIGNIFICANT_MOVE_THRESHOLD = 0.4f;

    /**
     * In density-independent pixels per second; init scales both values by density, so with
     * density 2 a fling needs more than 3000 px/s and slow releases are below 500 px/s.
     */
    private static final int MIN_SNAP_VELOCITY = 1500;
    private static final int MIN_FLING_VELOCITY = 250;

    /**
     * Pixel thresholds derived once in init; onTouchEvent and snapToPageWithVelocity compare
     * tracker velocities against them.
     */
    protected int mFlingThresholdVelocity;
    protected int mMinFlingVelocity;

    protected float mDensity;

    /**
     * Index of the page at rest; setCurrentPage and computeScrollHelper clamp it into
     * 0..pageCount-1 whenever they assign it.
     */
    protected int mCurrentPage;
    /**
     * Target of the snap in progress; set by snapToPage and moved into mCurrentPage by
     * computeScrollHelper once the Scroller finishes.
     */
    protected int mNextPage = INVALID_PAGE;
    /**
     * Scroll x at which the last page fills the view; recomputed in onMeasure and onLayout and
     * read by scrollToBound.
     */
    protected int mMaxScrollX;
    protected Scroller mScroller;
    private VelocityTracker mVelocityTracker;

    /**
     * X where the current pointer went down or took over; on release, deltaX is measured from here
     * to decide significant moves.
     */
    private float mDownMotionX;
    protected float mLastMotionX;
    /**
     * Fractional pixels not yet scrolled, because scrollBy takes whole pixels; onTouchEvent adds
     * them to the next delta.
     */
    protected float mLastMotionXRemainder;
    protected float mLastMotionY;
    /**
     * Absolute horizontal travel summed over the gesture; a release counts as a fling only when it
     * exceeds MIN_LENGTH_FOR_FLING.
     */
    protected float mTotalMotionX;

    /**
     * REST means no drag and no interception; SCROLLING means the strip follows the finger;
     * PREV_PAGE and NEXT_PAGE mean the touch went down on a side strip, so a release flips one
     * page.
     */
    protected final static int TOUCH_STATE_REST = 0;
    protected final static int TOUCH_STATE_SCROLLING = 1;
    protected final static int TOUCH_STATE_PREV_PAGE = 2;
    protected final static int TOUCH_STATE_NEXT_PAGE = 3;

    protected int mTouchState = TOUCH_STATE_REST;

    protected OnLongClickListener mLongClickListener;

    /**
     * Set on each down in onInterceptTouchEvent and cleared when a drag starts or the gesture
     * ends; cancelCurrentPageLongPress uses it so it cancels only once.
     */
    protected boolean mAllowLongPress = true;

    /**
     * mTouchSlop catches any movement, and mPagingTouchSlop is the horizontal distance needed to
     * start a page drag.
     */
    protected int mTouchSlop;
    private int mPagingTouchSlop;
    private int mMaximumVelocity;
    protected int mPageSpacing;

    protected static final int INVALID_POINTER = -1;

    /**
     * Pointer whose x drives the drag; it is INVALID_POINTER between gestures, and
     * onSecondaryPointerUp moves it to another pointer.
     */
    protected int mActivePointerId = INVALID_POINTER;

    private PageSwitchListener mPageSwitchListener;

    /**
     * Guards pageBeginMoving and pageEndMoving, so each move calls onPageBeginMoving and
     * onPageEndMoving exactly once.
     */
    protected boolean mIsPageMoving = false;

    /** Turns the pages' effects; the selected effect comes from the desktop settings. */
    protected PageEffectFactory mPageEffectFactory;
    /**
     * Effect index set by setSelectedEffect; the value EFFECTS_RANDOM makes getCurrentEffect
     * choose mRandomEffect instead.
     */
    protected int mSelectedEffect = PageEffectFactory.EFFECTS_RANDOM;
    /** The effect used by the current page move when "random" is selected. */
    private int mRandomEffect = -1;

    /**
     * Called with the page and its index after setCurrentPage, after each completed snap, and once
     * right away when a listener is registered.
     */
    public interface PageSwitchListener {
        void onPageSwitch(View newPage, int newPageIndex);
    }

    public PagedView(Context context) {
        this(context, null);
    }

    public PagedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads the pageSpacing attribute (0 when absent) before init, so mPageSpacing is set before
     * any measuring; the TypedArray must be recycled after reading.
     */
    public PagedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PagedView, defStyle, 0);
        mPageSpacing = a.getDimensionPixelSize(R.styleable.PagedView_pageSpacing, 0);
        a.recycle();

        setHapticFeedbackEnabled(false);
        init();
    }

    /**
     * Initializes various states for this workspace.
     */
    protected void init() {
        // The quintic ScrollInterpolator makes every snap start fast and decelerate into place.
        mScroller = new Scroller(getContext(), new ScrollInterpolator());
        mCurrentPage = 0;

        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        mTouchSlop = configuration.getScaledTouchSlop();
        mPagingTouchSlop = configuration.getScaledPagingTouchSlop();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
        mDensity = getResources().getDisplayMetrics().density;

        // Converts the dp-per-second constants to pixels once; a later change of display density
        // is not picked up here.
        mFlingThresholdVelocity = (int) (MIN_SNAP_VELOCITY * mDensity);
        mMinFlingVelocity = (int) (MIN_FLING_VELOCITY * mDensity);

        // The factory is bound to this view and builds per-page matrices in dispatchDraw;
        // resetChild undoes them in onPageEndMoving.
        mPageEffectFactory = PageEffectFactory.newInstance(this);
        mPageEffectFactory.effectCount = 9;
        // With custom drawing order off, pages are drawn in child index order, which matches the
        // loop in dispatchDraw.
        setChildrenDrawingOrderEnabled(false);
    }

    /**
     * Reads the page effect chosen in the desktop settings (R.array.effects_settings_value).
     */
    public void loadSelectedEffect() {
        // The stored preference wins; the default taken from the array is used when there is no
        // BasePreference instance or it returns null.
        String[] values = getResources().getStringArray(R.array.effects_settings_value);
        String value = null;
        if (BasePreference.getInstance() != null) {
            value = BasePreference.getInstance().getEffectValue(
                    PageEffectFactory.getDefaultEffect(values));
        }
        if (value == null) {
            value = PageEffectFactory.getDefaultEffect(values);
        }
        int effect = PageEffectFactory.DEFAULT_EFFECT_INDEX;
        // A value that is not an integer leaves effect at DEFAULT_EFFECT_INDEX instead of
        // throwing.
        try {
            effect = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            // an unknown value keeps the default effect
        } catch (NullPointerException e) {
            // no value keeps the default effect
        }
        setSelectedEffect(effect);
    }

    public void setSelectedEffect(int effect) {
        mSelectedEffect = effect;
        mPageEffectFactory.setSelectedIndex(effect);
        // Clearing the random pick makes the next move choose a fresh effect for the new
        // selection.
        mRandomEffect = -1;
    }

    /**
     * The effect that transforms the pages now: the selected one, or for "random" one picked for
     * each page move.
     */
    public int getCurrentEffect() {
        // The random effect is chosen lazily on the first draw of a move and kept until
        // onPageEndMoving clears it, so one move never switches effect between frames.
        if (mSelectedEffect == PageEffectFactory.EFFECTS_RANDOM) {
            if (mRandomEffect < 0) {
                mRandomEffect = mPageEffectFactory.random();
            }
            return mRandomEffect;
        }
        return mSelectedEffect;
    }

    public void setPageSwitchListener(PageSwitchListener pageSwitchListener) {
        mPageSwitchListener = pageSwitchListener;
        if (mPageSwitchListener != null) {
            // Reports the current state at once, so a new listener does not wait for the next page
            // switch.
            mPageSwitchListener.onPageSwitch(getPageAt(mCurrentPage), mCurrentPage);
        }
    }

    /**
     * Returns the index of the currently displayed page.
     */
    public int getCurrentPage() {
        return mCurrentPage;
    }

    /**
     * Same as getCurrentPage.
     */
    public int getCurrentScreen() {
        return mCurrentPage;
    }

    public int getPageCount() {
        return getChildCount();
    }

    public View getPageAt(int index) {
        return getChildAt(index);
    }

    public int getPageSpacing() {
        return mPageSpacing;
    }

    /**
     * Updates the scroll of the current page immediately to its final scroll position.
     */
    protected void updateCurrentPageScroll() {
        // Stopping the Scroller first keeps a later computeScroll from moving the view away from
        // the position set by scrollTo.
        mScroller.forceFinished(true);
        scrollTo(getScrollWidth(mCurrentPage), 0);
    }

    /**
     * Sets the current page.
     */
    void setCurrentPage(int currentPage) {
        // Stops any running snap so the jump below is not overwritten by animation frames.
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }
        // don't introduce any checks like mCurrentPage == currentPage here-- if we change the
        // the default
        if (getChildCount() == 0) {
            return;
        }

        // Clamps the request into range: with 5 pages, 7 becomes 4 and -2 becomes 0.
        mCurrentPage = Math.max(0, Math.min(currentPage, getPageCount() - 1));
        updateCurrentPageScroll();
        notifyPageSwitchListener();
        invalidate();
    }

    protected void notifyPageSwitchListener() {
        if (mPageSwitchListener != null) {
            mPageSwitchListener.onPageSwitch(getPageAt(mCurrentPage), mCurrentPage);
        }
    }

    /**
     * Only the first call of a move has an effect; snapToPage and drag starts may both call it.
     */
    protected void pageBeginMoving() {
        if (!mIsPageMoving) {
            mIsPageMoving = true;
            onPageBeginMoving();
        }
    }

    protected void pageEndMoving() {
        if (mIsPageMoving) {
            mIsPageMoving = false;
            onPageEndMoving();
        }
    }

    // a method that subclasses can override to add behavior
    protected void onPageBeginMoving() {
    }

    // a method that subclasses can override to add behavior
    protected void onPageEndMoving() {
        // Clearing the random pick means the next move chooses again; an override that does not
        // call super skips this and the page reset below.
        mRandomEffect = -1;
        // Pages at rest show no effect.
        for (int i = 0; i < getChildCount(); i++) {
            // Only CellLayout pages received effect matrices in dispatchDraw, so only they are
            // reset.
            View page = getChildAt(i);
            if (page instanceof CellLayout) {
                mPageEffectFactory.resetChild(page);
            }
        }
        invalidate();
    }

    /**
     * Registers the specified listener on each page contained in this workspace.
     *
     * @param l The listener used to respond to long clicks.
     */
    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        // Applies the listener only to the pages present now; pages added afterwards are not
        // updated here.
        mLongClickListener = l;
        final int count = getPageCount();
        for (int i = 0; i < count; i++) {
            getPageAt(i).setOnLongClickListener(l);
        }
    }

    /**
     * Returns true while there is work: either another animation step, or the final step that
     * commits mNextPage. Returns false once idle, which stops mScrollStepper from reposting.
     */
    protected boolean computeScrollHelper() {
        if (mScroller.computeScrollOffset()) {
            // Don't bother scrolling if the page does not need to be moved
            if (getScrollX() != mScroller.getCurrX() || getScrollY() != mScroller.getCurrY()) {
                scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            }
            // Invalidating keeps frames coming, so computeScroll runs again until the Scroller
            // finishes.
            invalidate();
            return true;
        } else if (mNextPage != INVALID_PAGE) {
            // Clamps again in case pages were removed while the snap ran.
            mCurrentPage = Math.max(0, Math.min(mNextPage, getPageCount() - 1));
            mNextPage = INVALID_PAGE;
            notifyPageSwitchListener();

            // We don't want to trigger a page end moving unless the page has settled
            // and the user has stopped scrolling
            if (mTouchState == TOUCH_STATE_REST) {
                pageEndMoving();
            }
            return true;
        }
        return false;
    }

    @Override
    public void computeScroll() {
        computeScrollHelper();
    }

    /**
     * Steps a page snap on every animation frame, also when nothing is drawn (a hidden view, a
     * host that does not draw frames); computeScroll does the same when the view is drawn.
     */
    private final Runnable mScrollStepper = new Runnable() {
        // Reposts itself each animation frame until computeScrollHelper reports idle; snapToPage
        // removes any queued copy first, so only one stepper runs at a time.
        public void run() {
            if (computeScrollHelper()) {
                postOnAnimation(this);
            }
        }
    };

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Uses the spec sizes whatever the mode, so this view takes all the space it is offered.
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // The children are given the same width and height as the workspace
        // unless they were set to WRAP_CONTENT
        final int verticalPadding = getPaddingTop() + getPaddingBottom();
        final int horizontalPadding = getPaddingLeft() + getPaddingRight();
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = getPageAt(i);
            // Every page is forced to the padded size, so with width 1080 and 24 px padding on
            // each side each page is 1032 px wide.
            final int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(
                    widthSize - horizontalPadding, MeasureSpec.EXACTLY);
            final int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(
                    heightSize - verticalPadding, MeasureSpec.EXACTLY);
            child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
        }
        setMeasuredDimension(widthSize, heightSize);
        updateMaxScrollX(widthSize);
    }

    private void updateMaxScrollX(int width) {
        int childCount = getChildCount();
        if (childCount > 0) {
            int pageWidth = width - getPaddingLeft() - getPaddingRight();
            // The last page's scroll position: with 4 pages, a 1080 px page width and spacing 20,
            // this gives 3 × 1100 = 3300.
            mMaxScrollX = (childCount - 1) * (pageWidth + mPageSpacing);
        } else {
            mMaxScrollX = 0;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        final int verticalPadding = getPaddingTop() + getPaddingBottom();
        final int childCount = getChildCount();
        // The first page starts just inside the left padding, and each later page starts one page
        // width plus spacing further right.
        int childLeft = getRelativeChildOffset(0);

        for (int i = 0; i < childCount; i++) {
            final View child = getPageAt(i);
            // A GONE page takes no slot, so the pages after it move one slot left.
            if (child.getVisibility() != View.GONE) {
                final int childWidth = child.getMeasuredWidth();
                final int childHeight = child.getMeasuredHeight();
                // Centres each page vertically inside the padded height.
                int childTop = getPaddingTop()
                        + (getMeasuredHeight() - verticalPadding - childHeight) / 2;
                child.layout(childLeft, childTop,
                        childLeft + childWidth, childTop + childHeight);
                childLeft += childWidth + mPageSpacing;
            }
        }
        // Recomputed from the final width, since layout can follow a size change that measuring
        // did not see.
        updateMaxScrollX(right - left);
        // Only when idle (no animation, no pending snap, no drag) is the scroll corrected, so a
        // running snap or drag is never interrupted.
        if (mScroller.isFinished() && mNextPage == INVALID_PAGE && childCount > 0) {
            // Keep the current page in view after the size or the page count changed.
            int target = getScrollWidth(mCurrentPage);
            if (getScrollX() != target && mTouchState == TOUCH_STATE_REST) {
                scrollTo(target, 0);
            }
        }
    }

    /**
     * Sums the measured widths and spacing of all pages before index; the second bound stops the
     * loop at the last page when index is too large.
     */
    protected int getChildOffset(int index) {
        int offset = getRelativeChildOffset(0);
        for (int i = 0; i < index && i < getChildCount(); ++i) {
            offset += getPageAt(i).getMeasuredWidth() + mPageSpacing;
        }
        return offset;
    }

    /**
     * Always the left padding, whatever the index; getScrollWidth subtracts it again.
     */
    protected int getRelativeChildOffset(int index) {
        return getPaddingLeft();
    }

    /**
     * Width of one page move: the page width.
     */
    public int getScrollDistance() {
        // One page move, taken as the padded view width; onTouchEvent compares drag distances
        // against fractions of it.
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    /**
     * The scroll position at which the page fills the view.
     */
    public int getScrollWidth(int page) {
        // Because the relative offset cancels the left padding, this is the total width plus
        // spacing of the preceding pages: page 2 with 1032 px pages and spacing 20 gives 2104.
        return getChildOffset(page) - getRelativeChildOffset(page);
    }

    /**
     * How far a page is from the centre of the view, in pages: 0 when it fills the view, positive
     * when it lies to the left, negative to the right.
     */
    public float getScrollProgress(CellLayout page, int index) {
        // The view centre is the scroll position plus half the width.
        return getScrollProgress(getScrollX() + getWidth() / 2, page, index);
    }

    /**
     * With 1080 px pages and no spacing, page 1 at scroll 1080 gives centre 1620 against page
     * centre 1620, so 0; at scroll 540 the delta is -540, giving -0.5 with the page to the right.
     * Results are clamped to ±1.
     */
    protected float getScrollProgress(int screenCenter, View v, int page) {
        final int halfScreenSize = getWidth() / 2;

        int totalDistance = (v == null ? getScrollDistance() : v.getMeasuredWidth()) + mPageSpacing;
        // Guards against division by zero before the view has been measured.
        if (totalDistance <= 0) {
            return 0f;
        }
        int delta = screenCenter - (getScrollWidth(page) + halfScreenSize);

        float scrollProgress = delta / (totalDistance * 1.0f);
        scrollProgress = Math.min(scrollProgress, 1.0f);
        scrollProgress = Math.max(scrollProgress, -1.0f);
        return scrollProgress;
    }

    /**
     * True while the view is scrolled past its first or last page.
     */
    public boolean scrollToBound() {
        return getScrollX() < 0 || getScrollX() > mMaxScrollX;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Draws the pages itself instead of calling super, so it can skip off-screen pages and
        // apply one matrix per page.
        final int pageCount = getChildCount();
        if (pageCount == 0) {
            return;
        }
        final long drawingTime = getDrawingTime();
        // A page also counts as moving when the scroll is away from the current page's rest
        // position, such as after an external scroll; at rest, effect is -1 and no matrix is
        // built.
        final boolean moving = mIsPageMoving || getScrollX() != getScrollWidth(mCurrentPage);
        final int effect = moving ? getCurrentEffect() : -1;
        for (int i = 0; i < pageCount; i++) {
            final View page = getPageAt(i);
            if (page.getVisibility() != VISIBLE || !isPageVisible(i)) {
                continue;
            }
            Matrix m = null;
            // Only positive effect indices transform pages, and only CellLayout pages are
            // transformed; other views are drawn plainly.
            if (effect > 0 && page instanceof CellLayout) {
                m = mPageEffectFactory.createEffect(effect, i);
                // A page with no matrix that the carousel turns away is skipped entirely.
                if (m == null && isEffectHidingPage(effect, i)) {
                    continue;
                }
            }
            // save and restore keep each page's matrix and clip from reaching the next page.
            canvas.save();
            if (m != null) {
                canvas.concat(m);
            }
            // Clipping after the concat cuts the page's bounds in its transformed coordinates.
            if (m != null && mPageEffectFactory.isNeedClipCanvas(effect)) {
                canvas.clipRect(page.getLeft(), page.getTop(), page.getRight(),
                        page.getBottom());
            }
            drawChild(canvas, page, drawingTime);
            canvas.restore();
        }
    }

    /**
     * A page the effect turned away (carousel past 90 degrees) is not drawn.
     */
    private boolean isEffectHidingPage(int effect, int page) {
        // Only the carousel hides pages: with progress 0.7 the page is skipped, while with 0.3 it
        // is drawn. The cast relies on the caller having checked for CellLayout.
        if (effect != PageEffectFactory.EFFECTS_CAROUSEL) {
            return false;
        }
        float p = getScrollProgress((CellLayout) getPageAt(page), page);
        return Math.abs(p) > 0.5f && Math.abs(p) <= 1f;
    }

    /**
     * A page is visible when any part of it lies within 0..width after scrolling; with width 1080
     * and scroll 1000, a page at 0..1032 shows 32 px and counts.
     */
    private boolean isPageVisible(int index) {
        final View page = getPageAt(index);
        final int left = page.getLeft() - getScrollX();
        final int right = page.getRight() - getScrollX();
        return right > 0 && left < getWidth();
    }

    @Override
    public boolean requestChildRectangleOnScreen(View child, android.graphics.Rect rectangle,
            boolean immediate) {
        // A child that is not the resting page, or any child during a snap, triggers a snap to its
        // page, and true reports that the view scrolled.
        int page = indexOfChild(child);
        if (page != mCurrentPage || !mScroller.isFinished()) {
            snapToPage(page);
            return true;
        }
        return false;
    }

    /**
     * Return true if a tap at (x, y) should trigger a flip to the previous page.
     */
    protected boolean hitsPreviousPage(float x, float y) {
        // Taps left of the left padding minus spacing count, so with padding 24 and spacing 20
        // that is x < 4.
        return (x < getRelativeChildOffset(mCurrentPage) - mPageSpacing);
    }

    /**
     * Return true if a tap at (x, y) should trigger a flip to the next page.
     */
    protected boolean hitsNextPage(float x, float y) {
        // Taps right of width minus left padding plus spacing count: width 1080, padding 24 and
        // spacing 20 give x > 1076.
        return (x > (getMeasuredWidth() - getRelativeChildOffset(mCurrentPage) + mPageSpacing));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        /*
         * This method JUST determines whether we want to intercept the motion. If we return true,
         * onTouchEvent will be called and we do the actual scrolling there.
         */
        acquireVelocityTrackerAndAddMovement(ev);

        // Skip touch handling if there are no pages to swipe
        if (getChildCount() <= 0) return super.onInterceptTouchEvent(ev);

        /*
         * Shortcut the most recurring case: the user is in the dragging state and he is moving
         * his finger. We want to intercept this motion.
         */
        final int action = ev.getAction();
        // An ongoing drag keeps intercepting without running the checks below.
        if ((action == MotionEvent.ACTION_MOVE) && (mTouchState == TOUCH_STATE_SCROLLING)) {
            return true;
        }

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_MOVE: {
                /*
                 * mIsBeingDragged == false, otherwise the shortcut would have caught it. Check
                 * whether the user has moved far enough from his original down touch.
                 */
                if (mActivePointerId != INVALID_POINTER) {
                    // May switch to SCROLLING, which makes the return below true and hands the
                    // gesture to onTouchEvent.
                    determineScrollingStart(ev);
                    break;
                }
                // if mActivePointerId is INVALID_POINTER, then we must have missed an
                // ACTION_DOWN event. if we've got a valid pointer, then fall through to
                // ACTION_DOWN to restart the gesture.
            }
            // $FALL-THROUGH$
            case MotionEvent.ACTION_DOWN: {
                final float x = ev.getX();
                final float y = ev.getY();
                // Remember location of down touch
                mDownMotionX = x;
                mLastMotionX = x;
                mLastMotionY = y;
                mLastMotionXRemainder = 0;
                mTotalMotionX = 0;
                // The first pointer becomes the one that drives the drag.
                mActivePointerId = ev.getPointerId(0);
                mAllowLongPress = true;

                /*
                 * If being flinged and user touches the screen, initiate drag; otherwise don't.
                 * mScroller.isFinished should be false when being flinged.
                 */
                final int xDist = Math.abs(mScroller.getFinalX() - mScroller.getCurrX());
                // With a slop of 16, 10 px left counts as finished and abortAnimation jumps to the
                // end, while 200 px left turns the touch into a drag from where the pages are.
                final boolean finishedScrolling = (mScroller.isFinished() || xDist < mTouchSlop);
                if (finishedScrolling) {
                    mTouchState = TOUCH_STATE_REST;
                    mScroller.abortAnimation();
                } else {
                    mTouchState = TOUCH_STATE_SCROLLING;
                }

                // check if this can be the beginning of a tap on the side of the pages
                // to scroll the current page
                if (mTouchState != TOUCH_STATE_PREV_PAGE && mTouchState != TOUCH_STATE_NEXT_PAGE) {
                    if (getChildCount() > 0) {
                        if (hitsPreviousPage(x, y)) {
                            mTouchState = TOUCH_STATE_PREV_PAGE;
                        } else if (hitsNextPage(x, y)) {
                            mTouchState = TOUCH_STATE_NEXT_PAGE;
                        }
                    }
                }
                break;
            }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // When the gesture ends without being intercepted, everything is reset for the
                // next down.
                mTouchState = TOUCH_STATE_REST;
                mAllowLongPress = false;
                mActivePointerId = INVALID_POINTER;
                releaseVelocityTracker();
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // Moves the drag to the remaining pointer before the tracker is released.
                onSecondaryPointerUp(ev);
                releaseVelocityTracker();
                break;
        }

        /*
         * The only time we want to intercept motion events is if we are in the drag mode.
         */
        return mTouchState != TOUCH_STATE_REST;
    }

    protected void determineScrollingStart(MotionEvent ev) {
        determineScrollingStart(ev, 1.0f);
    }

    /*
     * Determines if we should change the touch state to start scrolling after the user moves
     * their touch point too far.
     */
    protected void determineScrollingStart(MotionEvent ev, float touchSlopScale) {
        /*
         * Locally do absolute value. mLastMotionX is set to the y value of the down event.
         */
        final int pointerIndex = ev.findPointerIndex(mActivePointerId);
        if (pointerIndex == -1) {
            return;
        }
        final float x = ev.getX(pointerIndex);
        final float y = ev.getY(pointerIndex);
        // Distances run from the last motion point, which until a drag starts is the down point.
        final int xDiff = (int) Math.abs(x - mLastMotionX);
        final int yDiff = (int) Math.abs(y - mLastMotionY);

        // Callers can scale the slop; the default scale is 1.
        final int touchSlop = Math.round(touchSlopScale * mTouchSlop);
        boolean xPaged = xDiff > mPagingTouchSlop;
        boolean xMoved = xDiff > touchSlop;
        boolean yMoved = yDiff > touchSlop;

        if (xMoved || xPaged || yMoved) {
            // Only a mostly horizontal move past the paging slop starts a drag: with a paging slop
            // of 24, xDiff 30 and yDiff 10 start scrolling, while xDiff 30 and yDiff 40 only
            // cancel the long press.
            if (xPaged && xDiff > yDiff) {
                // Scroll if the user moved far enough along the X axis
                mTouchState = TOUCH_STATE_SCROLLING;
                // The slop distance already travelled counts toward MIN_LENGTH_FOR_FLING.
                mTotalMotionX += Math.abs(mLastMotionX - x);
                mLastMotionX = x;
                // Restarting from the current x keeps the pages from jumping by the slop distance
                // when the drag begins.
                mLastMotionXRemainder = 0;
                pageBeginMoving();
            }
            // Either way, cancel any pending longpress
            cancelCurrentPageLongPress();
        }
    }

    /**
     * Stops a long press that the touch on the current page may have started.
     */
    protected void cancelCurrentPageLongPress() {
        // Only the first call cancels; later calls in the same gesture do nothing.
        if (mAllowLongPress) {
            mAllowLongPress = false;
            // Try canceling the long press. It could also have been scheduled
            // by a distant descendant, so use the mAllowLongPress flag to block
            // everything
            final View currentPage = getPageAt(mCurrentPage);
            if (currentPage != null) {
                currentPage.cancelLongPress();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Skip touch handling if there are no pages to swipe
        if (getChildCount() <= 0) return super.onTouchEvent(ev);

        // Unlike onInterceptTouchEvent, this checks for pages before feeding the tracker.
        acquireVelocityTrackerAndAddMovement(ev);

        final int action = ev.getAction();

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                /*
                 * If being flinged and user touches, stop the fling. isFinished will be false if
                 * being flinged.
                 */
                if (!mScroller.isFinished()) {
                    // abortAnimation leaves the pages at the end of the interrupted snap.
                    mScroller.abortAnimation();
                }

                // Remember where the motion event started
                mDownMotionX = mLastMotionX = ev.getX();
                mLastMotionXRemainder = 0;
                mTotalMotionX = 0;
                mActivePointerId = ev.getPointerId(0);
                // A down that caught a running snap in onInterceptTouchEvent is already SCROLLING,
                // so the move is marked as begun here.
                if (mTouchState == TOUCH_STATE_SCROLLING) {
                    pageBeginMoving();
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (mTouchState == TOUCH_STATE_SCROLLING) {
                    // Scroll to follow the motion event
                    final int pointerIndex = ev.findPointerIndex(mActivePointerId);
                    if (pointerIndex == -1) {
                        break;
                    }
                    final float x = ev.getX(pointerIndex);
                    // The remainder carries sub-pixel movement: last 100, remainder 0.4 and x 98.2
                    // give deltaX 2.2, a scroll of 2, and a new remainder of 0.2.
                    final float deltaX = mLastMotionX + mLastMotionXRemainder - x;

                    mTotalMotionX += Math.abs(deltaX);

                    // Only scroll and update mLastMotionX if we have moved some discrete amount.
                    // We keep the remainder because we are actually testing if we've moved from
                    // the last scrolled position (which is discrete).
                    if (Math.abs(deltaX) >= 1.0f) {
                        scrollBy((int) deltaX, 0);
                        mLastMotionX = x;
                        mLastMotionXRemainder = deltaX - (int) deltaX;
                    } else {
                        // Moves under one pixel scroll nothing, keep mLastMotionX, and only show
                        // the scroll bars.
                        awakenScrollBars();
                    }
                } else {
                    determineScrollingStart(ev);
                }
                break;

            case MotionEvent.ACTION_UP:
                if (mTouchState == TOUCH_STATE_SCROLLING) {
                    final int activePointerId = mActivePointerId;
                    final int pointerIndex = ev.findPointerIndex(activePointerId);
                    // If the active pointer is missing from the up event, the last known x is
                    // used.
                    final float x = pointerIndex == -1 ? mLastMotionX : ev.getX(pointerIndex);
                    final VelocityTracker velocityTracker = mVelocityTracker;
                    // Units of 1000 give pixels per second, capped at the system's maximum fling
                    // velocity.
                    velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                    // A positive velocity means the finger moved right, toward the previous page.
                    int velocityX = (int) velocityTracker.getXVelocity(activePointerId);
                    final int deltaX = (int) (x - mDownMotionX);
                    final int pageWidth = getScrollDistance();
                    // A release counts as significant when the pages moved more than 40% of a
                    // page: for 1032 px pages, more than 412.8 px.
                    boolean isSignificantMove = Math.abs(deltaX) > pageWidth
                            * SIGNIFICANT_MOVE_THRESHOLD;

                    mTotalMotionX += Math.abs(mLastMotionX + mLastMotionXRemainder - x);

                    boolean isFling = mTotalMotionX > MIN_LENGTH_FOR_FLING
                            && Math.abs(velocityX) > mFlingThresholdVelocity;

                    // In the case that the page is moved far to one direction and then is flung
                    // in the opposite direction, we use a threshold to determine whether we should
                    // just return to the starting page, or if we should skip one further.
                    boolean returnToOriginalPage = false;
                    // A long drag reversed by a fling stays put: deltaX -400 exceeds 0.33 × 1032 =
                    // 340.56, and a fling of +3000 has the opposite sign, so the current page is
                    // kept.
                    if (Math.abs(deltaX) > pageWidth * 0.33f
                            && Math.signum(velocityX) != Math.signum(deltaX) && isFling) {
                        returnToOriginalPage = true;
                    }

                    int finalPage;
                    // We give flings precedence over large moves, which is why we short-circuit
                    // our test for a large move if a fling has been registered. That is, a large
                    // move to the left and fling to the right will register as a fling to the
                    // right.
                    if (((isSignificantMove && deltaX > 0 && !isFling)
                            || (isFling && velocityX > 0)) && mCurrentPage > 0) {
                        finalPage = returnToOriginalPage ? mCurrentPage : mCurrentPage - 1;
                        snapToPageWithVelocity(finalPage, velocityX);
                    } else if (((isSignificantMove && deltaX < 0 && !isFling)
                            || (isFling && velocityX < 0))
                            && mCurrentPage < getChildCount() - 1) {
                        finalPage = returnToOriginalPage ? mCurrentPage : mCurrentPage + 1;
                        snapToPageWithVelocity(finalPage, velocityX);
                    } else {
                        // Neither a fling nor a large move applies, so the nearest page wins,
                        // which usually returns to the current one.
                        snapToDestination();
                    }
                } else if (mTouchState == TOUCH_STATE_PREV_PAGE) {
                    // at this point we have not moved beyond the touch slop
                    // (otherwise mTouchState would be TOUCH_STATE_SCROLLING), so
                    // we can just page
                    int nextPage = Math.max(0, mCurrentPage - 1);
                    if (nextPage != mCurrentPage) {
                        snapToPage(nextPage);
                    } else {
                        snapToDestination();
                    }
                } else if (mTouchState == TOUCH_STATE_NEXT_PAGE) {
                    // at this point we have not moved beyond the touch slop
                    // (otherwise mTouchState would be TOUCH_STATE_SCROLLING), so
                    // we can just page
                    int nextPage = Math.min(getChildCount() - 1, mCurrentPage + 1);
                    if (nextPage != mCurrentPage) {
                        snapToPage(nextPage);
                    } else {
                        snapToDestination();
                    }
                }
                // Resets even for side taps, so the next gesture starts from REST.
                mTouchState = TOUCH_STATE_REST;
                mActivePointerId = INVALID_POINTER;
                releaseVelocityTracker();
                break;

            case MotionEvent.ACTION_CANCEL:
                if (mTouchState == TOUCH_STATE_SCROLLING) {
                    // A cancelled drag settles on the nearest page; side taps are simply dropped.
                    snapToDestination();
                }
                mTouchState = TOUCH_STATE_REST;
                mActivePointerId = INVALID_POINTER;
                releaseVelocityTracker();
                break;

            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                break;
        }

        // Consumes every event, including downs on empty space, so later moves keep arriving here.
        return true;
    }

    /**
     * The tracker comes from the system pool and exists only during a gesture;
     * releaseVelocityTracker returns it.
     */
    private void acquireVelocityTrackerAndAddMovement(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
    }

    private void releaseVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    private void onSecondaryPointerUp(MotionEvent ev) {
        // The index of the pointer that went up is packed into the action bits.
        final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK)
                >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        final int pointerId = ev.getPointerId(pointerIndex);
        if (pointerId == mActivePointerId) {
            // This was our active pointer going up. Choose a new
            // active pointer and adjust accordingly.
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            // Resetting both x values makes the release measure deltaX only from the handover, and
            // clearing the tracker keeps the old pointer's speed out of the fling.
            mLastMotionX = mDownMotionX = ev.getX(newPointerIndex);
            mLastMotionY = ev.getY(newPointerIndex);
            mLastMotionXRemainder = 0;
            mActivePointerId = ev.getPointerId(newPointerIndex);
            if (mVelocityTracker != null) {
                mVelocityTracker.clear();
            }
        }
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        super.requestChildFocus(child, focused);
        int page = indexOfChild(child);
        // Focus moved by keys or trackball (not in touch mode) brings its page on screen; in touch
        // mode focus changes never scroll.
        if (page >= 0 && page != getCurrentPage() && !isInTouchMode()) {
            snapToPage(page);
        }
    }

    protected void snapToDestination() {
        // Picks the page whose centre is closest to the view centre: at scroll 600 with 1080 px
        // pages, the centre 1140 is 600 from page 0 and 480 from page 1, so page 1 wins.
        int minDistanceFromScreenCenter = Integer.MAX_VALUE;
        int minDistanceFromScreenCenterIndex = -1;
        int screenCenter = getScrollX() + (getMeasuredWidth() / 2);
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; ++i) {
            View layout = getPageAt(i);
            int childWidth = layout.getMeasuredWidth();
            int halfChildWidth = (childWidth / 2);
            int childCenter = getChildOffset(i) + halfChildWidth;
            int distanceFromScreenCenter = Math.abs(childCenter - screenCenter);
            if (distanceFromScreenCenter < minDistanceFromScreenCenter) {
                minDistanceFromScreenCenter = distanceFromScreenCenter;
                minDistanceFromScreenCenterIndex = i;
            }
        }
        // With no pages the index stays -1, which snapToPage clamps to 0.
        snapToPage(minDistanceFromScreenCenterIndex, PAGE_SNAP_ANIMATION_DURATION);
    }

    protected void snapToPageWithVelocity(int whichPage, int velocity) {
        whichPage = Math.max(0, Math.min(whichPage, getChildCount() - 1));
        int delta = getScrollWidth(whichPage) - getScrollX();
        int duration;

        // Slow releases use the fixed duration, since a speed-based time would be too long.
        if (Math.abs(velocity) < mMinFlingVelocity) {
            // If the velocity is low enough, then treat this more as an automatic page advance
            // as opposed to an apparent physical response to flinging
            snapToPage(whichPage, PAGE_SNAP_ANIMATION_DURATION);
            return;
        }

        // The fling is faster than the default snap: the page lands in the time the velocity
        // needs for the distance, at most the default duration.
        velocity = Math.abs(velocity);
        // Four times the time the velocity needs for the distance, capped at 550: delta 800 at
        // 4000 px/s gives 800, so 550, and at 20000 px/s gives 160.
        duration = Math.min(PAGE_SNAP_ANIMATION_DURATION,
                Math.round(1000 * Math.abs(delta) / (float) velocity) * 4);
        // Never shorter than 120 ms: at 40000 px/s, 800 px would give 80, which becomes 120.
        snapToPage(whichPage, delta, Math.max(duration, 120));
    }

    public void snapToPage(int whichPage) {
        snapToPage(whichPage, PAGE_SNAP_ANIMATION_DURATION);
    }

    protected void snapToPage(int whichPage, int duration) {
        whichPage = Math.max(0, Math.min(whichPage, getPageCount() - 1));
        snapToPage(whichPage, getScrollWidth(whichPage) - getScrollX(), duration);
    }

    protected void snapToPage(int whichPage, int delta, int duration) {
        // Set before the Scroller starts, so computeScrollHelper can commit it once the animation
        // ends.
        mNextPage = whichPage;

        View focusedChild = getFocusedChild();
        // Leaving the current page drops focus held by it, so requestChildFocus does not pull the
        // view back.
        if (focusedChild != null && whichPage != mCurrentPage
                && focusedChild == getPageAt(mCurrentPage)) {
            focusedChild.clearFocus();
        }

        pageBeginMoving();
        awakenScrollBars(duration);
        // A duration of 0 means one millisecond per pixel: a 300 px delta takes 300 ms.
        if (duration == 0) {
            duration = Math.abs(delta);
        }

        // A new snap replaces the running one from the present scroll position.
        if (!mScroller.isFinished()) mScroller.abortAnimation();
        mScroller.startScroll(getScrollX(), 0, delta, 0, duration);
        // Removing before posting keeps two steppers from advancing the same animation.
        removeCallbacks(mScrollStepper);
        postOnAnimation(mScrollStepper);
        invalidate();
    }

    /**
     * During a snap, the step is counted from the target, so repeated calls move further instead
     * of repeating the same page.
     */
    public void scrollLeft() {
        if (mScroller.isFinished()) {
            if (mCurrentPage > 0) snapToPage(mCurrentPage - 1);
        } else {
            if (mNextPage > 0) snapToPage(mNextPage - 1);
        }
    }

    /**
     * As in scrollLeft, a running snap makes the step relative to mNextPage.
     */
    public void scrollRight() {
        if (mScroller.isFinished()) {
            if (mCurrentPage < getChildCount() - 1) snapToPage(mCurrentPage + 1);
        } else {
            if (mNextPage < getChildCount() - 1) snapToPage(mNextPage + 1);
        }
    }

    /**
     * @return True is long presses are still allowed for the current touch
     */
    public boolean allowLongPress() {
        return mAllowLongPress;
    }

    /**
     * Quintic ease-out curve 1 - (1 - t)^5: fast at first, slowing to rest at t = 1.
     */
    private static class ScrollInterpolator implements Interpolator {
        public ScrollInterpolator() {
        }

        public float getInterpolation(float t) {
            t -= 1.0f;
            // At t = 0.5 this gives 1 - 0.03125 = 0.96875, so nearly all of the distance is
            // covered by mid-animation.
            return t * t * t * t * t + 1;
        }
    }
}
