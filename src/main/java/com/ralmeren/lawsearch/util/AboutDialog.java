/*
 * The constructor builds and shows a separate AlertDialog, fills its custom layout with the about
 * title and text, and wires the button to dismiss it. Creating an AboutDialog is therefore enough
 * to display it.
 */
package com.ralmeren.lawsearch.util;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.telvefen.sdls.R;

/**
 * 菜单“关于”：显示法规检索的说明，点按钮关闭。
 */
public class AboutDialog extends AlertDialog {
	TextView promptButton;
	TextView promptText;
	TextView prompt_title_text;
	AlertDialog ad;

	public AboutDialog(Context context) {
		super(context);
		ad = new AlertDialog.Builder(context).create();
		ad.show();
		Window window = ad.getWindow();
		// This is called after show, so the custom layout replaces the content AlertDialog
		// installs when shown, and the lookups below search it.
		window.setContentView(R.layout.law_activity_dialog3);

		promptButton = (TextView) window.findViewById(R.id.prompt_button);
		promptText = (TextView) window.findViewById(R.id.prompt_text);
		prompt_title_text = (TextView) window.findViewById(R.id.prompt_title_text);
		prompt_title_text.setText("关于");
		promptText.setText(R.string.lawsearch_about);

		promptButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ad.dismiss();
			}
		});
	}
}
