package com.calrenor.goldlib.http.response;

import com.android.volley.BaseResponse;
import com.calrenor.goldlib.http.response.bean.AdvertResponseBean;

public class AdvertListResponse extends BaseResponse {

	/**
	 * Gson fills this from the reply's "data" member by field name. It stays null when absent.
	 */
	private AdvertResponseBean data;

	/**
	 * @return the data
	 */
	public AdvertResponseBean getData() {
		return data;
	}

	/**
	 * @param data
	 *            the data to set
	 */
	public void setData(AdvertResponseBean data) {
		this.data = data;
	}
	
}
