/*
 * Location message that LocalManager builds on each successful fix and sends to WeatherService as
 * the info extra.
 */
package com.dalvono.cma.weather;

class ResponseLocalManager2ServiceLocationInfo extends RequestResponseInfoBase{

	private static final long serialVersionUID = 1L;

	public ResponseLocalManager2ServiceLocationInfo() {
		super(TWConstants.RESPONSE_LOCALMANAGER2SERVICE_LOCATION);
	}

	public String latitude = "";
	public String longitude = "";
}
