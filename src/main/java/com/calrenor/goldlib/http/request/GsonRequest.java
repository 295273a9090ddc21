/*
 * Base for every request here: a subclass picks the URL, response class and an optional dialog,
 * and supplies its own fields as JSON from getApiParams. Volley calls getParams, which wraps that
 * JSON with uid, token, aid and v. parseNetworkResponse reads the reply's code, turning 100 into a
 * typed success and anything else into an error for deliverError. The dialog is cancelled on every
 * failure path but never on success, so the success listener must dismiss it.
 */
package com.calrenor.goldlib.http.request;

import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.BaseResponse;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.calrenor.goldlib.base.GoldLibrary;
import com.calrenor.goldlib.util.Util;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public abstract class GsonRequest<T> extends Request<T> {

	private final String TAG = "BaseRequest";
	private Gson mGson;
	private Class<T> mClass;

	private final Response.Listener<T> mListener;
	private Dialog mDialog;
	private Response.ErrorListener mErrorListener;

	/**
	 * The error listener is kept as well as passed to Volley, because deliverError calls it
	 * directly for BaseResponse errors.
	 */
	public GsonRequest(int method, String url, Class<T> clazz,  Response.Listener<T> listener, Response.ErrorListener errorListener, Dialog dialog) {
		super(method, url, errorListener);
		this.mDialog = dialog;
		this.mErrorListener = errorListener;
		this.mGson = new Gson();
		this.mClass = clazz;
		this.mListener = listener;
		// 取消自带的缓存机制
		setShouldCache(false);
		Log.i(mClass.getSimpleName(), url);
	}

	public GsonRequest(int method, String url, Class<T> clazz,  Response.Listener<T> listener, Response.ErrorListener errorListener) {
		this(method, url, clazz, listener, errorListener, null);
	}


	public GsonRequest(String url, Class<T> clazz, Response.Listener<T> listener,
			Response.ErrorListener errorListener) {
		this(Method.GET, url, clazz, listener, errorListener);
	}
	
	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {

			String jsonString = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
			Util.Log(mClass.getSimpleName(), jsonString);
			
			// The body is parsed twice: first into BaseResponse only to read code, then into the
			// subclass's class, e.g. {"code":100,...} becomes a T and any other code becomes an
			// error.
			BaseResponse res =  mGson.fromJson(jsonString, BaseResponse.class);
			// 100 表示请求成功
			if(res != null && res.getCode() == 100)
				return Response.success(mGson.fromJson(jsonString, mClass), HttpHeaderParser.parseCacheHeaders(response));
			else
			{
				// 统一处理对应的业务逻辑.
				if(mDialog != null && mDialog.isShowing())
					mDialog.cancel();
				// A failed reply is passed on as the BaseResponse itself so the listener sees its
				// code; an empty body, which Gson turns into null, becomes a ParseError.
				return Response.error(res != null ? res : new ParseError());
			}
			
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(T response) {
		mListener.onResponse(response);
	}
	
	@Override
	public void deliverError(VolleyError error) {
		// BaseResponse errors bypass Volley's default and reach the stored listener; the dialog
		// check below runs in both branches.
		if (error instanceof BaseResponse)
			mErrorListener.onErrorResponse((BaseResponse) error);
		else
			super.deliverError(error);
		if(mDialog != null && mDialog.isShowing())
			mDialog.cancel();
	}
	
	public abstract String getApiParams();


	@Override
	protected Map<String, String> getParams() throws AuthFailureError {

		Map<String, String> params = new HashMap<String, String>();
		params.put("uid",  String.valueOf(GoldLibrary.getInstance().getLoginUserId()));
		
		String token = GoldLibrary.getInstance().getUserToken();
		// A missing token is sent as an empty string rather than dropped.
		token = (token == null?"":token);
		params.put("token", token);
		
		PackageManager packageManager = GoldLibrary.getInstance().getPackageManager();
		// Stays "1" if the package lookup throws; otherwise versionCode 12 gives v="12".
		String v = "1";
		try {

			PackageInfo packInfo = packageManager.getPackageInfo(
					GoldLibrary.getInstance().getPackageName(), 0);
			v = packInfo.versionCode + "";

		} catch (Exception e) {
		}

		String apiParams = getApiParams();
		// Null or empty JSON, as from BalanceRequest, leaves out the "params" key entirely.
		if(!TextUtils.isEmpty(apiParams))
		{
			Util.Log(TAG, "apiParams-->" + apiParams);
			params.put("params", apiParams);
		}
		// 设定应用标识
		params.put("aid", "YOUR_APP_ID");
		// 设定版本号
		params.put("v", v);
		Util.Log(mClass.getSimpleName(), "all-params-->" + params.toString());
		return params;

	}
}
