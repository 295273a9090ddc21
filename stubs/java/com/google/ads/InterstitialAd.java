/*
 * Stand-in for the legacy AdMob SDK's interstitial (not to be had here): it never has an ad
 * ready, so show() shows nothing.
 */
package com.google.ads;

public class InterstitialAd {

	public boolean isReady() {
		return false;
	}

	public void show() {
	}
}
