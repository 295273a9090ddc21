/*
 * Read-only values that Gson fills from the reply by field name; a member missing from the reply
 * reads as 0.
 */
package com.calrenor.goldlib.http.response.bean;

/**
 * The "data" of a balance reply: the balance now, today's income and all income.
 */
public class BalanceResponseBean {

	private float current;
	private float today;
	private float total;

	public float getCurrent() {
		return current;
	}

	public float getToday() {
		return today;
	}

	public float getTotal() {
		return total;
	}
}
