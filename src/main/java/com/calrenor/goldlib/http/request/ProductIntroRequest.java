/*
 * Posts to the commodity intro endpoint with no fields of its own; getApiParams returns null, so
 * only GsonRequest's common fields are sent.
 */
package com.calrenor.goldlib.http.request;

import android.app.Dialog;

import com.android.volley.Response;
import com.calrenor.goldlib.base.GoldLibrary;
import com.calrenor.goldlib.http.response.ProductIntroResponse;

public class ProductIntroRequest extends GsonRequest<ProductIntroResponse> {

	public ProductIntroRequest(Response.Listener<ProductIntroResponse> listener,
			Dialog dialog) {
		super(Method.POST, "https://id.api.vendor.example/commodity/intro", ProductIntroResponse.class, listener, GoldLibrary.getInstance().getmVolleyErrorListener(),dialog);
	}

	@Override
	public String getApiParams() {
		return null;
	}

}
