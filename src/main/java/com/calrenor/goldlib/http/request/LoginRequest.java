/*
 * Posts ac, tel, pwd and optional extra user data to the login endpoint, cancelling the dialog on
 * failure. getApiParams merges everything into one flat JSON object that GsonRequest sends as
 * "params".
 */
package com.calrenor.goldlib.http.request;

import android.app.Dialog;

import com.android.volley.Response;
import com.calrenor.goldlib.base.GoldLibrary;
import com.calrenor.goldlib.http.response.LoginResponse;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class LoginRequest extends GsonRequest<LoginResponse> {
	private String ac;
	/**
	 * 手机号
	 */
	private String tel;
	/**
	 * 密码
	 */
	private String pwd;
	/**
	 * 保存用户基本资料
	 */
	private Map<String,String> basicUserData;
	
	
	public LoginRequest(Response.Listener<LoginResponse> listener, Dialog dialog) {
		super(Method.POST, "https://id.api.vendor.example/user/login.do", LoginResponse.class, listener, GoldLibrary.getInstance().getmVolleyErrorListener(), dialog);
	}

	@Override
	public String getApiParams()
	{
		HashMap<String, Object> params = new HashMap<String, Object>();
    	params.put("ac", ac);
    	params.put("tel", tel);
    	params.put("pwd", pwd);
    	// putAll runs after the three fixed keys, so an entry named "tel" in basicUserData
    	// replaces the phone number; a null map adds nothing.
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

	public Map<String, String> getBasicUserData() {
		return basicUserData;
	}

	/**
	 * The map is stored, not copied, so changes the caller makes before the request is sent still
	 * appear in the JSON.
	 */
	public void setBasicUserData(Map<String, String> basicUserData) {
		this.basicUserData = basicUserData;
	}
	
	
}
