/*
 * The home screen's root frame. It forwards keys and touches to the DragController given in setup,
 * and until setup it consumes no touches. Callers use it to convert positions from any descendant
 * into its own coordinates. Children whose LayoutParams have customPosition set are measured and
 * placed exactly at lp.x, lp.y with lp.width and lp.height. animateView moves such children by
 * changing those params and moves other views by translation. The DragController drives
 * onEnterScrollArea and onExitScrollArea, and dispatchDraw then paints a band on the matching
 * edge.
 */
package com.dalvono.launcherin;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

/**
 * The root of the home screen. It hands touches to the DragController while a drag runs and lays
 * out the views it shows above everything (the drag view, animated drops) at the positions given
 * in its own LayoutParams.
 */
public class DragLayer extends FrameLayout {
    private DragController mDragController;
    private Launcher mLauncher;

    private final int[] mTmpXY = new int[2];
    private final float[] mTmpPt = new float[2];

    private boolean mInScrollArea;
    /**
     * The value -1 means no side. Otherwise it holds DragController.SCROLL_LEFT or SCROLL_RIGHT.
     */
    private int mScrollAreaSide = -1;

    /** The last animation started for each animated view, so a finished one knows if it is stale. */
    private final java.util.WeakHashMap<View, ValueAnimator> mViewAnimations =
            new java.util.WeakHashMap<View, ValueAnimator>();

    /**
     * This is in milliseconds and is used whenever animateView gets a negative duration.
     */
    private static final int DEFAULT_DROP_DURATION = 250;

    /**
     * Used to create a new DragLayer from XML.
     *
     * @param context The application's context.
     * @param attrs The attributes set containing the Workspace's customization values.
     */
    public DragLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Disable multitouch across the workspace/all apps/customize tray
        setMotionEventSplittingEnabled(false);
    }

    public void setup(Launcher launcher, DragController controller) {
        mLauncher = launcher;
        mDragController = controller;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The controller sees keys first. While it reports true, which is while a drag runs, no
        // key reaches the children.
        return (mDragController != null && mDragController.dispatchKeyEvent(event))
                || super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Interception is left entirely to the controller. Once it returns true, children stop
        // getting the gesture and onTouchEvent receives it.
        return mDragController != null && mDragController.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mDragController != null && mDragController.onTouchEvent(ev);
    }

    /**
     * Determine the rect of the descendant in this DragLayer's coordinates
     *
     * @param descendant The descendant whose coordinates we want to find.
     * @param r The rect into which to place the results.
     * @return The factor by which this descendant is scaled relative to this DragLayer.
     */
    public float getDescendantRectRelativeToSelf(View descendant, Rect r) {
        mTmpXY[0] = 0;
        mTmpXY[1] = 0;
        // The rect starts at the descendant's origin and is sized by the accumulated scale. For
        // example, a 100x80 view at layer point (40,60) under a parent scaled 0.5 gives
        // (40,60,90,100). Only scaleX is used for both dimensions.
        float scale = getDescendantCoordRelativeToSelf(descendant, mTmpXY);
        r.set(mTmpXY[0], mTmpXY[1],
                (int) (mTmpXY[0] + scale * descendant.getWidth()),
                (int) (mTmpXY[1] + scale * descendant.getHeight()));
        return scale;
    }

    public void getLocationInDragLayer(View child, int[] loc) {
        loc[0] = 0;
        loc[1] = 0;
        getDescendantCoordRelativeToSelf(child, loc);
    }

    /**
     * Given a coordinate relative to the descendant, find the coordinate in this DragLayer's
     * coordinates. Scrolling, translation and scale of every view on the way are taken into
     * account.
     *
     * @return The factor by which this descendant is scaled relative to this DragLayer.
     */
    public float getDescendantCoordRelativeToSelf(View descendant, int[] coord) {
        float scale = 1.0f;
        float[] pt = mTmpPt;
        pt[0] = coord[0];
        pt[1] = coord[1];
        View v = descendant;
        // Each step applies the view's transform matrix (translation, rotation, scale about its
        // pivot) to the local point, adds left and top to reach the parent's space, then subtracts
        // the parent's scroll. For example, (10,10) in a child at left 20, top 30, with an
        // identity matrix and a parent scrolled 5 in x, gives (25,40).
        while (v != this && v != null) {
            v.getMatrix().mapPoints(pt);
            scale *= v.getScaleX();
            pt[0] += v.getLeft();
            pt[1] += v.getTop();
            ViewParent parent = v.getParent();
            // A view not under this layer ends the walk at its root, so the result is then in that
            // root's coordinates.
            if (!(parent instanceof View)) {
                break;
            }
            v = (View) parent;
            pt[0] -= v.getScrollX();
            pt[1] -= v.getScrollY();
        }
        // Rounding happens only once at the end, so fractional steps from scaling do not
        // accumulate error.
        coord[0] = Math.round(pt[0]);
        coord[1] = Math.round(pt[1]);
        return scale;
    }

    /**
     * The rect of a direct child (a drag view, for example) in this layer.
     */
    public void getViewRectRelativeToSelf(View v, Rect r) {
        int[] loc = new int[2];
        getLocationInWindow(loc);
        int x = loc[0];
        int y = loc[1];

        v.getLocationInWindow(loc);
        int vX = loc[0];
        int vY = loc[1];

        // The position comes from the difference of the two window positions.
        int left = vX - x;
        int top = vY - y;
        // A custom child moved by placeView has new params but may not be laid out yet. The rect
        // uses measured size in either case.
        if (v.getParent() == this && v.getLayoutParams() instanceof LayoutParams
                && ((LayoutParams) v.getLayoutParams()).customPosition) {
            // Not laid out yet: its place is the one its params ask for.
            LayoutParams lp = (LayoutParams) v.getLayoutParams();
            left = lp.x;
            top = lp.y;
        }
        r.set(left, top, left + v.getMeasuredWidth(), top + v.getMeasuredHeight());
    }

    public static class LayoutParams extends FrameLayout.LayoutParams {
        public int x, y;
        public boolean customPosition = false;

        /**
         * {@inheritDoc}
         */
        public LayoutParams(int width, int height) {
            super(width, height);
        }

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // FrameLayout first places all children by gravity. Custom-positioned ones are then moved
        // to their params, which are read as pixel sizes.
        super.onLayout(changed, l, t, r, b);
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            final ViewGroup.LayoutParams flp = child.getLayoutParams();
            if (flp instanceof LayoutParams) {
                final LayoutParams lp = (LayoutParams) flp;
                if (lp.customPosition) {
                    child.layout(lp.x, lp.y, lp.x + lp.width, lp.y + lp.height);
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Custom children are re-measured after FrameLayout's pass, so their measured size matches
        // their params exactly.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Children with a custom position take exactly the size they ask for.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getLayoutParams() instanceof LayoutParams
                    && ((LayoutParams) child.getLayoutParams()).customPosition) {
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                child.measure(MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY));
            }
        }
    }

    public void animateViewIntoPosition(DragView dragView, final View child,
            final Runnable onFinishAnimationRunnable) {
        // The -1 duration selects DEFAULT_DROP_DURATION.
        animateViewIntoPosition(dragView, child, -1, onFinishAnimationRunnable);
    }

    /**
     * Flies the drag view to where the child is placed, shows the child and drops the drag view.
     */
    public void animateViewIntoPosition(DragView dragView, final View child, int duration,
            final Runnable onFinishAnimationRunnable) {
        ViewParent parent = child.getParent();
        if (parent instanceof CellLayoutChildren) {
            // The child may just have moved: its place comes from its cell, not its last layout.
            ((CellLayoutChildren) parent).setupLp(child);
        }
        Rect from = new Rect();
        // The flight starts from where the drag view is now drawn.
        getViewRectRelativeToSelf(dragView, from);

        int[] coord = new int[2];
        // CellLayout params already hold the new cell position before layout runs. The point is
        // then converted from the parent's space into this layer's space.
        int childLeft = child.getLeft();
        int childTop = child.getTop();
        if (child.getLayoutParams() instanceof CellLayout.LayoutParams) {
            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) child.getLayoutParams();
            childLeft = lp.x;
            childTop = lp.y;
        }
        coord[0] = childLeft;
        coord[1] = childTop;
        float scale = 1.0f;
        if (parent instanceof View) {
            scale = getDescendantCoordRelativeToSelf((View) parent, coord);
        }
        // The drag view is centred horizontally over the child's scaled width and aligned at the
        // top. For example, a drag view 120 wide over a child 100 wide at scale 0.8 (80 wide)
        // gives (120-80)/2=20, so toX is coord-20.
        int toX = coord[0] - (dragView.getMeasuredWidth() - Math.round(scale * child.getMeasuredWidth())) / 2;
        int toY = coord[1];
        // The child stays hidden while the drag view flies and is shown in the completion
        // runnable.
        child.setVisibility(INVISIBLE);
        Runnable onCompleteRunnable = new Runnable() {
            public void run() {
                child.setVisibility(VISIBLE);
                if (onFinishAnimationRunnable != null) {
                    onFinishAnimationRunnable.run();
                }
            }
        };
        Rect to = new Rect(toX, toY, toX + dragView.getMeasuredWidth(),
                toY + dragView.getMeasuredHeight());
        // The flight runs at full alpha and scale with no extra interpolators and no fade.
        animateView(dragView, from, to, 1f, 1.0f, duration, null, null, onCompleteRunnable, false);
    }

    /**
     * This method animates a view at the end of a drag and drop animation.
     *
     * @param view The view to be animated. This view is drawn directly into DragLayer, and so
     *            doesn't need to be a child of DragLayer.
     * @param from The initial location of the view. Only the left and top parameters are used.
     * @param to The final location of the view. Only the left and top parameters are used. This
     *            location doesn't account for scaling, and so should be centered about the desired
     *            final location (including scaling).
     * @param finalAlpha The final alpha of the view, in case we want it to fade as it animates.
     * @param finalScale The final scale of the view. The view is scaled about its center.
     * @param duration The duration of the animation.
     * @param motionInterpolator The interpolator to use for the location of the view.
     * @param alphaInterpolator The interpolator to use for the alpha of the view.
     * @param onCompleteRunnable Optional runnable to run on animation completion.
     * @param fadeOut Whether or not to fade out the view once the animation completes.
     */
    public void animateView(final View view, final Rect from, final Rect to,
            final float finalAlpha, final float finalScale, int duration,
            final Interpolator motionInterpolator, final Interpolator alphaInterpolator,
            final Runnable onCompleteRunnable, final boolean fadeOut) {
        if (duration < 0) {
            duration = DEFAULT_DROP_DURATION;
        }
        // Alpha and scale start from their current values and move toward the final ones.
        final float initialAlpha = view.getAlpha();
        final float initialScale = view.getScaleX();
        final ValueAnimator anim = ValueAnimator.ofFloat(0f, 1f);
        anim.setDuration(duration);
        // Both motion and alpha interpolators are applied on top of this decelerating progress
        // from 0 to 1.
        anim.setInterpolator(new DecelerateInterpolator(1.5f));
        // An animating DragView is left in place by DragController.endDrag, and this animation
        // removes it instead.
        if (view instanceof DragView) {
            ((DragView) view).setAnimating(true);
        }
        // A newer animation of the same view replaces and cancels the older one, and the older
        // one's end listener then does nothing.
        ValueAnimator previous = mViewAnimations.put(view, anim);
        if (previous != null) {
            previous.cancel();
        }
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                final float percent = (Float) animation.getAnimatedValue();
                float alphaPercent = alphaInterpolator == null ? percent
                        : alphaInterpolator.getInterpolation(percent);
                float motionPercent = motionInterpolator == null ? percent
                        : motionInterpolator.getInterpolation(percent);

                // For example, from.left 100 and to.left 300 at a motion progress of 0.5 give
                // x=200. Scale always follows the raw progress.
                int x = from.left + Math.round((to.left - from.left) * motionPercent);
                int y = from.top + Math.round((to.top - from.top) * motionPercent);
                float alpha = finalAlpha * alphaPercent + initialAlpha * (1 - alphaPercent);
                float scale = finalScale * percent + initialScale * (1 - percent);
                placeView(view, x, y);
                view.setAlpha(alpha);
                view.setScaleX(scale);
                view.setScaleY(scale);
            }
        });
        anim.addListener(new AnimatorListenerAdapter() {
            private boolean mCancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                // ValueAnimator still calls onAnimationEnd after a cancel, and this flag turns
                // that call into a no-op.
                mCancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mCancelled) {
                    return;
                }
                if (onCompleteRunnable != null) {
                    onCompleteRunnable.run();
                }
                // A runnable that started another animation of this view keeps it.
                if (mViewAnimations.get(view) == anim) {
                    // Only the view's current animation clears its entry. A DragView is then
                    // marked not animating and removed, and any other view fades to 0 alpha only
                    // when fadeOut is set.
                    mViewAnimations.remove(view);
                    if (view instanceof DragView) {
                        ((DragView) view).setAnimating(false);
                        ((DragView) view).remove();
                    } else if (fadeOut) {
                        view.setAlpha(0f);
                    }
                }
            }
        });
        anim.start();
    }

    private void placeView(View view, int x, int y) {
        // Custom-positioned direct children move through their params and a layout pass.
        if (view.getParent() == this && view.getLayoutParams() instanceof LayoutParams
                && ((LayoutParams) view.getLayoutParams()).customPosition) {
            LayoutParams lp = (LayoutParams) view.getLayoutParams();
            lp.x = x;
            lp.y = y;
            requestLayout();
        } else {
            // Any other view moves by translation from its laid-out position, so x and y are in
            // its parent's coordinates. For example, left 40 and x 100 give a translationX of 60.
            view.setTranslationX(x - view.getLeft());
            view.setTranslationY(y - view.getTop());
        }
    }

    /**
     * The finger rests at a side edge during a drag; the page turns soon.
     */
    public void onEnterScrollArea(int direction) {
        mInScrollArea = true;
        mScrollAreaSide = direction;
        // invalidate schedules a redraw, so dispatchDraw adds or drops the band.
        invalidate();
    }

    public void onExitScrollArea() {
        mInScrollArea = false;
        mScrollAreaSide = -1;
        invalidate();
    }

    public boolean inScrollArea() {
        return mInScrollArea;
    }

    /**
     * A page that leaves at the end of its closing animation (the app chooser) goes at once; a
     * view removed with its animation still set would be kept drawing as a disappearing child.
     */
    @Override
    public void removeView(View view) {
        if (view.getAnimation() != null && view.getAnimation().hasEnded()) {
            view.clearAnimation();
        }
        super.removeView(view);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The band is drawn after the children, so it lies over them. It appears only once setup
        // has supplied the launcher.
        if (mInScrollArea && mLauncher != null) {
            // A light band on the side where the page is about to turn.
            int width = getResources().getDimensionPixelSize(R.dimen.scroll_zone);
            android.graphics.Paint p = new android.graphics.Paint();
            p.setColor(0x3333B5E5);
            // Any side other than SCROLL_LEFT, including the -1 left by an unset side, draws on
            // the right.
            if (mScrollAreaSide == DragController.SCROLL_LEFT) {
                canvas.drawRect(0, 0, width, getHeight(), p);
            } else {
                canvas.drawRect(getWidth() - width, 0, getWidth(), getHeight(), p);
            }
        }
    }
}
