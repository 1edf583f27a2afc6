/*
 * Edits one attribute of the logged-in user's firm record and hands the new value back to the
 * screen that opened it. initView reads attrName, the original value and the title from the
 * launching intent. setListener uses attrName to pick one of four editors: a date popup over a
 * text view, two single-choice popup lists, or a free-text field with a clear button. The complete
 * button checks the input, turns it into the value to send, and passes it to updateSoapData. On a
 * reply whose error is "0", updateSoapData returns the value with RESULT_OK and finishes.
 * setListener needs the attrName and injected views that initView sets up.
 */
package com.telvefen.sdls.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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

import com.telvefen.sdls.LayerApplication;
import com.telvefen.sdls.R;
import com.telvefen.sdls.base.BaseActivity;
import com.telvefen.sdls.net.AsyncSoapRequestUtils;
import com.telvefen.sdls.net.SoapHandlerResponseInterface;
import com.telvefen.sdls.utils.CommonUtil;
import com.telvefen.sdls.utils.Const;
import com.telvefen.sdls.utils.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.Calendar;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LawyerFirmInfoModifyActivity extends BaseActivity {

	@ViewInject(R.id.et_modify_content)
	private EditText etContent;

	@ViewInject(R.id.tv_modify_content)
	private TextView tvContent;

	@ViewInject(R.id.ll_duty_delete)
	private LinearLayout ll_duty_delete;

	/**
	 * Built only after a successful update; it carries the sent value back to the caller as the
	 * activity result.
	 */
	protected Intent mIntent;

	@ViewInject(R.id.ll_complete)
	private LinearLayout llComplete;
	/**
	 * Date popup. It is non-null while one exists and is cleared after a date is confirmed, so the
	 * next tap builds a fresh one.
	 */
	private PopupWindow popWin;

	@ViewInject(R.id.rl_modify)
	private RelativeLayout rl_modify;

	// 修改的属性名
	private String attrName;
	// 原内容
	private String value;
	// 标题
	private String title;

	@ViewInject(R.id.rl_select)
	private RelativeLayout rlSelect;

	@ViewInject(R.id.tv_select)
	private TextView tvSelect;
	/**
	 * Loaded in initData from R.array.csxz. List positions index straight into this array, and the
	 * chosen label is turned back into a code by keyword matching in the complete handler.
	 */
	private String[] mCsxzs = null;
	private PopupWindow popCsxzWin;
	private ListView mCsxzLv;
	private ArrayAdapter<String> mCsxzAdapter;
	private String[] mDzzxxs = null;
	private ListView mDzzxxLv;
	private ArrayAdapter<String> mDzzxxAdapter;
	private PopupWindow popDzzxxWin;

	/**
	 * Shared by both date attributes: it opens the date popup below tvContent.
	 */
	private OnClickListener popDateListener = new OnClickListener() {
		DatePicker mDatePicker;
		Calendar calendar = Calendar.getInstance();
		private Button confirmDate;

		@Override
		public void onClick(View v) {

			// A tap while the popup is visible does nothing. A popup closed by an outside touch is
			// no longer showing, so a new one is built.
			if (popWin == null || !popWin.isShowing()) {
				switch (v.getId()) {
				default:
					LinearLayout popDate = (LinearLayout) getLayoutInflater()
							.inflate(R.layout.pop_date, null);
					popWin = new PopupWindow(popDate);
					popWin.setWidth(LayoutParams.WRAP_CONTENT);
					popWin.setHeight(LayoutParams.WRAP_CONTENT);
					popWin.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.rect_gray_pop_date));
					popWin.setOutsideTouchable(true);

					mDatePicker = (DatePicker) popDate
							.findViewById(R.id.datePicker);
					Calendar.getInstance();
					// The picker starts at the date captured when this listener was created, not
					// at the date already shown in tvContent.
					mDatePicker.init(calendar.get(Calendar.YEAR),
							calendar.get(Calendar.MONTH),
							calendar.get(Calendar.DAY_OF_MONTH), null);
					popWin.showAsDropDown(tvContent, 0, 0);

					confirmDate = (Button) popDate
							.findViewById(R.id.confirm_button);
					confirmDate.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							// The picker's date in milliseconds is formatted with
							// Const.TODAY_FORMAT, and that text is what the complete handler later
							// sends.
							tvContent
							        .setText(Const.TODAY_FORMAT.format(mDatePicker.getCalendarView().getDate()));

							popWin.dismiss();
							// Clearing the field lets the guard above build a new popup on the
							// next tap.
							popWin = null;
						}
					});
					break;
				}
			}

		}
	};

	@Override
	public void initView() {

		Intent intent = getIntent();
		// attrName picks the editor and is also sent to the server as the key of the field being
		// updated.
		attrName = intent.getStringExtra("attrName");
		value = intent.getStringExtra("value");
		title = intent.getStringExtra("title");

		setContentView(R.layout.lawyer_firm_modify_layout);
		initTitleBar();
		setTitleBarTitle(title);
		showOrDismissRightIcon(View.INVISIBLE);
		ViewUtils.inject(this);

		// Phone fields get a phone keyboard and an 11-character cap, the same length the
		// mobile-number check in the complete handler requires.
		if ("zrsj".equals(attrName) || "xzsj".equals(attrName)) {
			etContent.setInputType(InputType.TYPE_CLASS_PHONE);
			etContent
					.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
							11) // 限制输入11位
					});
		}

	}

	@Override
	public void setListener() {
		// Date fields show read-only text that opens the picker. The two list fields hide the text
		// editor and show tvSelect. Every other attribute uses the free-text editor.
		if ("jdate".equals(attrName) || "zbdate".equals(attrName)) {
			etContent.setVisibility(View.GONE);
			tvContent.setVisibility(View.VISIBLE);
			tvContent.setText(value);
			rl_modify.setOnClickListener(popDateListener);
		} else if ("csxz".equals(attrName)) {
			rlSelect.setVisibility(View.VISIBLE);
			rl_modify.setVisibility(View.GONE);
			// tvSelect starts with the label CommonUtil.getCsxz returns for the stored value.
			tvSelect.setText(CommonUtil.getCsxz(value));
			rlSelect.setOnClickListener(mZzmmListener);
		} else if ("dzzxx".equals(attrName)) {
			rlSelect.setVisibility(View.VISIBLE);
			rl_modify.setVisibility(View.GONE);
			tvSelect.setText(CommonUtil.getDzzxx(value));
			rlSelect.setOnClickListener(mXlListener);
		} else {
			// The clear-button listeners are attached before the initial text is set, so the
			// watcher sees that text and shows the button when it is non-empty.
			initListener(etContent, ll_duty_delete);
			etContent.setText(value);
		}
		llComplete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if ("jdate".equals(attrName) || "zbdate".equals(attrName)) {
					// An empty date stops the save with a toast, and no request is sent.
					if (TextUtils.isEmpty(tvContent.getText().toString()
							.trim())) {
						tvContent.requestFocus();
						tvContent.setText(null);
						ToastUtils.showCenterBeautifulToast(context,
								"请输选择日期！", Toast.LENGTH_SHORT).show();
						return;
					}
					String content = tvContent.getText().toString().trim();
					updateSoapData(content);
				} else if ("csxz".equals(attrName)) {
					// The label is mapped back to a code by substring. Text containing 自置 sends
					// "1", text containing 租赁 sends "2", and any other text sends "0".
					String content = tvSelect.getText().toString();
					if (content.contains("自置")) {
						content = "1";
					} else if (content.contains("租赁")) {
						content = "2";
					} else {
						content = "0";
					}
					updateSoapData(content);
				} else if ("dzzxx".equals(attrName)) {
					// Here text containing 独立 sends "1", 联合 sends "2" and 挂靠 sends "3". Anything
					// else falls through to "4".
					String content = tvSelect.getText().toString();
					if (content.contains("独立")) {
						content = "1";
					} else if (content.contains("联合")) {
						content = "2";
					} else if (content.contains("挂靠")) {
						content = "3";
					} else {
						content = "4";
					}
					updateSoapData(content);
				} else {
					// Empty free text shows a dialog saying every field is required, and nothing
					// is saved.
					if (TextUtils.isEmpty(etContent.getText().toString().trim())) {
						etContent.requestFocus();
						etContent.setText(null);
						AlertDialog.Builder localBuilder = new AlertDialog.Builder(
								context);
						localBuilder.setTitle("提示");
						localBuilder
								.setMessage("所有信息均为必填项，如果信息填写不全，则会影响您正常使用部分会员服务功能!");
						localBuilder.setNegativeButton("确定", null);
						localBuilder.show();
						return;
					}
					// Phone fields must be 11 digits starting with 1 and then 3–8. For example,
					// "13812345678" passes, while "12812345678" fails on its second digit.
					if ("zrsj".equals(attrName) || "xzsj".equals(attrName)) {
						if (!etContent
								.getText()
								.toString()
								.trim()
								.matches(
										"^1[345678]\\d{9}" + "$")) {
							AlertDialog.Builder localBuilder = new AlertDialog.Builder(
									context);
							localBuilder.setTitle("提示");
							localBuilder.setMessage("请输入正确的手机号码！");
							localBuilder.setNegativeButton("确定", null);
							localBuilder.show();
							return;
						}
					}
					updateSoapData(etContent.getText().toString().trim());
				}
			}
		});
	}

	@Override
	public void initData() {
		// These arrays back both popup lists, so they must be loaded before either list is tapped.
		mCsxzs = getResources().getStringArray(R.array.csxz);
		mDzzxxs = getResources().getStringArray(R.array.dzzxx);
	}

	protected void updateSoapData(final String content) {
		checkNetworkAvailable();

		// LinkedHashMap keeps the parameters in insertion order: id, attrName, value, parnt.
		final LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("id", LayerApplication.mUser.id);
		params.put("attrName", attrName);
		params.put("value", content);
		params.put("parnt", LayerApplication.mUser.parnt);

		new AsyncSoapRequestUtils(new SoapHandlerResponseInterface() {

			@Override
			public void onFailure() {
				ToastUtils.showCenterBeautifulToast(context, "修改失败，请检查网络!",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(String reponse) {
				try {
					JSONObject json = new JSONObject(reponse);
					String error = json.optString("error");
					// optString returns an empty string when "error" is missing, so such a reply
					// counts as a failure.
					if ("0".equals(error)) {
						ToastUtils.showCenterBeautifulToast(context, "修改成功!",
								Toast.LENGTH_SHORT).show();
						mIntent = new Intent(context,
								MemberLawyerInfoActivity.class);
						mIntent.putExtra("value", content);
						setResult(RESULT_OK, mIntent);
						finish();
					} else {
						ToastUtils.showCenterBeautifulToast(context, "数据库操作出错!",
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// A reply that is not JSON is only logged. No toast is shown and the screen
					// stays open.
					e.printStackTrace();
				}
			}
		}).asyncSoapRequest("update", "UserService", params);
	}

	// 输入框有内容时显示清除按钮，点击清除按钮清空输入
	private void initListener(final EditText inputEditText,
			final LinearLayout deleteLinearLayout) {
		// Shows the clear button whenever the field has text and hides it once the field is empty.
		inputEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!TextUtils.isEmpty(s)) {
					deleteLinearLayout.setVisibility(View.VISIBLE);
				} else {
					deleteLinearLayout.setVisibility(View.INVISIBLE);
				}
			}

		});

		inputEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Losing focus always hides the clear button. Gaining focus shows it only if the
				// field already has text.
				if (!hasFocus) {
					deleteLinearLayout.setVisibility(View.INVISIBLE);
				} else if (hasFocus
						&& !TextUtils.isEmpty(inputEditText.getText()
								.toString())) {
					deleteLinearLayout.setVisibility(View.VISIBLE);
				}
			}

		});

		deleteLinearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Setting empty text fires afterTextChanged, which then hides the clear button.
				inputEditText.setText("");
			}

		});
	}

	/**
	 * Opens the popup list for the dzzxx attribute. The adapter and popup are created on the first
	 * tap and reused after that.
	 */
	private OnClickListener mXlListener = new OnClickListener() {
		@Override
		public void onClick(View v) {

			View view = LayoutInflater.from(context).inflate(R.layout.pop_more,
					null);
			mDzzxxLv = (ListView) view.findViewById(R.id.lv_pop_more);
			mDzzxxLv.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The adapter wraps mDzzxxs itself, so the clicked position indexes that array
					// directly.
					tvSelect.setText(mDzzxxs[position]);
					popDzzxxWin.dismiss();
				}
			});
			if (mDzzxxAdapter == null) {
				mDzzxxAdapter = new ArrayAdapter<String>(context,
						R.layout.pop_post_item, mDzzxxs);
				mDzzxxLv.setAdapter(mDzzxxAdapter);
			} else {
				mDzzxxAdapter.notifyDataSetChanged();
			}
			if (popDzzxxWin == null) {
				popDzzxxWin = new PopupWindow(view);
				popDzzxxWin.setFocusable(true);

				// The width is 49% of mApplication.mWidth. For example, 1080 gives (int)(529.2) =
				// 529 pixels.
				popDzzxxWin.setWidth((int) (mApplication.mWidth * 0.49f));
				popDzzxxWin.setHeight(LayoutParams.WRAP_CONTENT);
				popDzzxxWin.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.recruit_infor_item_selector_normal));
				popDzzxxWin.setOutsideTouchable(true);
			}
			popDzzxxWin.showAsDropDown(tvSelect, 0, 0);
		}
	};

	/**
	 * Opens the popup list for the csxz attribute. It works like the dzzxx list but spans the full
	 * width.
	 */
	private OnClickListener mZzmmListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			View view = LayoutInflater.from(context).inflate(R.layout.pop_more,
					null);
			mCsxzLv = (ListView) view.findViewById(R.id.lv_pop_more);
			mCsxzLv.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The adapter wraps mCsxzs, so position selects the matching label, which the
					// complete handler later maps back to a code.
					tvSelect.setText(mCsxzs[position]);
					popCsxzWin.dismiss();
				}
			});
			if (mCsxzAdapter == null) {
				mCsxzAdapter = new ArrayAdapter<String>(context,
						R.layout.pop_post_item, mCsxzs);
				mCsxzLv.setAdapter(mCsxzAdapter);
			} else {
				mCsxzAdapter.notifyDataSetChanged();
			}
			if (popCsxzWin == null) {
				popCsxzWin = new PopupWindow(view);
				popCsxzWin.setFocusable(true);

				popCsxzWin.setWidth(LayoutParams.MATCH_PARENT);
				popCsxzWin.setHeight(LayoutParams.WRAP_CONTENT);
				popCsxzWin.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.recruit_infor_item_selector_normal));
				popCsxzWin.setOutsideTouchable(true);
			}
			popCsxzWin.showAsDropDown(tvSelect, 0, 0);
		}
	};
}
