/*
 * Holds a reply whose data element is a list of BuyHistoryResponseBean entries. getData returns
 * that same list, so changes to it change this object's state.
 */
package com.calrenor.goldlib.http.response;

import com.android.volley.BaseResponse;
import com.calrenor.goldlib.http.response.bean.BuyHistoryResponseBean;

import java.util.List;

public class BuyHistoryResponse extends BaseResponse {

	private List<BuyHistoryResponseBean> data;

	/**
	 * @return the data
	 */
	public List<BuyHistoryResponseBean> getData() {
		return data;
	}

	/**
	 * @param data
	 *            the data to set
	 */
	public void setData(List<BuyHistoryResponseBean> data) {
		this.data = data;
	}
	
}
