/*
 * City message tagged RESPONSE_CITYLIST2SERVICE_SELECTEDCITY; it sets the inherited name and woeid
 * after choosing its type code.
 */
package com.dalvono.cma.weather;

class ResponseCityList2ServiceForSelectedCity extends ResponseCityInfo{
	public ResponseCityList2ServiceForSelectedCity(String cityNameString, String woeid) {
		super(TWConstants.RESPONSE_CITYLIST2SERVICE_SELECTEDCITY);
		cityNameStr = cityNameString;
		woeidStr = woeid;
	}
	private static final long serialVersionUID = 1L;

}
