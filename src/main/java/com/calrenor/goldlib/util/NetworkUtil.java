/*
 * getNetworkType reads the active network once and maps it to one of the four constants.
 * RecommendService sends the result with its advert list requests.
 */
package com.calrenor.goldlib.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * The kind of network the device is on, as the gold box's downloads and requests count it.
 */
public class NetworkUtil {

	public static final int NETWORK_NONE = 0;
	public static final int NETWORK_WIFI = 1;
	public static final int NETWORK_2G = 2;
	public static final int NETWORK_3G = 3;

	/**
	 * @return 0 no network, 1 Wi-Fi (or any network that is not mobile), 2 a 2G mobile network,
	 *         3 a faster mobile network
	 */
	public static int getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return NETWORK_NONE;
		}
		// Ethernet, Bluetooth and every other non-mobile type count as Wi-Fi.
		if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
			return NETWORK_WIFI;
		}
		// Only the listed older subtypes count as 2G; LTE, or any subtype this list does not name,
		// falls to the default and returns 3.
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return NETWORK_2G;
		default:
			return NETWORK_3G;
		}
	}
}
