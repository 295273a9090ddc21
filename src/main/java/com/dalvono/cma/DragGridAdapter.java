/*
 * A grid adapter whose items can be moved, swapped or replaced, while items that report they
 * cannot move keep the index they had when added. Subclasses supply getView. The list itself is
 * the shared live state, and getAllItems returns it directly.
 */
package com.dalvono.cma;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class DragGridAdapter extends BaseAdapter{

	protected List<DragGridItem> mList = new ArrayList<DragGridItem>();

	public DragGridAdapter(Context c) {
	}

	/**
	 * A pinned item records its index at the moment it is added as its home position.
	 */
	public void addItem(DragGridItem item) {
		mList.add(item);
		item.onAddedToGridView();
		if (!item.canMovePosition()) {
			item.setInitPosition(mList.indexOf(item));
		}
	}
	@Override
	public int getCount() {
		return mList.size();
	}

	public List<DragGridItem> getAllItems() {
		return mList;
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public abstract View getView(int position, View convertView, ViewGroup parent);

	public boolean moveItem(int oldPosition, int newPosition) {
		if (oldPosition < 0 || oldPosition > mList.size() || newPosition < 0
				|| newPosition > mList.size()) {
			return false;
		}
		DragGridItem item = (DragGridItem) getItem(oldPosition);
		mList.remove(item);
		mList.add(newPosition, item);
		// Example with P pinned at 1: moving A in [A,P,B,C] from 0 to 2 first gives [P,B,A,C],
		// then the restore pass puts P back at 1, giving [B,P,A,C].
		restoreUnremovedItem(oldPosition,newPosition);
		notifyDataSetChanged();
		return true;
	}

	// 将不可移动的项放回其初始位置
	private void restoreUnremovedItem(int start,int end){
		if(start>=end){
			int tmp = start;
			start = end;
			end = tmp;
		}
		// Only the span between the two positions is scanned, since only items there shifted
		// during the move.
		for(int position = start;position<=end;position++){
			DragGridItem item = mList.get(position);
			if(!item.canMovePosition()){
				mList.remove(item);
				mList.add(item.getInitPosition(), item);
			}
		}
	}
	
	public boolean exchangeItem(int oldPosition, int newPosition) {
		if (oldPosition < 0 || oldPosition > mList.size() || newPosition < 0
				|| newPosition > mList.size()) {
			return false;
		}
		DragGridItem item = (DragGridItem) getItem(oldPosition);
		DragGridItem oldItem = (DragGridItem) getItem(newPosition);
		// Unlike moveItem, no restore pass runs here, so a swap can move a pinned item.
		mList.set(oldPosition,oldItem);
		mList.set(newPosition, item);
		notifyDataSetChanged();
		return true;
	}

	public boolean updateItem(int position,DragGridItem newItem){
		if (position < 0 || position > mList.size()) {
			return false;
		}
		DragGridItem item = (DragGridItem) getItem(position);
		item.onRemovedFromGridView();
		mList.remove(item);	
		mList.add(position, newItem);
		newItem.onAddedToGridView();
		notifyDataSetChanged();
		return true;
	}
}
