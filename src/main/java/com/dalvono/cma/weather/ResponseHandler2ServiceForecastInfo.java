/*
 * Forecast message tagged RESPONSE_HANDLER2SERVICE_FORECAST. ParseHandler fills in the unit and up
 * to five forecast JSON strings; cityNameStr and woeidStr start empty.
 */
package com.dalvono.cma.weather;

import java.util.ArrayList;

class ResponseHandler2ServiceForecastInfo extends RequestResponseInfoBase{

	private static final long serialVersionUID = 1L; 

	public ResponseHandler2ServiceForecastInfo() {
		super(TWConstants.RESPONSE_HANDLER2SERVICE_FORECAST);
	}
	
	public ArrayList<String> forcasts = new ArrayList<String>();
	
	public String cityNameStr = "";
	
	public String woeidStr = "";
	
	public String temperatureCorF = "";

}
