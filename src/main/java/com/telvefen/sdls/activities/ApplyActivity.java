/*
 * Collects a member's sign-up choices for one training and sends them to the server. `initData`
 * reads the training detail from the intent and adds one row per date in its `fhdate` list, each
 * with its own yes/no lodging choice. There is also one shared riding choice. Clicking the apply
 * view validates every row and the riding group, then `saveApplyInfo` packs the answers into two
 * strings. `updateSoapData` then sends them as a JSON `bmJson` parameter. The server reply decides
 * the activity result and how the activity closes.
 */
package com.telvefen.sdls.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.telvefen.sdls.R;
import com.telvefen.sdls.base.BaseActivity;
import com.telvefen.sdls.model.Apply;
import com.telvefen.sdls.model.SpotTrainingDetail;
import com.telvefen.sdls.net.AsyncSoapRequestUtils;
import com.telvefen.sdls.net.SoapHandlerResponseInterface;
import com.telvefen.sdls.utils.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 报名界面
 */
public class ApplyActivity extends BaseActivity {
	protected Intent mIntent;
	@ViewInject(R.id.ll_content)
	private LinearLayout mContanier;
	@ViewInject(R.id.tv_apply)
	private TextView tvApply;
	@ViewInject(R.id.tv_notice)
	private TextView tvNotice;
	@ViewInject(R.id.rg_iscar_main)
	private RadioGroup rgIscarMain;
	@ViewInject(R.id.rb_iscar)
	private RadioButton rb_iscar;
	@ViewInject(R.id.rb_nocar)
	private RadioButton rb_nocar;

	/**
	 * Stays "0" only when no date rows exist. Otherwise `saveApplyInfo` overwrites it with the
	 * joined per-day answers.
	 */
	private String ishotel="0";
	/**
	 * Filled only in `saveApplyInfo`: "1" when `rb_iscar` is checked, otherwise "0".
	 */
	private String iscar="";
	/** 培训详情 */
	private SpotTrainingDetail.SpotDetail spotDetail;


	@Override
	public void initView() {
		setContentView(R.layout.apply_layout);
		initTitleBar();
		setTitleBarTitle("报名");
		// Must run after `setContentView`, because the injected views are looked up in
		// `apply_layout`.
		ViewUtils.inject(this);
		// 设置报名说明内容
		tvNotice.setText(getResources().getString(R.string.apply_notcie));
	}
	
	@Override
	public void setListener() {
		// 报名按钮的监听事件
		tvApply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// `getCheckedRadioButtonId` returns -1 when nothing is checked, so the first day
				// row without a lodging choice stops submission with a toast.
				int count = mContanier.getChildCount();
				if(count>0){
					for (int i=0;i<count;i++) {
						RadioGroup rg_main=(RadioGroup) mContanier.getChildAt(i).findViewById(R.id.rg_main);
						int checkedRadioButtonId = rg_main.getCheckedRadioButtonId();
						if(checkedRadioButtonId<0){
							ToastUtils.showCenterBeautifulToast(context, "请选择是否住宿", Toast.LENGTH_SHORT).show();
							return;
						}
					}
				}
	
				//判断 是否乘车的radiogroup 
				int checkedRadioButtonId = rgIscarMain.getCheckedRadioButtonId();
				if(checkedRadioButtonId<0){
					ToastUtils.showCenterBeautifulToast(context, "请选择是否乘车", Toast.LENGTH_SHORT).show();
					return;
				}
			
				
				saveApplyInfo();
			}
		});
	}
	
	/**
	 * Called only after validation has confirmed that every group has a selection, so "否" here
	 * always means `rb_no` was chosen.
	 */
	public void saveApplyInfo() {
		if(rb_iscar.isChecked()){
			iscar ="1";
		} else {
			iscar="0";
		}
		int count = mContanier.getChildCount();
		StringBuilder builder=new StringBuilder();
		if(count>0){
			for (int i=0;i<count;i++) {
				// The tag is the raw day text attached in `addToContainer`, so rows and days stay
				// in the same order.
				String day =(String) mContanier.getChildAt(i).getTag();
				builder.append(day);
				RadioButton rbYes = (RadioButton) mContanier.getChildAt(i).findViewById(R.id.rb_yes);
				if (rbYes.isChecked()) {
					builder.append("是");
				} else {
					builder.append("否");
				}
				if (i < count - 1) {
					builder.append(",");
				}
				// Rebuilt on every pass so it ends with the full string. For example, rows tagged
				// "A" (yes) and "B" (no) give "A是,B否".
				ishotel= builder.toString();
			}
		}
		//调用接口地址 根据用户的选择上传报名信息
		updateSoapData(ishotel,iscar);
		
	}
	/**
	 * 上传报名信息的接口
	 */
	private void updateSoapData(String ishotel, String iscar) {
		// Both this check and the loading view come before the request. The loading view is
		// dismissed in both callbacks.
		checkNetworkAvailable();
		showLoadingView();

		// 调用接口
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		// 创建报名对象
		Apply apply = new Apply();
		apply.tid = spotDetail.tid;
		apply.uid = mApplication.mUser.id;
		apply.ishotel = ishotel;
		apply.iscar = iscar;

		// 使用Gson将该对象转换成json字串
		Gson gson = new Gson();
		String bmJson = gson.toJson(apply);

		params.put("bmJson", bmJson);

		new AsyncSoapRequestUtils(new SoapHandlerResponseInterface() {

			@Override
			public void onSuccess(String reponse) {
				dismissLoadingView();
				Log.i("ApplyActivity", "申请报名的回文是" + reponse);

				try {
					JSONObject jsonObject = new JSONObject(reponse);
					String msg = jsonObject.optString("msg");
					Log.i("ApplyActivity", "msg is " + msg);
					String info = jsonObject.optString("info");
					Log.i("ApplyActivity", "info is " + info);

					// Only msg "0" sets `RESULT_OK` for the caller. Any other msg leaves the
					// default result.
					if ("0".equals(msg)) {
						Log.i("ApplyActivity", "报名成功的分支");
						// 设置返回上一个界面的结果
						mIntent = new Intent(context, SpotTrainingActivity.class);
						Log.i("ApplyActivity", "回到上一个页面");
						setResult(RESULT_OK, mIntent);
					}

					// Any successfully parsed reply closes the activity. Info longer than 15
					// characters goes to a non-cancelable dialog that finishes on confirm; shorter
					// info is toasted and the activity finishes at once.
					if (info != null && (info.length() > 15)) {
						AlertDialog.Builder localBuilder = new AlertDialog.Builder(context);
						localBuilder.setTitle("提示");
						localBuilder.setMessage(info);
						localBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						});
						localBuilder.setCancelable(false);
						localBuilder.show();

					} else {
						ToastUtils.showCenterBeautifulToast(context, info, Toast.LENGTH_SHORT).show();
						finish();
					}

				} catch (JSONException e) {
					// An unparseable reply leaves the screen open with the loading view already
					// dismissed.
					e.printStackTrace();
					ToastUtils.showCenterBeautifulToast(context, "报名结果未知，请稍后确认报名状态", Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			public void onFailure() {
				dismissLoadingView();

			}
		}).asyncSoapRequest("jionTrain", "TrainService", params);
	}
	
	@Override
	public void initData() {
		
		// Requires a "SpotDetail" extra whose `fhdate` is non-null, because it is split
		// immediately.
		spotDetail = (SpotTrainingDetail.SpotDetail) getIntent().getSerializableExtra("SpotDetail");
		
		// fhdate: 以逗号分隔的日期
		String[] fhdates = spotDetail.fhdate.split(",");
		
		for (int i = 0; i < fhdates.length; i++) {
			String day = fhdates[i];
			
			// 防止出现空字符串
			if(!TextUtils.isEmpty(day.trim())) {
				addToContainer(day);
			}			
		}
		
	}

	private void addToContainer(String day) {
		// Passing the container without attaching gives the row the container's layout params. The
		// row is added explicitly after its tag and label are set.
		View view = getLayoutInflater().inflate(R.layout.apply_item_layout, mContanier, false);
		view.setTag(day);
		// 拿到相应的子view，并设置内容
		initSpotDetail(view,day);
		mContanier.addView(view);
	}
	
	/**
	 * Fills the row's day label. The radio buttons keep their layout defaults until the user picks
	 * one.
	 */
	private void initSpotDetail(View view,String day) {
		TextView tvDay = (TextView) view.findViewById(R.id.tv_day);
		RadioGroup group=(RadioGroup) view.findViewById(R.id.rg_main);
		RadioButton button=(RadioButton) view.findViewById(R.id.rb_yes);
		RadioButton button1=(RadioButton) view.findViewById(R.id.rb_no);

		tvDay.setText(day);

	}
}
