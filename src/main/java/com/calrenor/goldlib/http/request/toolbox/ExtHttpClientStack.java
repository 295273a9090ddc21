/*
 * Lets Volley send its requests through an SslHttpClient, so https connections use that client's
 * trust store.
 */
package com.calrenor.goldlib.http.request.toolbox;

import com.android.volley.toolbox.HttpClientStack;

/**
 * Volley's HttpStack over the gold box's SslHttpClient.
 */
public class ExtHttpClientStack extends HttpClientStack {

	public ExtHttpClientStack(SslHttpClient client) {
		super(client);
	}
}
