/*
 * Gson fills both fields by name; a missing title stays null and a missing amount reads 0.
 */
package com.calrenor.goldlib.http.response.bean;

/**
 * One bill line: what was earned (its title) and the amount.
 */
public class BillListResponseBean {

	private String title;
	private float amount;

	public String getTitle() {
		return title;
	}

	public float getAmount() {
		return amount;
	}
}
