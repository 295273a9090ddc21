/*
 * Panel for picking several applications from the launcher's app list, with a search box and an OK
 * button. The constructor wraps the model's all-apps list in unselected TagInfo entries held in
 * mDataList. show and SearchTask drop hidden apps, and showList sorts the rest by title for
 * MyListAdapter. The adapter shares TagInfo objects with mDataList, so selections made in the list
 * survive new searches and are read back by getSelectResult. The OK button reports the selection,
 * or a cancel when nothing is selected, through ChoseApplicationCallback; onFinishInflate must run
 * first, because closing and searching use the views it looks up.
 */
package com.dalvono.launcherin;

import android.content.Context;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ChooseApps extends FrameLayout implements View.OnClickListener,TextWatcher{

	/**确定或者取消按钮*/
	private ImageView mOkAndCancelLin;
	/**应用列表*/
	private ListView mApplist;
	/**列表适配器*/
	private MyListAdapter mAdapter;
	/**进度条*/
	private ProgressBar mProgressBar;
	/**计算了的应用信息*/
	private ArrayList<TagInfo> mDataList;
	/**选中的数量*/
	private int mCurrentSelectCount=0;
	
	/**动画中*/
	private final int STATE_ANIMATIONING = 1;
	/**正常态*/
	private final int STATE_NORMAL = 2;
	
	/**当前状态*/
	private int mState = STATE_NORMAL;
	/**搜索输入框*/
	private EditText mSearchContent;
	/**
	 * Latest search text; each SearchTask copies it into its own field.
	 */
	private String mSearch;
	/**结果回调*/
	private ChoseApplicationCallback mSelectAppListCallBack;
	/**
	 * Newest search task, cancelled when the text changes again so only the latest result reaches
	 * the list.
	 */
	private SearchTask mSearchTask;
	
	/**
	 * The data list is built here, before inflation, but the adapter stays empty until show or a
	 * search fills it.
	 */
	public ChooseApps(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDataList = new ArrayList<ChooseApps.TagInfo>();
		mAdapter = new MyListAdapter(mContext);
		updateDataList((ArrayList<ApplicationInfo>) ((LauncherApplication)mContext.getApplicationContext()).mModel.mAllAppsList.data.clone());
	}

	/**
	 * mState stays STATE_ANIMATIONING from the animation's start to its end, and animationClose
	 * ignores calls during that window.
	 */
	public void animationOpen() {
		Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.dialog_enter);
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				mState = STATE_ANIMATIONING;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mState = STATE_NORMAL;
			}
		});
		startAnimation(anim);
	}
	
	/**
	 * Calls made while mState is STATE_ANIMATIONING are dropped, not queued. clearAnimation stops
	 * any running animation before the exit one starts; with needAni false the callback's
	 * animationCloseEnd fires immediately.
	 */
	public void animationClose(boolean needAni) {
		// 对话框动态过程中，不响应其他的点击事件
		if (mState == STATE_NORMAL) {
			// 去焦点
			mSearchContent.clearFocus();
			// 获取焦点
			requestFocus();
			clearAnimation();
			if (needAni) {
				Animation anim = AnimationUtils.loadAnimation(mContext,R.anim.dialog_exit);
				anim.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
						mState = STATE_ANIMATIONING;
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						mState = STATE_NORMAL;
						if (mSelectAppListCallBack!=null) {
							mSelectAppListCallBack.animationCloseEnd();
						}
					}
				});
				startAnimation(anim);
			} else {
				mState = STATE_NORMAL;
				if (mSelectAppListCallBack!=null) {
					mSelectAppListCallBack.animationCloseEnd();
				}
			}
		}
	}
	
	public void animationClose() {
		animationClose(true);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mOkAndCancelLin = (ImageView) findViewById(R.id.botton);
		mApplist = (ListView) findViewById(R.id.content_list);
		mSearchContent = (EditText) findViewById(R.id.search);
		mSearchContent.addTextChangedListener(this);
		mApplist.setAdapter(mAdapter);
		mApplist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> dapaterView, View view,int position, long id) {
				// view is the row view from getView, whose tag holds its ItemCache. The OK image
				// changes only on the 0-to-1 and 1-to-0 transitions, so mCurrentSelectCount must
				// equal the number of selected entries.
				TagInfo info = mAdapter.getItem(position);
				ItemCache holder = (ItemCache) view.getTag();
				info.isSelected = !info.isSelected;
				holder.check.setSelected(info.isSelected);
				
				if (info.isSelected) {
					if (mCurrentSelectCount==0) {
						mOkAndCancelLin.setImageResource(R.drawable.choose_ok_beyond);
					}
					++mCurrentSelectCount;
				} else {
					if (mCurrentSelectCount==1) {
						mOkAndCancelLin.setImageResource(R.drawable.choose_ok_normal);
					}
					--mCurrentSelectCount;
				}
			}
		});
		mApplist.setOverScrollMode(View.OVER_SCROLL_NEVER);
		mOkAndCancelLin.setOnClickListener(this);
		mProgressBar = (ProgressBar) findViewById(R.id.progress);
	}
	
	/**
	 * Sorts the given list in place before the adapter copies it; a null or empty list clears the
	 * shown rows.
	 */
	public void showList(ArrayList<TagInfo> list) {
		if (list!=null && list.size()>0) {
			Collections.sort(list,APP_NAME_COMPARATOR);
		}
		mAdapter.updateList(list);
	}

	/**
	 * Shows every non-hidden app, ignoring whatever is in the search box.
	 */
	public void show() {
		// 仅展示未隐藏的应用
		ArrayList<TagInfo> visibleList = new ArrayList<TagInfo>();
		for (int i=0;i<mDataList.size();i++) {
			TagInfo info = mDataList.get(i);
			if (!info.application.isHide) {
				visibleList.add(info);
			}
		}
		
		showList(visibleList);
	}
	
	/**
	 * Replaces all entries and resets every selection; a null list leaves mDataList empty. The
	 * adapter is not refreshed here, so show or a search must follow.
	 */
	public void updateDataList(ArrayList<ApplicationInfo> list) {
		mDataList.clear();
		
		if(list != null) {
			for (int i = 0, n = list.size(); i < n; i++) {
				ApplicationInfo info = list.get(i);
				mDataList.add(new TagInfo(info,false));
			}
		}
	}
	
	/**
	 * Reads selections from mDataList, so apps hidden by the current search still count, and the
	 * order is mDataList order rather than display order.
	 */
	public ArrayList<ApplicationInfo> getSelectResult() {
		ArrayList<ApplicationInfo> resultList = new ArrayList<ApplicationInfo>();
		for (int i = 0,n=mDataList.size(); i < n; i++) {
			TagInfo info = mDataList.get(i);
			if (info.isSelected) {
				resultList.add(info.application);
			}
		}
		return resultList;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.botton:
			hideBord(mContext);
			bottopnClick();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Any exception from the input method service is swallowed, so the OK click still goes on to
	 * bottopnClick.
	 */
	private void hideBord(Context context) {
		try {
			InputMethodManager inputmanger = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(mSearchContent.getWindowToken(),
					0);
		} catch (Exception e) {
		}
	}
	
	/**
	 * 确定按钮点击事件
	 */
	private void bottopnClick() {
		// With no callback set, for example after destoryView, the click does nothing.
		if (mSelectAppListCallBack!=null) {
			ArrayList<ApplicationInfo> resultList = getSelectResult();
			if (resultList.size()==0) {
				mSelectAppListCallBack.onCancleClick();
			} else {
				mSelectAppListCallBack.getResult(resultList);
			}
		}
	}

	/**
	 * 设置 回调对象
	 */
	public void setChoseApplicationCallback(ChoseApplicationCallback c) {
		mSelectAppListCallBack = c;
	}
	
	/**
	 * Drops data, listeners and the callback; show afterwards displays nothing because mDataList
	 * is empty.
	 */
	public void destoryView() {
		mAdapter.clear();
		mDataList.clear();
		mApplist.setAdapter(null);
		mOkAndCancelLin.setOnClickListener(null);
		mSearchContent.removeTextChangedListener(this);
		mSelectAppListCallBack = null;
	}
	

	/**
	 * 吃掉本界面事件，防止穿透
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}

	@Override
	public void afterTextChanged(Editable s) {
		mSearch = s.toString();
		if (mSearchTask!=null) {
			mSearchTask.cancel(true);
		}
		mSearchTask = new SearchTask(mSearch);
		mSearchTask.execute();
	}
	
    /**
     * Orders by LauncherModel.compareName on titles, treating a null title as empty, and breaks
     * ties by component name so equal labels still sort in a fixed order.
     */
    private final Comparator<TagInfo> APP_NAME_COMPARATOR = new Comparator<TagInfo>() {
        @Override
		public final int compare(TagInfo a, TagInfo b) {
        	String titleA = a.application.title == null ? "" : a.application.title.toString();
        	String titleB = b.application.title == null ? "" : b.application.title.toString();
            int result = LauncherModel.compareName(titleA, titleB);
            if(result == 0) result = a.application.componentName.compareTo(b.application.componentName);

            return result;
        }
    };
	
	
	public interface ChoseApplicationCallback {
		public void getResult(ArrayList<ApplicationInfo> resultInfo);
		public void onCancleClick();
		public void animationCloseEnd();
	}
	
	//viewHold
	private class ItemCache {

		public ItemCache(ImageView image, TextView text,ImageView check) {
			super();
			this.image = image;
			this.text = text;
			this.check = check;
		}

		public ImageView check;
		public ImageView image;
		public TextView text;
	}
	
	/**列表对象*/
	private class MyListAdapter extends BaseAdapter {

		/** listview data */
		private ArrayList<TagInfo> mContentList = new ArrayList<TagInfo>();

		private LayoutInflater mInflater;

		/**
		 * 构造函数赋值
		 */
		public MyListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		/**
		 * Copies the entries rather than keeping the caller's list, then invalidates the list view
		 * so it rebuilds its rows.
		 */
		public void updateList(ArrayList<TagInfo> list) {
			mContentList.clear();
			//防止 被置空
			if (list!=null) {
				mContentList.addAll(list);
			}
			notifyDataSetInvalidated();
		}

		@Override
		public int getCount() {
			return mContentList.size();
		}

		@Override
		public TagInfo getItem(int position) {
			return mContentList.get(position);
		}

		@Override
		public long getItemId(int id) {
			return id;
		}

		/**
		 * Rows are recycled through the ItemCache tag, and the check state is reset from the entry
		 * on every bind so a recycled row never shows another app's selection.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup root) {
			if (!mContentList.isEmpty()) {
				ItemCache holder = null;
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.choose_application_item, null,false);
					ImageView icon = (ImageView) convertView.findViewById(R.id.item_icon);
					TextView title = (TextView) convertView.findViewById(R.id.item_title);
					ImageView check = (ImageView) convertView.findViewById(R.id.item_check);
					holder = new ItemCache(icon, title,check);
					convertView.setTag(holder);
				} else {
					holder = (ItemCache) convertView.getTag();
				}
				TagInfo dataEntry = mContentList.get(position);
				holder.image.setImageDrawable(new FastBitmapDrawable(dataEntry.application.getIconBitmap()));
				holder.text.setText(dataEntry.application.title);
				holder.check.setSelected(dataEntry.isSelected);
			}
			return convertView;
		}

		public void clear() {
			mContentList.clear();
		}
	}

	/**
	 * Pairs an application with its selection flag; the same instance sits in mDataList and in the
	 * adapter.
	 */
	private class TagInfo {
		public ApplicationInfo application;
		public boolean isSelected = false;
		
		public TagInfo(ApplicationInfo application,boolean isSelect) {
			this.isSelected = isSelect;
			this.application = application;
		}
	}
	
	
	/**
	 * Filters mDataList on a background thread. AsyncTask calls onCancelled instead of
	 * onPostExecute for a cancelled task, so a superseded search never reaches the list and the
	 * progress bar stays visible until the newest task finishes.
	 */
	private class SearchTask extends AsyncTask<String, Integer, ArrayList<TagInfo>> {

		private final String mSearch;

		public SearchTask(String search) {
			mSearch = search;
		}

		@Override
		protected void onPreExecute() {
			mProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected ArrayList<TagInfo> doInBackground(String... params) {
			ArrayList<TagInfo> list = new ArrayList<ChooseApps.TagInfo>();
			// isCancelled is checked per entry so a superseded search stops early.
			for (int i = 0, n = mDataList.size(); i < n&& !isCancelled(); i++) {
				TagInfo info = mDataList.get(i);
				if (!info.application.isHide) {
					// Matches a case-insensitive substring of the title; apps with a null title
					// are left out unless the search text is empty.
					if (TextUtils.isEmpty(mSearch)) {
						list.add(info);
					} else {
						//模糊搜索
						if (info.application.title != null && info.application.title.toString().toLowerCase().contains(mSearch.toLowerCase())) {
							list.add(info);
						}
					}
				}
			}
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<TagInfo> info) {
			showList(info);
			mProgressBar.setVisibility(View.INVISIBLE);
		}

		@Override
		protected void onCancelled(ArrayList<TagInfo> info) {
		}
	}
}
