/*
 * Reply holding one InitResponseBean under data, beside BaseResponse's fields. getData returns
 * null until data is set.
 */
package com.calrenor.goldlib.http.response;

import com.android.volley.BaseResponse;
import com.calrenor.goldlib.http.response.bean.InitResponseBean;

public class InitResponse extends BaseResponse {
	
	private InitResponseBean data;

	public InitResponseBean getData() {
		return data;
	}

	public void setData(InitResponseBean data) {
		this.data = data;
	}

}
