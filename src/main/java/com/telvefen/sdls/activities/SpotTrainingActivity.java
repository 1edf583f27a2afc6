/*
 * Shows the details of one on-site training and lets the user apply, request leave or cancel an
 * application. The training's tid comes from the launching intent, and loadSoapData sends it to
 * the "detail" SOAP call; processData turns the reply into spotDetail, and refreshUI fills the
 * views and records ishr, ttype and reportLimitTime. The button handlers, the Handler and
 * updateSoapData all read those three fields: when both ishr and ttype are "1" and the report
 * deadline has passed, leave and cancellation are blocked. After any successful apply, leave or
 * cancel, loadSoapData runs again. onBackPressed returns tid and the statuses to the caller with
 * result code 120.
 */
package com.telvefen.sdls.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.telvefen.sdls.LayerApplication;
import com.telvefen.sdls.R;
import com.telvefen.sdls.base.BaseActivity;
import com.telvefen.sdls.model.Apply;
import com.telvefen.sdls.model.SpotTrainingDetail;
import com.telvefen.sdls.net.AsyncSoapRequestUtils;
import com.telvefen.sdls.net.SoapHandlerResponseInterface;
import com.telvefen.sdls.utils.CommonUtil;
import com.telvefen.sdls.utils.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class SpotTrainingActivity extends BaseActivity {

	/**
	 * Set only by processData from the latest detail reply, so it stays null until the first load
	 * succeeds; the apply handler checks for that null.
	 */
	private SpotTrainingDetail.SpotDetail spotDetail;

	@ViewInject(R.id.tv_ttitle)
	private TextView tv_ttitle;

	@ViewInject(R.id.tv_type)
	private TextView tv_type;

	@ViewInject(R.id.tv_status)
	private TextView tv_status;

	@ViewInject(R.id.tv_limit_time)
	private TextView tv_limit_time;

	@ViewInject(R.id.tv_myStatus)
	private TextView tv_myStatus;

	@ViewInject(R.id.tv_unit)
	private TextView tv_unit;

	@ViewInject(R.id.tv_teacher_and_post)
	private TextView tv_teacher_and_post;

	@ViewInject(R.id.tv_train_time)
	private TextView tv_train_time;

	@ViewInject(R.id.tv_pxdz)
	private TextView tv_pxdz;

	@ViewInject(R.id.tv_admin)
	private TextView tv_admin;

	@ViewInject(R.id.tv_phone)
	private TextView tv_phone;

	@ViewInject(R.id.tv_note)
	private TextView tv_note;

	@ViewInject(R.id.tv_apply)
	private TextView tv_apply;

	@ViewInject(R.id.tv_leave)
	private TextView tv_leave;

	@ViewInject(R.id.tv_cancel_apply)
	private TextView tv_cancel_apply;

	@ViewInject(R.id.tv_iscar_title)
	private TextView tv_iscar_title;

	@ViewInject(R.id.tv_iscar_value)
	private TextView tv_iscar_value;

	@ViewInject(R.id.tv_ishotel_title)
	private TextView tv_ishotel_title;

	@ViewInject(R.id.tv_ishotel_value)
	private TextView tv_ishotel_value;

	@ViewInject(R.id.tv_fhdate_title)
	private TextView tv_fhdate_title;

	@ViewInject(R.id.tv_fhdate_value)
	private TextView tv_fhdate_value;

	@ViewInject(R.id.ll_bottom)
	private LinearLayout llBottom;

	private Intent intent;
	private Intent mIntent;
	/**
	 * tid and record come from the launch intent, join and info from the detail reply, and ttime
	 * and ishr from refreshUI; all are compared as strings such as "1".
	 */
	private String tid, record, join, info, ttime,ishr;

	@ViewInject(R.id.tv_zdfw_title)
	private TextView tv_zdfw_title;

	@ViewInject(R.id.tv_zdfw)
	private TextView tv_zdfw;
	@ViewInject(R.id.tv_limit_time_title)
	private TextView tv_limit_time_title;

	private SimpleDateFormat format;
	/**
	 * date1 is the minute when the screen opened; date2 is the parsed training start time,
	 * compared with date1 when apply is clicked.
	 */
	private Date date1, date2;
	private String time;
	
	
	
	private String ttype;
	/**
	 * Parsed from tlimittime with CommonUtil.FORMAT_TWO; it stays null when that value is empty or
	 * fails to parse, which turns off every deadline check.
	 */
	private Date reportLimitTime;
	/**
	 * Message code the timer task posts so the Handler re-runs the deadline check.
	 */
	private static final int CODE_TO_COMPARE = 4097;

	/**
	 * Created as a field during construction, so it is bound to the main thread's looper, and
	 * handleMessage can change views although the messages are sent from the Timer's thread.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == CODE_TO_COMPARE) {
				Date now = new Date();
				// Same deadline rule as in refreshUI: once now passes reportLimitTime for a
				// training with ttype "1" and ishr "1", the leave and cancel buttons are greyed
				// out and stop taking clicks.
				if (reportLimitTime != null && now.after(reportLimitTime) && ttype.equals("1")
						&& ishr != null && !TextUtils.isEmpty(ishr) && ishr.equals("1")) {
					tv_leave.setClickable(false);
					tv_leave.setBackgroundResource(R.drawable.spot_training_checkbox_pressed);
					tv_cancel_apply.setClickable(false);
					tv_cancel_apply.setBackgroundResource(R.drawable.spot_training_checkbox_pressed);
				} else {
					Log.i("devtag", "else");
				}
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * The task is scheduled only in onActivityResult for request 12, first after 1 s and then
	 * every 2 s, so the buttons get greyed out even if the deadline passes while the screen is
	 * open.
	 */
	Timer timer = new Timer();
	private boolean timerScheduled;
	TimerTask task = new TimerTask() {

		public void run() {
			Message message = new Message();
			message.what = CODE_TO_COMPARE;
			handler.sendMessage(message);
		}
	};

	@SuppressWarnings("deprecation")
	@Override
	public void initView() {
		// A non-null record extra hides the bottom button bar below, after the views are injected.
		tid = getIntent().getStringExtra("tid");
		record = getIntent().getStringExtra("record");
		setContentView(R.layout.spot_training_layout_two);
		initTitleBar();
		setTitleBarTitle("现场培训详情");
		ViewUtils.inject(this);
		date1 = new Date();
		date2 = new Date();
		// The same pattern is used to parse ttime in the apply handler, so ttime must be in
		// "yyyy-MM-dd HH:mm" form or date2 keeps its old value.
		format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// Formatting the current time and parsing it back drops seconds and milliseconds, e.g.
		// 10:15:42.300 becomes 10:15:00.000.
		time = format.format(date1);
		try {
			date1 = format.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Log.e("time", date1.getTime() + "");
		if (record != null) {
			llBottom.setVisibility(View.GONE);
		}

	}

	@Override
	public void setListener() {
		tv_apply.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clicks do nothing until the detail has loaded.
				if (spotDetail == null) {
					return;
				}

				if (ttime != null) {
					try {
						date2 = format.parse(ttime);
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				// When join is "1" no application is sent. An info longer than 15 characters is
				// shown in a dialog if the screen opened before the training start, and nothing is
				// shown if it opened after. Otherwise info appears as a toast. Example: a
				// 20-character info, date1 10:00, date2 11:00 gives the dialog.
				if ("1".equals(join)) {
					if (info != null && info.length() > 15 && date1.getTime() < date2.getTime()) {
						AlertDialog.Builder localBuilder = new AlertDialog.Builder(context);
						localBuilder.setTitle("提示").setMessage(info).setNegativeButton("确定", null);
						localBuilder.setCancelable(false);
						localBuilder.show();
					} else if (info != null && info.length() > 15 && date1.getTime() > date2.getTime()) {

					} else {
						ToastUtils.showCenterBeautifulToast(context, info, Toast.LENGTH_SHORT).show();
					}

					return;
				}
				// Trainings with both ishr and ttype "1" go to ApplyActivity with request code 12
				// for the extra choices; all others apply directly through updateApplySoapData.
				if("1".equals(spotDetail.ishr) && "1".equals(spotDetail.ttype)){
					mIntent = new Intent(context,ApplyActivity.class);
					mIntent.putExtra("tid", tid);
					Bundle bundle = new Bundle();
					bundle.putSerializable("SpotDetail", spotDetail);
					mIntent.putExtras(bundle);
					startActivityForResult(mIntent, 12);
				}else{
					updateApplySoapData();
				}
			}
		});
		tv_leave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Date now = new Date();
				// Leave is refused with a bottom toast after the report deadline, only for
				// trainings with ttype "1" and ishr "1"; otherwise LeaveActivity opens with
				// request code 13.
				if (reportLimitTime != null && now.after(reportLimitTime) && ttype.equals("1")) {
					if(ishr != null && !TextUtils.isEmpty(ishr) && ishr.equals("1")){
						ToastUtils.showBottomToast(context, "本次培训为北京律师学院培训，报名截止日期已过，不能请假！");
						return;
					}
				}

				mIntent = new Intent(context, LeaveActivity.class);
				mIntent.putExtra("tid", tid);
				startActivityForResult(mIntent, 13);
			}
		});
		tv_cancel_apply.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				

				// The deadline check for cancelling is done inside updateSoapData.
				updateSoapData();

			}
		});
	}

	@Override
	public void initData() {
		loadSoapData();
	}

	/**
	 * Builds an Apply with the training tid and the logged-in user's id, with hotel and car set to
	 * "0", and sends it as JSON under "bmJson" to "jionTrain". It reads LayerApplication.mUser.id,
	 * so a logged-in user is required.
	 */
	private void updateApplySoapData() {
		showLoadingView();
		checkNetworkAvailable();
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		Apply apply = new Apply();
		apply.tid = spotDetail.tid;
		apply.uid = LayerApplication.mUser.id;
		apply.ishotel = "0";
		apply.iscar = "0";
		Gson gson = new Gson();
		String bmJson = gson.toJson(apply);
		params.put("bmJson", bmJson);
		new AsyncSoapRequestUtils(new SoapHandlerResponseInterface() {

			@Override
			public void onSuccess(String reponse) {
				dismissLoadingView();
				try {
					JSONObject jsonObject = new JSONObject(reponse);
					String msg = jsonObject.optString("msg");
					String info = jsonObject.optString("info");
					// A msg of "0" reloads the detail. info is shown whatever msg is: in a dialog
					// if longer than 15 characters, as a toast otherwise.
					if("0".equals(msg)){
						loadSoapData();
					}
					if (info != null && info.length() > 15) {
						AlertDialog.Builder localBuilder = new AlertDialog.Builder(context);
						localBuilder.setTitle("提示").setMessage(info).setNegativeButton("确定", null);
						localBuilder.setCancelable(false);
						localBuilder.show();
					} else {
						ToastUtils.showCenterBeautifulToast(context, info, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure() {
				dismissLoadingView();
			}
		}).asyncSoapRequest("jionTrain", "TrainService", params);
	}

	private void refreshUI(SpotTrainingDetail.SpotDetail spotDetail) {
		// These shared fields are set before anything else, so the deadline checks below and in
		// the handlers see this reply's values.
		ishr = spotDetail.ishr;
		ttype = spotDetail.ttype;
		if (!TextUtils.isEmpty(spotDetail.tlimittime)) {
			try {
				// The limit time is parsed and then formatted again, so the label always uses
				// FORMAT_TWO's layout whatever extra the server string had.
				reportLimitTime = CommonUtil.FORMAT_TWO.parse(spotDetail.tlimittime);
				tv_limit_time.setText(CommonUtil.FORMAT_TWO.format(CommonUtil.FORMAT_TWO.parse(spotDetail.tlimittime)));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		} else {
			tv_limit_time.setText("");
		}
		tv_ttitle.setText(spotDetail.ttitle);
		// Large trainings (ttype "0"): a myStatus of "4" shows not trained, and any other value
		// shows trained.
		if ("0".equals(spotDetail.ttype)) {
			tv_type.setText("现场大型培训");
			if ("0".equals(spotDetail.status)) {
				tv_status.setText("可参加 ");
			} else if ("1".equals(spotDetail.status)) {
				tv_status.setText("培训结束");
			} else if ("2".equals(spotDetail.status)) {
				tv_status.setText("培训结束");
			} else {
				tv_status.setText("");
			}
			if ("4".equals(spotDetail.myStatus)) {
				tv_myStatus.setText("未培训");
			} else {
				tv_myStatus.setText("已培训");
			}

		}
		// Small trainings (ttype "1") map status 0–2 and myStatus 0–5 to labels; an unlisted code
		// leaves the label's previous text.
		if ("1".equals(spotDetail.ttype)) {
			tv_type.setText("现场小型培训");
			if ("0".equals(spotDetail.status)) {
				tv_status.setText("报名中");
			} else if ("1".equals(spotDetail.status)) {
				tv_status.setText("报名结束");
			} else if ("2".equals(spotDetail.status)) {
				tv_status.setText("培训结束");
			}
			
			if ("0".equals(spotDetail.myStatus)) {
				tv_myStatus.setText("已报名");
			} else if ("1".equals(spotDetail.myStatus)) {
				tv_myStatus.setText("请假");
			} else if ("2".equals(spotDetail.myStatus)) {
				tv_myStatus.setText("旷课");
			} else if ("3".equals(spotDetail.myStatus)) {
				tv_myStatus.setText("已培训");
			} else if ("4".equals(spotDetail.myStatus)) {
				tv_myStatus.setText("未报名");
			} else if ("5".equals(spotDetail.myStatus)) {
				tv_myStatus.setText("未培训");
			}
			
			// Deadline check done at load time; initBottomClickable at the end of this method then
			// sets leave and cancel again from the server's flags.
			if(ishr != null && !TextUtils.isEmpty(ishr)){
				Date now = new Date();
				if (reportLimitTime != null && now.after(reportLimitTime) && ttype.equals("1") && ishr.equals("1")) {
					tv_leave.setClickable(false);
					tv_leave.setBackgroundResource(R.drawable.spot_training_checkbox_pressed);
					tv_cancel_apply.setClickable(false);
					tv_cancel_apply.setBackgroundResource(R.drawable.spot_training_checkbox_pressed);
				}
			}
		}
		tv_teacher_and_post.setText(spotDetail.tteacher + "(" + spotDetail.tpost + ")");
		tv_unit.setText(spotDetail.tunit);
		// ttime is saved only when both start and end are present; otherwise it keeps its previous
		// value, which the apply handler then parses.
		if (!TextUtils.isEmpty(spotDetail.ttime) && !TextUtils.isEmpty(spotDetail.etime)) {
			ttime = spotDetail.ttime;
			try {
				tv_train_time.setText(CommonUtil.FORMAT_TWO.format(CommonUtil.FORMAT_TWO.parse(spotDetail.ttime)) + "至"
						+ CommonUtil.FORMAT_TWO.format(CommonUtil.FORMAT_TWO.parse(spotDetail.etime)));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		} else {
			tv_train_time.setText("");
		}

		tv_pxdz.setText(spotDetail.pxdz);

		tv_admin.setText(spotDetail.tadmin);
		tv_phone.setText(spotDetail.tphone);
		tv_note.setText(spotDetail.tnote);

		if("1".equals(spotDetail.ishr) && "1".equals(spotDetail.ttype)){
			// fhdate is a comma-separated list rendered one entry per line, e.g. "a,b" becomes
			// "a<br>b". For myStatus "4" the car and hotel values are cleared.
			tv_fhdate_value.setText(Html.fromHtml(spotDetail.fhdate.replaceAll(",", "<br>")));
			tv_iscar_value.setText("1".equals(spotDetail.iscar) ? "乘车" : "不乘车");
			tv_ishotel_value.setText(TextUtils.isEmpty(spotDetail.ishotel) ? "不住宿" : spotDetail.ishotel);
			if("4".equals(spotDetail.myStatus)){
				tv_iscar_value.setText("");
				tv_ishotel_value.setText("");
			}
		}else{
			tv_fhdate_title.setVisibility(View.GONE);
			tv_fhdate_value.setVisibility(View.GONE);
			tv_iscar_title.setVisibility(View.GONE);
			tv_iscar_value.setVisibility(View.GONE);
			tv_ishotel_title.setVisibility(View.GONE);
			tv_ishotel_value.setVisibility(View.GONE);
		}
		// Large trainings hide the whole bottom bar and the deadline and zdfw rows, even when no
		// record extra was passed.
		if ("0".equals(spotDetail.ttype)) {
			llBottom.setVisibility(View.GONE);
			tv_limit_time_title.setVisibility(View.GONE);
			tv_limit_time.setVisibility(View.GONE);
			tv_zdfw_title.setVisibility(View.GONE);
			tv_zdfw.setVisibility(View.GONE);
		} else {
			llBottom.setVisibility(View.VISIBLE);
			tv_zdfw.setText(spotDetail.zdfwstr);
		}
		initBottomClickable(spotDetail);
	}

	/**
	 * 判断底部三个按钮如何点击
	 */
	public void initBottomClickable(SpotTrainingDetail.SpotDetail spotDetail) {
		// Apply stays clickable in both branches; only its background shows canjion, and the click
		// handler decides what happens from join.
		if ("0".equals(spotDetail.canjion)) {
			tv_apply.setClickable(true);
			tv_apply.setBackgroundResource(R.drawable.spot_training_tv_bg);
		} else {
			tv_apply.setClickable(true);
			tv_apply.setBackgroundResource(R.drawable.spot_training_checkbox_pressed);
		}

		// 是否可以请假
		if ("0".equals(spotDetail.leave)) {
			tv_leave.setClickable(true);
			tv_leave.setBackgroundResource(R.drawable.spot_training_tv_bg);
		} else {
			tv_leave.setClickable(false);
			tv_leave.setBackgroundResource(R.drawable.spot_training_checkbox_pressed);
		}
		
		if ("0".equals(spotDetail.cancle)) {
			tv_cancel_apply.setClickable(true);
			tv_cancel_apply.setBackgroundResource(R.drawable.spot_training_tv_bg);
		} else {
			tv_cancel_apply.setClickable(false);
			tv_cancel_apply.setBackgroundResource(R.drawable.spot_training_checkbox_pressed);
		}

	}

	public void loadSoapData() {

		checkNetworkAvailable();
		showLoadingView();
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("tid", tid);
		// With no logged-in user, an empty uid is sent.
		if (LayerApplication.mUser == null) {
			params.put("uid", "");
		} else {
			params.put("uid", LayerApplication.mUser.id);
		}

		new AsyncSoapRequestUtils(new SoapHandlerResponseInterface() {

			@Override
			public void onSuccess(String reponse) {
				Log.i("devtag", reponse);
				dismissLoadingView();
				try {
					JSONObject jsonObject = new JSONObject(reponse);
					String msg = jsonObject.optString("msg");
					// Only msg 0 stores join and info and refreshes the screen; 1 and 2 show error
					// toasts, and other codes are ignored.
					switch (Integer.parseInt(msg)) {
					case 0:
						// 判断弹出报名框还是请假框
						join = jsonObject.optString("join");
						info = jsonObject.optString("info");
						processData(reponse);
						break;
					case 1:
						ToastUtils.showCenterBeautifulToast(context, "数据库查询出错!", Toast.LENGTH_SHORT).show();
						break;
					case 2:
						ToastUtils.showCenterBeautifulToast(context, "未查询到信息!", Toast.LENGTH_SHORT).show();
						break;
					default:
						break;
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure() {
				dismissLoadingView();
			}

		}).asyncSoapRequest("detail", "TrainService", params);
	}

	/**
	 * Deserializes the whole reply; when it or its content is null, spotDetail and the views keep
	 * their previous state.
	 */
	protected void processData(String reponse) {
		Gson gson = new Gson();
		SpotTrainingDetail spotTrainingDetail = gson.fromJson(reponse, SpotTrainingDetail.class);
		if (spotTrainingDetail == null || spotTrainingDetail.content == null) {
			return;
		}
		spotDetail = spotTrainingDetail.content;
		refreshUI(spotDetail);
	}

	protected void updateSoapData() {
		Date now = new Date();
		// Cancellation is refused with a bottom toast after the report deadline for trainings with
		// ttype "1" and ishr "1"; otherwise "deleteTrainLawyer" is called with uid and tid.
		if (reportLimitTime != null && now.after(reportLimitTime) && ttype.equals("1")) {
			if(ishr != null && !TextUtils.isEmpty(ishr) && ishr.equals("1")){
				ToastUtils.showBottomToast(context, "本次培训为北京律师学院培训，报名截止日期已过，不能取消报名！");
				return;
			}
		}
		checkNetworkAvailable();
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("uid", LayerApplication.mUser.id);
		params.put("tid", tid);

		new AsyncSoapRequestUtils(new SoapHandlerResponseInterface() {

			@Override
			public void onSuccess(String reponse) {
				dismissLoadingView();
				try {
					JSONObject jsonObject = new JSONObject(reponse);
					String msg = jsonObject.optString("msg");
					String info = jsonObject.optString("info");
					// A msg of "0" reloads the detail; info is shown as a toast for every msg
					// value.
					if ("0".equals(msg)) {
						loadSoapData();
					} else if ("1".equals(msg) || "2".equals(msg)) {

					} else if ("3".equals(msg)) {

					}
					ToastUtils.showCenterBeautifulToast(context, info, Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure() {
			}

		}).asyncSoapRequest("deleteTrainLawyer", "TrainService", params);
	}

	/**
	 * Opens the URI stored as a String tag on the clicked view with ACTION_VIEW; the tag must be a
	 * String.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String path = (String) v.getTag();
			Uri uri = Uri.parse(path);
			intent = new Intent(Intent.ACTION_VIEW, uri);
			context.startActivity(intent);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 12 is ApplyActivity, whose success starts the deadline timer and reloads the
		// detail; request 13 is LeaveActivity, whose success only reloads.
		switch (requestCode) {
		case 12:
			if (RESULT_OK == resultCode) {
				Log.i("Spot", "------------------开始计时");
				if (!timerScheduled) {
					timer.schedule(task, 1000, 2000);
					timerScheduled = true;
				}
				loadSoapData();

			}
			break;
		case 13:
			if (RESULT_OK == resultCode) {
				loadSoapData();

			}
			break;
		default:
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The caller gets the training's myStatus and status with result code 120, or empty
		// strings if the detail never loaded.
		mIntent = new Intent(context, BusinessTrainingActivity.class);
		mIntent.putExtra("tid", tid);
		if (spotDetail != null) {
			mIntent.putExtra("myStatus", spotDetail.myStatus);
			mIntent.putExtra("status", spotDetail.status);
		} else {
			mIntent.putExtra("myStatus", "");
			mIntent.putExtra("status", "");
		}
		setResult(120, mIntent);
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		timer.cancel();
		handler.removeMessages(CODE_TO_COMPARE);
		super.onDestroy();
	}

}
