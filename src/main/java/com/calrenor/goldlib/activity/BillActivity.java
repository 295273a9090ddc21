/*
 * Shows a list of bill entries for either today's income or total income, chosen by the "type"
 * intent extra. Each onResume shows the loading dialog and queues a Volley request on the
 * GoldLibrary request queue. httpListener then closes the dialog, replaces the shared list and
 * notifies the adapter. The adapter and this activity hold the same list, so changing it in place
 * is what updates the screen.
 */
package com.calrenor.goldlib.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.calrenor.goldlib.R;
import com.calrenor.goldlib.adapter.BillAdapter;
import com.calrenor.goldlib.base.GoldLibrary;
import com.calrenor.goldlib.http.request.BillListRequest;
import com.calrenor.goldlib.http.request.TodayBillRequest;
import com.calrenor.goldlib.http.response.BillListResponse;
import com.calrenor.goldlib.http.response.bean.BillListResponseBean;
import com.calrenor.goldlib.util.ToastMaster;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示今日收入和累积收入
 */
public class BillActivity extends BaseActivity implements View.OnClickListener{

	private String TAG = "BillActivity";

	private ListView mDataGridView;
	private BillAdapter mAdapter;
	
	/**
	 * Passed to BillAdapter by reference, so it must be changed in place rather than replaced.
	 */
	private List<BillListResponseBean> list = new ArrayList<BillListResponseBean>();
	
	private int type = 2;  // 1.今日  2.累积
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bill);
		
		// Defaults to 2, the total view, when the extra is absent.
		type = getIntent().getIntExtra("type",2);
		
		findViews();
	}

	private void findViews(){
		mAdapter = new BillAdapter(this, list);
		
		findViewById(R.id.header_left).setOnClickListener(this);
		
		// Any type other than 1 or 2 leaves the header title unset, and httpData sends no request
		// for it.
		if(type == 1){
			((TextView) findViewById(R.id.header_title)).setText(R.string.main_label_today_incoming);
		}else if(type ==2){
			((TextView) findViewById(R.id.header_title)).setText(R.string.main_label_total_incoming);
		}	
		
		mDataGridView = (ListView)findViewById(R.id.bill_listview);
		mDataGridView.setAdapter(mAdapter);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.header_left){
			finish();
		}
	}
	
	/**
	 * 刷新数据
	 */
	private void refreshData() {
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 管理请求数据回调
	 */
	Response.Listener<BillListResponse> httpListener = new Response.Listener<BillListResponse>() {
		@Override
		public void onResponse(BillListResponse response) {
			// The dialog is cancelled only if still showing, because the request object is also
			// given the dialog.
			if (mDialog.isShowing()) {
				mDialog.cancel();
			}
			
			// A response with null data keeps the old entries and shows a service-error toast
			// instead.
			if(response.getData()!=null){
				list.clear();
				list.addAll(response.getData());
				refreshData();
			}else{
				ToastMaster.showShort(mContext, R.string.httperror_service_error);
			}
		}
	};
	
	/**
	 * Runs on every resume, so returning to this screen always fetches the list again.
	 */
	private void httpData(){
		if(!mDialog.isShowing()){
			mDialog.show();
		}
		
		if(type == 1){
			// The request type follows the screen type: TodayBillRequest for today and
			// BillListRequest for the total.
			TodayBillRequest request = new TodayBillRequest(httpListener,mDialog);
			GoldLibrary.getInstance().getRequestQueue().add(request);
		}else if(type == 2){
			BillListRequest request = new BillListRequest(httpListener,mDialog);
			GoldLibrary.getInstance().getRequestQueue().add(request);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		httpData();
	}
}
