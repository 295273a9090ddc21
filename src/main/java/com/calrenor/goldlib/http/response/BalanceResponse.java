package com.calrenor.goldlib.http.response;

import com.android.volley.BaseResponse;
import com.calrenor.goldlib.http.response.bean.BalanceResponseBean;

public class BalanceResponse extends BaseResponse {

	/**
	 * Gson fills this from the reply's "data" member by field name. It stays null when absent.
	 */
	private BalanceResponseBean data;

	/**
	 * @return the data
	 */
	public BalanceResponseBean getData() {
		return data;
	}

	/**
	 * @param data
	 *            the data to set
	 */
	public void setData(BalanceResponseBean data) {
		this.data = data;
	}
	
}
