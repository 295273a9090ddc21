package com.calrenor.goldlib.http.response;

import com.android.volley.BaseResponse;
import com.calrenor.goldlib.http.response.bean.ProductDetailResponseBean;

public class ProductDetailResponse extends BaseResponse {

	/**
	 * Gson fills this from the "data" member by field name. Renaming it breaks parsing.
	 */
	private ProductDetailResponseBean data;

	/**
	 * @return the data
	 */
	public ProductDetailResponseBean getData() {
		return data;
	}

	/**
	 * @param data
	 *            the data to set
	 */
	public void setData(ProductDetailResponseBean data) {
		this.data = data;
	}
	
}
