/*
 * Message tagged RESPONSE_SERVICE2CITYLIST_CITY_ARRAYS that holds an initially empty list of
 * string-to-string maps.
 */
package com.dalvono.cma.weather;

import java.util.ArrayList;
import java.util.HashMap;

class ResponseService2CityListForCityArrays extends RequestResponseInfoBase{

	private static final long serialVersionUID = 1L; 

	public ResponseService2CityListForCityArrays() {
		super(TWConstants.RESPONSE_SERVICE2CITYLIST_CITY_ARRAYS);
	}
	public ArrayList<HashMap<String, String>> cityArrays = new ArrayList<HashMap<String, String>>();
}
