/*
 * Finishes the activity after five minutes without a call to onActivity. One delayed runnable on
 * the main looper is removed and reposted on each activity, onPause and shutdown cancel it, and
 * onResume restarts the full delay.
 */
package com.lorrovik.capture;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * 扫码界面一段时间(5 分钟)无人使用时自动关闭，以免相机一直开着耗电
 */
public class InactivityTimer {
	private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable finisher;

	public InactivityTimer(final Activity activity) {
		finisher = new Runnable() {
			@Override
			public void run() {
				activity.finish();
			}
		};
		// The countdown begins as soon as the timer is created.
		onActivity();
	}

	/** 有操作(如扫到结果)时重新计时 */
	public void onActivity() {
		handler.removeCallbacks(finisher);
		handler.postDelayed(finisher, INACTIVITY_DELAY_MS);
	}

	public void onPause() {
		handler.removeCallbacks(finisher);
	}

	public void onResume() {
		onActivity();
	}

	public void shutdown() {
		handler.removeCallbacks(finisher);
	}
}
