/*
 * Posts ctId and num to the trade history list endpoint and parses the reply as
 * BuyHistoryResponse, cancelling the given dialog on failure. The same URL and keys are used by
 * BuyHistoryDetailRequest.
 */
package com.calrenor.goldlib.http.request;

import android.app.Dialog;

import com.android.volley.Response;
import com.calrenor.goldlib.base.GoldLibrary;
import com.calrenor.goldlib.http.response.BuyHistoryResponse;
import com.google.gson.Gson;

import java.util.HashMap;

public class BuyHistoryRequest extends GsonRequest<BuyHistoryResponse> {

	private long ctId;

	private int num; // 每页次数

	public BuyHistoryRequest(Response.Listener<BuyHistoryResponse> listener, Dialog dialog) {
		super(Method.POST, "https://id.api.vendor.example/commodity/tradeHistoryList", BuyHistoryResponse.class, listener, GoldLibrary.getInstance().getmVolleyErrorListener(), dialog);
	}

	@Override
	public String getApiParams() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// ctId is a long and num an int; both are always sent, as 0 if never set.
		params.put("ctId", ctId);
		params.put("num", num);
		return new Gson().toJson(params);
	}

	public long getCtId() {
		return ctId;
	}

	public void setCtId(long ctId) {
		this.ctId = ctId;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

}
