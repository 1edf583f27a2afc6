/*
 * Lets the user enter a leave reason of at most 200 characters and submits it, with the logged-in
 * user's id and the "tid" passed in the launching intent, through the "leave" SOAP call on
 * "TrainService". A text watcher keeps a length counter current and trims input past the cap. When
 * the reply's msg code is "0", the screen shows the server's info text, returns RESULT_OK to its
 * caller and closes.
 */
package com.telvefen.sdls.activities;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvefen.sdls.LayerApplication;
import com.telvefen.sdls.R;
import com.telvefen.sdls.base.BaseActivity;
import com.telvefen.sdls.net.AsyncSoapRequestUtils;
import com.telvefen.sdls.net.SoapHandlerResponseInterface;
import com.telvefen.sdls.utils.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LeaveActivity extends BaseActivity  {
	@ViewInject(R.id.ll_complete)
	private LinearLayout llComplete;
	@ViewInject(R.id.et_reason)
	private EditText etReason;
	@ViewInject(R.id.tv_num)
	private TextView tvNum;
	
	/**
	 * Character cap on the reason, enforced by the text watcher below.
	 */
	private int num = 200;
	private String tid;
	
	private Intent mIntent;
	private String reason;

	
	@Override
	public void initView() {
		setContentView(R.layout.leave_layout);
		initTitleBar();
		setTitleBarTitle("请假");
		ViewUtils.inject(this);
	}

	@Override
	public void setListener() {
		llComplete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Kept in a field because updateSoapData reads the reason from here rather than
				// taking it as an argument.
				reason = etReason.getText().toString().trim();
				if(TextUtils.isEmpty(reason)){
					ToastUtils.showCenterBeautifulToast(context, "请输入请假原因!", Toast.LENGTH_SHORT).show();
				}else {
					updateSoapData();
				}
				
				
			}
			
		});
		etReason.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int selectionStart ;
			private int selectionEnd ;
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Remembers the latest text so afterTextChanged can compare its length against
				// num.
				temp = s;
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				int sLen = s.length();
				int dLen = num -sLen;
				// Shows the current length against the fixed 200 label, e.g. "57/200字".
				tvNum.setText(s.length()+"/200字");
				selectionStart = etReason.getSelectionStart();
				selectionEnd = etReason.getSelectionEnd();
				// over the limit: drop the character just typed and keep the cursor in place
				if (temp.length() > num) {
					// Example: at 201 characters with the cursor at 57, the range 56..57 is
					// removed, leaving 200 characters.
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionStart;
					// setText resets the cursor, so the saved position is applied again; the
					// watcher fires again, but the text is now within the cap, so nothing more is
					// trimmed.
					etReason.setText(s);
					etReason.setSelection(tempSelection);
				}
			}
		});
	}

	@Override
	public void initData() {
		 // Null if the caller passed no "tid" extra; it is sent unchanged as a request parameter.
		 tid = getIntent().getStringExtra("tid");
	}

	protected void updateSoapData() {
		checkNetworkAvailable();
		// A LinkedHashMap keeps the parameters in insertion order: uid, tid, then reason.
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("uid", mApplication.mUser.id);
		params.put("tid", tid);
		params.put("reason", reason);
		new AsyncSoapRequestUtils(new SoapHandlerResponseInterface() {
			@Override
			public void onSuccess(String reponse) {
				dismissLoadingView();
				try {  
					// A reply that is not valid JSON is only logged, and the screen stays open.
					JSONObject jsonObject=new JSONObject(reponse);
					String msg=jsonObject.optString("msg");
					String info=jsonObject.optString("info");
					ToastUtils.showCenterBeautifulToast(context, info, Toast.LENGTH_SHORT).show();
					// Only msg "0" closes the screen and returns RESULT_OK to the caller;
					// other codes just show the server's info text.
					if("0".equals(msg)){
						// This intent only carries the result back to the caller through
						// setResult; nothing is started with it.
						mIntent = new Intent(context, SpotTrainingActivity.class);
						setResult(RESULT_OK,mIntent);
						finish();
					}else if("1".equals(msg)){
					}else if("2".equals(msg)){
					}else if("3".equals(msg)){
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure() {
			}
		}).asyncSoapRequest("leave", "TrainService", params);

	}
}
