/*
 * Message with no payload, tagged RESPONSE_CITYLIST2SERVICE_LOCATE; its type code alone carries
 * the meaning.
 */
package com.dalvono.cma.weather;

class ResponseCityList2ServiceForLocate extends RequestResponseInfoBase{

	private static final long serialVersionUID = 1L;

	public ResponseCityList2ServiceForLocate() {
		super(TWConstants.RESPONSE_CITYLIST2SERVICE_LOCATE);
	}

}
