package com.lidroid.xutils.exception;

/**
 * Stand-in for xUtils 2 (not served by any registry): a failed request, with the HTTP status code (0 when
 * no answer came).
 */
public class HttpException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int exceptionCode;

	public HttpException(int exceptionCode, String message, Throwable cause) {
		super(message, cause);
		this.exceptionCode = exceptionCode;
	}

	public int getExceptionCode() {
		return exceptionCode;
	}
}
