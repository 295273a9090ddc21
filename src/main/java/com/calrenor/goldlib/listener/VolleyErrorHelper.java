/*
 * Maps a failed request's error object to a user-facing string from the app's resources. Timeouts
 * are checked first, then server-type errors, whose HTTP body may carry its own message, then
 * network errors; anything else gets the unknown-error string. handleServerError assumes
 * getMessage has already classified the error as a server problem.
 */
package com.calrenor.goldlib.listener;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.calrenor.goldlib.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

public class VolleyErrorHelper {

	/**
	 * Returns appropriate message which is to be displayed to the user against
	 * the specified error object.
	 */
	
	public static String getMessage(Object error, Context context) {
		if (error instanceof TimeoutError) {
			return context.getResources().getString(R.string.httperror_timeout_error);
		}
		else if (isServerProblem(error)) {
			return handleServerError(error, context);
		}
		else if (isNetworkProblem(error)) {
			return context.getResources().getString(R.string.httperror_network);
		}
		// Any other object, including null (instanceof is false for null), falls through to
		// unknown_error.
		return context.getResources().getString(R.string.unknown_error);
	}


	/**
	 * Determines whether the error is related to network
	 */
	private static boolean isNetworkProblem(Object error) {
		return (error instanceof NetworkError) || (error instanceof NoConnectionError);
	}


	/**
	 * Determines whether the error is related to server
	 */
	private static boolean isServerProblem(Object error) {
		return (error instanceof ServerError) || (error instanceof AuthFailureError);
	}



	private static String handleServerError(Object err, Context context) {
		// The cast holds because only getMessage calls this, after isServerProblem matched
		// ServerError or AuthFailureError, both VolleyError subclasses.
		VolleyError errs = (VolleyError)err;
		String result = "";
		NetworkResponse response = errs.networkResponse;

		if (response != null) {//服务器返回码;
			// Only 401, 404 and 422 try to read a message from the body; every other status gets
			// the generic service-error string.
			switch (response.statusCode) {
				case 401:
				case 404:
				case 422:
					try {
						// Decodes the body bytes with the platform default charset.
						String recStr = new String(response.data);
						Gson gson = new Gson();
						java.lang.reflect.Type type = new TypeToken<Map<String, String>>() {
						}.getType();
						// For a body {"error":"Invalid token"} the result is "Invalid token";
						// {"message":"x"} lacks the key and gives the service-error string, and an
						// empty body makes Gson return null with the same outcome.
						Map<String, String> map = gson.fromJson(recStr, type);
						if (map != null && map.containsKey("error")) {
							result = map.get("error");//服务器返回提示语;
						} else {
							result = context.getString(R.string.httperror_service_error);
						}
					} catch (Exception e) {
						e.printStackTrace();
						result = context.getResources().getString(R.string.httperror_service_error);
					}
					break;
				default:
					result = context.getResources().getString(R.string.httperror_service_error);
					break;
			}
		} else {
			// An error with no networkResponse has no status code to inspect, so it reports
			// unknown_error.
			result = context.getResources().getString(R.string.unknown_error);
		}

		return result;
	}
}
