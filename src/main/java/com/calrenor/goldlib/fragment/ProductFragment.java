/*
 * Lists exchangeable products and opens a detail screen for the tapped one. The list is cached as
 * JSON in the "product" preferences together with an update time. onCreate parses the cache,
 * initViews seeds the list from it, and a visible-to-user hint triggers a network refresh at most
 * once a minute. A refresh replaces the contents of the shared list in place and notifies the
 * adapter.
 */
package com.calrenor.goldlib.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Response;
import com.calrenor.goldlib.R;
import com.calrenor.goldlib.activity.ExchangeActivity;
import com.calrenor.goldlib.activity.ProductDetailActivity;
import com.calrenor.goldlib.adapter.ProductAdapter;
import com.calrenor.goldlib.base.GoldLibrary;
import com.calrenor.goldlib.http.request.ProductRequest;
import com.calrenor.goldlib.http.response.ProductResponse;
import com.calrenor.goldlib.http.response.bean.ProductResponseBean;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class ProductFragment extends BaseFragment {

	private ListView mDataListView;
	private ProductAdapter mAdapter;
	private ProductResponse mResponse;
	private String mProductJson;
	private SharedPreferences mSp;
	/**
	 * Backing list shared with ProductAdapter. It is cleared and refilled rather than replaced, so
	 * the adapter keeps seeing the same object.
	 */
	private List<ProductResponseBean> list = new ArrayList<ProductResponseBean>();
	private long time = 0;

	public static ProductFragment newInstance() {
		return new ProductFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSp = getActivity().getSharedPreferences("product", Context.MODE_PRIVATE);
		// An empty string means there is no cache. In that case mResponse stays null and the list
		// starts empty.
		mProductJson = mSp.getString("productlist", "");
		if (!TextUtils.isEmpty(mProductJson)) {
			mResponse = new Gson().fromJson(mProductJson, ProductResponse.class);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = View.inflate(getActivity(), R.layout.fragment_product, null);
		initViews(view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// This is the only place a fetch starts, and only once the fragment is added. A hint given
		// before the fragment is added does not fetch.
		if (getUserVisibleHint() && isAdded()) {
			httpData();
		}
	}

	private void initViews(View v) {
		if (mResponse != null && mResponse.getData() != null) {
			list.clear();
			list.addAll(mResponse.getData());
		}

		v.findViewById(R.id.exchange_tv).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ExchangeActivity.class);
				startActivity(intent);
			}
		});
		mAdapter = new ProductAdapter(getActivity(), list);
		mDataListView = (ListView) v.findViewById(R.id.exchange_listview);
		mDataListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
				// Reads the row from list by position, so list must stay in step with what the
				// adapter shows.
				intent.putExtra("cid", list.get(position).getCid());
				intent.putExtra("type", list.get(position).getType());
				intent.putExtra("price", (list.get(position).getPrice()));
				intent.putExtra("title", list.get(position).getTitle());
				startActivity(intent);
			}
		});
		mDataListView.setAdapter(mAdapter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void refreshData() {
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mDialog.dismiss();
	}

	private void httpData() {

		// A fetch runs only when at least 60 000 ms have passed since the last stored success.
		// With no stored time (0) it always fetches, and a call 30 s after a success does nothing.
		time = mSp.getLong("updateTime", 0);
		if (System.currentTimeMillis() - time >= 60 * 1000) {
			// The loading dialog appears only when there is nothing cached to show.
			if (list.size() <= 0 && !mDialog.isShowing()) {
				mDialog.show();
			}
			ProductRequest request = new ProductRequest(new Response.Listener<ProductResponse>() {
				@Override
				public void onResponse(ProductResponse response) {
					// Only a non-empty result updates the timestamp and the cached JSON, so an
					// empty answer does not hold back the next fetch.
					if (response.getData() != null && response.getData().size() > 0) {
						mSp.edit().putLong("updateTime", System.currentTimeMillis()).commit();
						String json = new Gson().toJson(response);
						mSp.edit().putString("productlist", json).commit();
					}
					if (mDialog.isShowing()) {
						mDialog.cancel();
					}
					// Any non-null data replaces the list, so an empty list from the server clears
					// the screen even though the cache is kept.
					if (response.getData() != null) {
						list.clear();
						list.addAll(response.getData());
					}
					refreshData();
				}
			}, mDialog);
			request.setCid(-1);
			request.setNum(20);
			request.setType(-1);
			GoldLibrary.getInstance().getRequestQueue().add(request);
		}
	}
}
