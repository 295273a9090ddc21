/*
 * GetVersionCode posts the parameters through post and copies three members of the JSON answer
 * into the caller's model; nothing is returned. post turns any non-200 status into an IOException,
 * so a server error also leaves the model untouched, while an answer that is not JSON reaches the
 * caller as a JSONException.
 */
package com.calrenor.goldlib.upgrade;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Asks the update server whether a newer version is to be had (blocking: call it off the main
 * thread). The parameters are posted as a form; the JSON answer fills the model.
 */
public class CheckVersion {

	private static final String TAG = "CheckVersion";
	private static final int TIMEOUT_MS = 15000;

	/**
	 * Leaves the model untouched when the server cannot be reached.
	 *
	 * @throws JSONException when the answer is not the expected JSON
	 */
	public void GetVersionCode(String url, CheckVersionModel model, Context context,
			HashMap<String, String> params) throws JSONException {
		String answer;
		try {
			answer = post(url, params);
		} catch (IOException e) {
			Log.w(TAG, "update check failed: " + e);
			return;
		}
		JSONObject json = new JSONObject(answer);
		// optString with a null fallback keeps an absent member null instead of an empty string,
		// so a caller can tell that the member was not sent.
		model.setCode(json.optString("code", null));
		model.setDesc(json.optString("desc", null));
		model.setDownloadUrl(json.optString("downloadUrl", null));
	}

	private static String post(String url, Map<String, String> params) throws IOException {
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			// Joins the pairs as key=value with & between them, each side URL-encoded: a key "a b"
			// with the value "1&2" becomes a+b=1%262.
			if (form.length() > 0) {
				form.append('&');
			}
			form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(e.getValue(), "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			// Any status other than 200 counts as a failure, which the caller logs.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				body.write(buf, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} finally {
			// disconnect runs on every path, after success or failure alike.
			conn.disconnect();
		}
	}
}
