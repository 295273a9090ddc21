/*
 * Posts to the invite info endpoint and delivers the parsed InviteResponse using GoldLibrary's
 * shared error listener. Its "params" JSON repeats uid and token, read straight from stored
 * preferences.
 */
package com.calrenor.goldlib.http.request;

import com.android.volley.Response;
import com.calrenor.goldlib.base.ConfigUtil;
import com.calrenor.goldlib.base.GoldLibrary;
import com.calrenor.goldlib.http.response.InviteResponse;
import com.google.gson.Gson;

import java.util.HashMap;

public class InviteRequest extends GsonRequest<InviteResponse> {
	
	public InviteRequest(Response.Listener<InviteResponse> listener) {
		super(Method.POST, "https://test.server.vendor-test.example/invite/info.do", InviteResponse.class, listener, GoldLibrary.getInstance().getmVolleyErrorListener());
	}

	@Override
	public String getApiParams() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// These values come from preferences, not the GoldLibrary accessors getParams uses, so the
		// two copies can differ; a missing uid becomes 0.
		params.put("uid", ConfigUtil.getPreferenceLong(GoldLibrary.getInstance().getApplicationContext(), "login_userid", 0L));
		params.put("token", ConfigUtil.getPreferenceString(GoldLibrary.getInstance().getApplicationContext(), "login_usertoken"));
		return new Gson().toJson(params);
	}
}
