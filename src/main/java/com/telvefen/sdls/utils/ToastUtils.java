/*
 * Creates Toasts through Toast.makeText in two placements: the centre variants set Gravity.CENTER
 * with no offset, the bottom variants keep the system's default position.
 */
package com.telvefen.sdls.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * 提示工具。返回 Toast 的方法由调用者 show()，showBottomToast 直接显示
 */
public class ToastUtils {

	/** 屏幕中间显示的提示 */
	public static Toast showCenterBeautifulToast(Context context, String text, int duration) {
		// Same result as showCenterDurationToast; it adds no styling of its own.
		return showCenterDurationToast(context, text, duration);
	}

	public static Toast showCenterDurationToast(Context context, String text, int duration) {
		Toast toast = Toast.makeText(context, text, duration);
		toast.setGravity(Gravity.CENTER, 0, 0);
		return toast;
	}

	/** 屏幕底部显示的提示 */
	public static Toast showBottomDurationToast(Context context, String text, int duration) {
		// No gravity is set, so the platform's default position near the bottom applies.
		return Toast.makeText(context, text, duration);
	}

	/** 屏幕底部短时间提示，直接显示 */
	public static void showBottomToast(Context context, String text) {
		showBottomDurationToast(context, text, Toast.LENGTH_SHORT).show();
	}
}
