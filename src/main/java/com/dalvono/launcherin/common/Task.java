/*
 * A Runnable that, unless a subclass replaces run, fetches the URL set by setUrl with a plain GET
 * and discards the body; it is meant to be handed to ThreadPool. The URL field is volatile, so a
 * value set on one thread is seen by the pool thread that runs the task. With no URL set, run does
 * nothing.
 */
package com.dalvono.launcherin.common;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A unit of background work for ThreadPool. By default it sends a GET request to its URL (a
 * report to a server) and reads the answer through; tasks that do other work override run.
 */
public class Task implements Runnable {
    private static final String TAG = "Task";
    private volatile String mUrl;

    public void setUrl(String url) {
        mUrl = url;
    }

    @Override
    public void run() {
        // Read once into a local, so a setUrl during the request does not change which URL is
        // requested or logged.
        String url = mUrl;
        if (url == null) {
            return;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // getResponseCode sends the request. Only a 200 answer has its body read; any other
            // code is just logged.
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                InputStream in = connection.getInputStream();
                byte[] buffer = new byte[4096];
                while (in.read(buffer) != -1) {
                    // the answer carries nothing the task needs
                }
                in.close();
            } else {
                Log.w(TAG, "HTTP " + code + " for " + url);
            }
        } catch (IOException e) {
            // Failures such as a malformed URL, a timeout or no connection are logged and
            // swallowed, and the task is not retried.
            Log.w(TAG, "request failed: " + url + ": " + e);
        } finally {
            if (connection != null) {
                // Runs on every path, so the connection is always released.
                connection.disconnect();
            }
        }
    }
}
