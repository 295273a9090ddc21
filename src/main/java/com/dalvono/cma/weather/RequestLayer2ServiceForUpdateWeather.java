/*
 * Request message tagged REQUEST_LAYER2SERVICE_UPDATE_WEATHER that carries a woeid and a
 * temperature unit string.
 */
package com.dalvono.cma.weather;

class RequestLayer2ServiceForUpdateWeather extends RequestResponseInfoBase{

	private static final long serialVersionUID = 1L; 

	public RequestLayer2ServiceForUpdateWeather(String woeidString, String CorF) {
		super(TWConstants.REQUEST_LAYER2SERVICE_UPDATE_WEATHER);
		woeid = woeidString;
		cORf = CorF;
	}
	
	String woeid = "";
	String cORf;

}
