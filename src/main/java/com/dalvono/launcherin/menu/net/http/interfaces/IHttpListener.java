package com.dalvono.launcherin.menu.net.http.interfaces;

import java.net.HttpURLConnection;

/**
 * 针HttpUrlConnection回调<br>
 * 根据HttpUrlConnection返回的IO流特性<br>
 * 决定把生成一个InputStream转String工作交给IHttpListener去做<br>
 */
public interface IHttpListener {

	/** HttpUrlConnection成功获取返回结果后该接口被回调，返回的pResponstString需要外部完成转换 **/
	public void httpSuccess(String responseString, HttpURLConnection connection);

	/** HttpUrlConnection发生所有异常都会调此方法返回,连接错误、读错误、超时等 **/
	public void httpFail(HttpURLConnection connection, Throwable error);

}
