/*
 * Posts one product id to the commodity detail endpoint and parses the reply as
 * ProductDetailResponse. Here cid is a long, while ProductBuyRequest holds it as an int.
 */
package com.calrenor.goldlib.http.request;

import android.app.Dialog;

import com.android.volley.Response;
import com.calrenor.goldlib.base.GoldLibrary;
import com.calrenor.goldlib.http.response.ProductDetailResponse;
import com.google.gson.Gson;

import java.util.HashMap;

public class ProductDetailRequest extends GsonRequest<ProductDetailResponse> {
	
	private long cid;

	public ProductDetailRequest(Response.Listener<ProductDetailResponse> listener,Dialog dialog) {
		super(Method.POST, "https://test.server.vendor-test.example/commodity/commodityDetail", ProductDetailResponse.class, listener, GoldLibrary.getInstance().getmVolleyErrorListener(),dialog);
	}
	
	@Override
	public String getApiParams() {
		HashMap<String, Object> params = new HashMap<String, Object>();
    	// An unset cid is sent as 0.
    	params.put("cid", cid);
    	return new Gson().toJson(params);
	}

	public long getCid() {
		return cid;
	}

	public void setCid(long cid) {
		this.cid = cid;
	}
}
