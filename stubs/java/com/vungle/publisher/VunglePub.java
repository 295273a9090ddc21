/*
 * Stand-in for the Vungle SDK (not to be had here): no ad is ever playable, so playAd() plays
 * nothing.
 */
package com.vungle.publisher;

public class VunglePub {

	public boolean isAdPlayable() {
		return false;
	}

	public void playAd() {
	}
}
