/*
 * Posts to the inner task list endpoint with no fields of its own; getApiParams returns null, so
 * only GsonRequest's common fields are sent.
 */
package com.calrenor.goldlib.http.request;

import android.app.Dialog;

import com.android.volley.Response;
import com.calrenor.goldlib.base.GoldLibrary;
import com.calrenor.goldlib.http.response.InnerTaskResponse;

public class InnerTaskRequest extends GsonRequest<InnerTaskResponse> {

	public InnerTaskRequest(Response.Listener<InnerTaskResponse> listener, Dialog dialog) {
		super(Method.POST, "https://id.api.vendor.example/ad/itlist.do", InnerTaskResponse.class, listener, GoldLibrary.getInstance().getmVolleyErrorListener(), dialog);
	}

	@Override
	public String getApiParams() {

		return null;
	}

}
