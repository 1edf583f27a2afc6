/*
 * Shows a titled list of the strings in the address array resource, one pop_post_item row per
 * entry, inside the activity_code_share layout. onCreate sets the layout first, because initView
 * looks up its views by id.
 */
package com.telvefen.sdls.activities;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralmeren.lawsearch.BaseActivity;
import com.telvefen.sdls.R;

public class SelectAddressActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_code_share);
		initView();
		initControl();
	}

	private void initView() {
		((TextView)findViewById(R.id.tv_title)).setText("地址选择");
		ListView lv_selectAddress = (ListView) findViewById(R.id.lv_selectAddress);
		
		String[] mAddress = getResources().getStringArray(R.array.address);
		ArrayAdapter<String> mAddressAdapter = new ArrayAdapter<String>(this, R.layout.pop_post_item,mAddress );
		lv_selectAddress.setAdapter(mAddressAdapter);
	}

	private void initControl() {
		
	}
}
