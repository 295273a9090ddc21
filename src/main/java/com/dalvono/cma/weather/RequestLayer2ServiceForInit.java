/*
 * Init request message tagged REQUEST_LAYER2SERVICE_INIT; isForceinit, false by default, travels
 * with it.
 */
package com.dalvono.cma.weather;

class RequestLayer2ServiceForInit extends RequestResponseInfoBase{

	private static final long serialVersionUID = 1L; 

	public RequestLayer2ServiceForInit() {
		super(TWConstants.REQUEST_LAYER2SERVICE_INIT);
	}
	
	public boolean isForceinit = false;

}
