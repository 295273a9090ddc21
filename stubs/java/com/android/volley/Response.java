/*
 * Volley's Response, as the project's Volley variant has it: the served jar's (mcxiaoke 1.0.19)
 * members, which the jar's own classes use, plus ErrorListener.onErrorResponse(BaseResponse) for
 * replies that arrive but carry an error code. A listener that only handles VolleyError gets those
 * through onErrorResponse(VolleyError). This file shadows the jar's class of the same name.
 */
package com.android.volley;

public class Response<T> {

	/** Called when a response is received. */
	public interface Listener<T> {
		void onResponse(T response);
	}

	/** Called when a request fails, or when the server answers with an error code. */
	public interface ErrorListener {
		void onErrorResponse(VolleyError error);

		/**
		 * Real Volley's ErrorListener has only the VolleyError method. This added default casts
		 * its argument so the call goes to that overload instead of back into itself.
		 */
		default void onErrorResponse(BaseResponse error) {
			onErrorResponse((VolleyError) error);
		}
	}

	public static <T> Response<T> success(T result, Cache.Entry cacheEntry) {
		return new Response<T>(result, cacheEntry);
	}

	public static <T> Response<T> error(VolleyError error) {
		return new Response<T>(error);
	}

	/** Parsed response, or null on error. */
	public final T result;

	/** Cache metadata for this response, or null on error. */
	public final Cache.Entry cacheEntry;

	/** Detailed error information if errorCode != OK. */
	public final VolleyError error;

	/** True if this response is a soft-expired one and a second one may be coming. */
	public boolean intermediate = false;

	public boolean isSuccess() {
		return error == null;
	}

	private Response(T result, Cache.Entry cacheEntry) {
		this.result = result;
		this.cacheEntry = cacheEntry;
		this.error = null;
	}

	private Response(VolleyError error) {
		this.result = null;
		this.cacheEntry = null;
		this.error = error;
	}
}
