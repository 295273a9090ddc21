/*
 * Posts a purchase of product cid to the buy endpoint, with the quantity fixed at one and an
 * optional phone taken from eInfo. The dialog is cancelled by GsonRequest on any failure.
 */
package com.calrenor.goldlib.http.request;

import android.app.Dialog;

import com.android.volley.Response;
import com.calrenor.goldlib.base.GoldLibrary;
import com.calrenor.goldlib.bean.BuyExtraInfo;
import com.calrenor.goldlib.http.response.ProductBuyResponse;
import com.google.gson.Gson;

import java.util.HashMap;

public class ProductBuyRequest extends GsonRequest<ProductBuyResponse> {

	private int cid;	//	商品id
	private BuyExtraInfo eInfo;
	
	public ProductBuyRequest(Response.Listener<ProductBuyResponse> listener, Dialog dialog) {
		super(Method.POST, "https://id.api.vendor.example/commodity/buy", ProductBuyResponse.class, listener, GoldLibrary.getInstance().getmVolleyErrorListener(), dialog);
	}

	@Override
	public String getApiParams() {
		HashMap<String, Object> params = new HashMap<String, Object>();
    	params.put("cid", cid);
    	// 目前是买1个
    	params.put("num", 1);
    	// Without eInfo the phone is sent as an empty string, so the key is always present; e.g.
    	// cid 7 and no eInfo give cid 7, num 1, phone "".
    	params.put("phone", eInfo == null ? "" : eInfo.getPhone());
    	return new Gson().toJson(params);
	}

	public int getCid() {
		return cid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public BuyExtraInfo geteInfo() {
		return eInfo;
	}

	public void seteInfo(BuyExtraInfo eInfo) {
		this.eInfo = eInfo;
	}

}
