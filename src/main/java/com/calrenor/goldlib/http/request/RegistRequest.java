/*
 * Builds a registration POST whose JSON body comes from five string fields plus an optional map of
 * extra entries, all set through setters before sending. The reply parses as LoginResponse, and
 * errors go to the listener held by the GoldLibrary singleton.
 */
package com.calrenor.goldlib.http.request;

import android.app.Dialog;

import com.android.volley.Response;
import com.calrenor.goldlib.base.GoldLibrary;
import com.calrenor.goldlib.http.response.LoginResponse;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class RegistRequest extends GsonRequest<LoginResponse> {

	private String ac;
	// password
	private String pwd;
	private String tel;	
	// verification code
	private String vc;
	// invitation code
	private String invite;
	/**
	 * Holds extra key/value pairs that getApiParams merges into the body. The setter keeps the
	 * caller's map itself, so changes made to it before getApiParams runs are included.
	 */
	private Map<String, String> basicUserData;
	
	public RegistRequest(Response.Listener<LoginResponse> listener, Dialog dialog) {
		super(Method.POST, "https://id.api.service.example/user/register.do", LoginResponse.class, listener,
				GoldLibrary.getInstance().getmVolleyErrorListener(), dialog);
	}

	@Override
	public String getApiParams() {
		// Gson leaves out null map values by default, so a field that was never set is missing
		// from the JSON rather than sent as null.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("ac", ac);
		params.put("tel", tel);
		params.put("pwd", pwd);
		params.put("invite", invite);
		params.put("vc", vc);
		// This must stay after the named fields, because a basicUserData key such as "tel"
		// overwrites that field. A request without basicUserData sends the named fields alone.
		if (basicUserData != null)
			params.putAll(basicUserData);
		
		return new Gson().toJson(params);
	}

	public String getAc() {
		return ac;
	}

	public void setAc(String ac) {
		this.ac = ac;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getInvite() {
		return invite;
	}

	public void setInvite(String invite) {
		this.invite = invite;
	}

	public String getVc() {
		return vc;
	}

	public void setVc(String vc) {
		this.vc = vc;
	}

	public Map<String, String> getBasicUserData() {
		return basicUserData;
	}

	public void setBasicUserData(Map<String, String> basicUserData) {
		this.basicUserData = basicUserData;
	}
	
}
