package com.dalvono.cma.weather;

/**
 * City info tagged with type 4.
 */
class ResponseService2LayerCityInfo extends ResponseCityInfo{

	private static final long serialVersionUID = 1L; 

	public ResponseService2LayerCityInfo() {
		super(4);
	}
	public ResponseService2LayerCityInfo(String cityNameString,
			String woeid) {
		super(4);
		cityNameStr = cityNameString;
		woeidStr = woeid;
	}


}
