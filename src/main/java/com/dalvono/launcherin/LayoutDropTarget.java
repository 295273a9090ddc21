/*
 * Drop-target view that inflates its own text and icons, refuses every drop and ignores all drag
 * callbacks unless a subclass overrides them. Drops count as enabled only while mActive is true,
 * and its hit area reaches mBottomDragPadding pixels below its bounds.
 */
package com.dalvono.launcherin;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class LayoutDropTarget extends FrameLayout implements DropTarget,
        DragController.DragListener {

    public static final int DELETE_ANIMATION_DURATION = 250;

    protected Launcher mLauncher;
    protected final int mTransitionDuration;
    protected boolean mActive;
    protected TextView mText;
    protected final Paint mHoverPaint = new Paint();
    protected int mBottomDragPadding;

    protected DropTargetBar mDropTargetBar;

    protected ImageView dropIcon;
    protected ImageView disableIcon;

    public LayoutDropTarget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LayoutDropTarget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        final Resources r = getResources();
        // Transition duration and drag padding are read from resources once, at construction.
        mTransitionDuration = r
                .getInteger(R.integer.config_dropTargetBgTransitionDuration);
        mBottomDragPadding = r
                .getDimensionPixelSize(R.dimen.drop_target_drag_padding);
        // Inflated with attachToRoot true so the layout's views become children of this frame and
        // the findViewById calls below can reach them.
        LayoutInflater.from(context)
                .inflate(R.layout.layout_drop_target, this, true);
        mText = (TextView) findViewById(R.id.target_text);
        dropIcon = (ImageView) findViewById(R.id.target_icon);
        disableIcon = (ImageView) findViewById(R.id.disable_icon);
    }

    void setLauncher(Launcher launcher) {
        mLauncher = launcher;
    }

    public boolean acceptDrop(DragObject dragObject) {
        return false;
    }

    public void setSearchDropTargetBar(DropTargetBar dropTargetBar) {
        mDropTargetBar = dropTargetBar;
    }

    public void onDrop(DragObject dragObject) {

    }

    public void onDragEnter(DragObject dragObject) {
    }

    public void onDragOver(DragObject dragObject) {
    }

    public void onDragExit(DragObject dragObject) {
    }

    public void onDragStart(DragSource source, Object info, int dragAction) {
    }

    /**
     * Drops are enabled only while mActive is true.
     */
    public boolean isDropEnabled() {
        return mActive;
    }

    public void onDragEnd() {
    }

    @Override
    public void getHitRect(Rect r) {
        super.getHitRect(r);
        // We extend the height (only the dragging direction) of the drop target
        // in
        // order to have some space to hover over it.
        r.bottom += mBottomDragPadding;
    }

    @Override
    public DropTarget getDropTargetDelegate(DragObject dragObject) {
        // No delegate is offered, so drops resolve to this target itself.
        return null;
    }

    @Override
    public void getLocationInDragLayer(int[] loc) {
        // Needs setLauncher to have been called first, since mLauncher supplies the drag layer.
        mLauncher.getDragLayer().getLocationInDragLayer(this, loc);
    }
}
