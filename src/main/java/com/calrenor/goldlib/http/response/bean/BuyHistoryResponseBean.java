/*
 * Gson fills the fields by name from one history entry. The class is Serializable, so a whole
 * purchase, its item list included, can be written out as one object; that only works if the item
 * type is Serializable as well.
 */
package com.calrenor.goldlib.http.response.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One purchase of the buy history: the trade, the product's title, price, description and picture,
 * the time in milliseconds, the trade status (0 waiting, 1 done, 2 failed) and its items, each
 * with its code.
 */
public class BuyHistoryResponseBean implements Serializable {

	/**
	 * Fixed explicitly so that serialised copies can still be read after compatible field changes;
	 * changing this value makes old copies unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private long tradeId;
	private String title;
	private float price;
	private String description;
	private String pictureSmall;
	private long timestamp;
	private int status;
	private List<BuyHistoryTradeResponseBean> subItems;

	public long getTradeId() {
		return tradeId;
	}

	public String getTitle() {
		return title;
	}

	public float getPrice() {
		return price;
	}

	public String getDescription() {
		return description;
	}

	public String getPictureSmall() {
		return pictureSmall;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public int getStatus() {
		return status;
	}

	public List<BuyHistoryTradeResponseBean> getSubItems() {
		return subItems;
	}
}
