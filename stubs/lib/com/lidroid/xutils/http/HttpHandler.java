// Stand-in for the xUtils library's HttpHandler: the handle of a running request; cancel() stops
// it, after which the callback hears nothing more.
package com.lidroid.xutils.http;

public class HttpHandler<T> {
	private volatile boolean cancelled;
	private volatile java.net.HttpURLConnection connection;

	public void cancel() {
		cancelled = true;
		java.net.HttpURLConnection c = connection;
		if (c != null) c.disconnect();
	}

	public boolean isCancelled() {
		return cancelled;
	}

	/** Set by HttpUtils while the request is open, so cancel() can close it at once. */
	public void setConnection(java.net.HttpURLConnection connection) {
		this.connection = connection;
	}
}
