/*
 * Gathers device and app facts, formats dates, builds request URLs and runs blocking HTTP requests
 * for the statistics and feedback code, and schedules its repeated submissions.
 * getParamMapByUserData combines the single getters into one map, which executeHttpPost sends as a
 * form or getUrl turns into a query string; both skip null values. Both HTTP calls go through
 * execute, whose responses can still be read after their connection is closed. The activation date
 * and behaviour data live in SharedPreferences whose names come from Constants.
 */
package com.dalvono.cma.statistics;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Device facts, dates and HTTP for the statistics collectors, the feedback form and the
 * recommendations. A fact the device does not give is null (and left out of a request).
 */
public class Utilities {
    /**
     * 20 seconds for both connecting and waiting on the socket.
     */
    private static final int TIMEOUT_MS = 20000;
    /**
     * 3,600,000 ms; a long, so hours * HOUR_MS is computed in long arithmetic and cannot overflow
     * int.
     */
    private static final long HOUR_MS = 60L * 60L * 1000L;
    /** The channel the update check also reports; a build may name another in meta-data "channel". */
    private static final String DEFAULT_CHANNEL = "10000";
    /**
     * One shared generator, so calls made close together do not reuse a time-based seed.
     */
    private static final Random RANDOM = new Random();

    /** The device facts a feedback carries with it; the caller adds the form's own fields. */
    public static Map<String, String> getParamMapByUserData(Context context) {
        // The date is formatted in Beijing time, not the device's zone. IMEI and version code may
        // be null here, and the senders then drop those entries.
        Map<String, String> map = new HashMap<String, String>();
        map.put(Constants.HttpParam.date.toString(), getBeijingTime(Constants.COMMON_DATA_FORMAT, new Date()));
        map.put(Constants.HttpParam.imei.toString(), getImei(context));
        map.put(Constants.HttpParam.channelId.toString(), getChannelId(context));
        map.put(Constants.HttpParam.appVersion.toString(), getVersionCode(context));
        map.put(Constants.HttpParam.model.toString(), android.os.Build.MODEL);
        map.put(Constants.HttpParam.resolutionName.toString(), getResolution(context));
        map.put(Constants.HttpParam.androidVersion.toString(), android.os.Build.VERSION.RELEASE);
        map.put(Constants.HttpParam.language.toString(), Locale.getDefault().getLanguage());
        return map;
    }

    /** Posts params as a UTF-8 form; the reply's body is read before this returns. */
    public static HttpResponse executeHttpPost(Context context, String url, Map<String, String> params)
            throws IOException {
        List<NameValuePair> form = new ArrayList<NameValuePair>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // A null value is left out of the form rather than sent as an empty field.
            if (entry.getValue() != null) {
                form.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
            }
        }
        HttpPost post = new HttpPost(url);
        post.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));
        return execute(post);
    }

    /** GETs url; the reply's body is read before this returns. */
    public static HttpResponse executeHttpGet(String url) throws IOException {
        return execute(new HttpGet(url));
    }

    /**
     * One client per request, shut down after the reply is buffered, so no connection stays open
     * for callers that only look at the status.
     */
    private static HttpResponse execute(HttpUriRequest request) throws IOException {
        // A fresh client per call, so no connection state is shared between requests.
        DefaultHttpClient client = new DefaultHttpClient();
        HttpParams params = client.getParams();
        HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_MS);
        HttpConnectionParams.setSoTimeout(params, TIMEOUT_MS);
        try {
            HttpResponse response = client.execute(request);
            if (response.getEntity() != null) {
                // BufferedHttpEntity reads the whole body into memory now; without it, reading the
                // body after the shutdown in finally would fail.
                response.setEntity(new BufferedHttpEntity(response.getEntity()));
            }
            return response;
        } finally {
            // This runs after the body is buffered and also when execute throws, so no connection
            // stays open either way.
            client.getConnectionManager().shutdown();
        }
    }

    /** The interface's URL with the map's non-null values as its query (UTF-8). */
    public static String getUrl(Map<String, String> paramMap, Object serverInterface) {
        // String.valueOf accepts any object, such as an enum constant, and turns null into "null".
        String base = String.valueOf(serverInterface);
        StringBuilder url = new StringBuilder(base);
        char separator = base.indexOf('?') < 0 ? '?' : '&';
        for (Map.Entry<String, String> entry : paramMap.entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            try {
                // URLEncoder encodes keys and values as form data, so a space becomes "+" and "&"
                // becomes "%26".
                url.append(separator).append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
            separator = '&';
        }
        return url.toString();
    }

    /**
     * Has intent delivered to its service again in a random whole number of hours between
     * fromHours and toHours. One alarm per requestCode: a new one replaces the pending one.
     */
    public static void scheduleSubmitTask(Context context, Intent intent, int requestCode, int fromHours, int toHours) {
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // FLAG_UPDATE_CURRENT keeps one PendingIntent per requestCode and refreshes its extras;
        // setting an alarm with an equal PendingIntent replaces the earlier alarm.
        PendingIntent operation = PendingIntent.getService(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // nextInt's bound is inclusive of both ends after the + 1. From 2 to 5 gives nextInt(4),
        // so 2 to 5 hours. If toHours is below fromHours the bound is 1, so the delay is always
        // fromHours.
        int hours = fromHours + RANDOM.nextInt(Math.max(toHours - fromHours, 0) + 1);
        // RTC is wall-clock time and does not wake a sleeping device; the alarm fires on next
        // wake-up.
        alarms.set(AlarmManager.RTC, System.currentTimeMillis() + hours * HOUR_MS, operation);
    }

    /** The first-start date saved by saveActivationDate, or null before it. */
    public static String getActivationDate(Context context) {
        return context.getSharedPreferences(Constants.SPF_STATISTICS, Context.MODE_PRIVATE)
                .getString(Constants.SPF_ITEM_ACTIVATION_DATE, null);
    }

    /** Saves today (Beijing date) as the activation date, once: a saved date is kept. */
    public static void saveActivationDate(Context context) {
        SharedPreferences spf = context.getSharedPreferences(Constants.SPF_STATISTICS, Context.MODE_PRIVATE);
        if (!spf.contains(Constants.SPF_ITEM_ACTIVATION_DATE)) {
            // commit writes synchronously, so a read right after this call sees the date.
            spf.edit().putString(Constants.SPF_ITEM_ACTIVATION_DATE,
                    getBeijingTime(Constants.COMMON_DATA_FORMAT, new Date())).commit();
        }
    }

    /**
     * Preferences file for user-behaviour data, private to the app.
     */
    public static SharedPreferences getUserBehaviorSPF(Context context) {
        return context.getSharedPreferences(Constants.SPF_USER_BEHAVIORS, Context.MODE_PRIVATE);
    }

    /**
     * The device id, or null when it is empty, unavailable or not permitted.
     */
    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String id = tm == null ? null : tm.getDeviceId();
            return TextUtils.isEmpty(id) ? null : id;
        } catch (RuntimeException e) {
            // no permission to read the device id (SecurityException)
            return null;
        }
    }

    public static String getChannelId(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // Meta-data may hold a number or a string, so String.valueOf covers both; with no
            // "channel" entry, the default is used.
            if (info.metaData != null && info.metaData.get("channel") != null) {
                return String.valueOf(info.metaData.get("channel"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return DEFAULT_CHANNEL;
    }

    /** The installed version code, or null if the own package cannot be found. */
    public static String getVersionCode(Context context) {
        try {
            // versionCode comes from the installed package, so it follows the build actually
            // installed.
            return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Screen size in pixels, "widthxheight". */
    public static String getResolution(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The pixel size in the current orientation, so width and height swap when the screen
        // rotates.
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    /** The active network's type name (WIFI, MOBILE...), or null when none is connected. */
    public static String getActiveNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info == null ? null : info.getTypeName();
    }

    /**
     * May return null when the setting is absent.
     */
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The Wi-Fi adapter's MAC address, or null. */
    public static String getLocalMacAddress(Context context) {
        // The Wi-Fi service is taken from the application context rather than the caller's
        // context.
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        return info == null ? null : info.getMacAddress();
    }

    /** The first IPv4 address of a network interface other than loopback, or null. */
    public static String getLocalIpAddress() {
        try {
            // getNetworkInterfaces may return null, and Collections.list then throws
            // NullPointerException, which is caught and gives null. The result is the first match
            // in the interfaces' listed order.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException | NullPointerException e) {
            e.printStackTrace();
        }
        return null;
    }

    /** Packages of the installed home screens, comma-separated. */
    public static String getLauncherPackageNames(Context context) {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        // A package with several home activities is listed once, in first-seen order; with no home
        // screens the result is "".
        Set<String> names = new LinkedHashSet<String>();
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(home, 0)) {
            names.add(info.activityInfo.packageName);
        }
        return TextUtils.join(",", names);
    }

    /** The SIM's country (ISO 3166, lower case), else the locale's. */
    public static String getDefaultIsonCode(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String iso = tm == null ? null : tm.getSimCountryIso();
        if (TextUtils.isEmpty(iso)) {
            iso = Locale.getDefault().getCountry();
        }
        // Locale.US lower-casing keeps the letters independent of the device language, for example
        // with the Turkish dotted and dotless i.
        return iso.toLowerCase(Locale.US);
    }

    /** The web view's user agent; call it on the main thread. */
    public static String getUserAgent(Context context) {
        try {
            return WebSettings.getDefaultUserAgent(context);
        } catch (RuntimeException e) {
            // When the web view cannot supply the user agent, the Java http.agent property is
            // used, which may be null.
            return System.getProperty("http.agent");
        }
    }

    /** date as Beijing time (GMT+8) in the given format. */
    public static String getBeijingTime(String format, Date date) {
        // A new formatter per call, so no SimpleDateFormat is shared between threads. Locale.US
        // keeps digits and names ASCII.
        SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.US);
        // A fixed +8 hour offset with no daylight saving. For example, 16:30 UTC formats as 00:30
        // the next day.
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        return formatter.format(date);
    }

    /** date in the device's time zone in the given format. */
    public static String getTimeString(String format, Date date) {
        // Uses the device's default time zone, so the same Date can give a different string than
        // getBeijingTime.
        return new SimpleDateFormat(format, Locale.US).format(date);
    }
}
