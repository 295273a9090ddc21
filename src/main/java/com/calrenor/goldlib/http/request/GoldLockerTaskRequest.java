/*
 * Posts to the task list endpoint with no fields of its own; getApiParams returns null, so only
 * uid, token, aid and v go out.
 */
package com.calrenor.goldlib.http.request;

import android.app.Dialog;

import com.android.volley.Response;
import com.calrenor.goldlib.base.GoldLibrary;
import com.calrenor.goldlib.http.response.TaskResponse;

public class GoldLockerTaskRequest extends GsonRequest<TaskResponse> {

	public GoldLockerTaskRequest(Response.Listener<TaskResponse> listener, Dialog dialog) {
		super(Method.POST, "https://id.api.vendor.example/ad/tlist.do", TaskResponse.class, listener, GoldLibrary.getInstance().getmVolleyErrorListener(), dialog);
	}

	@Override
	public String getApiParams() {

		return null;
	}

}
