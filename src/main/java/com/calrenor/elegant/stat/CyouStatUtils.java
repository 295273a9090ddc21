/*
 * Builds a GET address by appending the params as key=value pairs joined by & to a caller-given
 * prefix. It queues that address as a JSON request with no listeners and no caching, only while
 * the network is available. Keys and values go in unencoded, and HashMap iteration decides the
 * pair order.
 */
package com.calrenor.elegant.stat;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.calrenor.elegant.ElegantHelper;
import com.calrenor.elegant.ElegantManager;

import java.util.HashMap;
import java.util.Map;

public final class CyouStatUtils {

    public static void submit(String urlHeader,
            HashMap<String, String> params) {
        StringBuilder buffer = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            buffer.append(entry.getKey());
            buffer.append("=");
            buffer.append(entry.getValue());
            buffer.append("&");
        }
        // 去掉末尾的"&"
        if (buffer.length() > 0) {
            // Drops the trailing separator. An empty map leaves the prefix alone; {a=1, b=2} gives
            // prefix + a=1&b=2 in map order.
            buffer.deleteCharAt(buffer.length() - 1);
        }
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.GET,
                urlHeader.concat(buffer.toString()), null, null, null);
        if(ElegantHelper.isNetworkAvailable()) {
            ElegantManager.getInstance().addJsonObjectRequest(
                    request, ElegantManager.NO_SHOULD_CACHE, false);
        }
    }
}
