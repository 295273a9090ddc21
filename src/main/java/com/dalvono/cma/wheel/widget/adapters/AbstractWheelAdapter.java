/*
 * Sets the defaults for the adapter's empty-item view and its data-set observers, so a wheel
 * adapter that extends it only has to supply its items and item views.
 */
package com.dalvono.cma.wheel.widget.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the wheel adapters: a subclass gives the items (getItemsCount, getItem); it has no
 * empty item unless it gives one. Its items stay as they are, so it tells no observer of changes.
 */
public abstract class AbstractWheelAdapter implements WheelViewAdapter {

    @Override
    public View getEmptyItem(View cachedView, ViewGroup parent) {
        return null;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
    }
}
