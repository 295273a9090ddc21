/*
 * Builds the POST body of a task credit from the values set through the setters, which must be
 * called before the request is queued. Volley calls getApiParams when it sends. The reply goes to
 * the caller's listener, and errors go to the library's shared Volley error listener.
 */
package com.calrenor.goldlib.http.request;

import com.android.volley.Response;
import com.calrenor.goldlib.base.GoldLibrary;
import com.calrenor.goldlib.http.response.EarnMoneyResponse;
import com.google.gson.Gson;

import java.util.HashMap;

/**
 * Reports a finished task so that the server credits its prize: the advert id, the income type
 * (Constants.INCOME_TYPE_*) and, for app tasks, the package name. The server decides the prize.
 */
public class EarnMoneyRequest extends GsonRequest<EarnMoneyResponse> {

	private long adId;
	private int adType;
	private String packageName;

	public EarnMoneyRequest(Response.Listener<EarnMoneyResponse> listener) {
		super(Method.POST, "https://id.api.vendor.example/balance/earn.do", EarnMoneyResponse.class, listener, GoldLibrary.getInstance().getmVolleyErrorListener());
	}

	@Override
	public String getApiParams() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("adId", adId);
		params.put("adType", adType);
		// A null package name is sent as an empty string, so the key is always present; an advert
		// id or type that was never set goes out as 0.
		params.put("pname", packageName == null ? "" : packageName);
		return new Gson().toJson(params);
	}

	public void setAdId(long adId) {
		this.adId = adId;
	}

	public void setAdType(int adType) {
		this.adType = adType;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
}
