/*
 * Shows a fixed detail layout and reads no extras from its intent.
 */
package com.ralmeren.lawsearch;

import android.os.Bundle;
import android.view.View;

import com.telvefen.sdls.R;

/**
 * 详情页：法规全文界面的 go_detail 不带参数打开它，显示法规库的说明，返回键关闭。
 */
public class DetailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lawsearch_detail);
		// The back view finishes only this screen, not the other law search screens.
		findViewById(R.id.lawsearch_detail_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
