/*
 * Holds a reply whose data element is a list of ProductResponseBean entries, beside BaseResponse's
 * fields. The setter stores the given list itself, not a copy.
 */
package com.calrenor.goldlib.http.response;

import com.android.volley.BaseResponse;
import com.calrenor.goldlib.http.response.bean.ProductResponseBean;

import java.util.List;

public class ProductResponse extends BaseResponse {

	private List<ProductResponseBean> data;

	/**
	 * @return the data
	 */
	public List<ProductResponseBean> getData() {
		return data;
	}

	/**
	 * @param data
	 *            the data to set
	 */
	public void setData(List<ProductResponseBean> data) {
		this.data = data;
	}
	
}
