/*
 * Serializable base for the message types, holding the integer infoType code; being Serializable
 * lets instances travel as Intent extras.
 */
package com.dalvono.cma.weather;

import java.io.Serializable;

public class RequestResponseInfoBase implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public RequestResponseInfoBase(int infotype) {
		infoType = infotype;
	}
	
	public final String TAG = "RequestResponseInfoBase";
	
	int infoType;

}
