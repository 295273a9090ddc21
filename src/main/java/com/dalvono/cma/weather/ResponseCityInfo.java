/*
 * Message holding a city name and woeid, both empty by default; subclasses choose their type code
 * through the int constructor.
 */
package com.dalvono.cma.weather;

class ResponseCityInfo extends RequestResponseInfoBase{

	private static final long serialVersionUID = 1L; 
	public ResponseCityInfo(int infotype) {
		super(infotype);
	}
	
	public ResponseCityInfo(String cityNameString, String woeid) {
		super(TWConstants.RESPONSE_CITY);
		cityNameStr = cityNameString;
		woeidStr = woeid;
	}
	
	public String woeidStr = "";
	
	public String cityNameStr = "";

}
