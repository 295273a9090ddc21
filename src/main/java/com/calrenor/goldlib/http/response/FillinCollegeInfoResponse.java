/*
 * Reply type that UpdateCollegeInfoRequest parses into. It holds BaseResponse's fields plus one
 * FillinCollegeInfoResponseBean under data, which stays null until set.
 */
package com.calrenor.goldlib.http.response;

import com.android.volley.BaseResponse;
import com.calrenor.goldlib.http.response.bean.FillinCollegeInfoResponseBean;

public class FillinCollegeInfoResponse extends BaseResponse {

	private FillinCollegeInfoResponseBean data;

	/**
	 * @return the data
	 */
	public FillinCollegeInfoResponseBean getData() {
		return data;
	}

	/**
	 * @param data
	 *            the data to set
	 */
	public void setData(FillinCollegeInfoResponseBean data) {
		this.data = data;
	}
	
}
