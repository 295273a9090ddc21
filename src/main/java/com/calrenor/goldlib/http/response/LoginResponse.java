package com.calrenor.goldlib.http.response;

import com.android.volley.BaseResponse;
import com.calrenor.goldlib.http.response.bean.LoginResponseBean;

public class LoginResponse extends BaseResponse {

	/**
	 * Gson fills this from the reply's "data" member by field name. It stays null when absent.
	 */
	private LoginResponseBean data;

	/**
	 * @return the data
	 */
	public LoginResponseBean getData() {
		return data;
	}

	/**
	 * @param data
	 *            the data to set
	 */
	public void setData(LoginResponseBean data) {
		this.data = data;
	}

}
