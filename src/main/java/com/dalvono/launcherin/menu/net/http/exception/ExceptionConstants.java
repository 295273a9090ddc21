package com.dalvono.launcherin.menu.net.http.exception;

/**
 * Exception 常量，用于更细粒度判断错误异常类型
 */
public interface ExceptionConstants {
	/**
	 * 超时
	 */
	public static final int TIMEOUT = 1;
	/**
	 * IO异常
	 */
	public static final int IOEXCEPTION = 2;
	/**
	 * 网络不可用
	 */
	public static final int NETWORKDISABLE = 3;
	/**
	 * 权限异常
	 */
	public static final int PERMISSION = 4;
	/**
	 * 未定义的
	 */
	public static final int UNKNOW = 5;
}
