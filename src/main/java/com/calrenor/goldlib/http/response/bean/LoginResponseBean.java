/*
 * Gson fills these by field name from the reply's data; a missing member leaves the numbers at 0
 * and the strings null.
 */
package com.calrenor.goldlib.http.response.bean;

/**
 * The "data" of a sign-in or sign-up reply: the user id and token that every later request
 * sends, the status (0 forbidden, 1 active, 2 first time), the user name and the invite code.
 */
public class LoginResponseBean {

	private long uid;
	private String token;
	private int status;
	private String uname;
	private String invite;

	public long getUid() {
		return uid;
	}

	public String getToken() {
		return token;
	}

	public int getStatus() {
		return status;
	}

	public String getUname() {
		return uname;
	}

	public String getInvite() {
		return invite;
	}
}
