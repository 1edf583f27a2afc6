// Stand-in for the xUtils library's BitmapUtils: loads a picture from an http(s) URL (or a local
// file path) off the main thread, decodes it with BitmapFactory and sets it on the ImageView on
// the main thread. Pictures are kept in a memory cache shared by all instances and in a disk
// cache under the app's cache directory.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import org.ksoap2.transport.HttpTransportSE;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class BitmapUtils {
	private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	private static final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "BitmapUtils");
			t.setDaemon(true);
			return t;
		}
	});
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	private final Context context;
	private final File diskDir;
	private Bitmap.Config bitmapConfig = Bitmap.Config.RGB_565;
	private int loadingImage;
	private int loadFailedImage;

	public BitmapUtils(Context context) {
		this.context = context.getApplicationContext();
		this.diskDir = new File(this.context.getCacheDir(), "xBitmapCache");
	}

	public BitmapUtils configDefaultBitmapConfig(Bitmap.Config config) {
		bitmapConfig = config;
		return this;
	}

	public BitmapUtils configDefaultLoadingImage(int resId) {
		loadingImage = resId;
		return this;
	}

	public BitmapUtils configDefaultLoadFailedImage(int resId) {
		loadFailedImage = resId;
		return this;
	}

	/** The view is tagged with uri, so a view reused for another uri before the load ends keeps the newer picture. */
	public void display(final ImageView view, final String uri) {
		view.setTag(uri);
		if (uri == null || uri.length() == 0) {
			if (loadFailedImage != 0) view.setImageResource(loadFailedImage);
			return;
		}
		Bitmap cached = memoryCache.get(uri);
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		if (loadingImage != 0) view.setImageResource(loadingImage);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					byte[] data = load(uri);
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inPreferredConfig = bitmapConfig;
					// The picture is decoded at full size, whereas the library's BitmapUtils
					// samples it down to a maximum size.
					bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
				} catch (Exception e) {
					android.util.Log.w("BitmapUtils", "load failed: " + uri, e);
				}
				if (bitmap != null) memoryCache.put(uri, bitmap);
				final Bitmap result = bitmap;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!uri.equals(view.getTag())) return;
						if (result != null) view.setImageBitmap(result);
						else if (loadFailedImage != 0) view.setImageResource(loadFailedImage);
					}
				});
			}
		});
	}

	private byte[] load(String uri) throws Exception {
		if (!uri.startsWith("http://") && !uri.startsWith("https://")) return readAll(new FileInputStream(uri));
		File file = new File(diskDir, new java.math.BigInteger(1, java.security.MessageDigest.getInstance("MD5").digest(uri.getBytes("UTF-8"))).toString(16));
		if (file.isFile()) return readAll(new FileInputStream(file));
		// The host first goes through HttpTransportSE.localUrl, while the library's BitmapUtils
		// requests the URL as given.
		HttpURLConnection conn = (HttpURLConnection) new URL(HttpTransportSE.localUrl(uri)).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		try {
			if (conn.getResponseCode() != 200) throw new java.io.IOException("HTTP " + conn.getResponseCode());
			byte[] data = readAll(conn.getInputStream());
			if (diskDir.isDirectory() || diskDir.mkdirs()) {
				FileOutputStream out = new FileOutputStream(file);
				try { out.write(data); } finally { out.close(); }
			}
			return data;
		} finally {
			conn.disconnect();
		}
	}

	private static byte[] readAll(InputStream in) throws java.io.IOException {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0; ) bos.write(buf, 0, n);
			return bos.toByteArray();
		} finally {
			in.close();
		}
	}

	public void clearCache() {
		clearMemoryCache();
		clearDiskCache();
	}

	public void clearMemoryCache() {
		memoryCache.evictAll();
	}

	public void clearDiskCache() {
		File[] files = diskDir.listFiles();
		if (files != null) for (File f : files) f.delete();
	}
}
