/*
 * Stand-in for the Unity Ads SDK (not to be had here): there is never an ad, so show() shows
 * nothing and answers false.
 */
package com.unity3d.ads.android;

public class UnityAds {

	public static boolean show() {
		return false;
	}
}
