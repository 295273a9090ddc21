package com.dalvono.launcherin.menu.net.http.interfaces;

import java.io.InputStream;
import java.util.HashMap;

/**
 * Both methods send a GET to url; requestParams may be null. One returns text, the other a raw
 * stream.
 */
public interface ISend {

	/**
	 * 发送get请求并返回结果
	 *
	 * @param url
	 * @param requestParams
	 *            参数 可以为null
	 */
	public String getResponseString(String url, HashMap<String, String> requestParams);

	/**
	 * 发送get请求并返回输入流
	 *
	 * @param url
	 * @param requestParams
	 *            参数 可以为null
	 */
	public InputStream getResponseInputStream(String url, HashMap<String, String> requestParams);

}
