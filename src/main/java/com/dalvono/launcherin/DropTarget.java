/*
 * Defines what the drag code expects of a place that can take a dropped item. A single DragObject
 * carries the state of one drag: the touch point, the offset inside the dragged view, the view,
 * its data and its source, and flags set when the drop is done. Targets are told of entering,
 * moving over, leaving and dropping. They can refuse through acceptDrop or isDropEnabled, and can
 * hand the events to another target through getDropTargetDelegate.
 */
package com.dalvono.launcherin;

import android.graphics.Rect;

/**
 * Interface defining an object that can receive a drag.
 */
public interface DropTarget {

    /**
     * Everything a drop target learns about the drag in progress. x and y are the touch point in
     * drag-layer coordinates; xOffset and yOffset are where the touch sits inside the dragged view.
     */
    class DragObject {
        /**
         * -1 marks a coordinate not yet filled in; the offsets below use the same default.
         */
        public int x = -1;
        public int y = -1;

        /** X offset from the upper-left corner of the cell to where we touched. */
        public int xOffset = -1;

        /** Y offset from the upper-left corner of the cell to where we touched. */
        public int yOffset = -1;

        /** Set once the drop has been handed to a target (or the drag was cancelled). */
        public boolean dragComplete = false;

        /** Set by the target that accepted the drop once its own work is finished. */
        public boolean dropCompleted = false;

        /** The view that moves under the finger. */
        public DragView dragView = null;

        /** The data of the dragged item (an ItemInfo). */
        public Object dragInfo = null;

        /** Where the drag started. */
        public DragSource dragSource = null;

        /** Asks the target to skip its drop animation. */
        public boolean noDropAnim = false;

        /** Set when a drawer item was carried over to the home screen. */
        public boolean fromAllAppToWorkspace = false;

        /** Run by the target after its drop animation. */
        public Runnable postAnimationRunnable = null;

        public DragObject() {
        }
    }

    /**
     * Used to temporarily disable certain drop targets
     *
     * @return boolean specifying whether this drop target is currently enabled
     */
    boolean isDropEnabled();

    void onDrop(DragObject dragObject);

    void onDragEnter(DragObject dragObject);

    void onDragOver(DragObject dragObject);

    void onDragExit(DragObject dragObject);

    /**
     * Allows a DropTarget to delegate drag and drop events to another object (a folder icon under
     * the finger, for example).
     *
     * @return the DropTarget to delegate to, or null to not delegate
     */
    DropTarget getDropTargetDelegate(DragObject dragObject);

    /**
     * Check if a drop action can occur at, or near, the requested location.
     *
     * @return True if the drop will be accepted, false otherwise.
     */
    boolean acceptDrop(DragObject dragObject);

    // These methods are implemented in Views
    void getHitRect(Rect outRect);

    /**
     * Writes the target's position in DragLayer coordinates into loc, which must hold at least two
     * ints. getHitRect, getLeft and getTop have View's signatures, so a View implementing this
     * interface already has them, but this method each target must provide.
     */
    void getLocationInDragLayer(int[] loc);

    int getLeft();

    int getTop();
}
