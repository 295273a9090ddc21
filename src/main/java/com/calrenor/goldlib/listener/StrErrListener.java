/*
 * Shows a short toast for each failed request. A Volley transport error is matched by its cause
 * or, failing that, mapped to a string by VolleyErrorHelper; a parsed BaseResponse shows its own
 * message unless its code is 100.
 */
package com.calrenor.goldlib.listener;

import android.content.Context;

import com.android.volley.BaseResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calrenor.goldlib.R;
import com.calrenor.goldlib.util.ToastMaster;
import com.google.gson.JsonSyntaxException;

import java.net.UnknownHostException;

public class StrErrListener implements Response.ErrorListener {
	
	private Context mContext;

	public StrErrListener(Context context) {
		super();
		mContext = context;
	}
	
	@Override
	public void onErrorResponse(VolleyError err) {
		// An error with this message text returns at once, with no toast and no stack trace.
		if (err.getMessage() != null && err.getMessage().contains("The target server failed to respond")) {
			return;
		}
		// A JSON syntax cause and an unknown-host cause both show the same generic service-error
		// string.
		if (err.getCause() instanceof JsonSyntaxException) {
			ToastMaster.showShort(mContext, R.string.httperror_service_error);

		} else if (err.getCause() instanceof UnknownHostException) {
			ToastMaster.showShort(mContext, R.string.httperror_service_error);
		} else {
			err.printStackTrace();

			// Every other error is printed and handed to VolleyErrorHelper, which picks the string
			// by error type.
			ToastMaster.showShort(mContext, VolleyErrorHelper.getMessage(err, mContext));
		}
	}

	
	@Override
	public void onErrorResponse(BaseResponse error) {
		if (error == null) {
			ToastMaster.showShort(mContext, R.string.httperror_service_error);
			 
		} else if (error.getCode() != 100) {
			ToastMaster.showShort(mContext, error.getMsg());
		}
	}

}
