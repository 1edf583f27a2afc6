// Stand-in for ShareSDK's Platform. No share service is reached: share() keeps the parameters
// (getLastShared, for tests) and reports completion to the listener on the main thread, or an
// error while the privacy policy has not been granted through MobSDK.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import com.mob.MobSDK;

import java.util.HashMap;

public class Platform {
	public static final int ACTION_SHARE = 9;

	private final String name;
	private PlatformActionListener listener;
	private volatile ShareParams lastShared;

	Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public ShareParams getLastShared() {
		return lastShared;
	}

	public void share(final ShareParams params) {
		final PlatformActionListener l = listener;
		final boolean granted = MobSDK.isPolicyGranted();
		if (granted) lastShared = params;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (l == null) return;
				if (granted) l.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
				else l.onError(Platform.this, ACTION_SHARE, new IllegalStateException("privacy policy not granted"));
			}
		});
	}

	/** The content of one share, by key (title, titleUrl, text, imageData, url, site, …). */
	public static class ShareParams {
		private final HashMap<String, Object> values;

		public ShareParams() {
			this(new HashMap<String, Object>());
		}

		public ShareParams(HashMap<String, Object> values) {
			this.values = new HashMap<String, Object>(values);
		}

		public void set(String key, Object value) {
			values.put(key, value);
		}

		public Object get(String key) {
			return values.get(key);
		}
	}
}
