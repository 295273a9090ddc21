/*
 * Holds shared constant values; the empty string is the default for text fields.
 */
package com.dalvono.launcherin.menu.net.http.constants;

/**
 * request response 请求名称通用常量
 */
public class Constants {

	public static final String EMPTY_STR = "";

}
