// Stand-in for the xUtils library's HttpException: a failed request (the HTTP status in the message
// when the server answered).
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
	public HttpException(String message) {
		super(message);
	}

	public HttpException(Throwable cause) {
		super(cause);
	}
}
