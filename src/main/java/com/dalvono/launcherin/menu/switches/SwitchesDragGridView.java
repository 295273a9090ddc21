/*
 * Extends the drag grid in three ways: a flag turns long presses off, each cell's screen position
 * is recorded after every layout, and the adapter is rebound when the width changes so the cells
 * are resized. unregisterItemsBroadcastReceiver lets the switch items release their receivers when
 * the panel is done with them.
 */
package com.dalvono.launcherin.menu.switches;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import com.dalvono.cma.DragGridItem;
import com.dalvono.cma.DragGridView;

import java.util.ArrayList;

/**
 * The grid of the quick switches panel: the switches in rows, a tap toggles one, a long press
 * opens its system settings page and lifts it to be dragged to another place.
 */
public class SwitchesDragGridView extends DragGridView {

    /**
     * On by default.
     */
    private boolean mIsOnItemLongClickEnable = true;

    public SwitchesDragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * With false, a long press neither opens the switch's settings nor starts a drag.
     */
    public void setIsOnItemLongClickEnable(boolean enable) {
        mIsOnItemLongClickEnable = enable;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (!mIsOnItemLongClickEnable) {
            // Returning false tells the AdapterView that the long press was not consumed.
            return false;
        }
        return super.onItemLongClick(parent, view, position, id);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Runs after every layout, so mCoordinates follows any move or reorder of the cells.
        initialItemsCoordinates();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw && mAdapter != null) {
            // The cells take their height from the width (setItemRatio), known from now on.
            post(new Runnable() {
                @Override
                public void run() {
                    mAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * The place of every cell on the screen, where a dropped switch flies to; {0, 0} for a cell
     * that is not laid out.
     */
    @Override
    public void initialItemsCoordinates() {
        if (mAdapter == null) {
            return;
        }
        // One entry per adapter item, in adapter order, so index i is the cell of position i.
        int count = mAdapter.getCount();
        ArrayList<int[]> coordinates = new ArrayList<int[]>(count);
        int first = getFirstVisiblePosition();
        for (int i = 0; i < count; i++) {
            int[] xy = new int[2];
            // Children exist only for visible positions and are offset by the first visible one.
            // With first = 2, position 5 is child 3, while positions 0 and 1 get null and keep {0,
            // 0}.
            View child = getChildAt(i - first);
            if (child != null) {
                child.getLocationOnScreen(xy);
            }
            coordinates.add(xy);
        }
        mCoordinates = coordinates;
    }

    /**
     * The switches stop listening to the system (the panel closes).
     */
    public void unregisterItemsBroadcastReceiver() {
        if (mAdapter == null) {
            return;
        }
        for (DragGridItem item : mAdapter.getAllItems()) {
            // Only SwitchItem entries hold receivers; other grid items are skipped.
            if (item instanceof SwitchItem) {
                ((SwitchItem) item).unregisterBroadcastReceiverIfNeeded();
            }
        }
    }
}
