/*
 * A test screen: on a button press it calls the RnewsService getIndexY SOAP operation about unread
 * items for the current user and prints the raw reply into a TextView. The request reads id and
 * parnt from the static LayerApplication.mUser, so a user must already be set there before the
 * button is pressed. When the reply's result is "0", its content field is parsed with Gson into a
 * MainHasReadInfo list, and each entry is checked by its type and yflag values.
 */
package com.telvefen.sdls.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralmeren.lawsearch.BaseActivity;
import com.telvefen.sdls.LayerApplication;
import com.telvefen.sdls.R;
import com.telvefen.sdls.model.MainHasReadInfo;
import com.telvefen.sdls.net.AsyncSoapRequestUtils;
import com.telvefen.sdls.net.SoapHandlerResponseInterface;
import com.telvefen.sdls.utils.CommonUtil;
import com.telvefen.sdls.utils.ToastUtils;

import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Its base class is com.ralmeren.lawsearch.BaseActivity, so this activity sets its own layout and
 * views in onCreate.
 */
public class TestDataActivity extends BaseActivity {

	private LayerApplication mApplication;

	private TextView tv_main;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_data);
		mApplication = (LayerApplication) getApplicationContext();
		initView();
	}

	private void initView() {
		tv_main = (TextView) findViewById(R.id.tv_main);
		findViewById(R.id.bt_test).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				checkHasUnread();
			}
		});
	}
	
	/**
	 * 检查是否有未读消息，并显示服务器返回内容
	 */
	private void checkHasUnread() {
		
		// 检查无网络连接
		if (CommonUtil.isNetworkAvailable(TestDataActivity.this) == 0) {
			// With no network, a toast is shown and no request is sent.
			ToastUtils.showCenterBeautifulToast(TestDataActivity.this, "无网络，请检查网络连接！",
					Toast.LENGTH_SHORT).show();
			return;
		}
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("uid", LayerApplication.mUser.id);
		params.put("parnt", LayerApplication.mUser.parnt);

		new AsyncSoapRequestUtils(new SoapHandlerResponseInterface() {
			
			@Override
			public void onSuccess(String reponse) {
				try {
					JSONObject jsonObject = new JSONObject(reponse);
					String result = jsonObject.optString("result");
					// The raw reply is displayed whatever result it carries.
					tv_main.setText(reponse);
					if ("0".equals(result)) {
						Gson gson = new Gson();
						// The anonymous TypeToken subclass keeps the List<MainHasReadInfo> element
						// type that Gson needs to build typed entries.
						List<MainHasReadInfo> mainHasReadInfos = gson.fromJson(
								jsonObject.optString("content"),
								new TypeToken<List<MainHasReadInfo>>() {
								}.getType());

						if (mainHasReadInfos == null) {
							return;
						}
						for (MainHasReadInfo mainHasReadInfo : mainHasReadInfos) {
							if (mainHasReadInfo.getType().equals("001")) {
								if (mainHasReadInfo.getYflag().equals("1")) {
									runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
										}
									});
								}
							} else if (mainHasReadInfo.getType().equals("002")) {
								if (mainHasReadInfo.getYflag().equals("1")) {
									runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
										}
									});
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure() {
			}
		}).asyncSoapRequest("getIndexY", "RnewsService",
				params);

	}

}
