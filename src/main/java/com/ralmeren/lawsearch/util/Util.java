/*
 * Static helpers for showing a message in a PromptDialog and for an emptiness check.
 */
package com.ralmeren.lawsearch.util;

import android.content.Context;

/**
 * 法规检索的小工具。
 */
public class Util {

	/** 用提示框显示一条消息 */
	public static void alertResult(String text, Context context) {
		PromptDialog dialog = new PromptDialog(context);
		dialog.setText(text);
	}

	/** null、空串、空白或 "null" 都算空 */
	public static boolean strIsNull(String str) {
		// E.g. " null " trims to "null" and counts as empty, while "NULL" does not.
		return str == null || "".equals(str.trim()) || "null".equals(str.trim());
	}
}
