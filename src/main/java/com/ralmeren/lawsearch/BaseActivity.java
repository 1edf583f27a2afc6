/*
 * Base for the law search screens. Each instance joins a shared static list in onCreate and leaves
 * it in onDestroy, which lets exitAppNoDialog finish every open screen at once. It also adds the
 * common menu items with ids 2, 3 and 4, plus a confirmation dialog before exiting.
 */
package com.ralmeren.lawsearch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;

import java.util.ArrayList;
import java.util.List;

/**
 * 法规检索界面的基类：记下打开的界面以便一起退出，并提供各界面共用的菜单
 * （2 我的常用法规、3 退出、4 关于，由子类的 onOptionsItemSelected 处理）。
 */
public class BaseActivity extends Activity {
	private static final List<Activity> activities = new ArrayList<Activity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activities.add(this);
	}

	@Override
	protected void onDestroy() {
		activities.remove(this);
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 2, 0, "我的常用法规");
		menu.add(0, 3, 0, "退出");
		menu.add(0, 4, 0, "关于");
		return true;
	}

	/** 确认后关闭所有法规检索界面 */
	public void exitApp() {
		new AlertDialog.Builder(this).setTitle("提示").setMessage("确定要退出法规检索吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						exitAppNoDialog();
					}
				}).setNegativeButton("取消", null).show();
	}

	/** 直接关闭所有法规检索界面 */
	public void exitAppNoDialog() {
		// The loop runs over a copy, because finishing a screen leads to onDestroy removing it
		// from the shared list.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
	}
}
