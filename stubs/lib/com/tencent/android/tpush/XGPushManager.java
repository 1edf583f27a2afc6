// Stand-in for the Tencent XG push library's XGPushManager. No push service is reached:
// registration gives this install a device token (kept in the app's preferences until
// unregistration) and answers through the callback on the main thread.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

public class XGPushManager {
	private static final String PREFS = "xg_push_stub", TOKEN = "token";

	public static void registerPush(Context context, final XGIOperateCallback callback) {
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String token = sp.getString(TOKEN, null);
		if (token == null) {
			token = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString(TOKEN, token).apply();
		}
		if (XGPushConfig.debug) Log.d("XGPush", "registered, token " + token);
		final String answer = token;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) callback.onSuccess(answer, 0);
			}
		});
	}

	public static void unregisterPush(Context context) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(TOKEN).apply();
		if (XGPushConfig.debug) Log.d("XGPush", "unregistered");
	}
}
