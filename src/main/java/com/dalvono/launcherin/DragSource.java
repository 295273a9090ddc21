package com.dalvono.launcherin;

import android.view.View;

/**
 * Interface defining an object that can originate a drag.
 */
public interface DragSource {
    /**
     * Notification that the Drag has ended.
     *
     * @param target The DropTarget that accepted the drop, if an acceptable target was found.
     * @param outDragObject The object describing the drag.
     * @param success True if the drag was dropped onto an appropriate DropTarget.
     */
    void onDropCompleted(View target, DropTarget.DragObject outDragObject, boolean success); 
}
