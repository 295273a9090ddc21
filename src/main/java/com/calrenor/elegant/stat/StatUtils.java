/*
 * Gathers the device facts that go with the store's reports, each turning a missing value into a
 * fixed string. Country and channel come from ElegantHelper, so they match what the rest of the
 * store uses.
 */
package com.calrenor.elegant.stat;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.calrenor.elegant.ElegantHelper;

/**
 * Device facts that go with the store's download report and failure events.
 */
public class StatUtils {

    /** "wifi", "mobile" (or another network's type name), "none" without a network. */
    public static String getActiveNetworkType(Context context) {
        if (context == null) {
            return "none";
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        String type = info.getTypeName();
        // The type name is lower-cased, so "WIFI" becomes "wifi" and "MOBILE" becomes "mobile".
        return type == null ? "unknown" : type.toLowerCase();
    }

    /** The device id, "" when the phone does not give it. */
    public static String getImei(Activity activity) {
        try {
            TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getVersionName(Activity activity) {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Returned only when the app's own package cannot be found.
            return "";
        }
    }

    public static String getDefaultIsonCode(Activity activity) {
        // Delegates so that reports carry the same country code that ElegantHelper gives
        // everywhere else.
        return ElegantHelper.getDefaultIsonCode(activity);
    }

    public static String getChannelId(Activity activity) {
        return ElegantHelper.getChannelId(activity);
    }
}
