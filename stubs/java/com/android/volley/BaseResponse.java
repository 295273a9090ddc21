/*
 * Stand-in for the Volley variant the project was written for: served Volley (mcxiaoke 1.0.19) has
 * no BaseResponse. It is the reply envelope {code, msg} that GsonRequest parses every reply into;
 * a reply whose code is not 100 is handed to Response.ErrorListener.onErrorResponse(BaseResponse)
 * as an error, so it is a VolleyError whose message is the server's msg.
 */
package com.android.volley;

public class BaseResponse extends VolleyError {

	private int code;
	private String msg;

	public BaseResponse() {
	}

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	@Override
	public String getMessage() {
		return msg;
	}
}
