/*
 * Plain data holder for a first-recharge reward's status and prize.
 */
package com.calrenor.goldlib.bean;

public class SupplyInfo {
	
	//首冲领取状态 -1失败, 0 待触发; 1 可领取; 2 已领取;
	public int status;
	public float prize;
	
	
}
