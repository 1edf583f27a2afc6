/*
 * Shows one recruitment posting, whose id comes in the "id" extra, and lets a logged-in user add
 * it to their collection. initData calls loadSoapData, which sends "getJobDetail" with the id plus
 * the user's id and parnt (empty strings when unknown). A result of "0" is parsed into
 * RecruitInforDetail and copied into the text views by refreshUI. Tapping the checkbox first asks
 * "isWanshan" whether the member profile is complete: "0" leads on to addcollect, and any other
 * answer opens a dialog that points to the profile screen. A successful addcollect marks the box
 * and sets result code 100 with an "eid" extra.
 */
package com.telvefen.sdls.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.telvefen.sdls.LayerApplication;
import com.telvefen.sdls.R;
import com.telvefen.sdls.base.BaseActivity;
import com.telvefen.sdls.model.RecruitInforDetail;
import com.telvefen.sdls.net.AsyncSoapRequestUtils;
import com.telvefen.sdls.net.SoapHandlerResponseInterface;
import com.telvefen.sdls.utils.CommonUtil;
import com.telvefen.sdls.utils.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.ParseException;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RecruitInforActivity extends BaseActivity {
	
	@ViewInject(R.id.tv_lawyer_office_name)
	private TextView tv_lawyer_office_name;
	@ViewInject(R.id.tv_end_date)
	private TextView tv_end_date;
	@ViewInject(R.id.tv_address)
	private TextView tv_address;
	@ViewInject(R.id.tv_contact)
	private TextView tv_contact;
	@ViewInject(R.id.tv_phone)
	private TextView tv_phone;
	@ViewInject(R.id.tv_mobile_phone)
	private TextView tv_mobile_phone;
	@ViewInject(R.id.tv_resume_way)
	private TextView tv_resume_way;
	@ViewInject(R.id.tv_post)
	private TextView tv_post;
	@ViewInject(R.id.tv_sex)
	private TextView tv_sex;
	@ViewInject(R.id.tv_age)
	private TextView tv_age;
	@ViewInject(R.id.tv_household_register)
	private TextView tv_household_register;
	@ViewInject(R.id.tv_education)
	private TextView tv_education;
	@ViewInject(R.id.tv_major)
	private TextView tv_major;
	@ViewInject(R.id.tv_work_year)
	private TextView tv_work_year;
	@ViewInject(R.id.tv_count)
	private TextView tv_count;
	@ViewInject(R.id.tv_work_place)
	private TextView tv_work_place;
	@ViewInject(R.id.tv_job_category)
	private TextView tv_job_category;
	@ViewInject(R.id.tv_salary)
	private TextView tv_salary;
	@ViewInject(R.id.tv_welfare)
	private TextView tv_welfare;
	@ViewInject(R.id.tv_require)
	private TextView tv_require;
	@ViewInject(R.id.tv_remark)
	private TextView tv_remark;
	/**
	 * Not annotated for injection; initView looks it up by id and makes it visible.
	 */
	private CheckBox cb_right_second;
	/**
	 * Posting id from the launching intent; sent to getJobDetail and later passed on as eid for
	 * collecting.
	 */
	private String id;
	/**
	 * Reused both for the profile screen started from the dialog and as the result intent after a
	 * successful collect.
	 */
	private Intent mIntent;

	@Override
	public void initView() {
		setContentView(R.layout.recruit_infor_layout);
		initTitleBar();
		setTitleBarTitle("招聘信息");
		ViewUtils.inject(this);
		Bundle extras = getIntent().getExtras();
		// The activity must be started with extras; without them getExtras returns null and this
		// line throws.
		id = extras.getString("id");
		cb_right_second = (CheckBox) findViewById(R.id.cb_right_second);
		cb_right_second.setVisibility(View.VISIBLE);
	}
	private void refreshUI(RecruitInforDetail recruitInforDetail){
		// A null detail, passed for results "1" and "2", changes no view, so the layout's own text
		// stays on screen.
		if(recruitInforDetail != null){
			tv_lawyer_office_name.setText(recruitInforDetail.ename);
			try {
				// The end date is parsed and then re-formatted with the same FORMAT. If parsing
				// fails, only this field is left unset and the remaining fields are still filled.
				tv_end_date.setText(CommonUtil.FORMAT.format(CommonUtil.FORMAT.parse(recruitInforDetail.eend)));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			tv_address.setText(recruitInforDetail.lfaddr);
			tv_contact.setText(recruitInforDetail.econtact);
			tv_phone.setText(recruitInforDetail.ephone);
			tv_mobile_phone.setText(recruitInforDetail.mobile);
			tv_resume_way.setText(recruitInforDetail.esend);
			tv_post.setText(recruitInforDetail.epost);
			tv_sex.setText(recruitInforDetail.esex);
			tv_age.setText(recruitInforDetail.eage);
			tv_household_register.setText(recruitInforDetail.eaccount);
			tv_education.setText(recruitInforDetail.eedu);
			tv_major.setText(recruitInforDetail.eprofess);
			tv_work_year.setText(recruitInforDetail.eworkage);
			tv_count.setText(recruitInforDetail.ecount);
			tv_work_place.setText(recruitInforDetail.eplace);
			tv_job_category.setText(recruitInforDetail.eprops);
			tv_salary.setText(recruitInforDetail.evalue);
			tv_welfare.setText(recruitInforDetail.ethor);
			tv_require.setText(recruitInforDetail.erequire);
			tv_remark.setText(recruitInforDetail.enote);
			// An already collected posting gets the pressed background and no click listener, so
			// tapping it does nothing.
			if("1".equals(recruitInforDetail.isCollect)){
				cb_right_second.setBackgroundResource(R.drawable.recruit_infor_checkbox_pressed);
			}else{
				cb_right_second.setBackgroundResource(R.drawable.recruit_infor_checkbox_normal);
				cb_right_second.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
							loadIsWanshanSoapData(id, cb_right_second);
					}
				});
			}
		}
	}
	
	@Override
	public void setListener() {

	}

	@Override
	public void initData() {		
		loadSoapData();
	}
	public void loadSoapData(){
		showLoadingView();
		int isNetworkAvailable = CommonUtil.isNetworkAvailable(context);
		// The loading view has already been shown above, so it is dismissed before returning here.
		if (isNetworkAvailable == 0) {
			dismissLoadingView();
			showToast("无网络，请检查网络连接！");
			return;
		}
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("id", id);
		// Anonymous or partly loaded users send empty uid and parnt values instead of leaving the
		// keys out.
		if(mApplication.mUser != null && mApplication.mUser.id != null){
			params.put("uid", mApplication.mUser.id);
		}else{
			params.put("uid", "");
		}
		if(mApplication.mUser != null && mApplication.mUser.parnt != null){
			params.put("parnt", mApplication.mUser.parnt);
		}else{
			params.put("parnt", "");
		}
		
		new AsyncSoapRequestUtils(new SoapHandlerResponseInterface() {
			
			@Override
			public void onSuccess(String reponse) {
				dismissLoadingView();
				try {
					// This call reports its status under "result", while isWanshan uses "isws" and
					// addcollect uses "error".
					String result = new JSONObject(reponse).optString("result");
					if("0".equals(result)){
						processData(reponse);
					}else if("1".equals(result)){
						refreshUI(null);
					}else if("2".equals(result)){
						refreshUI(null);
					}
				} catch (JSONException e) {
					// Invalid JSON is only logged; the loading view has already been dismissed
					// above.
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure() {
				dismissLoadingView();
				showToast("加载失败，请稍后重试！");
			}
		}).asyncSoapRequest("getJobDetail", "JobService", params);
	}
	protected void processData(String reponse) {
		Gson gson = new Gson();
		RecruitInforDetail recruitInforDetail = gson.fromJson(reponse, RecruitInforDetail.class);
		refreshUI(recruitInforDetail);
	}
	
	public void loadIsWanshanSoapData(final String eid,final CheckBox cb_collect) {
		// Collecting needs a user with both id and parnt set; an id of "-1" counts as not logged
		// in too, so it gets the same toast.
		if(mApplication.mUser == null||mApplication.mUser.id == null||mApplication.mUser.parnt == null||"-1".equals(mApplication.mUser.id)){
			ToastUtils.showCenterBeautifulToast(context, "请先登录!", Toast.LENGTH_SHORT).show();
			return;
		}
		checkNetworkAvailable();
		
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		// isWanshan only needs the user; the posting id and checkbox are kept in the final
		// parameters for the addcollect step.
		params.put("uid",mApplication.mUser.id);
		params.put("parnt", mApplication.mUser.parnt);
		new AsyncSoapRequestUtils(new SoapHandlerResponseInterface() {	
			@Override
			public void onSuccess(String reponse) {
				try {
					String isws = new JSONObject(reponse).optString("isws");
					// optString yields an empty string when "isws" is missing, so such a response
					// opens the profile dialog rather than collecting.
					if("0".equals(isws)){
						addcollect(eid, cb_collect);
					}else{
						alertDialog();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure() {
				showToast("收藏失败，请稍后重试！");
			}
		}).asyncSoapRequest("isWanshan", "UserService", params);
		
	}

	/**
	 * The dialog cannot be cancelled and has only the positive button, so it closes by sending the
	 * user to a profile screen.
	 */
	public void alertDialog(){
		AlertDialog.Builder localBuilder = new AlertDialog.Builder(context);
		localBuilder.setTitle("提示");
		localBuilder.setMessage("您的会员信息尚未完善。请您先完善会员信息后，再使用本功能!");
		localBuilder.setPositiveButton("立即完善", new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// Only reached after loadIsWanshanSoapData has checked mUser. A parnt of "20"
				// opens MemberLawyerOfficeInfoActivity; any other value opens
				// MemberLawyerInfoActivity.
				if("20".equals(mApplication.mUser.parnt)){
					mIntent = new Intent(context,MemberLawyerOfficeInfoActivity.class);
				}else{
					mIntent = new Intent(context,MemberLawyerInfoActivity.class);
				}
				startActivity(mIntent);
			}
		});
		localBuilder.setCancelable(false);
		localBuilder.show();
	}

	/**
	 * Uses mUser without a null check; its only caller in this class runs it after
	 * loadIsWanshanSoapData has checked the user.
	 */
	public void addcollect(final String eid, final CheckBox cb_collect){
		checkNetworkAvailable();
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("seid", eid);
		params.put("uid", mApplication.mUser.id);
		params.put("parnt", mApplication.mUser.parnt);
		new AsyncSoapRequestUtils(new SoapHandlerResponseInterface() {
			@Override
			public void onSuccess(String reponse) {
				Log.i("devlog", reponse);
			try {
				String error = new JSONObject(reponse).optString("error");
				// "0" means the posting was added, "1" shows an already-collected toast, and "2"
				// or any other value changes nothing.
				if("0".equals(error)){
					cb_collect.setBackgroundResource(R.drawable.recruit_infor_checkbox_pressed);
					// The launching intent is reused as result data with the posting id under
					// "eid", so whoever started this screen receives code 100 when it finishes.
					mIntent = getIntent();
					mIntent.putExtra("eid", eid);
					setResult(100, mIntent);
				}else if("1".equals(error)){
					ToastUtils.showCenterBeautifulToast(context, "已经收藏过了该信息!", Toast.LENGTH_SHORT).show();
				}else if("2".equals(error)){
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			}
			
			@Override
			public void onFailure() {
				System.out.println("22");
				showToast("收藏失败，请稍后重试！");
			}
		}).asyncSoapRequest("addcollect", "JobService", params);
	}
}
