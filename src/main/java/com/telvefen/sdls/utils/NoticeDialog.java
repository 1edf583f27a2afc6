/*
 * Shows a fixed alert that this field can't be edited on the phone; its single button only closes
 * the dialog, as no listener is attached.
 */
package com.telvefen.sdls.utils;

import android.app.AlertDialog;
import android.content.Context;

/**
 * 提示该项信息不能在手机端修改
 */
public class NoticeDialog {

	private final Context context;

	public NoticeDialog(Context context) {
		this.context = context;
	}

	public void showDialog() {
		new AlertDialog.Builder(context)
				.setTitle("提示")
				.setMessage("该项信息暂不能在手机端修改，如需修改请联系律师协会。")
				.setPositiveButton("知道了", null)
				.show();
	}
}
