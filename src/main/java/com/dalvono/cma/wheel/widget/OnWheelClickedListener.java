package com.dalvono.cma.wheel.widget;

/**
 * Wheel item clicked listener interface.
 * <p>
 * The onItemClicked() method is called whenever an item is clicked
 */
public interface OnWheelClickedListener {
    /**
     * Callback method to be invoked when current item clicked
     * 
     * @param wheel the wheel view
     * @param itemIndex the index of clicked item
     */
    void onItemClicked(WheelView wheel, int itemIndex);
}
