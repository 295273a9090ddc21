/*
 * Plain holder for one product's detail record (ids, image strings, title, validity text, stock
 * and exchange counts, price, description) with a getter and setter per field and no validation.
 */
package com.calrenor.goldlib.http.response.bean;

public class ProductDetailResponseBean {
	/**
	 * An int here, whereas BuyHistoryTradeResponseBean keeps its commodityId as a long.
	 */
	private int cid;
	private String pictureBig;
	private String title;
	private String periodOfValidity;
	private int restStock;
	/**
	 * Stored as a float, so a decimal amount such as 0.1 is kept as the nearest binary float, not
	 * exactly.
	 */
	private float price;
	private String description;
	/**
	 * Plain int counter; the setter accepts any value, including negatives, without checks.
	 */
	private int exchangedNum;
	private String pictureSmall;

	public int getCid() {
		return cid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public String getPictureBig() {
		return pictureBig;
	}

	public void setPictureBig(String pictureBig) {
		this.pictureBig = pictureBig;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPeriodOfValidity() {
		return periodOfValidity;
	}

	public void setPeriodOfValidity(String periodOfValidity) {
		this.periodOfValidity = periodOfValidity;
	}

	public int getRestStock() {
		return restStock;
	}

	public void setRestStock(int restStock) {
		this.restStock = restStock;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getExchangedNum() {
		return exchangedNum;
	}

	public void setExchangedNum(int exchangedNum) {
		this.exchangedNum = exchangedNum;
	}

	public String getPictureSmall() {
		return pictureSmall;
	}

	public void setPictureSmall(String pictureSmall) {
		this.pictureSmall = pictureSmall;
	}

}
