package com.calrenor.goldlib.http.response;

import com.android.volley.BaseResponse;
import com.calrenor.goldlib.http.response.bean.GetCollegeInfoResponseBean;

public class GetCollegeInfoResponse extends BaseResponse {
	/**
	 * Gson fills this from the "data" member by field name. Renaming it breaks parsing.
	 */
	private GetCollegeInfoResponseBean data;

	/**
	 * @return the data
	 */
	public GetCollegeInfoResponseBean getData() {
		return data;
	}

	/**
	 * @param data
	 *            the data to set
	 */
	public void setData(GetCollegeInfoResponseBean data) {
		this.data = data;
	}
}
