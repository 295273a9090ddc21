/*
 * Base for list adapters that keep their items in one shared mData list. Subclasses decide how
 * addData merges new items. updateData does nothing unless overridden.
 */
package com.calrenor.elegant.theme.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class ThemeBaseAdapter<T> extends BaseAdapter {

    protected final ArrayList<T> mData = new ArrayList<T>();

    public ArrayList<T> getData() {
        return mData;
    }

    public void updateData(List<T> dataList) {}

    public abstract void addData(List<T> dataList);
}
