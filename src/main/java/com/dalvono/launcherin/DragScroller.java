package com.dalvono.launcherin;

/**
 * Implemented by objects that can scroll themselves horizontally
 */
public interface DragScroller {
    /**
     * Scroll to the left
     */
    public void scrollLeft();
    
    /**
     * Scroll to the right
     */
    public void scrollRight();
    
    /**
     * Callback for when we don't know where the drag is going to go (which could be on the left or the right)
     *
     * @param side the edge (CellLayout.LEFT_EDGE or CellLayout.RIGHT_EDGE) which we are an active drop target
     * @return true if we should enter this scroll area
     */
    public boolean onEnterScrollArea(DropTarget.DragObject dropTarget, int x, int y, int side);
    
    /**
     * Callback for when we are no longer in an area that would trigger a scroll
     */
    public boolean onExitScrollArea();
}
