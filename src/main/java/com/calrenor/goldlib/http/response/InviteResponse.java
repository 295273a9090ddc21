/*
 * Final reply type holding one InviteResponseBean under data, beside BaseResponse's fields. It
 * cannot be subclassed.
 */
package com.calrenor.goldlib.http.response;

import com.android.volley.BaseResponse;
import com.calrenor.goldlib.bean.InviteResponseBean;

public final class InviteResponse extends BaseResponse {

	private InviteResponseBean data;

	public InviteResponseBean getData() {
		return data;
	}

	public void setData(InviteResponseBean data) {
		this.data = data;
	}

}
