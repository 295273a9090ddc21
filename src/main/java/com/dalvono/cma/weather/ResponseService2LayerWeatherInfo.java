/*
 * Weather message tagged RESPONSE_SERVICE2LAYER_WEATHER, built from a parsed forecast by copying
 * the city, woeid and unit, then the low, high and code of the first forecast entry.
 */
package com.dalvono.cma.weather;

import org.json.JSONException;
import org.json.JSONObject;

class ResponseService2LayerWeatherInfo extends RequestResponseInfoBase{

	private static final long serialVersionUID = 1L; 

	public ResponseService2LayerWeatherInfo(ResponseHandler2ServiceForecastInfo forecastInfo) {
		super(TWConstants.RESPONSE_SERVICE2LAYER_WEATHER);
		cityNameStr = forecastInfo.cityNameStr;
		woeidStr = forecastInfo.woeidStr;
		temperatureCorF = forecastInfo.temperatureCorF;
		JSONObject jsonObject;
		// A JSON error leaves low, high and code null. An empty forecast list makes get(0) throw
		// IndexOutOfBoundsException, which is not caught here.
		try {
			jsonObject = new JSONObject(forecastInfo.forcasts.get(0));
			low = jsonObject.getString("low");
			high = jsonObject.getString("high");
			code = jsonObject.getString("code");
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public String cityNameStr;
	public String woeidStr;
	public String low;
	public String high;
	public String temperatureCorF;
    public String code;
}
