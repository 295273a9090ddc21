/*
 * Stand-in for the AdColony SDK's rewarded video (not to be had here): it is never ready, so
 * show() plays nothing.
 */
package com.jirbo.adcolony;

public class AdColonyV4VCAd {

	public boolean isReady() {
		return false;
	}

	public void show() {
	}
}
