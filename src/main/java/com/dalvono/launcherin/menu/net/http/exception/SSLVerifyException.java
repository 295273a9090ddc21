/*
 * A Throwable that carries only a message, used to report a failed SSL verification.
 */
package com.dalvono.launcherin.menu.net.http.exception;

/**
 * SSL 验证失败
 */
public class SSLVerifyException extends Throwable {
	private static final long serialVersionUID = 1L;

	public SSLVerifyException(String message) {
		super(message);
	}
}
