/*
 * Declares one method that maps a float input to a float result.
 */
package com.dalvono.launcherin.common;

public interface TimeInterpolator {
	
	float getInterpolation(float input);

}
