/*
 * Runs one GET on a new thread and reports its outcome on the main thread. executeGet clears the
 * cancel flag and starts the thread. get checks connectivity, builds the URL with its query, reads
 * the whole body and hands either the body or the error to deliver. deliver posts to the main
 * looper and checks mCancelled there, so a cancel made before the post runs drops the result.
 * mConnection exposes the open connection to cancel, which disconnects it to break a blocking
 * call.
 */
package com.dalvono.launcherin.menu.net.http.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.dalvono.launcherin.menu.net.http.interfaces.IHttpListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * One HTTP GET on a background thread. The listener hears the outcome on the main thread:
 * httpSuccess with the body (read as UTF-8) for a 200 answer, else httpFail with the error (an
 * IOException naming the HTTP status for other answers). After cancel it hears nothing.
 */
public class NetAction extends NetActionBase {
    private static final int CONNECT_TIMEOUT_MS = 15000;
    private static final int READ_TIMEOUT_MS = 30000;

    private final Context mContext;
    private final IHttpListener mListener;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Volatile because it is written on the caller's thread and read by both the worker and the
     * main thread.
     */
    private volatile boolean mCancelled;
    /**
     * Set only while a request is open. cancel reads it once into a local, because the worker can
     * clear it at any moment.
     */
    private volatile HttpURLConnection mConnection;

    public NetAction(Context context, IHttpListener listener) {
        mContext = context;
        mListener = listener;
    }

    /** Sends a GET to url with params (may be null) added as its query. */
    public void executeGet(final String url, final HashMap<String, String> params) {
        // Reset here, so an earlier cancel does not silence this new request.
        mCancelled = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                get(url, params);
            }
        }, "NetAction").start();
    }

    /** Drops the request under way; its listener is not called. */
    public void cancel() {
        mCancelled = true;
        HttpURLConnection connection = mConnection;
        if (connection != null) {
            // Disconnecting makes a blocked read on the worker throw, which ends the request
            // early. The resulting failure is still posted, but it is dropped because mCancelled
            // is already set.
            connection.disconnect();
        }
    }

    private void get(String url, HashMap<String, String> params) {
        HttpURLConnection connection = null;
        try {
            // Checked first, so a missing network fails at once as an IOException instead of
            // waiting for the connect timeout.
            if (!isNetworkAvailable()) {
                throw new IOException("no network");
            }
            connection = (HttpURLConnection) new URL(withQuery(url, params)).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
            // Published only once the connection exists. A cancel before this point sets only the
            // flag.
            mConnection = connection;
            // This call sends the request and blocks until the status line arrives.
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            // The body is decoded as UTF-8, whatever charset the answer declares.
            deliver(out.toString("UTF-8"), connection, null);
        } catch (IOException e) {
            deliver(null, connection, e);
        } catch (RuntimeException e) {
            // Runtime errors raised by the request are delivered to httpFail as well, instead of
            // ending the thread unreported.
            deliver(null, connection, e);
        } finally {
            // Cleared before the disconnect, so a later cancel finds no connection to close.
            mConnection = null;
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Exactly one of body and error is non-null. The connection is null when the failure came
     * before it was opened, for example with no network.
     */
    private void deliver(final String body, final HttpURLConnection connection, final Throwable error) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checked on the main thread at the moment of delivery, not when the request
                // ended, so a cancel made up to then still suppresses the callback.
                if (mCancelled) {
                    return;
                }
                if (error == null) {
                    mListener.httpSuccess(body, connection);
                } else {
                    mListener.httpFail(connection, error);
                }
            }
        });
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Tells only whether some network is connected, not whether the server can be reached.
        return info != null && info.isConnected();
    }

    private static String withQuery(String url, Map<String, String> params) throws UnsupportedEncodingException {
        if (params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url).append(url.indexOf('?') < 0 ? '?' : '&');
        for (Map.Entry<String, String> e : params.entrySet()) {
            // Entries with a null value are skipped. Keys and values are both form-encoded as
            // UTF-8.
            if (e.getValue() != null) {
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue(), "UTF-8")).append('&');
            }
        }
        // Drops the last character: the trailing '&' after the last pair or, when every value was
        // null, the '?' or '&' added above.
        sb.setLength(sb.length() - 1);
        return sb.toString();
    }
}
