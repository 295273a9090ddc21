/*
 * Turns row clicks in the app list into clicks on a particular app inside the row. It remembers
 * the last coordinates passed to pointToPosition, which the list uses while tracking a touch. On a
 * click or long click it asks the row's tagged CheckItemPosition which app lies under that point,
 * then unpacks the resulting array into the app-level listener calls.
 */
package com.dalvono.launcherin.allapplist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalvono.launcherin.ApplicationInfo;
import com.dalvono.launcherin.R;

public class AllAppListView extends ListView implements AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {

    private int mX4Listview;
    private int mY4Listview;

    public AllAppListView(Context context) {
        super(context);
    }

    public AllAppListView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public AllAppListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Records the point before delegating, so the item callbacks can work out which app in a
     * multi-app row was touched.
     */
    @Override
    public int pointToPosition(int x, int y) {
        mX4Listview = x;
        mY4Listview = y;
        return super.pointToPosition(x, y);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering on attach replaces any item click or long-click listener set on this list
        // earlier; callers use the app-level setters instead.
        this.setOnItemLongClickListener(this);
        this.setOnItemClickListener(this);

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int pos, long id) {
        // Every row must carry a CheckItemPosition under R.id.tag_view_holder, or this throws. Its
        // result array holds the target view at index 0, a background view at 1, the
        // ApplicationInfo at 2 and an Integer position at 3; a null result means no app was hit.
        Object tag = view.getTag(R.id.tag_view_holder);
        if (tag != null && tag instanceof CheckItemPosition) {
            CheckItemPosition viewholder = (CheckItemPosition) tag;
            Object[] targetArray = viewholder.checkPositionForViewItem(view, mX4Listview, mY4Listview);
            if (targetArray != null && mOnItemLongPressListener != null) {
                mOnItemLongPressListener.onAppItemLongPress(
                        (View) targetArray[0],
                        (View) targetArray[1],
                        (Integer) targetArray[3],
                        (ApplicationInfo) targetArray[2],
                        mX4Listview, mY4Listview);
            }
        } else {
            throw new RuntimeException(" your view should be set a Tag that is a CheckItemPosition ");
        }
        // Returning true consumes the long press, so no click is delivered for it as well.
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object tag = view.getTag(R.id.tag_view_holder);
        if (tag != null && tag instanceof CheckItemPosition) {
            CheckItemPosition viewholder = (CheckItemPosition) tag;
            Object[] targetArray = viewholder.checkPositionForViewItem(view, mX4Listview, mY4Listview);
            if (targetArray != null && mOnItemClickListener != null) {
                ((View) targetArray[0]).setPressed(true);
                mOnItemClickListener.onAppItemClick(
                        (View) targetArray[0],
                        (ApplicationInfo) targetArray[2]);
            }
        } else {
            throw new RuntimeException(" your view should be set a Tag that is a CheckItemPosition ");
        }
    }

    public void setOnAppItemClickListener(OnAppItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    private OnAppItemClickListener mOnItemClickListener;


    public void setOnAppItemLongPressListener(OnAppItemLongPressListener onAppItemLongPressListener) {
        mOnItemLongPressListener = onAppItemLongPressListener;
    }

    private OnAppItemLongPressListener mOnItemLongPressListener;


    public static interface OnAppItemClickListener {
        public void onAppItemClick(View targetVIew, ApplicationInfo appInfo);
    }

    public static interface OnAppItemLongPressListener {
        public void onAppItemLongPress(View targetVIew, View BackgroundView, int pos, ApplicationInfo appInfo,
                                       int pressX4ListView, int pressY4ListView);
    }

    /**
     * Implemented by row tags; x and y are in this list's coordinates, as recorded by
     * pointToPosition.
     */
    public static interface CheckItemPosition {
        public Object[] checkPositionForViewItem(View viewItem, int x, int y);
    }
}
