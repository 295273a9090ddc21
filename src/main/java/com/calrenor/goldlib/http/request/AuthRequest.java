/*
 * Posts ac, tel and type as the "params" JSON to the user endpoint, with GoldLibrary's shared
 * error listener and a dialog that GsonRequest cancels on any failure. The class offers two
 * constants for type, and type starts at 0, so a request whose setType is never called is sent
 * with TYPE_REGIST's value.
 */
package com.calrenor.goldlib.http.request;

import android.app.Dialog;

import com.android.volley.Response;
import com.calrenor.goldlib.base.GoldLibrary;
import com.calrenor.goldlib.http.response.AuthResponse;
import com.google.gson.Gson;

import java.util.HashMap;

public class AuthRequest extends GsonRequest<AuthResponse> {
	
	public static int TYPE_REGIST = 0;
	public static int TYPE_FINDPWD = 1;
	
	private String ac;
	private String tel;
	private int type;

	public AuthRequest(Response.Listener<AuthResponse> listener, Dialog dialog) {
		super(Method.POST, "https://id.api.vendor.example/user/get_vc.do", AuthResponse.class, listener, GoldLibrary.getInstance().getmVolleyErrorListener(),dialog);
	}

	@Override
	public String getApiParams() {
		// Under Gson's default settings a null ac or tel is left out of the JSON rather than
		// written as null, while type is an int and always appears.
		HashMap<String, Object> params = new HashMap<String, Object>();
    	params.put("ac", ac);
    	params.put("tel", tel);
    	params.put("type", type);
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

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

}
