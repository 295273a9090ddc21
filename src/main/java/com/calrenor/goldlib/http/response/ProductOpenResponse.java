package com.calrenor.goldlib.http.response;

import com.android.volley.BaseResponse;
import com.calrenor.goldlib.http.response.bean.ProductBuyResponseBean;

/**
 * Reuses ProductBuyResponseBean, so open and buy replies share one data shape.
 */
public class ProductOpenResponse  extends BaseResponse {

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
