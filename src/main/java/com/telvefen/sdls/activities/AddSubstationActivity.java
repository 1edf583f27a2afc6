/*
 * Creates or edits one branch-office record made of a name, a category and a lawyer name. initData
 * reads an optional "substation" extra to prefill the three fields and keep its id, and fills the
 * category choices from a string array. The category field opens a drop-down list of those
 * choices. The complete button checks the fields in order, then sends them as a Gson-built JSON
 * string through an asynchronous "updateInfo" SOAP request. On a reply whose error is "0" the
 * activity returns a Substation built from the entered values as RESULT_OK and finishes.
 */
package com.telvefen.sdls.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.telvefen.sdls.LayerApplication;
import com.telvefen.sdls.R;
import com.telvefen.sdls.base.BaseActivity;
import com.telvefen.sdls.model.LawFirmInfo;
import com.telvefen.sdls.model.Substation;
import com.telvefen.sdls.net.AsyncSoapRequestUtils;
import com.telvefen.sdls.net.SoapHandlerResponseInterface;
import com.telvefen.sdls.utils.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AddSubstationActivity extends BaseActivity {

	@ViewInject(R.id.ll_substation_name_delete)
	private LinearLayout ll_substation_name_delete;
	/**
	 * The category popup, its adapter and its list are all created on the first click of the
	 * category field and kept for later clicks.
	 */
	private PopupWindow popFslbWin;
	private ArrayAdapter<String> mFslbAdapter;
	private ListView mFslbLv;
	@ViewInject(R.id.ll_complete)
	private LinearLayout llComplete;
	@ViewInject(R.id.tv_substation_name)
	private EditText tvSubstationName;
	@ViewInject(R.id.tv_substation_category)
	private TextView tvSubstationCategory;
	@ViewInject(R.id.tv_substation_lawyer_name)
	private EditText tvSubstationLawyerName;
	private Substation substation;
	/**
	 * Null means a new record and non-null means an edit; this choice picks the success toast and
	 * which id goes back to the caller.
	 */
	private String id;
	
	@Override
	public void initView() {
		setContentView(R.layout.add_substation_layout);
		initTitleBar();
		setTitleBarTitle("分所信息");
		showOrDismissRightIcon(View.INVISIBLE);
		// Injection runs after setContentView because the annotated fields are looked up in the
		// layout just set; setListener and initData use these fields, so it must have run first.
		ViewUtils.inject(this);
	}

	@Override
	public void setListener() {
		initListener(tvSubstationName, ll_substation_name_delete);
		llComplete.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Fields are checked in screen order and the first empty one stops the save; a
				// field holding only spaces trims to "" and fails, and setText(null) then clears
				// it.
				if(TextUtils.isEmpty(tvSubstationName.getText().toString().trim())) {
					tvSubstationName.requestFocus();
					tvSubstationName.setText(null);
					ToastUtils.showCenterBeautifulToast(context, "请输入分所名字",
							Toast.LENGTH_SHORT).show();
					return;
				}
				// The category is only ever filled from the popup list, so it gets a toast but no
				// focus or clearing.
				if(TextUtils.isEmpty(tvSubstationCategory.getText().toString().trim())) {
					ToastUtils.showCenterBeautifulToast(context, "请选择分所类别",
							Toast.LENGTH_SHORT).show();
					return;
				}
				if(TextUtils.isEmpty(tvSubstationLawyerName.getText().toString().trim())) {
					tvSubstationLawyerName.requestFocus();
					tvSubstationLawyerName.setText(null);
					ToastUtils.showCenterBeautifulToast(context, "请输入律师姓名",
							Toast.LENGTH_SHORT).show();
					return;
				}
				updateSoapData(tvSubstationName.getText().toString().trim(),
							   tvSubstationCategory.getText().toString().trim(), 
							   tvSubstationLawyerName.getText().toString().trim());
			}
		});
		tvSubstationCategory.setOnClickListener(mXlListener);
	}
	

	/**
	 * Holds the result intent built in the success callback.
	 */
	protected Intent mIntent;
	/**
	 * Maps the form to the request: xm carries the name, fbr the category and bgxx the lawyer
	 * name; the same three values are copied back into the returned Substation.
	 */
	protected void updateSoapData(final String xm, final String fbr, final String bgxx) {
	    
	    checkNetworkAvailable();
        
        // 参数属性集合
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        
        // 创建一个Gson对象
        Gson gson = new Gson();
        LawFirmInfo.Wdf wdf = new LawFirmInfo.Wdf();
        // Gson leaves out null fields by default, so a new record is sent with no id at all.
        wdf.id = id;
        wdf.xid = LayerApplication.mUser.id;
        wdf.bglx = "29";
        wdf.xm = xm;
        wdf.fbr = fbr;
        wdf.bgxx = bgxx;
        String attrJson = gson.toJson(wdf);
        
        params.put("attrJson", attrJson);
        
        AsyncSoapRequestUtils asyncSoapRequestUtils = new AsyncSoapRequestUtils(new SoapHandlerResponseInterface() {
            
            @Override
            public void onSuccess(String reponse) {
                try {
                    JSONObject jsonObject = new JSONObject(reponse);
                    String error = jsonObject.optString("error");
                    // optString returns "" when the key is missing, so a reply without "error" is
                    // treated as a failure.
                    if("0".equals(error)) {
                        String newId = jsonObject.optString("id");
                        mIntent = new Intent(context, SubstationActivity.class);
                        Bundle bundle = new Bundle();
                        Substation substation = new Substation();
                        // A new record takes the id the server returned; an edited one keeps the
                        // id it arrived with.
                        if(id == null) {
                            ToastUtils.showCenterBeautifulToast(context, "添加成功",
                                    Toast.LENGTH_SHORT).show();
                            substation.id = newId;
                        } else {
                            ToastUtils.showCenterBeautifulToast(context, "修改成功",
                                    Toast.LENGTH_SHORT).show();
                            substation.id = id;
                        }
                        substation.LawFirmName = xm;
                        substation.organization = fbr;
                        substation.LawyerName = bgxx;
                        bundle.putSerializable("substation", substation);
                        mIntent.putExtras(bundle);
                        setResult(Activity.RESULT_OK, mIntent);
                        id = newId;
                        finish();
                    } else {
                        ToastUtils.showCenterBeautifulToast(context, "数据库操作出错!",
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A reply that isn't JSON is only logged; the user sees no message and the
                    // screen stays open.
                    e.printStackTrace();
                }
            }
            
            @Override
            public void onFailure() {
                
            }
        });
        asyncSoapRequestUtils.asyncSoapRequest("updateInfo", "UserService", params);
    }

	/**
	 * Links a text field to its clear button. The button is shown whenever the text is non-empty,
	 * hidden when focus leaves, and shown again on focus if text remains.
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
				// Emptying the text fires afterTextChanged, which hides the clear button.
				inputEditText.setText("");
			}
		});
	}
	

	/**
	 * Null until initData loads R.array.fslb; the popup's adapter and item clicks read it.
	 */
	private String[] mFslbs = null;
	private OnClickListener mXlListener = new OnClickListener() {

		@SuppressLint("InflateParams")
		@Override
		public void onClick(View v) {
			// A fresh view is inflated on every click, but only the first one is ever placed in
			// the popup.
			View view = LayoutInflater.from(context).inflate(R.layout.pop_more, null);
			mFslbLv = (ListView) view.findViewById(R.id.lv_pop_more);
			mFslbLv.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					tvSubstationCategory.setText(mFslbs[position]);
					popFslbWin.dismiss();
				}

			});

			// Because the popup is created once, every later click shows the list inflated on the
			// first click, which already has this adapter and an item listener.
			if (mFslbAdapter == null) {
				mFslbAdapter = new ArrayAdapter<String>(context, R.layout.pop_post_item, mFslbs);
				mFslbLv.setAdapter(mFslbAdapter);
			} else {
				mFslbAdapter.notifyDataSetChanged();
			}
			if (popFslbWin == null) {
				popFslbWin = new PopupWindow(view);
				// Focusable, outside-touchable and a background drawable together let a tap
				// outside the popup close it.
				popFslbWin.setFocusable(true);
				popFslbWin.setWidth(LayoutParams.MATCH_PARENT);
				popFslbWin.setHeight(LayoutParams.WRAP_CONTENT);
				popFslbWin.setBackgroundDrawable(getResources().getDrawable(R.drawable.recruit_infor_item_selector_normal));
				popFslbWin.setOutsideTouchable(true);
			}

			 // Opens the list right under the category field at full width.
			 popFslbWin.showAsDropDown(tvSubstationCategory, 0 ,0);
		}

	};


	@Override
	public void initData() {
		// With no extra, substation stays null, id stays null and the save is an add.
		substation = (Substation) getIntent().getSerializableExtra("substation");
		mFslbs = getResources().getStringArray(R.array.fslb);
		if(substation != null) {
		    tvSubstationName.setText(substation.LawFirmName);
		    tvSubstationCategory.setText(substation.organization);
		    tvSubstationLawyerName.setText(substation.LawyerName);
		    id = substation.id;
		}
		
	}

}
