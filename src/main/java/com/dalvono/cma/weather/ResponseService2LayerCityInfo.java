/*
 * City message tagged RESPONSE_SERVICE2LAYER_CITY; the no-argument constructor leaves the name and
 * woeid empty, and the other constructor fills both.
 */
package com.dalvono.cma.weather;

class ResponseService2LayerCityInfo extends ResponseCityInfo{

	private static final long serialVersionUID = 1L; 

	public ResponseService2LayerCityInfo() {
		super(TWConstants.RESPONSE_SERVICE2LAYER_CITY);
	}
	public ResponseService2LayerCityInfo(String cityNameString,
			String woeid) {
		super(TWConstants.RESPONSE_SERVICE2LAYER_CITY);
		cityNameStr = cityNameString;
		woeidStr = woeid;
	}


}
