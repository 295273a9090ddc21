/*
 * Holds a reply whose data element is one BuyHistoryDetailResponseBean, beside BaseResponse's
 * fields. getData returns null until data is set.
 */
package com.calrenor.goldlib.http.response;

import com.android.volley.BaseResponse;
import com.calrenor.goldlib.http.response.bean.BuyHistoryDetailResponseBean;

public class BuyHistoryDetailResponse extends BaseResponse {

	private BuyHistoryDetailResponseBean data;

	/**
	 * @return the data
	 */
	public BuyHistoryDetailResponseBean getData() {
		return data;
	}

	/**
	 * @param data
	 *            the data to set
	 */
	public void setData(BuyHistoryDetailResponseBean data) {
		this.data = data;
	}

}
