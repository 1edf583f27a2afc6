// Stand-in for the Mob tools MobLog: writes to the Android log under the tag "MobLog".
package com.mob.tools;

import android.util.Log;

public class MobLog {
	private static final MobLog instance = new MobLog();

	public static MobLog getInstance() {
		return instance;
	}

	public void d(Throwable t) {
		Log.d("MobLog", String.valueOf(t), t);
	}

	public void d(String msg) {
		Log.d("MobLog", msg);
	}

	public void w(Throwable t) {
		Log.w("MobLog", String.valueOf(t), t);
	}
}
