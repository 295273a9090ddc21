/*
 * Fetches one page of hot search words off the main thread. doInBackground sends a GET for the
 * page number and parses the JSON reply into a list. AsyncTask then passes that list, or null, to
 * onPostExecute on the main thread.
 */
package com.dalvono.cma.search;

import android.os.AsyncTask;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads one page of hot search words (execute(page), pages from 1) from the search server, on the
 * search menu's host. onPostExecute gets the words, or null when the request failed or the reply
 * is not {"code":100,"data":[words]}.
 */
public class HotSearchRequest extends AsyncTask<Integer, Void, ArrayList<String>> {
	static final String HOT_WORDS_URL = "http://search.appsearch.example/api/hotwords.htm?page=";

	@Override
	protected ArrayList<String> doInBackground(Integer... pages) {
		HttpClient httpclient = new DefaultHttpClient();
		// Connect and read each time out after 5 seconds, so a slow server ends the task with null
		// instead of holding it.
		httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
		httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 5000);
		try {
			// Only the first argument is used as the page number.
			HttpResponse response = httpclient.execute(new HttpGet(HOT_WORDS_URL + pages[0]));
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				return null;
			}
			// The body is decoded as UTF-8.
			JSONObject reply = new JSONObject(EntityUtils.toString(response.getEntity(), HTTP.UTF_8));
			JSONArray data = reply.optJSONArray("data");
			// optInt gives 0 for a missing code, so a reply without one also returns null.
			if (reply.optInt("code") != 100 || data == null) {
				return null;
			}
			ArrayList<String> words = new ArrayList<String>();
			for (int i = 0; i < data.length(); i++) {
				words.add(data.getString(i));
			}
			return words;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The connection manager is shut down on every path, including the early null returns.
			httpclient.getConnectionManager().shutdown();
		}
		return null;
	}

	@Override
	public void onPostExecute(ArrayList<String> words) {
	}
}
