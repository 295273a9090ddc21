/*
 * Gson sets the prize by field name; a reply without it leaves 0.
 */
package com.calrenor.goldlib.http.response.bean;

/**
 * The "data" of a college info reply: the prize credited for supplying it (0 once it was paid).
 */
public class FillinCollegeInfoResponseBean {

	private float prize;
}
