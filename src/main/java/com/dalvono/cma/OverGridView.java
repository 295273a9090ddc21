/*
 * Turns the grid's scroll position into a header progress value. addHeaderView records only the
 * header's layout height, and the scroll listener set in the constructor calls reportProgress on
 * every scroll event. The header needs layout params with a positive height, or no progress is
 * ever reported.
 */
package com.dalvono.cma;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;

/**
 * A GridView whose first row is the room of a header shown above the grid (the adapter gives
 * that row, SelectAppLayout's spacer cells, the header's height): as the rows scroll over the
 * header the listener hears how far (0 header fully shown, 1 scrolled away).
 */
public class OverGridView extends GridView {

    /**
     * Told how far the rows scrolled over the header: 0 to 1, more once it is gone.
     */
    public interface HeadScrollProgressCallBack {
        void headScrollProgress(float process);
    }

    private int mHeaderHeight;
    private HeadScrollProgressCallBack mCallBack;

    public OverGridView(Context context) {
        this(context, null);
    }

    public OverGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipToPadding(false);
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                reportProgress(firstVisibleItem);
            }
        });
    }

    /**
     * The view shown above the rows; the grid's first row is its room.
     */
    public void addHeaderView(View header) {
        ViewGroup.LayoutParams lp = header.getLayoutParams();
        // Missing params, a zero height, or a MATCH_PARENT or WRAP_CONTENT height (both negative
        // constants) leaves 0, which turns reporting off.
        mHeaderHeight = lp != null && lp.height > 0 ? lp.height : 0;
    }

    public void setHeadScrollProgressCallBack(HeadScrollProgressCallBack callBack) {
        mCallBack = callBack;
    }

    private void reportProgress(int firstVisibleItem) {
        if (mCallBack == null || mHeaderHeight <= 0 || getChildCount() == 0) {
            return;
        }
        float progress;
        // Any position in the first row still counts as over the header; the floor of 1 keeps a
        // zero or negative column count from skipping that case.
        if (firstVisibleItem < Math.max(getNumColumns(), 1)) {
            // The header's row starts at the top when nothing is scrolled.
            int scrolled = getPaddingTop() - getChildAt(0).getTop();
            // Example: padding top 0, first child top -90 and header height 180 give 90 / 180 =
            // 0.5; the value passes 1 once the row has moved farther than the header's height.
            progress = scrolled / (float) mHeaderHeight;
        } else {
            // Once the first row is off screen its offset can no longer be measured, so the
            // largest float stands for scrolled fully away.
            progress = Float.MAX_VALUE;
        }
        mCallBack.headScrollProgress(progress);
    }
}
