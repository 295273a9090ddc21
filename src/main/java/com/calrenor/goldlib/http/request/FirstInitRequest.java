/*
 * Serialises the five device fields set through the setters into one JSON object when Volley sends
 * the POST. Failures go to the library's shared error listener, and the caller's listener gets a
 * LoginResponse.
 */
package com.calrenor.goldlib.http.request;

import com.android.volley.Response;
import com.calrenor.goldlib.base.GoldLibrary;
import com.calrenor.goldlib.http.response.LoginResponse;
import com.google.gson.Gson;

import java.util.HashMap;

/**
 * Registers the device on first start: model, IMEI, Android id, OS release and screen size. The
 * reply carries a user like a sign-in does.
 */
public class FirstInitRequest extends GsonRequest<LoginResponse> {

	private String device;
	private String imei;
	private String pid;
	private String os;
	private String wh;

	public FirstInitRequest(Response.Listener<LoginResponse> listener) {
		super(Method.POST, "https://id.api.vendor.example/user/init.do", LoginResponse.class, listener, GoldLibrary.getInstance().getmVolleyErrorListener());
	}

	@Override
	public String getApiParams() {
		// Gson leaves out map entries whose value is null by default, so a field that was never
		// set is missing from the body rather than sent as null.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("device", device);
		params.put("imei", imei);
		params.put("pid", pid);
		params.put("os", os);
		params.put("wh", wh);
		return new Gson().toJson(params);
	}

	public void setDevice(String device) {
		this.device = device;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public void setWh(String wh) {
		this.wh = wh;
	}
}
