package com.dalvono.cma.weather;

/**
 * City info tagged with type 5. ParseHandler creates it when parsing with infoType 12.
 */
class ResponseHandler2ServiceCityInfo extends ResponseCityInfo{

	private static final long serialVersionUID = 1L; 
	public ResponseHandler2ServiceCityInfo() {
		super(5);
	}
	
	public ResponseHandler2ServiceCityInfo(String cityNameString, String woeid) {
		super(5);
		cityNameStr = cityNameString;
		woeidStr = woeid;
	}


}
