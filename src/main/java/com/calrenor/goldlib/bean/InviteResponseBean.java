package com.calrenor.goldlib.bean;

/**
 * The "data" of an invite reply: the user's invite code, how many friends signed up with it and
 * what they earned the user.
 */
public class InviteResponseBean {

	private String inviteCode;
	private int friendsCount;
	private float award;
}
