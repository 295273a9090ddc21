/*
 * An abstract base that finds the thumbnail grid among its inflated children, fixes it at three by
 * three, and registers itself with a DragController as a drop target. Subclasses supply the click,
 * long-press, drag and drop handling. The Context must be the Launcher activity, since the
 * constructor casts it.
 */
package com.dalvono.launcherin.screenmanager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.dalvono.launcherin.DragController;
import com.dalvono.launcherin.DragSource;
import com.dalvono.launcherin.DropTarget;
import com.dalvono.launcherin.Launcher;

/**
 * The frame of the screen manager's grid: it holds the grid of page thumbnails (mContent, three
 * by three), takes their clicks and long presses, and is the drop target and drag source of a
 * thumbnail that is dragged to another place. Subclasses give the behaviour.
 */
public abstract class ScreenManagerBase extends FrameLayout implements View.OnClickListener,
        View.OnLongClickListener, DropTarget, DragSource {

    /** Columns and rows of the grid: the most screens there can be. */
    static final int GRID_SIZE = 3;

    protected final Context mContext;
    protected final Launcher mLauncher;
    protected ScreenManagerCellLayout mContent;
    protected DragController mDragController;

    public ScreenManagerBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // This cast throws a ClassCastException when the view is inflated with any context other
        // than the Launcher activity.
        mLauncher = (Launcher) context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            // The first ScreenManagerCellLayout child is taken; mContent stays null if there is
            // none.
            if (getChildAt(i) instanceof ScreenManagerCellLayout) {
                mContent = (ScreenManagerCellLayout) getChildAt(i);
                mContent.setGridSize(GRID_SIZE, GRID_SIZE);
                break;
            }
        }
    }

    /**
     * Drags of thumbnails run through the launcher's drag controller; this grid is then the
     * first place they can drop on.
     */
    public void setup(DragController dragController) {
        // The previous controller loses this target first, so calling setup again does not leave
        // the target registered with the old controller.
        if (mDragController != null) {
            mDragController.removeDropTarget(this);
        }
        mDragController = dragController;
        dragController.addDropTarget(this);
    }

    /**
     * The grid is shown on the screen.
     */
    public boolean isVisible() {
        // isShown is true only when this view and all its ancestors are visible and attached to a
        // window.
        return isShown();
    }

    @Override
    public DropTarget getDropTargetDelegate(DropTarget.DragObject dragObject) {
        // No delegate, so drops land on this target itself.
        return null;
    }

    @Override
    public void getLocationInDragLayer(int[] loc) {
        // Measured relative to the launcher's drag layer rather than the screen.
        mLauncher.getDragLayer().getLocationInDragLayer(this, loc);
    }
}
