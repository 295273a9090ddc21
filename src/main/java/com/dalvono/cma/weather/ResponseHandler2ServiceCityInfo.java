/*
 * City message tagged RESPONSE_HANDLER2SERVICE_CITY. ParseHandler creates it empty and fills the
 * woeid and name from the first place element.
 */
package com.dalvono.cma.weather;

class ResponseHandler2ServiceCityInfo extends ResponseCityInfo{

	private static final long serialVersionUID = 1L; 
	public ResponseHandler2ServiceCityInfo() {
		super(TWConstants.RESPONSE_HANDLER2SERVICE_CITY);
	}
	
	public ResponseHandler2ServiceCityInfo(String cityNameString, String woeid) {
		super(TWConstants.RESPONSE_HANDLER2SERVICE_CITY);
		cityNameStr = cityNameString;
		woeidStr = woeid;
	}


}
