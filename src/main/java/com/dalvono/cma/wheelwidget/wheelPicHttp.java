/*
 * Fetches a page of wallpaper descriptions from a URL and turns the JSON answer into WallPicModel
 * objects. subMitToServer builds the form body, post sends it and reads the whole answer as text,
 * and subMitToServer then parses its data array. An unreachable service or a non-200 status gives
 * null, while a malformed answer surfaces as JSONException. The call blocks on the network, for up
 * to the connect timeout plus the read timeout.
 */
package com.dalvono.cma.wheelwidget;

import android.util.Log;

import com.dalvono.cma.ConstantsLW;
import com.dalvono.cma.picwall.WallPicModel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the wallpaper service for the next pictures of the lucky wallpaper: a form POST of the id
 * of the last picture fetched (none on the first spin), answered by JSON
 * {"code":..,"data":[{"id","name","path","iconPath","downloadsCount","recommendTime"}]} whose
 * path is the picture's place on the picture host.
 */
public class wheelPicHttp {
    private static final String TAG = "wheelPicHttp";
    /**
     * Used for both the connect and the read timeout, so a stalled request can block for about 30
     * seconds in all.
     */
    private static final int TIMEOUT_MS = 15000;

    /**
     * The pictures after lastId, in the service's order; null when the service cannot be reached
     * or does not answer 200.
     *
     * @throws JSONException when the answer is not the JSON above
     */
    public ArrayList<WallPicModel> subMitToServer(String lastId, String url) throws JSONException {
        // A null lastId sends an empty form body. Otherwise the body is "lastId=" plus the
        // URL-encoded id, so the id "a b" is sent as lastId=a+b.
        String body = post(url, lastId == null ? "" : "lastId=" + encode(lastId));
        if (body == null) {
            return null;
        }
        // The code field is never read. A missing or non-array data key throws JSONException and
        // discards the whole answer.
        JSONArray data = new JSONObject(body).getJSONArray(ConstantsLW.JSON_TAG_DATA);
        ArrayList<WallPicModel> models = new ArrayList<WallPicModel>();
        for (int i = 0; i < data.length(); i++) {
            JSONObject item = data.getJSONObject(i);
            WallPicModel model = new WallPicModel();
            // The id and the path are read with getString, so one entry lacking either throws and
            // no list is returned. The other fields use optString, which gives an empty string
            // when they are missing.
            model.setId(item.getString(ConstantsLW.JSON_TAG_ID));
            model.setPath(item.getString(ConstantsLW.JSON_TAG_PATH));
            model.setName(item.optString(ConstantsLW.JSON_TAG_NAME));
            model.setIconPath(item.optString(ConstantsLW.JSON_TAG_PATH_ICON));
            model.setDownloadsCount(item.optString("downloadsCount"));
            model.setRecommendTime(item.optString("recommendTime"));
            models.add(model);
        }
        return models;
    }

    /**
     * Every Java platform must support UTF-8, so the catch only turns the checked exception into
     * an unchecked one.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String post(String url, String form) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            // Must be set before getOutputStream; without it the connection refuses a request
            // body.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            try {
                out.write(form.getBytes("UTF-8"));
            } finally {
                out.close();
            }
            // getResponseCode sends the request and waits for the status. Any status other than
            // 200, including other 2xx codes, ends the call with null.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.w(TAG, "picture list: HTTP " + connection.getResponseCode());
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try {
                byte[] buffer = new byte[8192];
                // Reads until read returns -1, copying only the n bytes filled on each pass.
                for (int n; (n = in.read(buffer)) != -1; ) {
                    bytes.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            // The answer is decoded only after all of its bytes are collected, so a multi-byte
            // character split across two 8192-byte reads stays whole.
            return bytes.toString("UTF-8");
        } catch (IOException e) {
            Log.w(TAG, "picture list from " + url, e);
            return null;
        } finally {
            // Runs on every path, including the early null returns, so the connection is always
            // released.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
