/*
 * Mutable bean for a product purchase record: a description, an auto-reward value, a commodity id
 * and a trade time held as a long.
 */
package com.calrenor.goldlib.bean;

public class ProductBuyBean {
	
	private String description;

	private int autoReward;

	private int commodityId;

	private long tradeTime;
	


	/**
	 * Getters and setters store and return values as given, with no validation, so null or zero
	 * pass through.
	 */
	public int getAutoReward() {
		return autoReward;
	}

	public void setAutoReward(int autoReward) {
		this.autoReward = autoReward;
	}

	public int getCommodityId() {
		return commodityId;
	}

	public void setCommodityId(int commodityId) {
		this.commodityId = commodityId;
	}

	public long getTradeTime() {
		return tradeTime;
	}

	public void setTradeTime(long tradeTime) {
		this.tradeTime = tradeTime;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}


}
