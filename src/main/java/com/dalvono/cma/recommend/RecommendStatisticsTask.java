/*
 * Builds the request URL for the recommend-apps statistics interface when the task is constructed.
 * The caller's parameters are merged with device and environment values, then URL-encoded into a
 * query string, and the result is passed to the inherited setUrl. run only delegates to Task, so
 * the request itself is carried out there.
 */
package com.dalvono.cma.recommend;

import android.content.Context;

import com.dalvono.cma.ServerConstants;
import com.dalvono.launcherin.common.Task;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Recommend statistics task; builds the request URL with device parameters.
 */
public class RecommendStatisticsTask extends Task {
    private static final String TAG = "RecommendStatisticsTask";
    private Context mContext;

    /**
     * mContext must be assigned before getUrl, because every device lookup there reads it.
     */
    public RecommendStatisticsTask(Context context, Map<String, String> parmaMap) {
        mContext = context;
        getUrl(ServerConstants.RECOMMEND_APPS__INTERFACE, parmaMap);
    }

    @Override
    public void run() {
        super.run();
    }

    /**
     * Formats the current time as year-month-day, using the default time zone and locale.
     */
    private String getCurrentDateString() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        return formatter.format(new java.sql.Date(System.currentTimeMillis()));
    }

    /**
     * A null map is replaced with a new one; a map passed by the caller is changed in place, and
     * the device keys overwrite caller entries that share their names.
     */
    public void getUrl(String Url, Map<String, String> paramMap) {
        if (paramMap == null) {
            paramMap = new HashMap<String, String>();
        }
        paramMap.put("serial", com.dalvono.cma.statistics.Utilities.getImei(mContext));
        paramMap.put("versionId", com.dalvono.cma.statistics.Utilities.getVersionCode(mContext));
        paramMap.put("phoneModelName", android.os.Build.MODEL);
        paramMap.put("resolutionName", com.dalvono.cma.statistics.Utilities.getResolution(mContext));
        paramMap.put("androidVersion", android.os.Build.VERSION.RELEASE);
        paramMap.put("date", getCurrentDateString());
        paramMap.put("androidId", com.dalvono.cma.statistics.Utilities.getAndroidId(mContext));
        paramMap.put("networkType", com.dalvono.cma.statistics.Utilities.getActiveNetworkType(mContext));
        paramMap.put("channelId", com.dalvono.cma.statistics.Utilities.getChannelId(mContext));
        paramMap.put("mac",com.dalvono.cma.statistics.Utilities.getLocalMacAddress(mContext));

        paramMap.put("locale", com.dalvono.cma.statistics.Utilities.getLocalIpAddress());
        // The IP address is sent under the "locale" key, and launcherType is always "1".
        paramMap.put("launcherType", "1");

        StringBuilder sb = new StringBuilder();
        try {
            sb.append("?");
            Iterator<Entry<String, String>> it = paramMap.entrySet().iterator();
            while (it.hasNext()) {
                Entry<String, String> entry = it.next();
                // Entries with null values are skipped, and only values are encoded, not keys; the
                // order follows the map's iteration order.
                if (entry.getValue() != null) {
                    sb.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue(), "UTF-8")).append("&");
                }
            }
            // Removes the trailing '&', or the lone '?' if nothing was added; for example
            // "?a=1&b=x+y&" becomes "?a=1&b=x+y".
            sb.deleteCharAt(sb.length() - 1);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        setUrl(Url + sb.toString());
    }
}
