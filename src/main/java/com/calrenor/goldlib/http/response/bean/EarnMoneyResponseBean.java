package com.calrenor.goldlib.http.response.bean;

/**
 * The "data" of a reward reply: the prize credited and the balance after it.
 */
public class EarnMoneyResponseBean {

	private float prize;
	private float current;
}
