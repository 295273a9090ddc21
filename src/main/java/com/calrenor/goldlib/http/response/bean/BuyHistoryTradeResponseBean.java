/*
 * Plain serializable holder for one purchase-history trade record, with a getter and setter per
 * field and no logic beyond storing and returning values.
 */
package com.calrenor.goldlib.http.response.bean;

import java.io.Serializable;

public class BuyHistoryTradeResponseBean implements Serializable {
	/**
	 * Fixed stream version; if it changes, instances serialized under the old value fail to
	 * deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = -4727429829528430184L;
	/**
	 * Kept as long, while tradeId below is an int.
	 */
	private long commodityId;
	private String tradeTime;
	private String itemInfo;
	private int autoReward;
	private int tradeId;
	private int tradeStatus;

	public long getCommodityId() {
		return commodityId;
	}

	public void setCommodityId(long commodityId) {
		this.commodityId = commodityId;
	}

	public String getTradeTime() {
		return tradeTime;
	}

	public void setTradeTime(String tradeTime) {
		this.tradeTime = tradeTime;
	}

	public String getItemInfo() {
		return itemInfo;
	}

	public void setItemInfo(String itemInfo) {
		this.itemInfo = itemInfo;
	}

	public int getAutoReward() {
		return autoReward;
	}

	public void setAutoReward(int autoReward) {
		this.autoReward = autoReward;
	}

	public int getTradeId() {
		return tradeId;
	}

	public void setTradeId(int tradeId) {
		this.tradeId = tradeId;
	}

	public int getTradeStatus() {
		return tradeStatus;
	}

	public void setTradeStatus(int tradeStatus) {
		this.tradeStatus = tradeStatus;
	}

}
