/*
 * A static screen that shows the update-notes layout under a titled bar, with no listeners or data
 * to load.
 */
package com.telvefen.sdls.activities;

import com.telvefen.sdls.R;
import com.telvefen.sdls.base.BaseActivity;

/**
 * 更新说明页面
 */
public class UpdateInfoActivity extends BaseActivity {

	@Override
	public void initView() {
		setContentView(R.layout.update_info);
		initTitleBar();
		setTitleBarTitle("更新说明");
	}

	@Override
	public void setListener() {
		
	}

	@Override
	public void initData() {
	}

}
