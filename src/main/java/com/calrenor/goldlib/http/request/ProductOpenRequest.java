/*
 * Builds a POST request whose JSON body holds the ids tid and stid, set beforehand through the
 * setters. Replies parse as ProductOpenResponse, and errors go to the shared listener held by the
 * GoldLibrary singleton.
 */
package com.calrenor.goldlib.http.request;

import android.app.Dialog;

import com.android.volley.Response;
import com.calrenor.goldlib.base.GoldLibrary;
import com.calrenor.goldlib.http.response.ProductOpenResponse;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class ProductOpenRequest extends GsonRequest<ProductOpenResponse> {

	private long tid;
	private long stid;
	
	public ProductOpenRequest(Response.Listener<ProductOpenResponse> listener, Dialog dialog) {
		super(Method.POST, "https://id.api.service.example/commodity/opened", ProductOpenResponse.class,
				listener, GoldLibrary.getInstance().getmVolleyErrorListener(), dialog);
	}

	@Override
	public String getApiParams() {
		// An id that was never set still goes out as 0, the long default; for example, tid 7 with
		// stid unset gives {"tid":7,"stid":0}.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("tid", getTid());
		params.put("stid", getStid());
		
		return new Gson().toJson(params);
	}
	
	public long getTid() {
		return tid;
	}

	public void setTid(long tid) {
		this.tid = tid;
	}

	public long getStid() {
		return stid;
	}

	public void setStid(long stid) {
		this.stid = stid;
	}

}
