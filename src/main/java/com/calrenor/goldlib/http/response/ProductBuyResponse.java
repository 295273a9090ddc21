package com.calrenor.goldlib.http.response;

import com.android.volley.BaseResponse;
import com.calrenor.goldlib.http.response.bean.ProductBuyResponseBean;

public class ProductBuyResponse extends BaseResponse {

	/**
	 * Gson fills this from the "data" member by field name. Renaming it breaks parsing.
	 */
	private ProductBuyResponseBean data;

	/**
	 * @return the data
	 */
	public ProductBuyResponseBean getData() {
		return data;
	}

	/**
	 * @param data
	 *            the data to set
	 */
	public void setData(ProductBuyResponseBean data) {
		this.data = data;
	}
	
}
