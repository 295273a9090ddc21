/*
 * A vertical layout that shows applications in a grid and reports taps and button presses through
 * a SelectAppListCallBack. showList hands a preselected list and an unselected list to the inner
 * adapter, which rebuilds its TagInfo entries, resets both counters and resizes the grid. In
 * select mode a tap flips the entry's flag, shows or hides its check image and adjusts
 * mSelectCount; otherwise the tapped application is forwarded. The OK button first asks the
 * callback, and only when it answers false gets the checked applications back. The button views
 * are looked up in onFinishInflate, so showAddBtn needs inflation to have finished.
 */
package com.dalvono.launcherin;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvono.cma.utils.UmengUtils;

import java.util.ArrayList;

public class SelectAppList extends LinearLayout implements View.OnClickListener {
	public static final int MODE_PRIVACY = 1003;
	public static final int MODE_FOLDER = 1002;
	private GridView mApplist;
	private TextView mApplistTitle;
	private SelectAppListCallBack mSelectAppListCallBack;
	private MyListAdapter mAdapter;
	// parameters
	private int mMode = MODE_FOLDER;
	/**
	 * Selected and total counts are reset and refilled by updateDataList; only the tap handler
	 * changes mSelectCount after that.
	 */
	private int mSelectCount = 0;
	public int mTotalCount = 0;
	private boolean mIsSelectMode = true;
	/**
	 * Upper limit of visible grid rows: 3 at medium density or lower, 4 otherwise.
	 */
	private final int mMaxLineCount;

	private View mAdd;
	private View mOkAndCancelLin;

	public SelectAppList(Context context, AttributeSet attr) {
		super(context, attr);
		mAdapter = new MyListAdapter(context);
		mMaxLineCount = LauncherApplication.sDensityDpi <= DisplayMetrics.DENSITY_MEDIUM ? 3 : 4;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mAdd = findViewById(R.id.btn_add);// 黄色+添加图标
		mOkAndCancelLin = findViewById(R.id.btn_lin);// 确定和取消按钮
		mApplist = (GridView) findViewById(R.id.privacy_applist_content);
		mApplistTitle = (TextView) findViewById(R.id.privacy_applpplist_title);
		/**
		 * 设置选择项点击监听事件
		 */
		mApplist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
				TagInfo i = mAdapter.getItem(pos);
				if (mIsSelectMode) {
					// The cache comes from the tag set in getView, so the check image can be
					// toggled here without rebinding the whole grid.
					ItemCache cache = (ItemCache) view.getTag();
					if (i.isSelected) {
						mSelectCount--;
						i.isSelected = false;
						cache.image.setVisibility(View.GONE);
					} else {
						mSelectCount++;
						i.isSelected = true;
						cache.image.setVisibility(View.VISIBLE);
					}
					// Reported after every toggle, so the listener can keep a count label up to
					// date.
					if (mSelectAppListCallBack != null)
						mSelectAppListCallBack.onSelectCountChange(mSelectCount, mTotalCount);
				} else {
					if (mSelectAppListCallBack != null)
						mSelectAppListCallBack.onItemClick(i.application);
				}
			}

		});

		findViewById(R.id.btn_cancel).setOnClickListener(this);// 隐私空间选择界面取消按钮
		findViewById(R.id.btn_ok).setOnClickListener(this);// 隐私空间选择界面确定按钮
		mAdd.setOnClickListener(this);// 隐私空间列表界面+按钮

		mApplist.setAdapter(mAdapter);
	}

	public void setSelectMode(boolean isSelectMode) {
		mIsSelectMode = isSelectMode;
	}

	public boolean getSelectMode() {
		return mIsSelectMode;
	}

	public void setMode(int mode) {
		mMode = mode;
	}

	public void showList(ArrayList<ApplicationInfo> mDefaultSelect, ArrayList<ApplicationInfo> unselect) {
		mAdapter.updateDataList(mDefaultSelect, unselect);
		// Reports the fresh counts only in select mode; outside it nothing is sent.
		if (mSelectAppListCallBack != null && mIsSelectMode)
			mSelectAppListCallBack.onSelectCountChange(mSelectCount, mTotalCount);
	}

	public void setListTitle(int resId) {
		setListTitle(getResources().getString(resId));
	}

	public void setListTitle(String title) {
		if (mApplistTitle != null) {
			mApplistTitle.setText(title);
		}
	}

	/**
	 * Assumes three items per row. With 4 allowed lines, 13 apps give 13/3 = 4, which is not above
	 * 4, so the grid wraps its content. 15 apps give 5, so the height is fixed at 4 cell heights
	 * and the rest scrolls. The existing params object is written in place.
	 */
	private void updateGridViewLayoutParams(int AppCount) {
		ViewGroup.LayoutParams params = mApplist.getLayoutParams();
		if (AppCount / 3 > mMaxLineCount) {
			params.height = mMaxLineCount * getResources().getDimensionPixelOffset(R.dimen.folder_cell_height);
		} else {
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		}
	}

	private class ItemCache {
		public ImageView image;
		public TextView text;

		public ItemCache(ImageView li, TextView ti) {
			image = li;
			text = ti;
		}
	}

	private class MyListAdapter extends BaseAdapter {
		private ArrayList<TagInfo> mDataList = new ArrayList<TagInfo>();
		private LayoutInflater mInflater;

		public MyListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mDataList.size();
		}

		/**
		 * Returns the checked applications in list order, so any preselected ones that are still
		 * checked come first.
		 */
		public ArrayList<ApplicationInfo> getSelectResult() {
			ArrayList<ApplicationInfo> result = new ArrayList<ApplicationInfo>();
			int size = mDataList.size();
			for (int i = 0; i < size; i++) {
				TagInfo info = mDataList.get(i);
				if (info.isSelected) {
					result.add(info.application);
				}
			}
			return result;
		}

		/**
		 * update DataList and notify DataSetChange,reset startSelection
		 * 
		 * @param selected
		 *            default selected application list
		 * @param unSelected
		 *            the list which user select list from
		 */
		public void updateDataList(ArrayList<ApplicationInfo> selected, ArrayList<ApplicationInfo> unSelected) {
			// Both counters start again from zero, so counts from an earlier list never carry
			// over.
			mDataList.clear();
			mSelectCount = 0;
			mTotalCount = 0;
			if (selected != null) {
				int size = selected.size();
				for (int i = 0; i < size; i++) {
					mDataList.add(new TagInfo(selected.get(i), true));
				}
				// Every entry of the selected list counts as selected, duplicates included.
				mSelectCount += size;
				mTotalCount += size;
			}
			if (unSelected != null) {
				int size = unSelected.size();
				for (int i = 0; i < size; i++) {
					ApplicationInfo info = unSelected.get(i);
					mDataList.add(new TagInfo(info, false));
				}
				mTotalCount += size;
			}
			updateGridViewLayoutParams(mDataList.size());
			notifyDataSetInvalidated();
			// Selected entries fill positions 0 to mSelectCount-1, so this scrolls to the first
			// unselected entry.
			mApplist.setSelection(mSelectCount);
		}

		@Override
		public TagInfo getItem(int position) {
			return mDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// With an empty list the recycled view is returned unchanged, which may be null.
			if (!mDataList.isEmpty()) {
				ItemCache cache;
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.application_selectable, null, false);
					ImageView locker = (ImageView) convertView.findViewById(R.id.chosen);
					TextView ti = (TextView) convertView.findViewById(R.id.content);
					cache = new ItemCache(locker, ti);
					convertView.setTag(cache);
				} else
					cache = (ItemCache) convertView.getTag();
				TagInfo i = mDataList.get(position);
				// The check image shows only when select mode is on and the entry is selected;
				// recycled rows are always reset here.
				cache.image.setVisibility((mIsSelectMode && i.isSelected) ? View.VISIBLE : View.GONE);
				cache.text.setCompoundDrawablesWithIntrinsicBounds(null,
						new FastBitmapDrawable(i.application.getIconBitmap()), null, null);
				cache.text.setText(i.application.title);
			}
			return convertView;
		}

		public void clear() {
			mDataList.clear();
		}
	}

	/**
	 * Listener for button presses, item taps, count changes and the final selection; see onClick
	 * for how onOkBtnClick and getResult relate.
	 */
	public static interface SelectAppListCallBack {
		/**
		 * if return true means has handled just done nothing callback will be
		 * called other wise ok btn will do its default action
		 * 
		 * @return whether ok btn has done default action
		 */
		boolean onOkBtnClick();

		void onAddBtnClick();

		void onCancelBtnClick();

		void onItemClick(ApplicationInfo application);

		void onSelectCountChange(int selectCount, int totalCount);

		void getResult(ArrayList<ApplicationInfo> result);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			// The cancel event is recorded only in privacy mode; folder mode skips it.
			if (mMode != MODE_FOLDER) {
				if (mMode == MODE_PRIVACY) {
					UmengUtils.UserEvent(mContext, "privacy_content_cancel");
				}
			}

			if (mSelectAppListCallBack != null)
				mSelectAppListCallBack.onCancelBtnClick();
			break;
		case R.id.btn_ok:
			if (mMode != MODE_FOLDER) {
				if (mMode == MODE_PRIVACY) {
					UmengUtils.UserEvent(mContext, "privacy_content_ok");
				}
			}

			if (mSelectAppListCallBack != null) {
				// A true answer means the callback handled OK itself, so getResult is not called.
				final boolean handled = mSelectAppListCallBack.onOkBtnClick();
				if (!handled) {
					mSelectAppListCallBack.getResult(mAdapter.getSelectResult());
				}
			}
			break;
		case R.id.btn_add:
			UmengUtils.UserEvent(mContext, "privacy_content_add");
			if (mSelectAppListCallBack != null)
				mSelectAppListCallBack.onAddBtnClick();
			break;
		}
	}

	public void setSelectAppListCallBack(SelectAppListCallBack l) {
		mSelectAppListCallBack = l;
	}

	private class TagInfo {
		public ApplicationInfo application;
		public boolean isSelected = false;

		public TagInfo(ApplicationInfo application, boolean isSelected) {
			this.isSelected = isSelected;
			this.application = application;
		}
	}

	/**
	 * Clears the entries without notifying the grid and drops the callback, so later taps and
	 * button presses reach no listener.
	 */
	public void destoryView() {
		mAdapter.clear();
		mSelectAppListCallBack = null;
	}

	public int getTotalCount() {
		return mTotalCount;
	}

	public int getSelectCount() {
		// Outside select mode this reports 0 whatever the stored count is.
		return mIsSelectMode ? mSelectCount : 0;
	}

	/**
	 * 是否显示黄色+添加图标，还是显示确定和取消按钮 true显示+,false显示确定和取消
	 */
	public void showAddBtn(boolean show) {
		// Uses INVISIBLE instead of GONE, so the hidden control keeps its space and the layout
		// does not shift.
		if (show) {
			mAdd.setVisibility(View.VISIBLE);
			mOkAndCancelLin.setVisibility(View.INVISIBLE);

		} else {
			mAdd.setVisibility(View.INVISIBLE);
			mOkAndCancelLin.setVisibility(View.VISIBLE);
		}
	}
}
