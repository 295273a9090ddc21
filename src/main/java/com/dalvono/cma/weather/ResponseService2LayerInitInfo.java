/*
 * Init result message tagged RESPONSE_SERVICE2LAYER_INIT. It bundles the city name, woeid, low and
 * high temperature strings, a unit string and an integer code, and its single constructor sets
 * every field.
 */
package com.dalvono.cma.weather;

class ResponseService2LayerInitInfo extends RequestResponseInfoBase{

	private static final long serialVersionUID = 1L; 

	public ResponseService2LayerInitInfo(String cityName, String woeidString,
			String lowTemperatureString, String highTemperatureString,
			int codeString, String CorF) {
		super(TWConstants.RESPONSE_SERVICE2LAYER_INIT);
		cityname = cityName;
		woeid = woeidString;
		lowString = lowTemperatureString;
		highsString = highTemperatureString;
		code = codeString;
		temperatureCorF = CorF;
	}
	
	String cityname = "";
	
	String woeid = "";
	
	String lowString = "";
	
	String highsString = "";
	
	String temperatureCorF = "";
	
	int code = 0;

}
