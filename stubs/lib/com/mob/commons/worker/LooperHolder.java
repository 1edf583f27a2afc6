// Stand-in for the Mob commons LooperHolder: one background thread whose Looper receives
// callbacks (started on first use).
package com.mob.commons.worker;

import android.os.HandlerThread;
import android.os.Looper;

public class LooperHolder {
	private static LooperHolder instance;
	private final HandlerThread thread;

	private LooperHolder() {
		thread = new HandlerThread("MobLooper");
		thread.start();
	}

	public static synchronized LooperHolder getInstance() {
		if (instance == null) instance = new LooperHolder();
		return instance;
	}

	public Looper getLooper() {
		return thread.getLooper();
	}
}
