/*
 * Tells a user still on the initial password to change it; 去修改 dismisses the dialog and then calls
 * the subclass's SureClick, while 取消 only closes it. Unlike CommonDialog it stays cancelable with
 * Back.
 */
package com.telvefen.sdls.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 首次登录（初始密码）提示：必须修改密码，点“去修改”时调用 SureClick
 */
public abstract class MyDialog {

	private final Context context;

	public MyDialog(Context context) {
		this.context = context;
	}

	public abstract void SureClick();

	public void showDialog() {
		new AlertDialog.Builder(context)
				.setTitle("提示")
				.setMessage("您当前使用的是初始密码，为保证账号安全，请先修改密码！")
				.setPositiveButton("去修改", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						SureClick();
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}
}
