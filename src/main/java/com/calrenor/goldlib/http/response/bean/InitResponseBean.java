package com.calrenor.goldlib.http.response.bean;

/**
 * The "data" of the device registration reply: the id the server gave the device and its time.
 */
public class InitResponseBean {

	private long uid;
	private long serverTime;
}
