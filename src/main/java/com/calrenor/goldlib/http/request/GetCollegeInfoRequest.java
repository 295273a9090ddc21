/*
 * Fetches the school details with no fields of its own; getApiParams returns null, so only
 * GsonRequest's common fields are posted.
 */
package com.calrenor.goldlib.http.request;

import android.app.Dialog;

import com.android.volley.Response;
import com.calrenor.goldlib.base.GoldLibrary;
import com.calrenor.goldlib.http.response.GetCollegeInfoResponse;

public class GetCollegeInfoRequest extends GsonRequest<GetCollegeInfoResponse> {

	public GetCollegeInfoRequest(Response.Listener<GetCollegeInfoResponse> listener,Dialog dialog) {
		super(Method.POST, "https://id.api.vendor.example/user/scinfo/get", GetCollegeInfoResponse.class, listener, GoldLibrary.getInstance().getmVolleyErrorListener(),dialog);
	}

	@Override
	public String getApiParams() {

		return null;
	}

}
