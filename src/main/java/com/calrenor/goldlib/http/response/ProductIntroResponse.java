package com.calrenor.goldlib.http.response;

import com.android.volley.BaseResponse;
import com.calrenor.goldlib.http.response.bean.ProductIntroResponseBean;

public class ProductIntroResponse extends BaseResponse {

	/**
	 * Gson fills this from the "data" member by field name. Renaming it breaks parsing.
	 */
	private ProductIntroResponseBean data;

	/**
	 * @return the data
	 */
	public ProductIntroResponseBean getData() {
		return data;
	}

	/**
	 * @param data
	 *            the data to set
	 */
	public void setData(ProductIntroResponseBean data) {
		this.data = data;
	}
	
}
