/*
 * Creates or edits one work-experience entry made of a start date, an end date, a law office and a
 * post. Both date rows share one listener that opens a DatePicker popup anchored under the
 * matching field; the end-date popup also has a button that puts a fixed label in place of a date.
 * The complete button checks the four fields, joins them into one string as
 * start-end#%office#%post, and sends it as JSON through an asynchronous "updateInfo" SOAP request.
 * On error "0" it returns a WorkExperience as RESULT_OK. initData splits an incoming date on "-"
 * to refill the two date fields, so it depends on that same joiner.
 */
package com.telvefen.sdls.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.telvefen.sdls.LayerApplication;
import com.telvefen.sdls.R;
import com.telvefen.sdls.base.BaseActivity;
import com.telvefen.sdls.model.LawyerInfo;
import com.telvefen.sdls.model.WorkExperience;
import com.telvefen.sdls.net.AsyncSoapRequestUtils;
import com.telvefen.sdls.net.SoapHandlerResponseInterface;
import com.telvefen.sdls.utils.Const;
import com.telvefen.sdls.utils.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.Calendar;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AddWorkExperienceActivity extends BaseActivity {

	@ViewInject(R.id.ll_et_lawyer_office_delete)
	private LinearLayout ll_et_lawyer_office_delete;
	@ViewInject(R.id.ll_et_post_delete)
	private LinearLayout ll_et_post_delete;
	@ViewInject(R.id.et_post)
	private EditText etPost;
	@ViewInject(R.id.et_lawyer_office)
	private EditText et_lawyer_office;
	@ViewInject(R.id.ll_complete)
	private LinearLayout llComplete;
	@ViewInject(R.id.rl_post)
	private RelativeLayout rlPost;
	private PopupWindow popPostWin;
	private ArrayAdapter<String> mPostAdapter;
	private ListView mPopPostLv;
	@ViewInject(R.id.tv_start_date)
	private TextView tvStartDate;
	@ViewInject(R.id.tv_end_date)
	private TextView tvEndDate;
	@ViewInject(R.id.rl_end_date)
	private RelativeLayout rl_end_date;
	@ViewInject(R.id.rl_start_date)
	private RelativeLayout rl_start_date;
	private WorkExperience workExperience;
	/**
	 * Null for a new entry and the record's own id when editing; it picks the toast and the id put
	 * on the returned object.
	 */
	private String id;

	@Override
	public void initView() {
		setContentView(R.layout.add_work_experience_layout);
		initTitleBar();
		setTitleBarTitle("执业经历");
		showOrDismissRightIcon(View.INVISIBLE);
		ViewUtils.inject(this);
	}

	@Override
	public void setListener() {
		initListener(et_lawyer_office, ll_et_lawyer_office_delete);
		initListener(etPost, ll_et_post_delete);
		// Both rows get the same listener, which tells them apart by the clicked view's id.
		rl_start_date.setOnClickListener(popDateListener);
		rl_end_date.setOnClickListener(popDateListener);
		llComplete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The date fields can only be set through the popups, so an empty one just gets a
				// toast; the text fields are also focused and cleared when they hold only spaces.
				if (TextUtils.isEmpty(tvStartDate.getText().toString().trim())) {
					ToastUtils.showCenterBeautifulToast(context, "请选择开始日期", Toast.LENGTH_SHORT).show();
					return;
				}
				if (TextUtils.isEmpty(tvEndDate.getText().toString().trim())) {
					ToastUtils.showCenterBeautifulToast(context, "请选择结束日期", Toast.LENGTH_SHORT).show();
					return;
				}
				if (TextUtils.isEmpty(et_lawyer_office.getText().toString().trim())) {
					et_lawyer_office.requestFocus();
					et_lawyer_office.setText(null);
					ToastUtils.showCenterBeautifulToast(context, "请输入律所", Toast.LENGTH_SHORT).show();
					return;
				}
				if (TextUtils.isEmpty(etPost.getText().toString().trim())) {
					etPost.requestFocus();
					etPost.setText(null);
					ToastUtils.showCenterBeautifulToast(context, "请输入职务", Toast.LENGTH_SHORT).show();
					return;
				}
				// The two dates are joined with "-". The office is trimmed, but the post is passed
				// as typed.
				updateSoapData(tvStartDate.getText().toString() + "-" + tvEndDate.getText().toString(), et_lawyer_office.getText()
						.toString().trim(), etPost.getText().toString());
			}
		});
	}

	protected void updateSoapData(final String date, final String lawyerOffice, final String post) {

		checkNetworkAvailable();

		// 参数属性集合
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

		// 创建一个Gson对象
		Gson gson = new Gson();
		LawyerInfo.Jnote jnote = new LawyerInfo.Jnote();
		// Gson omits null fields by default, so a new entry is sent without an id.
		jnote.id = id;
		jnote.xid = LayerApplication.mUser.id;
		jnote.bglx = "11";
		String wyezy = "#%" + lawyerOffice;
		String zw = "#%" + post;
		// For example, a date of "S-E", office "X" and post "Y" give "S-E#%X#%Y".
		jnote.bgxx = date + wyezy + zw;
		String attrJson = gson.toJson(jnote);

		params.put("attrJson", attrJson);

		AsyncSoapRequestUtils asyncSoapRequestUtils = new AsyncSoapRequestUtils(new SoapHandlerResponseInterface() {

			@Override
			public void onSuccess(String reponse) {
				try {
					JSONObject jsonObject = new JSONObject(reponse);
					String error = jsonObject.optString("error");
					// optString yields "" for a missing key, so only an explicit "0" counts as
					// success.
					if ("0".equals(error)) {
						String newId = jsonObject.optString("id");
						mIntent = new Intent(context, WorkExperienceActivity.class);
						Bundle bundle = new Bundle();
						WorkExperience workExperience = new WorkExperience();
						workExperience.date = date;
						workExperience.lawyerOffice = lawyerOffice;
						workExperience.post = post;
						bundle.putSerializable("workExperience", workExperience);
						mIntent.putExtras(bundle);
						setResult(Activity.RESULT_OK, mIntent);
						if (id == null) {
							ToastUtils.showCenterBeautifulToast(context, "添加成功", Toast.LENGTH_SHORT).show();
							workExperience.id = newId;
						} else {
							ToastUtils.showCenterBeautifulToast(context, "修改成功", Toast.LENGTH_SHORT).show();
							workExperience.id = id;
						}
						id = newId;
						finish();
					} else {
						ToastUtils.showCenterBeautifulToast(context, "数据库操作出错!", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// An unparsable reply is logged and reported to the user with an error toast.
					e.printStackTrace();
					ToastUtils.showCenterBeautifulToast(context, "数据库操作出错!", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure() {

			}
		});
		asyncSoapRequestUtils.asyncSoapRequest("updateInfo", "UserService", params);
	}

	/**
	 * The single date popup shared by both rows; it is set to null after confirm or cancel so the
	 * next click builds a new one.
	 */
	private PopupWindow popWin;
    protected Intent mIntent;
	private OnClickListener popDateListener = new OnClickListener() {
		// Created once with the listener and never updated, so every picker opens on the date this
		// listener was created, not the last date chosen.
		Calendar calendar = Calendar.getInstance();
		private DatePicker mDatePicker;
		private Button confirmDate;
		private Button cancel_button;
		private View line;

		@SuppressLint("InflateParams")
		@Override
		public void onClick(final View date) {
			// Ignores clicks while a date popup is open, so two pickers never stack.
			if (popWin != null && popWin.isShowing()) {
				return;
			}
			// Every click takes the default branch; the inner switch only chooses which field
			// anchors the popup.
			switch (date.getId()) {
			default:
				LinearLayout mDatePickerPopWindow = (LinearLayout) getLayoutInflater().inflate(R.layout.pop_date, null);
				popWin = new PopupWindow(mDatePickerPopWindow);
				popWin.setWidth(LayoutParams.WRAP_CONTENT);
				popWin.setHeight(LayoutParams.WRAP_CONTENT);
				popWin.setBackgroundDrawable(getResources().getDrawable(R.drawable.rect_gray_pop_date));
				popWin.setOutsideTouchable(true);
				mDatePicker = (DatePicker) mDatePickerPopWindow.findViewById(R.id.datePicker);
				// No change listener is given; the chosen date is read only when confirm is
				// pressed.
				mDatePicker.init(calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
				switch (date.getId()) {
				case R.id.rl_start_date:
					popWin.showAsDropDown(tvStartDate, 0, 0);
					break;
				case R.id.rl_end_date:
					popWin.showAsDropDown(tvEndDate, 0, 0);
					break;
				}

				// Only the end date gets the extra button and divider. Pressing it writes the
				// fixed label "至今" instead of a date.
				if (date.getId() == R.id.rl_end_date) {
					line = mDatePickerPopWindow.findViewById(R.id.line);
					cancel_button = (Button) mDatePickerPopWindow.findViewById(R.id.cancel_button);
					cancel_button.setVisibility(View.VISIBLE);
					line.setVisibility(View.VISIBLE);
					cancel_button.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							tvEndDate.setText("至今");
							popWin.dismiss();
							popWin = null;
						}
					});
				}
				// Confirm formats the picker's calendar time with Const.TODAY_FORMAT_TWO into the
				// field of the row that opened the popup, which is captured as the final parameter
				// date.
				confirmDate = (Button) mDatePickerPopWindow.findViewById(R.id.confirm_button);
				confirmDate.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						switch (date.getId()) {
						case R.id.rl_start_date:
							tvStartDate.setText(Const.TODAY_FORMAT_TWO
									.format(mDatePicker.getCalendarView().getDate()));
							break;
						case R.id.rl_end_date:
							tvEndDate.setText(Const.TODAY_FORMAT_TWO
									.format(mDatePicker.getCalendarView().getDate()));
							break;
						}
						popWin.dismiss();
						// Clearing the reference lets the open-popup guard pass on the next click.
						popWin = null;
					}
				});
			}
		}
	};

	private String[] mEposts = null;

	@Override
	public void initData() {
		mEposts = getResources().getStringArray(R.array.position);
		workExperience = (WorkExperience) getIntent().getSerializableExtra("workExperience");
		if (workExperience != null) {
			// The first piece fills the start date and the second fills the end date, so the
			// stored date must contain at least one "-".
			String[] date = workExperience.date.split("-");
			tvStartDate.setText(date[0]);
			tvEndDate.setText(date[1]);
			et_lawyer_office.setText(workExperience.lawyerOffice);
			etPost.setText(workExperience.post);
			id = workExperience.id;
		}
	}

	/**
	 * Shows the clear button while the field has text and, on focus change, hides it when focus
	 * leaves; tapping it empties the field, which hides it again through the watcher.
	 */
	private void initListener(final EditText inputEditText, final LinearLayout deleteLinearLayout) {
		inputEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!TextUtils.isEmpty(s))
					deleteLinearLayout.setVisibility(View.VISIBLE);
				else
					deleteLinearLayout.setVisibility(View.INVISIBLE);
			}
		});

		inputEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean focus) {
				if (!focus) {
					deleteLinearLayout.setVisibility(View.INVISIBLE);
				} else if (focus && !TextUtils.isEmpty(inputEditText.getText().toString())) {
					deleteLinearLayout.setVisibility(View.VISIBLE);
				}
			}
		});

		deleteLinearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				inputEditText.setText("");
			}
		});
	}
	
	/**
	 * Any date popup still showing is dismissed before super.onDestroy so no popup window outlives
	 * the activity.
	 */
	@Override
	public void  onDestroy() {
		if(popPostWin != null && popPostWin.isShowing()) {
			popPostWin.dismiss();
			popPostWin = null;
		}
		if(popWin != null && popWin.isShowing()) {
			popWin.dismiss();
			popWin = null;
		}
		super.onDestroy();
	}

}
