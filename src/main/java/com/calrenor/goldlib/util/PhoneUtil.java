/*
 * Reads device identifiers and display data from Android: the secure Android ID, the build serial
 * and release, the telephony device ID, and a coarse density bucket. Each method is a direct
 * lookup with no caching.
 */
package com.calrenor.goldlib.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

public class PhoneUtil {

    private static final String TAG = "PhoneUtil";
    
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceSerial() {
        return Build.SERIAL;
    }

    public static String getImei(Context context) {
        TelephonyManager mTelephonyMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = mTelephonyMgr.getDeviceId();
        return imei;
    }

    public static String getDeviceRelease() {
        return Build.VERSION.RELEASE;
    }

    public static int getDensity(Context context) {
        int density ;
        // Buckets: dpi up to DENSITY_LOW (120) gives 1, up to DENSITY_280 (280) gives 2, and above
        // that gives 3. For example, 160 dpi gives 2 and 480 dpi gives 3.
        int dpi = context.getResources().getDisplayMetrics().densityDpi;
        if(dpi<=DisplayMetrics.DENSITY_LOW) {
            density = 1;
        } else if(dpi<=DisplayMetrics.DENSITY_280) {
            density = 2;
        } else{
            density = 3;
        }
        return density;
    }
    
}
