/*
 * Keeps one process-wide instance, built on the first getInstance call, whose Checker reports
 * whether the app or its caller holds a given permission.
 */
package com.mob.tools.device;

import android.content.Context;
import android.content.pm.PackageManager;

/** 设备数据访问的入口：读取受保护的数据前，先由Checker确认应用已获得对应权限 */
public class DeviceAccess {
	/** 权限检查 */
	public interface Checker {
		boolean check(String permission);
	}

	private static DeviceAccess instance;
	private final Checker checker;

	private DeviceAccess(final Context context) {
		checker = new Checker() {
			@Override
			public boolean check(String permission) {
				return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
			}
		};
	}

	public static synchronized DeviceAccess getInstance(Context context) {
		if (instance == null) {
			// The application context is kept rather than the one passed in, so the static
			// instance does not hold a short-lived Activity.
			instance = new DeviceAccess(context.getApplicationContext());
		}
		return instance;
	}

	public Checker getChecker() {
		return checker;
	}
}
