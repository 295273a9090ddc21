/*
 * Posts an ad title to the upload endpoint; getApiParams always sends "pname" with the fixed
 * literal shown plus adTitle, which is omitted from the JSON if never set.
 */
package com.calrenor.goldlib.http.request;

import com.android.volley.Response;
import com.calrenor.goldlib.base.GoldLibrary;
import com.calrenor.goldlib.http.response.BaiduReportResponse;
import com.google.gson.Gson;

import java.util.HashMap;

public class BaiduReportRequest extends GsonRequest<BaiduReportResponse>{
	
	private String adTitle;

	public BaiduReportRequest(Response.Listener<BaiduReportResponse> listener,Response.ErrorListener errorListener) {
		// A null errorListener falls back to GoldLibrary's shared one, so callers may pass their
		// own or none.
		super(Method.POST,  "https://id.api.vendor.example/ad/upsdkad.do", BaiduReportResponse.class, listener, errorListener == null ? GoldLibrary.getInstance().getmVolleyErrorListener():errorListener);
	}

	@Override
	public String getApiParams() {
		HashMap<String, Object> params = new HashMap<String, Object>();
    	params.put("pname", "baidu");
    	params.put("adTitle", adTitle);
    	
    	return new Gson().toJson(params);
	}
	
	

	public void setAdTitle(String adTitle) {
		this.adTitle = adTitle;
	}

	
	
	
	
}
