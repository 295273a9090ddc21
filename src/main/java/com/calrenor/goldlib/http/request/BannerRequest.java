/*
 * Posts net, density and num to the banner endpoint and delivers the parsed BannerResponse, with
 * GoldLibrary's shared error listener and no dialog. All three values travel inside the "params"
 * JSON built by getApiParams.
 */
package com.calrenor.goldlib.http.request;

import com.android.volley.Response;
import com.calrenor.goldlib.base.GoldLibrary;
import com.calrenor.goldlib.http.response.BannerResponse;
import com.google.gson.Gson;

import java.util.HashMap;

public class BannerRequest extends GsonRequest<BannerResponse> {
	
	private int net;
	private int density;
	
	private int num;
	
	public BannerRequest(Response.Listener<BannerResponse> listener) {
		super(Method.POST,  "https://id.api.vendor.example/ad/banner.do", BannerResponse.class, listener, GoldLibrary.getInstance().getmVolleyErrorListener());
	}

	@Override
	public String getApiParams() {
		HashMap<String, Object> params = new HashMap<String, Object>();
    	params.put("net", net);
    	params.put("density", density);
    	// Every key is always sent; unset fields go out as 0, so a caller that forgets setNum
    	// requests {"num":0}.
    	params.put("num", num);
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


	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	
	
	
	
	

}
