/*
 * Holds the action strings and extra keys that the layer, the service and the activities share, so
 * that a broadcast filter and the intent aimed at it match exactly.
 */
package com.dalvono.cma.flashlight;

public class ConstantsFlashlight {
	
	public static String FILTER_LIGHT_ON = "com.dalvono.cma.flashlight.status.on";
	public static String FILTER_LIGHT_OFF = "com.dalvono.cma.flashlight.status.off";
	public static String FILTER_LIGHT_FAIL = "com.dalvono.cma.flashlight.status.fail";
	public static String INTENT_ACTION_LAYER_STATUS_CHANGE = "com.dalvono.cma.flashlight.action.layer2serice";
	public static String INTENT_2_ACTIVITY_EXTRA_ON = "on";
	public static String INTENT_2_ACTIVITY_EXTRA_OFF = "off";
	/**
	 * This is the extra key, not a value. The service puts the on or off text under it when it
	 * starts the torch activity.
	 */
	public static String INTENT_2_ACTIVITY_EXTRA_TAG = "service send to torchactivity inten tag";
	public static String INTENT_LAYER_2_SERVICE_ON_CREATE_INIT = "com.dalvono.cma.flashlight.service.init";
	/**
	 * When true, the service writes its lifecycle log lines.
	 */
	public static boolean DEBUG=false;

}
