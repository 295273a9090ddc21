/*
 * Adapts a string array to a spinner. The closed spinner and its drop-down list each use the
 * matching platform spinner layout, and both bind their text through bindText.
 */
package com.calrenor.goldlib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The choices of a college info spinner (degree, school year): one line of text each; the item
 * is the text itself.
 */
public class CollegeTimeAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Kept by reference, not copied.
	 */
	private String[] mItems;

	public CollegeTimeAdapter(Context context, String[] items) {
		mContext = context;
		mItems = items;
	}

	@Override
	public int getCount() {
		return mItems.length;
	}

	@Override
	public Object getItem(int position) {
		return mItems[position];
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, since the items have no id of their own.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return bindText(android.R.layout.simple_spinner_item, position, convertView, parent);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return bindText(android.R.layout.simple_spinner_dropdown_item, position, convertView, parent);
	}

	private View bindText(int layout, int position, View convertView, ViewGroup parent) {
		// A recycled view is reused as it is; otherwise the layout is inflated. Either way the
		// root must be a TextView, as it is in both platform layouts used here.
		TextView view = (TextView) (convertView != null ? convertView
				: LayoutInflater.from(mContext).inflate(layout, parent, false));
		view.setText(mItems[position]);
		return view;
	}
}
