/*
 * Shows a non-cancelable alert with a fixed title, the caller's message and one button labelled
 * sureText. A subclass supplies SureClick, which runs after that button closes the dialog.
 */
package com.telvefen.sdls.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 只有一个按钮的通用提示框：显示 message，点按钮关闭后调用 SureClick
 */
public abstract class CommonDialog {

	private final Context context;
	private final String message;
	private final String sureText;

	public CommonDialog(Context context, String message, String sureText) {
		this.context = context;
		this.message = message;
		this.sureText = sureText;
	}

	public abstract void SureClick();

	public void showDialog() {
		new AlertDialog.Builder(context)
				.setTitle("提示")
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(sureText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The dialog is dismissed before SureClick runs, so the callback may
						// safely open another dialog or finish the activity.
						dialog.dismiss();
						SureClick();
					}
				})
				.show();
	}
}
