/*
 * Posts the old and new password to the change password endpoint, with the given dialog cancelled
 * by GsonRequest on any failure. The two strings are read through their getters in getApiParams
 * and travel inside the "params" JSON.
 */
package com.calrenor.goldlib.http.request;

import android.app.Dialog;

import com.android.volley.Response;
import com.calrenor.goldlib.base.GoldLibrary;
import com.calrenor.goldlib.http.response.ChangePwdResponse;
import com.google.gson.Gson;

import java.util.HashMap;

public class ChangePwdRequest extends GsonRequest<ChangePwdResponse> {

	
	private String oldPwd;
	private String newPwd;
	
	public ChangePwdRequest(Response.Listener<ChangePwdResponse> listener,Dialog dialog) {
		super(Method.POST, "https://id.api.vendor.example/user/change_pwd.do", ChangePwdResponse.class, listener, GoldLibrary.getInstance().getmVolleyErrorListener(),dialog);
	}

	@Override
	public String getApiParams() {
		HashMap<String, Object> params = new HashMap<String, Object>();
    	// Reading through the getters means an override of either getter changes what is sent; a
    	// null value is dropped from the JSON under Gson's defaults.
    	params.put("oldPwd", getOldPwd());
    	params.put("newPwd", getNewPwd());
    	return new Gson().toJson(params);
	}

	public String getOldPwd() {
		return oldPwd;
	}

	public void setOldPwd(String oldPwd) {
		this.oldPwd = oldPwd;
	}

	public String getNewPwd() {
		return newPwd;
	}

	public void setNewPwd(String newPwd) {
		this.newPwd = newPwd;
	}

	
}
