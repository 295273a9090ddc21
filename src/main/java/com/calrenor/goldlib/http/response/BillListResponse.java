/*
 * Holds a reply whose data element is a list of BillListResponseBean, beside BaseResponse's
 * fields. TodayBillRequest names this class as its reply type.
 */
package com.calrenor.goldlib.http.response;

import com.android.volley.BaseResponse;
import com.calrenor.goldlib.http.response.bean.BillListResponseBean;

import java.util.List;

public class BillListResponse extends BaseResponse {

	private List<BillListResponseBean> data;

	/**
	 * @return the data
	 */
	public List<BillListResponseBean> getData() {
		return data;
	}

	/**
	 * @param data
	 *            the data to set
	 */
	public void setData(List<BillListResponseBean> data) {
		this.data = data;
	}
	
}
