package com.dalvono.launcherin.menu.net;

/** 请求回应代码 **/
public class ResponseCode {
	/** 请求成功 **/
	public static final String RES_CODE_SUCCESS   = "100";
}
