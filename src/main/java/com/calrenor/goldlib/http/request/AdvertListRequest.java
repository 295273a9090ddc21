/*
 * Builds a POST to the advert list endpoint whose only request-specific fields are net and
 * density, and hands the parsed AdvertListResponse to the listener. getApiParams turns the two
 * ints into the JSON string that GsonRequest sends as "params", so the setters must run before the
 * request is queued.
 */
package com.calrenor.goldlib.http.request;

import com.android.volley.Response;
import com.calrenor.goldlib.base.GoldLibrary;
import com.calrenor.goldlib.http.response.AdvertListResponse;
import com.google.gson.Gson;

import java.util.HashMap;

public class AdvertListRequest extends GsonRequest<AdvertListResponse> {
	
	private int net;
	private int density;

	public AdvertListRequest(Response.Listener<AdvertListResponse> listener) {
		super(Method.POST, "https://id.api.vendor.example/ad/list.do", AdvertListResponse.class,  listener, GoldLibrary.getInstance().getmVolleyErrorListener());
	}
	
	@Override
	public String getApiParams()
	{
		// Both keys are always present; a value never set is sent as 0, e.g. {"net":0,"density":0}
		// in HashMap order.
		HashMap<String, Object> params = new HashMap<String, Object>();
    	params.put("net", net);
    	params.put("density", density);
    	return new Gson().toJson(params);
	}

	public int getNet() {
		return net;
	}



	public void setNet(int net) {
		this.net = net;
	}



	public int getDensity() {
		return density;
	}



	public void setDensity(int density) {
		this.density = density;
	}
	
	

}
