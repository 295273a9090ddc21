/*
 * Stand-in for the UC union ad SDK (not to be had here): start() does nothing, and no ad is ever
 * loaded or shown.
 */
package com.ucweb.union.ads.mediation;

import android.content.Context;

public class MediationSdk {

	public static void start(Context context) {
	}
}
