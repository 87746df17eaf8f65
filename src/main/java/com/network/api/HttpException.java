package com.network.api;

/**
 * 网络请求的 I/O 异常
 */
public class HttpException extends Exception {

	private static final long serialVersionUID = 1L;

	public HttpException(Throwable cause) {
		super(cause);
	}
}
