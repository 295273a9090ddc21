/*
 * Holds an order's one extra field; phone stays null until setPhone is called.
 */
package com.calrenor.goldlib.bean;

/**
 * What a buyer adds to an order: the phone number a top-up or a code goes to.
 */
public class BuyExtraInfo {

	private String phone;

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
