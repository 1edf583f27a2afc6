/*
 * Shows one application record, whose key arrives as the "id" extra, and lets the user collect it.
 * loadSoapData sends that id with the current user's id and parnt to the SOAP method getRmsDetail
 * of JobService. On result "0", processData maps the whole response onto EmployInforDetail with
 * Gson, and refreshUI copies its fields into the injected text views. For a record not yet
 * collected, refreshUI wires the checkbox to addcollect. A successful collect swaps the checkbox
 * background and sets result code 100, so the caller gets the record id back. initView must have
 * set id and cb_right_second before loadSoapData or refreshUI uses them.
 */
package com.telvefen.sdls.activities;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telvefen.sdls.LayerApplication;
import com.telvefen.sdls.R;
import com.telvefen.sdls.base.BaseActivity;
import com.telvefen.sdls.model.EmployInforDetail;
import com.telvefen.sdls.net.AsyncSoapRequestUtils;
import com.telvefen.sdls.net.SoapHandlerResponseInterface;
import com.telvefen.sdls.utils.CommonUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.ParseException;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class EmployInforActivity extends BaseActivity{

	@ViewInject(R.id.tv_sname)
	private TextView tv_sname;

	@ViewInject(R.id.tv_spost)
	private TextView tv_spost;

	@ViewInject(R.id.tv_splace)
	private TextView tv_splace;

	@ViewInject(R.id.tv_sprops)
	private TextView tv_sprops;

	@ViewInject(R.id.tv_ssal)
	private TextView tv_ssal;

	@ViewInject(R.id.tv_syear)
	private TextView tv_syear;

	@ViewInject(R.id.tv_eend)
	private TextView tv_eend;
	
	@ViewInject(R.id.tv_ssate)
	private TextView tv_ssate;
	
	@ViewInject(R.id.tv_scheat)
	private TextView tv_scheat;
	
	@ViewInject(R.id.tv_snote)
	private TextView tv_snote;
	
	@ViewInject(R.id.tv_xb)
	private TextView tv_xb;
	
	@ViewInject(R.id.tv_age)
	private TextView tv_age;
	
	@ViewInject(R.id.tv_xl)
	private TextView tv_xl;
	
	@ViewInject(R.id.tv_zy)
	private TextView tv_zy;
	
	@ViewInject(R.id.tv_wyyz)
	private TextView tv_wyyz;
	
	@ViewInject(R.id.tv_mobile)
	private TextView tv_mobile;
	
	@ViewInject(R.id.tv_email)
	private TextView tv_email;
	
	private String id;
	
	private Intent mIntent;
	private CheckBox cb_right_second;

	@Override
	public void initView() {
		setContentView(R.layout.employ_infor_layout_new);
		initTitleBar();
		setTitleBarTitle("应聘信息");
		ViewUtils.inject(this);
		// getExtras returns null when the launching intent carries no extras, so callers must
		// always put an "id" string into the intent.
		id = getIntent().getExtras().getString("id");
		
		cb_right_second = (CheckBox)findViewById(R.id.cb_right_second);
		// The checkbox sits in the shared title bar and starts hidden, so this screen makes it
		// visible to serve as its collect button.
		cb_right_second.setVisibility(android.view.View.VISIBLE);
	}

	/**
	 * A null detail leaves every view untouched, which is what the result codes "1" and "2" rely
	 * on.
	 */
	private void refreshUI(EmployInforDetail employInforDetail) {
		if(employInforDetail != null){
			tv_sname.setText(employInforDetail.sname);
			tv_spost.setText(employInforDetail.spost);
			tv_splace.setText(employInforDetail.splace);
			tv_sprops.setText(employInforDetail.sprops);
			tv_ssal.setText(employInforDetail.ssal);
			tv_syear.setText(employInforDetail.syear);
			try {
				// The date is parsed and formatted again with the same pattern, so it shows in the
				// app's single format; if parsing fails, the view keeps its previous text.
				tv_eend.setText(CommonUtil.FORMAT.format(CommonUtil.FORMAT.parse(employInforDetail.eend)));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			tv_ssate.setText(employInforDetail.ssate);
			tv_scheat.setText(employInforDetail.scheat);
			tv_snote.setText(employInforDetail.snote);
			
			// When isCollect is "1", the pressed background is shown and no click listener is
			// attached, so a collected record offers no action here.
			if ("1".equals(employInforDetail.isCollect)) {
				cb_right_second.setBackgroundResource(R.drawable.recruit_infor_checkbox_pressed);
			}else{
				cb_right_second.setBackgroundResource(R.drawable.recruit_infor_checkbox_normal);
				cb_right_second.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						addcollect(id, cb_right_second);
					}
				});
			}

			// The applicant block is optional; without a user object, the personal fields stay as
			// the layout defines them.
			if(employInforDetail.user != null){
				tv_xb.setText(CommonUtil.getXb(employInforDetail.user.xb));
				tv_age.setText(employInforDetail.user.age);
				tv_xl.setText(CommonUtil.getXl(employInforDetail.user.xl));
				tv_zy.setText(employInforDetail.user.zy);
				tv_wyyz.setText(employInforDetail.user.wyyz);
				tv_mobile.setText(employInforDetail.user.mobile);
				tv_email.setText(employInforDetail.user.email);
			}
		}
	}

	@Override
	public void setListener() {
		cb_right_second.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			}

			
		});
	}

	@Override
	public void initData() {
		loadSoapData();
	}

	public void loadSoapData(){
		showLoadingView();
		checkNetworkAvailable();
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("id", id);
		params.put("uid", LayerApplication.mUser.id);
		params.put("parnt", LayerApplication.mUser.parnt);
		new AsyncSoapRequestUtils(new SoapHandlerResponseInterface() {
			@Override
			public void onSuccess(String reponse) {
				dismissLoadingView();
				try {
					JSONObject jsonObject = new JSONObject(reponse);
					String result = jsonObject.optString("result");
					// Only "0" carries data; "1" and "2" go through refreshUI(null), and any other
					// value or a JSON error leaves the screen as it is.
					if("0".equals(result)){
						processData(reponse);
					}else if("1".equals(result)){
						refreshUI(null);
					}else if("2".equals(result)){
						refreshUI(null);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure() {
				dismissLoadingView();
			}
		}).asyncSoapRequest("getRmsDetail", "JobService", params);
	}

	/**
	 * Unlike loadSoapData, this call shows no loading view, so the screen stays usable while the
	 * request runs.
	 */
	public void addcollect(final String eid, final CheckBox cb_collect){
		checkNetworkAvailable();
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("seid", eid);
		params.put("uid", LayerApplication.mUser.id);
		params.put("parnt", LayerApplication.mUser.parnt);
		new AsyncSoapRequestUtils(new SoapHandlerResponseInterface() {
			@Override
			public void onSuccess(String reponse) {
				try {
					JSONObject jsonObject = new JSONObject(reponse);
					String error = jsonObject.optString("error");
					// The service reports success as "error" equal to "0"; the other two codes get
					// no handling.
					if("0".equals(error)){
						cb_collect.setBackgroundResource(R.drawable.recruit_infor_checkbox_pressed);
						// The launching intent is reused as result data, with "id" set to the
						// collected record's id.
						mIntent = getIntent();
						mIntent.putExtra("id", eid);
						setResult(100, mIntent);
					}else if("1".equals(error)){
						
					}else if("2".equals(error)){
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure() {
				System.out.println("22");
			}
		}).asyncSoapRequest("addcollect", "JobService", params);
	}

	protected void processData(String reponse) {
		Gson gson = new Gson();
		// The detail fields sit at the top level of the response, next to "result", so the whole
		// string maps directly onto EmployInforDetail.
		EmployInforDetail employInforDetail = gson.fromJson(reponse, EmployInforDetail.class);
		refreshUI(employInforDetail);
	}

}
