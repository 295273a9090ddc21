/*
 * Defines a POST request with no parameters of its own. Its reply parses as BillListResponse, a
 * list of bill entries, and errors go to the GoldLibrary singleton's shared listener.
 */
package com.calrenor.goldlib.http.request;

import android.app.Dialog;

import com.android.volley.Response;
import com.calrenor.goldlib.base.GoldLibrary;
import com.calrenor.goldlib.http.response.BillListResponse;

public class TodayBillRequest extends GsonRequest<BillListResponse> {

	public TodayBillRequest(Response.Listener<BillListResponse> listener, Dialog dialog) {
		super(Method.POST, "https://id.api.service.example/balance/income_daily.do", BillListResponse.class, listener,
				GoldLibrary.getInstance().getmVolleyErrorListener(), dialog);
	}

	@Override
	public String getApiParams() {
		return null;
	}

}
