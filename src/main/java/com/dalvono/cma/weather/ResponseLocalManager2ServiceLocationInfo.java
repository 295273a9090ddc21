package com.dalvono.cma.weather;

/**
 * Type 1 message. Coordinates are decimal-degree strings and may be null or empty.
 */
class ResponseLocalManager2ServiceLocationInfo extends RequestResponseInfoBase{

	private static final long serialVersionUID = 1L;

	public ResponseLocalManager2ServiceLocationInfo() {
		super(1);
	}

	public String latitude = "";
	public String longitude = "";
}
