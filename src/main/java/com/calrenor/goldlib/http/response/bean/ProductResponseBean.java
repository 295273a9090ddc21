/*
 * Gson fills these by field name from one product entry of the mall reply; nothing is computed
 * here. A missing member reads 0 or null, so a missing stock count looks the same as an empty
 * stock.
 */
package com.calrenor.goldlib.http.response.bean;

/**
 * One product of the mall: its id, type (0, 1 and 4 need a phone number), price, title, stock
 * left, number sold, description and picture.
 */
public class ProductResponseBean {

	private int cid;
	private int type;
	private float price;
	private String title;
	private int restStock;
	private int exchangedNum;
	private String desc;
	private String picSmall;

	public int getCid() {
		return cid;
	}

	public int getType() {
		return type;
	}

	public float getPrice() {
		return price;
	}

	public String getTitle() {
		return title;
	}

	public int getRestStock() {
		return restStock;
	}

	public int getExchangedNum() {
		return exchangedNum;
	}

	public String getDesc() {
		return desc;
	}

	public String getPicSmall() {
		return picSmall;
	}
}
