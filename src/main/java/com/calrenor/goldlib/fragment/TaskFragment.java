/*
 * Shows the server's task list in a grid and refreshes it each time the tab is shown. onCreateView
 * builds the adapter over this fragment's own list, and httpData refills that same list in place,
 * so one notifyDataSetChanged shows the new rows. setUserVisibleHint fetches only once mAdapter
 * exists. onResume applies the flags that other components set while the wall was hidden, letting
 * the adapter drop rows. The progress dialog mDialog comes from BaseFragment and is also passed to
 * TaskRequest.
 */
package com.calrenor.goldlib.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.android.volley.Response;
import com.calrenor.goldlib.R;
import com.calrenor.goldlib.adapter.TaskAdapter;
import com.calrenor.goldlib.base.GoldLibrary;
import com.calrenor.goldlib.bean.AdvertBean;
import com.calrenor.goldlib.http.request.TaskRequest;
import com.calrenor.goldlib.http.response.TaskResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The task wall (tab 1 of MainTabActivity): the user's tasks from the server, each row starting
 * its task (TaskAdapter). The list is asked for whenever the tab becomes visible.
 */
public class TaskFragment extends BaseFragment {

	/** Video tasks (by advert id) credited since the wall was last shown: true drops the row. */
	public static HashMap<Long, Boolean> hashMap = new HashMap<Long, Boolean>();
	/** Set once the college info was supplied: the wall drops its task row. */
	public static boolean sDeleteImproveInfo = false;

	/**
	 * Shared with the adapter by reference: it is cleared and refilled but never replaced, or the
	 * adapter would keep showing the old list.
	 */
	private List<AdvertBean> list = new ArrayList<AdvertBean>();
	private TaskAdapter mAdapter;

	public static TaskFragment newInstance() {
		return new TaskFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = View.inflate(getActivity(), R.layout.fragment_money, null);
		mAdapter = new TaskAdapter(getActivity(), list);
		((GridView) view.findViewById(R.id.money_gridview)).setAdapter(mAdapter);
		// Covers the tab that is visible first: its hint can be set before the view exists, when
		// setUserVisibleHint skipped the fetch because mAdapter was still null.
		if (getUserVisibleHint()) {
			httpData();
		}
		return view;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (getUserVisibleHint() && mAdapter != null) {
			httpData();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The flag is cleared before the row is dropped, so each supply of the info removes the
		// row once.
		if (sDeleteImproveInfo) {
			sDeleteImproveInfo = false;
			mAdapter.deleteImproveInfo();
		}
		mAdapter.deleteVideoInfo();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mDialog.dismiss();
	}

	private void httpData() {
		// The blocking dialog appears only while the wall is empty; refreshing a filled list runs
		// without it, and a dialog that is already showing is not shown twice.
		if (list.size() == 0 && !mDialog.isShowing()) {
			mDialog.show();
		}
		TaskRequest request = new TaskRequest(new Response.Listener<TaskResponse>() {
			@Override
			public void onResponse(TaskResponse response) {
				if (mDialog.isShowing()) {
					mDialog.cancel();
				}
				// A reply without data leaves the old rows in place instead of emptying the wall.
				if (response.getData() != null) {
					list.clear();
					list.addAll(response.getData());
					mAdapter.notifyDataSetChanged();
				}
			}
		}, mDialog);
		GoldLibrary.getInstance().getRequestQueue().add(request);
	}
}
