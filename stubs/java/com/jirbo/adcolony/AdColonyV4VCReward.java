/* Stand-in for the AdColony SDK (not to be had here): a video reward, never given. */
package com.jirbo.adcolony;

public class AdColonyV4VCReward {
}
