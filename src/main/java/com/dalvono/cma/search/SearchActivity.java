/*
 * A search screen with a text field and a grid of hot search terms. onCreate sets the layout and a
 * blurred wallpaper background, wires the views, then spins the refresh icon and requests the
 * first page of terms. Each HotSearchRequest is sent with the current page. A non-empty result
 * replaces the contents of mHotList, which the adapter shares by reference, and moves page
 * forward, so each refresh asks for the next page. Typed text or a tapped term opens
 * SearchWebActivity with a "keywords" extra.
 */
package com.dalvono.cma.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvono.cma.DownloadApkUtils;
import com.dalvono.launcherin.CmaActivity;
import com.dalvono.launcherin.R;
import com.dalvono.launcherin.WallPaperBlurManager;
import com.dalvono.launcherin.menu.bitmapfun.Utils;

import java.util.ArrayList;

public class SearchActivity extends CmaActivity implements View.OnClickListener {
	
	private ImageView backButton;
	private EditText mSearchET;
	private ImageView mSearchIV;
	private GridView mHotSearchGV;
	HotSearchAdapter hotSearchAdapter;
	/**
	 * Page to request next. It is incremented only after a non-empty result. Example: page 1
	 * returns ten terms, so page becomes 2. A null or empty result leaves it unchanged, so the
	 * next refresh asks for the same page again.
	 */
	int page = 1;
	private ArrayList<String> mHotList = new ArrayList<String>();
	private ImageView mRefreshIV;
	/**
	 * Spins a full turn around the view's own centre. Interpolator, repeat and duration are set
	 * before each start.
	 */
	private RotateAnimation anim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		DownloadApkUtils.screenNoLimit(this);
		setContentView(R.layout.activity_search);
		
		Intent intent=getIntent();
		changeBackground(intent);
		// Must run before the animation and the request below, because it assigns mRefreshIV and
		// hotSearchAdapter.
		init();
		setVersionName();
		
		if(Utils.hasKitkat() && DownloadApkUtils.hasNavigationBar()){
			View v=findViewById(com.calrenor.goldlib.R.id.bottom_text);
			// On KitKat and later with a navigation bar, the bottom padding grows by the bar's
			// height. The other three paddings are set to 0.
			v.setPadding(0, 0, 0, v.getPaddingBottom() + DownloadApkUtils.getNavigationBarHeight(this));
		}
		
		anim.setInterpolator(new LinearInterpolator());
		anim.setRepeatCount(Animation.INFINITE);
		anim.setDuration(1000);
		mRefreshIV.startAnimation(anim);
		requestHotSearch();
		backButton.requestFocus();
	}
	
	
	private void requestHotSearch(){
		hotSearchAdapter.notifyDataSetChanged();
		new HotSearchRequest(){
			@Override
			public void onPostExecute(ArrayList<String> list) {
				super.onPostExecute(list);
				if (list!=null && list.size()>0) {
                    mHotList.clear();
					mHotList.addAll(list);
					page++;
					hotSearchAdapter.notifyDataSetChanged();
				}
				// The spinner stops whether or not the request returned terms.
				anim.cancel();
			}
		}.execute(page);
	}
	
	/**
	 * 在开始和onNewIntent的时候进行重绘主题
	 * @param intent
	 */
	private void changeBackground(Intent intent){
		findViewById(R.id.search_base).setBackgroundDrawable(WallPaperBlurManager.getDrawable(this));
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		changeBackground(intent);
	}
	
	private void init(){
		mRefreshIV = (ImageView)findViewById(R.id.refresh_search);
		// Each tap sets up the spinner again and requests the page that page currently holds.
		mRefreshIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				anim.setInterpolator(new LinearInterpolator());
                anim.setRepeatCount(Animation.INFINITE);
                anim.setDuration(1000);
				mRefreshIV.startAnimation(anim);
				requestHotSearch();
			}
		});
		
		mSearchET = (EditText)findViewById(R.id.search_et);
		mSearchIV = (ImageView)findViewById(R.id.search_iv);
		backButton = (ImageView) findViewById(R.id.btn_left);
		mHotSearchGV = (GridView)findViewById(R.id.hotsearch_gridview);
		hotSearchAdapter = new HotSearchAdapter(this, mHotList);
		mHotSearchGV.setAdapter(hotSearchAdapter);
		TextView titleTv = (TextView) findViewById(com.calrenor.elegant.R.id.title);
		titleTv.setText(R.string.accessibility_search_button);
		backButton.setOnClickListener(this);
		mSearchIV.setOnClickListener(this);
	}
	
	private void setVersionName(){
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_left:
			finish();
			break;
		case R.id.search_iv:
			// This text may be empty. SearchWebActivity loads a fixed default query when the
			// extra's value is empty.
			String searchText = mSearchET.getText().toString();
			Intent intent = new Intent(SearchActivity.this, SearchWebActivity.class);
			intent.putExtra("keywords", searchText);
			startActivity(intent);
			break;
		}
	}

	/**
	 * Holds the same list object as mHotList, so clearing and refilling that list followed by
	 * notifyDataSetChanged updates the grid.
	 */
	class HotSearchAdapter extends BaseAdapter{
		Context mContext;
		ArrayList<String> mList;

		public HotSearchAdapter(Context context, ArrayList<String> list) {
			mContext = context;
			mList = list;
		}
		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public String getItem(int arg0) {
			return mList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			View view = null;
			if(arg1 == null){
				// A row is inflated only when there is no convertView to recycle.
				view = LayoutInflater.from(mContext).inflate(R.layout.search_item, null);
			}else{
				view = arg1;
			}
			final String words = mList.get(arg0);
			TextView tv = (TextView)view.findViewById(R.id.hot_tv);
			tv.setText(mList.get(arg0));
			// The listener is replaced on every bind, so a recycled row opens the term for its
			// current position.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SearchActivity.this, SearchWebActivity.class);
					intent.putExtra("keywords", words);
					startActivity(intent);
				}
			});
			return view;
		}
		
	}
}
