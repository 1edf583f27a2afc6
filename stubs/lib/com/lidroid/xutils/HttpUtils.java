// Stand-in for the xUtils library's HttpUtils: downloads a URL to a file on a background thread,
// reporting progress, success and failure on the main thread. The URL's host is mapped
// through HttpTransportSE.localUrl (the stubs.hosts setting).
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.ksoap2.transport.HttpTransportSE;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	/** @param autoResume an existing partial target is continued with a Range request (autoRename: no effect here) */
	public HttpHandler<File> download(final String url, final String target, final boolean autoResume,
			final boolean autoRename, final RequestCallBack<File> callBack) {
		final HttpHandler<File> handler = new HttpHandler<File>();
		// Each download gets a new thread of its own, while the library's HttpUtils runs its
		// requests on a shared thread pool.
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				File file = new File(target);
				HttpURLConnection conn = null;
				try {
					long have = autoResume && file.isFile() ? file.length() : 0;
					conn = (HttpURLConnection) new URL(HttpTransportSE.localUrl(url)).openConnection();
					handler.setConnection(conn);
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(30000);
					if (have > 0) conn.setRequestProperty("Range", "bytes=" + have + "-");
					final int code = conn.getResponseCode();
					if (code == 416 && have > 0) {
						succeed(handler, callBack, file, code);
						return;
					}
					if (code != 200 && code != 206) throw new HttpException(code + " " + conn.getResponseMessage());
					if (code == 200) have = 0;
					long len = conn.getContentLengthLong();
					final long total = len < 0 ? -1 : have + len;
					File dir = file.getAbsoluteFile().getParentFile();
					if (dir != null) dir.mkdirs();
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(file, have > 0);
					try {
						byte[] buf = new byte[8192];
						long current = have, last = 0;
						for (int n; (n = in.read(buf)) > 0; ) {
							out.write(buf, 0, n);
							current += n;
							if (SystemClock.uptimeMillis() - last >= 100) {
								last = SystemClock.uptimeMillis();
								progress(handler, callBack, total, current);
							}
						}
						progress(handler, callBack, total, current);
					} finally {
						out.close();
						in.close();
					}
					succeed(handler, callBack, file, code);
				} catch (Exception e) {
					final HttpException he = e instanceof HttpException ? (HttpException) e : new HttpException(e);
					final String msg = String.valueOf(e.getMessage());
					post(handler, new Runnable() { public void run() { callBack.onFailure(he, msg); } });
				} finally {
					if (conn != null) conn.disconnect();
				}
			}
		}, "HttpUtils-download");
		t.setDaemon(true);
		t.start();
		return handler;
	}

	private void progress(HttpHandler<File> handler, final RequestCallBack<File> callBack, final long total, final long current) {
		post(handler, new Runnable() { public void run() { callBack.onLoading(total, current, false); } });
	}

	private void succeed(HttpHandler<File> handler, final RequestCallBack<File> callBack, File file, int code) {
		final ResponseInfo<File> info = new ResponseInfo<File>(file, code);
		post(handler, new Runnable() { public void run() { callBack.onSuccess(info); } });
	}

	/** Runs r on the main thread unless the request was cancelled by then. */
	private void post(final HttpHandler<File> handler, final Runnable r) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!handler.isCancelled()) r.run();
			}
		});
	}
}
