/*
 * Message tagged RESPONSE_CITYLIST2SERVICE_QUERY_AUTO that carries a single city name string.
 */
package com.dalvono.cma.weather;

class ResponseCityList2ServiceForQueryAuto extends RequestResponseInfoBase{

	private static final long serialVersionUID = 1L;

	public ResponseCityList2ServiceForQueryAuto(String string) {
		super(TWConstants.RESPONSE_CITYLIST2SERVICE_QUERY_AUTO);
		cityname = string;		
	}

	String cityname = "";
}
