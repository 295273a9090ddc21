/*
 * Shows a cropped piece of a bitmap as a view inside the DragLayer and keeps it under the finger.
 * The constructor crops the bitmap and sizes the view to it. show adds the view to the DragLayer
 * with DragLayer layout params and places it, move repositions it on each touch, and remove takes
 * it out. Placement always subtracts the registration point, so the spot first touched stays under
 * the finger.
 */
package com.dalvono.launcherin;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

/**
 * The picture of a dragged item that follows the finger over the DragLayer. It is placed by the
 * finger position minus the registration point (where the finger touched the bitmap).
 */
public class DragView extends View {
    private final Bitmap mBitmap;
    private final Paint mPaint;
    private final int mRegistrationX;
    private final int mRegistrationY;

    private Point mDragVisualizeOffset = null;
    private Rect mDragRegion = null;
    private final DragLayer mDragLayer;
    private boolean mHasDrawn = false;
    private boolean mAnimating = false;

    /**
     * Construct the drag view.
     * <p>
     * The registration point is the point inside our view that the touch events should be
     * centered upon.
     *
     * @param launcher The Launcher whose DragLayer shows this view.
     * @param bitmap The view that we're dragging around. We scale it up when we draw it.
     * @param registrationX The x coordinate of the registration point.
     * @param registrationY The y coordinate of the registration point.
     */
    public DragView(Launcher launcher, Bitmap bitmap, int registrationX, int registrationY,
            int left, int top, int width, int height) {
        super(launcher);
        mDragLayer = launcher.getDragLayer();
        // The view's content is the width-by-height rectangle of bitmap starting at (left, top).
        // Every size used later (measure, layout params, drag region) comes from this cropped
        // bitmap.
        mBitmap = Bitmap.createBitmap(bitmap, left, top, width, height);
        // The drag region starts as the whole cropped bitmap, in its own coordinates, until
        // setDragRegion replaces it.
        setDragRegion(new Rect(0, 0, width, height));

        // The point in our scaled bitmap that the touch events are located
        mRegistrationX = registrationX;
        mRegistrationY = registrationY;

        // Force a measure, because Workspace uses getMeasuredHeight() before the layout pass
        int ms = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        measure(ms, ms);
        mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    }

    public void setDragVisualizeOffset(Point p) {
        mDragVisualizeOffset = p;
    }

    /**
     * Offset of the drawn outline against the bitmap, or null when there is none.
     */
    public Point getDragVisualizeOffset() {
        return mDragVisualizeOffset;
    }

    public void setDragRegion(Rect r) {
        mDragRegion = r;
    }

    public Rect getDragRegion() {
        return mDragRegion;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's specs: the view is always exactly the cropped bitmap's size, which
        // is why the forced measure in the constructor gives a usable height.
        setMeasuredDimension(mBitmap.getWidth(), mBitmap.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mHasDrawn = true;
        // Drawn at the origin at the bitmap's own size, with filtering from mPaint.
        canvas.drawBitmap(mBitmap, 0.0f, 0.0f, mPaint);
    }

    /**
     * True once the view has been drawn, so an animation can start from where it is seen.
     */
    public boolean hasDrawn() {
        return mHasDrawn;
    }

    void setAnimating(boolean animating) {
        mAnimating = animating;
    }

    boolean isAnimating() {
        return mAnimating;
    }

    /**
     * Create a window containing this view and show it.
     *
     * @param touchX the x coordinate the user touched in DragLayer coordinates
     * @param touchY the y coordinate the user touched in DragLayer coordinates
     */
    public void show(int touchX, int touchY) {
        // The layout params are set after addView, replacing whatever addView gave. They must be
        // DragLayer.LayoutParams because move casts to that type, so move only works after show.
        mDragLayer.addView(this);
        DragLayer.LayoutParams lp = new DragLayer.LayoutParams(0, 0);
        lp.width = mBitmap.getWidth();
        lp.height = mBitmap.getHeight();
        lp.customPosition = true;
        setLayoutParams(lp);
        move(touchX, touchY);
    }

    /**
     * Move the window containing this view.
     *
     * @param touchX the x coordinate the user touched in DragLayer coordinates
     * @param touchY the y coordinate the user touched in DragLayer coordinates
     */
    void move(int touchX, int touchY) {
        DragLayer.LayoutParams lp = (DragLayer.LayoutParams) getLayoutParams();
        // Example: a touch at (300, 500) with registration point (40, 60) puts the view's top-left
        // at (260, 440).
        lp.x = touchX - mRegistrationX;
        lp.y = touchY - mRegistrationY;
        // Only the params change here, so a layout pass is requested on the DragLayer to place the
        // view again.
        mDragLayer.requestLayout();
    }

    void remove() {
        // Removes the view only while it has a parent, so calling remove twice, or before show,
        // does nothing.
        if (getParent() != null) {
            mDragLayer.removeView(DragView.this);
        }
    }
}
