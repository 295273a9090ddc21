package com.dalvono.cma.wheel.widget.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the wheel adapters: keeps the wheel's observers and tells them when the items change. A
 * subclass gives the items (getItemsCount, getItem); it has no empty item unless it gives one.
 */
public abstract class AbstractWheelAdapter implements WheelViewAdapter {
    private List<DataSetObserver> mObservers;

    @Override
    public View getEmptyItem(View cachedView, ViewGroup parent) {
        return null;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        if (mObservers == null) {
            mObservers = new ArrayList<DataSetObserver>();
        }
        mObservers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (mObservers != null) {
            mObservers.remove(observer);
        }
    }

    /**
     * The items changed: the wheels draw them again.
     */
    protected void notifyDataChangedEvent() {
        if (mObservers != null) {
            for (DataSetObserver observer : new ArrayList<DataSetObserver>(mObservers)) {
                observer.onChanged();
            }
        }
    }
}
