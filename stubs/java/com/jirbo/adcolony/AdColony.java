/*
 * Stand-in for the AdColony SDK (not to be had here): configuring it and adding listeners
 * loads no ad, so no listener is ever called.
 */
package com.jirbo.adcolony;

import android.app.Activity;

public class AdColony {

	public static void configure(Activity activity, String clientOptions, String appId, String... zoneIds) {
	}

	public static void addAdAvailabilityListener(AdColonyAdAvailabilityListener listener) {
	}

	public static void addV4VCListener(AdColonyV4VCListener listener) {
	}

	public static void resume(Activity activity) {
	}

	public static void pause() {
	}
}
