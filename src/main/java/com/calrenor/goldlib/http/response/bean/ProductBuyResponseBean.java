package com.calrenor.goldlib.http.response.bean;

/**
 * The "data" of a buy reply: the new trade and the balance left.
 */
public class ProductBuyResponseBean {

	private long tradeId;
	private float current;
}
