/*
 * Shows one section of the lawyers' association profile chosen by the caller. The "position"
 * extra, 1 to 5, selects both the title and a type code sent to the `XhjjInfo` service. The reply
 * is parsed with Gson into `LawyerAssociation`, and its content text fills the single text view.
 */
package com.telvefen.sdls.activities;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telvefen.sdls.R;
import com.telvefen.sdls.base.BaseActivity;
import com.telvefen.sdls.model.LawyerAssociation;
import com.telvefen.sdls.net.AsyncSoapRequestUtils;
import com.telvefen.sdls.net.SoapHandlerResponseInterface;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关于协会----协会简介----章程界面(1.主要职责、2.组织结构、3.专门委员会、4.专业委员会、5.秘书处)
 */
public class AssociationConstituteActivity extends BaseActivity {
	
	@ViewInject(R.id.tv_titles)
	private TextView tvTitle;
	private String position;
	private Intent mIntent;
	private String type;

	@Override
	public void initView() {
		mIntent = getIntent();
		// Read before `setContentView` because the switch below needs it to pick the title. It
		// must be a numeric string for `parseInt`.
		position = mIntent.getStringExtra("position");

		setContentView(R.layout.association_constitute_layout);
		initTitleBar();
		setTitleBarTitle("儋州市律师协会简介");
		showOrDismissRightIcon(View.INVISIBLE);
		ViewUtils.inject(this);

		// Each position maps to a type one step higher, written with two digits. For example, "3"
		// gives type "04" and the title "专门委员会".
		switch (Integer.parseInt(position)) {
		case 1:
			type = "02"; // 主要职责
			setTitleBarTitle("主要职责");
			break;
		case 2:
			type = "03"; // 组织结构
			setTitleBarTitle("组织结构");
			break;
		case 3:
			type = "04"; // 专门委员会
			setTitleBarTitle("专门委员会");
			break;
		case 4:
			type = "05"; // 专业委员会
			setTitleBarTitle("专业委员会");
			break;

		case 5:
			type = "06"; // 秘书处工作机构
			setTitleBarTitle("秘书处工作机构");
			break;
		default:
			break;
		}
	}

	@Override
	public void initData() {
		loadSoapData();
	}

	@Override
	public void setListener() {
	}

	/**
	 * 访问接口，获取律师协会章程的内容
	 */
	private void loadSoapData() {
		showLoadingView();
		checkNetworkAvailable();

		// 声明参数
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		// `type` is the only request parameter, so it decides which section the server returns.
		params.put("type", type);

		new AsyncSoapRequestUtils(new SoapHandlerResponseInterface() {

			@Override
			public void onSuccess(String reponse) {
				dismissLoadingView();

				try {
					JSONObject jsonObject = new JSONObject(reponse);
					String msg = jsonObject.optString("msg");
					// Only msg "0" leads to rendering. Other values leave the view empty apart
					// from the dismissed loading view.
					if("0".equals(msg)) {
						processData(reponse);
					} else if("1".equals(msg)) {

					} else if("2".equals(msg)) {

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure() {
				dismissLoadingView();

			}
		}).asyncSoapRequest("XhjjInfo", "RnewsService", params);

	}

	protected void processData(String reponse) {
		// 使用Gson解析数据
		Gson gson = new Gson();
		// The whole reply is mapped, not just a sub-object, so `LawyerAssociation` must mirror the
		// top-level JSON.
		LawyerAssociation lawyerAssociation = gson.fromJson(reponse, LawyerAssociation.class);
		
		refreshUI(lawyerAssociation);
		
	}

	private void refreshUI(LawyerAssociation lawyerAssociation) {
		// A reply without content leaves the text view unchanged.
		if(lawyerAssociation.content != null) {
			// 显示内容
			tvTitle.setText(lawyerAssociation.content.contents);
		}
	}
}
