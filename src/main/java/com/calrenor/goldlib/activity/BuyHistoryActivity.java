/*
 * Lists purchase-history records and opens a detail screen for a tapped row. onCreate builds the
 * views, binding mAdapter to the list before any data exists, then httpData queues one
 * BuyHistoryRequest. httpListener fills that same list, and refreshData tells the adapter to
 * redraw. The list is shared by the adapter and the row-click handler, so everything that uses it
 * depends on it being changed in place rather than replaced.
 */
package com.calrenor.goldlib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.calrenor.goldlib.R;
import com.calrenor.goldlib.adapter.BuyHistoryAdapter;
import com.calrenor.goldlib.base.GoldLibrary;
import com.calrenor.goldlib.http.request.BuyHistoryRequest;
import com.calrenor.goldlib.http.response.BuyHistoryResponse;
import com.calrenor.goldlib.http.response.bean.BuyHistoryResponseBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BuyHistoryActivity extends BaseActivity implements View.OnClickListener {

	private ListView mDataListView;
	private BuyHistoryAdapter mAdapter;
	/**
	 * Backing rows for mAdapter and the click handler. It is only changed through clear/addAll, so
	 * the adapter keeps seeing the same object.
	 */
	private List<BuyHistoryResponseBean> list = new ArrayList<BuyHistoryResponseBean>();
	private View mEmptyView;
	
	private final int PAGE_NUMBER = 500;
	private int index = 1;
	private boolean mHaveMoreData = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buyhistory);
		findViews();
		httpData();
	}
	
	private void findViews() {

		// The adapter starts on the still-empty list and shows data only after refreshData runs in
		// the response.
		mAdapter = new BuyHistoryAdapter(this, list);
		((TextView) findViewById(R.id.header_title)).setText(R.string.buyhistory_header_title);
		findViewById(R.id.header_left).setOnClickListener(this);
		mDataListView = (ListView)findViewById(R.id.buyhistory_listview);
		mDataListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(mContext, BuyHistoryDetailActivity.class);
				// The tapped position indexes list directly. The whole bean travels as a
				// Serializable extra under "commodity", which BuyHistoryDetailActivity reads back.
				intent.putExtra("commodity", (Serializable) list.get(position));
				startActivity(intent);
			}
		});
		mDataListView.setAdapter(mAdapter);
		mEmptyView = findViewById(R.id.buyhistory_emptyview);
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.header_left) {
			finish();
		}
	}

	private void refreshData() {
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * The dialog is closed first, then the list is replaced wholesale. The empty view appears only
	 * for a non-null empty result. A null result leaves both the old rows and the empty view
	 * unchanged.
	 */
	Response.Listener<BuyHistoryResponse> httpListener = new Response.Listener<BuyHistoryResponse>() {
		@Override
		public void onResponse(BuyHistoryResponse response) {
			if (mDialog.isShowing()) {
				mDialog.cancel();
			}
			if (response.getData() != null) {
				if (response.getData() != null) {
					mEmptyView.setVisibility(response.getData().size() == 0 ? View.VISIBLE : View.GONE);
					list.clear();
					list.addAll(response.getData());
				}
			}
			refreshData();
		}
	};

	/**
	 * The dialog is shown before queuing so it covers the whole request.
	 */
	private void httpData() {
		if (!mDialog.isShowing()) {
			mDialog.show();
		}
		
		BuyHistoryRequest request = new BuyHistoryRequest(httpListener, mDialog);
		request.setCtId(-1L);
		// httpData is only called from onCreate, so the screen holds at most the PAGE_NUMBER (500)
		// records this one request returns.
		request.setNum(PAGE_NUMBER);
		GoldLibrary.getInstance().getRequestQueue().add(request);
	}
}
