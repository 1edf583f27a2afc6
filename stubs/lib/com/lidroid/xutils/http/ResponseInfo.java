// Stand-in for the xUtils library's ResponseInfo: the result of a finished request.
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {
	public final T result;
	public final int statusCode;

	public ResponseInfo(T result, int statusCode) {
		this.result = result;
		this.statusCode = statusCode;
	}
}
