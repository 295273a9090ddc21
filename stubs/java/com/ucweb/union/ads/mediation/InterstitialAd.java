/* Stand-in for the UC union ad SDK's interstitial (not to be had here): show() shows nothing. */
package com.ucweb.union.ads.mediation;

public class InterstitialAd {

	public void show() {
	}
}
