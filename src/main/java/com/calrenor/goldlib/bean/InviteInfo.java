/*
 * Plain data holder for an invite reward's claim status and prize amount.
 */
package com.calrenor.goldlib.bean;

public class InviteInfo {
	
	//0 待触发; 1 领取; 2 已领取; 3 不可领取
	public int status;
	public float prize;
	
	
}
