/*
 * Posts to the income total endpoint with no fields of its own; getApiParams returns null, so only
 * GsonRequest's common uid, token, aid and v are sent, and the dialog is cancelled on failure.
 */
package com.calrenor.goldlib.http.request;

import android.app.Dialog;

import com.android.volley.Response;
import com.calrenor.goldlib.base.GoldLibrary;
import com.calrenor.goldlib.http.response.BillListResponse;

public class BillListRequest extends GsonRequest<BillListResponse> {

	
	
	public BillListRequest(Response.Listener<BillListResponse> listener, Dialog dialog) {
		super(Method.POST, "https://id.api.vendor.example/balance/income_total.do", BillListResponse.class, listener, GoldLibrary.getInstance().getmVolleyErrorListener(),dialog);
	}

	@Override
	public String getApiParams() {
		return null;
	}

}
