package com.calrenor.goldlib.http.response;

import com.android.volley.BaseResponse;
import com.calrenor.goldlib.bean.InnerTaskBean;

import java.util.List;

public class InnerTaskResponse extends BaseResponse {

	/**
	 * Gson fills this from the "data" array by field name. An absent array leaves null.
	 */
	private List<InnerTaskBean> data;

	/**
	 * @return the data
	 */
	public List<InnerTaskBean> getData() {
		return data;
	}

	/**
	 * @param data
	 *            the data to set
	 */
	public void setData(List<InnerTaskBean> data) {
		this.data = data;
	}
	
}
