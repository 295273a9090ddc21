/*
 * Posts a balance query with no fields of its own: getApiParams returns null, so
 * GsonRequest.getParams sends only uid, token, aid and v.
 */
package com.calrenor.goldlib.http.request;

import com.android.volley.Response;
import com.calrenor.goldlib.base.GoldLibrary;
import com.calrenor.goldlib.http.response.BalanceResponse;

public class BalanceRequest extends GsonRequest<BalanceResponse> {

	public BalanceRequest(Response.Listener<BalanceResponse> listener) {
		super(Method.POST, "https://id.api.vendor.example/balance/basic.do", BalanceResponse.class, listener, GoldLibrary.getInstance().getmVolleyErrorListener());

	}

	@Override
	public String getApiParams() {
		return null;
	}
    
	
	
	
	
	
}
