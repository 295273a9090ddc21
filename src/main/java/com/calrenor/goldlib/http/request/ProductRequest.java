/*
 * Sends the three filters as a JSON POST body built at send time. Unlike the credit and
 * registration requests, it also hands a Dialog to GsonRequest.
 */
package com.calrenor.goldlib.http.request;

import android.app.Dialog;

import com.android.volley.Response;
import com.calrenor.goldlib.base.GoldLibrary;
import com.calrenor.goldlib.http.response.ProductResponse;
import com.google.gson.Gson;

import java.util.HashMap;

/**
 * Lists the mall's products: cid and type -1 mean any, num is how many at most.
 */
public class ProductRequest extends GsonRequest<ProductResponse> {

	/**
	 * All three default to 0 when their setter is not called, so a caller who wants any category
	 * or type must set -1 explicitly.
	 */
	private int cid;
	private int num;
	private int type;

	public ProductRequest(Response.Listener<ProductResponse> listener, Dialog dialog) {
		super(Method.POST, "https://id.api.vendor.example/commodity/list", ProductResponse.class, listener, GoldLibrary.getInstance().getmVolleyErrorListener(), dialog);
	}

	@Override
	public String getApiParams() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("cid", cid);
		params.put("num", num);
		params.put("type", type);
		return new Gson().toJson(params);
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public void setType(int type) {
		this.type = type;
	}
}
