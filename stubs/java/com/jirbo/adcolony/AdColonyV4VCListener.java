/* Stand-in for the AdColony SDK (not to be had here): told of a video's reward (never, here). */
package com.jirbo.adcolony;

public interface AdColonyV4VCListener {
	void onAdColonyV4VCReward(AdColonyV4VCReward reward);
}
