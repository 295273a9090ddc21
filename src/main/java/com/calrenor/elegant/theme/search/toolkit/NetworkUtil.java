/*
 * Disconnects an HTTP connection and skips null, so it can be called from a finally block whether
 * or not a connection was made.
 */
package com.calrenor.elegant.theme.search.toolkit;

import java.net.HttpURLConnection;

/**
 * Connection helpers of the hot-word download.
 */
public class NetworkUtil {

    /** Releases the connection; null is ignored. */
    public static void closeConnection(HttpURLConnection connection) {
        if (connection != null) {
            connection.disconnect();
        }
    }
}
