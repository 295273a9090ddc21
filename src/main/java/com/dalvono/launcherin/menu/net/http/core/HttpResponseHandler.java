/*
 * Implements both listener callbacks as empty methods, so a subclass overrides only the success or
 * failure case it needs.
 */
package com.dalvono.launcherin.menu.net.http.core;

import com.dalvono.launcherin.menu.net.http.interfaces.IHttpListener;

import java.net.HttpURLConnection;

abstract public class HttpResponseHandler implements IHttpListener {

	public void httpSuccess(String responseString, HttpURLConnection connection) {
	}

	public void httpFail(HttpURLConnection connection, Throwable error) {
	}
}
