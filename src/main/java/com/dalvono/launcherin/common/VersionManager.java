/*
 * Static helpers that compare the device's SDK level with named API levels. The level is read
 * once, when the class is initialized, and every check reads that cached value. Each isLaterThan
 * method is inclusive: on API 15, isLaterThanIceCreamSandwichMr1 and isLaterThanIceCreamSandwich
 * are true and isLaterThanJELLYBEAN is false. isBeforeThanHoneyComb is the exact opposite of
 * isLaterThanHoneyComb.
 */
package com.dalvono.launcherin.common;

import android.os.Build;

public class VersionManager {
    static final int sdkInt = Build.VERSION.SDK_INT;

    public static final int HONEYCOMB = 11;
    public static final int HONEYCOMB_MR1 = 12;    
    public static final int ICE_CREAM_SANDWICH = 14;    
    public static final int ICE_CREAM_SANDWICH_MR1 = 15;
    public static final int JELLY_BEAN = 16;
    public static final int JELLY_BEAN_MR1 = 17;

	public static int getCurrentSdkVersion(){
		return sdkInt;
	}
    
	public static boolean isBeforeThanHoneyComb(){
		return getCurrentSdkVersion() < HONEYCOMB;
	}

	public static boolean isLaterThanHoneyComb(){
		return getCurrentSdkVersion() >= HONEYCOMB;
	}

	public static boolean isLaterThanIceCreamSandwichMr1(){
		return getCurrentSdkVersion() >= ICE_CREAM_SANDWICH_MR1;
	}
	
	public static boolean isLaterThanIceCreamSandwich(){
		return getCurrentSdkVersion() >= ICE_CREAM_SANDWICH;
	}
	
	public static boolean isLaterThanHONEYCOMB_MR1(){
		return getCurrentSdkVersion() >= HONEYCOMB_MR1;
	}

	public static boolean isLaterThanJELLYBEAN_MR1(){
		return getCurrentSdkVersion() >= JELLY_BEAN_MR1;
	}
	
	public static boolean isLaterThanJELLYBEAN(){
		return getCurrentSdkVersion() >= JELLY_BEAN;
	}
}
