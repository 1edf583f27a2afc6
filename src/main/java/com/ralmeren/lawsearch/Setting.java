/*
 * Shows the settings screen: the back label closes it, the update row shows a fixed "已经是最新版本"
 * alert, and the version row shows the system_tip string in an alert. onCreate sets the layout,
 * then initView wires those three listeners before initHeader and initData are called.
 */
package com.ralmeren.lawsearch;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralmeren.lawsearch.util.Util;
import com.telvefen.sdls.R;

public class Setting extends BaseActivity {
	private RelativeLayout relative_update, relative_version;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.law_setting);
		initView();
		initHeader();
		initData();
	}
	private void initView() {
		TextView search_list_backButton = (TextView)findViewById(R.id.search_list_backButton);
		relative_version = (RelativeLayout)findViewById(R.id.relative_version);
		relative_update = (RelativeLayout)findViewById(R.id.relative_update);
		search_list_backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		relative_update.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The message is a constant; no request or version comparison is made before
				// showing it.
				Util.alertResult("已经是最新版本", Setting.this);
			}
		});
		relative_version.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Util.alertResult(getString(R.string.system_tip), Setting.this);
			}
		});
	}
	private void initHeader() {

	}

	private void initData() {

	}

}
