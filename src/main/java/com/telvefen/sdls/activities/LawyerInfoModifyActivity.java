/*
 * An Android screen for editing one field of the signed-in lawyer's profile, chosen by the
 * "attrName" extra, with the old value in "value" and the bar text in "title". initView reads the
 * extras, builds the address picker and limits phone input, and setListener switches the layout to
 * a date popup, a list popup, the address dialog or a plain text box. The Complete button checks
 * the input, turns list choices into codes and calls updateSoapData. That sends an "update" SOAP
 * request and, when the JSON reply has "error" equal to "0", returns the new value as the activity
 * result and closes the screen.
 */
package com.telvefen.sdls.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.telvefen.sdls.view.BottomDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One activity serves every editable attribute; attrName, set once in initView, decides which
 * input the user sees and how Complete checks and encodes the text before it is sent.
 */
public class LawyerInfoModifyActivity extends BaseActivity {

    @ViewInject(R.id.ll_duty_delete)
    private LinearLayout ll_duty_delete;
    @ViewInject(R.id.et_modify_content)
    private EditText etContent;
    @ViewInject(R.id.ll_complete)
    private LinearLayout llComplete;
    private LinearLayout ll;
    @ViewInject(R.id.rl_modify)
    private RelativeLayout rl_modify;
    @ViewInject(R.id.tv_modify_content)
    private TextView tvContent;
    /**
     * Built only after a successful update and passed to setResult, so the caller receives the new
     * value under "value".
     */
    protected Intent mIntent;
    /**
     * Field key from the launching intent; it picks the layout branch in setListener and the check
     * in the Complete handler, and is sent to the server as "attrName".
     */
    private String attrName;
    /**
     * Old value from the intent, shown as the starting text; for zzmm and xl it is run through
     * CommonUtil before it is shown.
     */
    private String value;
    private String title;
    private static final String TAG = "LawyerModify";
    private ImageView img;
    @ViewInject(R.id.tv_select)
    private TextView tvSelect;
    @ViewInject(R.id.rl_select)
    private RelativeLayout rlSelect;
    private ArrayAdapter<String> mZzmmAdapter;
    private ArrayAdapter<String> mXlAdapter;
    private PopupWindow popXlWin;
    private PopupWindow popZzmmWin;
    private String[] mZZMMs = null;
    private String[] mXls = null;
    /**
     * Date popup; it is nulled after a date is confirmed, so the next click builds a fresh one.
     */
    private PopupWindow popWin;
    private ListView mXlLv;
    private ListView mZzmmLv;
    private BottomDialog addressBottomDialog;
    private ArrayAdapter<String> mAddressAdapter;
    /**
     * Filled in initView for the bottom dialog's adapter and loaded again in setListener for the
     * address branch.
     */
    private String[] mAddress = null;
    private ListView mAddressLv;
    private PopupWindow popAddressWin;
    private ImageView cha;
    private ListView lv_selectAddress;

    @Override
    public void initView() {
        attrName = getIntent().getStringExtra("attrName");
        Log.d(TAG, "attrName is " + attrName);
        value = getIntent().getStringExtra("value");
        Log.d(TAG, "value is " + value);
        title = getIntent().getStringExtra("title");
        setContentView(R.layout.lawyer_modify_layout);
        ll = (LinearLayout) findViewById(R.id.gai);
        img = (ImageView) findViewById(R.id.img);
        cha = (ImageView) findViewById(R.id.cha);
        // The address dialog and its list are built for every attribute, not only for jiguan and
        // jaddress, so mAddressListener can just show it.
        addressBottomDialog = new BottomDialog(this).builder(R.layout.dialog_select_address);
        View contentView = addressBottomDialog.getView();
        lv_selectAddress = (ListView) contentView.findViewById(R.id.lv_selectAddress);
        mAddress = getResources().getStringArray(R.array.address);
        mAddressAdapter = new ArrayAdapter<String>(context, R.layout.pop_post_item, mAddress);
        lv_selectAddress.setAdapter(mAddressAdapter);
        lv_selectAddress.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Writes the picked entry into tvSelect, which the Complete handler reads back
                // later; tvSelect is filled by ViewUtils.inject below, but this runs only on a
                // click, after injection.
                tvSelect.setText(mAddress[position]);
                addressBottomDialog.dismiss();
            }
        });
        initTitleBar();
        setTitleBarTitle(title);
        showOrDismissRightIcon(View.INVISIBLE);
        // The @ViewInject fields are null until this call, so the mobile branch below, which
        // touches llComplete and etContent, must run after it.
        ViewUtils.inject(this);
        if ("mobile".equals(attrName)) {
            cha.setVisibility(View.GONE);
            llComplete.setVisibility(View.VISIBLE);
            ll.setVisibility(View.GONE);
            // Phone keypad plus an 11-character cap, matching the 11 digits the mobile check in
            // setListener expects.
            etContent.setInputType(InputType.TYPE_CLASS_PHONE);
            etContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        }
    }


    @Override
    public void setListener() {

        // Date fields swap the EditText for a read-only TextView that only the date popup can
        // change.
        if ("cdate".equals(attrName) || "partnerdate".equals(attrName)) {
            etContent.setVisibility(View.GONE);
            tvContent.setVisibility(View.VISIBLE);
            tvContent.setText(value);
            rl_modify.setOnClickListener(popDateListener);
        } else if ("zzmm".equals(attrName)) {
            rlSelect.setVisibility(View.VISIBLE);
            rl_modify.setVisibility(View.GONE);
            // The stored value goes through CommonUtil.getZzmm before display, so the box shows
            // the label the list uses and not the raw stored value.
            String zzmm = CommonUtil.getZzmm(value);
            tvSelect.setText(zzmm);
            img.setVisibility(View.VISIBLE);
            rlSelect.setOnClickListener(mZzmmListener);
        } else if ("xl".equals(attrName)) {
            rlSelect.setVisibility(View.VISIBLE);
            rl_modify.setVisibility(View.GONE);
            String xl = CommonUtil.getXl(value);
            tvSelect.setText(xl);
            rlSelect.setOnClickListener(mXlListener);
        } else if ("jiguan".equals(attrName) || "jaddress".equals(attrName)) {
            mAddress = getResources().getStringArray(R.array.address);
            rlSelect.setVisibility(View.VISIBLE);
            rl_modify.setVisibility(View.GONE);
            img.setVisibility(View.VISIBLE);
            // The saved place is shown only when it exactly equals an entry in R.array.address;
            // for example, a value missing from that array shows "请选择", which Complete then
            // rejects.
            List<String> strings = Arrays.asList(mAddress);
            boolean contains = strings.contains(value);
            if (contains) {
                tvSelect.setText(value);
            } else {
                tvSelect.setText("请选择");
            }
            rlSelect.setOnClickListener(mAddressListener);
        } else if ("address".equals(attrName)) {
            // Free-text fields such as address, hk and email get the clear-button behavior, show
            // the old text, hide cha and ll, and show the Complete button.
            initListener(etContent, ll_duty_delete);
            cha.setVisibility(View.GONE);
            etContent.setText(value);
            llComplete.setVisibility(View.VISIBLE);
            ll.setVisibility(View.GONE);
        } else if ("hk".equals(attrName)) {
            initListener(etContent, ll_duty_delete);
            cha.setVisibility(View.GONE);
            etContent.setText(value);
            llComplete.setVisibility(View.VISIBLE);
            ll.setVisibility(View.GONE);
        } else if ("email".equals(attrName)) {
            initListener(etContent, ll_duty_delete);
            cha.setVisibility(View.GONE);
            etContent.setText(value);
            llComplete.setVisibility(View.VISIBLE);
            ll.setVisibility(View.GONE);
        }  else {
            // Any other attribute keeps the default layout and only gets the clear button and the
            // old text.
            initListener(etContent, ll_duty_delete);
            etContent.setText(value);
        }
        llComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("cdate".equals(attrName) || "partnerdate".equals(attrName)) {
                    // A blank date shows a toast and sends nothing; the trim means whitespace
                    // alone counts as blank.
                    if (TextUtils.isEmpty(tvContent.getText().toString().trim())) {
                        tvContent.requestFocus();
                        tvContent.setText(null);
                        ToastUtils.showCenterBeautifulToast(context, "请输选择日期！", Toast.LENGTH_SHORT).show();
                    } else {
                        updateSoapData(tvContent.getText().toString().trim());
                    }
                } else if ("zzmm".equals(attrName)) {
                    String content = tvSelect.getText().toString();
                    // The shown label becomes a numeric code by substring match, and the first
                    // match wins; for example, text holding "中共党员" is sent as "4", and any label
                    // that matches none of the three becomes "15".
                    if (content.contains("民主党派")) {
                        content = "1";
                    } else if (content.contains("中共党员")) {
                        content = "4";
                    } else if (content.contains("共青团员")) {
                        content = "14";
                    } else {
                        content = "15";
                    }
                    updateSoapData(content);
                } else if ("xl".equals(attrName)) {
                    String content = tvSelect.getText().toString();
                    // Same scheme for xl: "博士"→"1", "硕士"→"2", "本科"→"3", anything else→"4", so an
                    // unselected or unknown label still sends "4".
                    if (content.contains("博士")) {
                        content = "1";
                    } else if (content.contains("硕士")) {
                        content = "2";
                    } else if (content.contains("本科")) {
                        content = "3";
                    } else {
                        content = "4";
                    }
                    updateSoapData(content);
                } else if ("jiguan".equals(attrName) || "jaddress".equals(attrName)) {
                    String content = tvSelect.getText().toString();
                    // Both an empty box and the "请选择" placeholder from setListener count as no
                    // choice and bring up the required-field dialog.
                    if (TextUtils.isEmpty(content) || "请选择".equals(content)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle("提示");
                        builder.setMessage("所有信息均为必填项，如果信息填写不全，则会影响您正常使用部分会员服务功能!");
                        builder.setNegativeButton("确定", null);
                        builder.show();
                    } else {
                        updateSoapData(content);
                    }
                } else {
                    // Blank text entry, after trimming, brings up the required-field dialog before
                    // any format check runs.
                    if (TextUtils.isEmpty(etContent.getText().toString().trim())) {
                        etContent.requestFocus();
                        etContent.setText(null);
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle("提示");
                        builder.setMessage("所有信息均为必填项，如果信息填写不全，则会影响您正常使用部分会员服务功能!");
                        builder.setNegativeButton("确定", null);
                        builder.show();
                    } else if ("mobile".equals(attrName)) {
                        // Accepts exactly 11 digits: a 1, then 3 to 8, then nine more; for example
                        // "13812345678" passes, while "12812345678" fails on its second digit.
                        if (!etContent.getText().toString().trim().matches("^1[345678]\\d{9}$")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setTitle("提示");
                            builder.setMessage("请输入正确的手机号码！");
                            builder.setNegativeButton("确定", null);
                            builder.show();
                            // The return skips updateSoapData, so a bad number is never sent.
                            return;
                        }
                        updateSoapData(etContent.getText().toString().trim());
                    } else if ("email".equals(attrName)) {
                        if (!etContent.getText().toString().trim().matches("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setTitle("提示");
                            builder.setMessage("请输入正确的邮箱地址！");
                            builder.setNegativeButton("确定", null);
                            builder.show();
                            return;
                        }
                        updateSoapData(etContent.getText().toString().trim());
                    } else {
                        // Any other text attribute is sent trimmed, with no format check.
                        updateSoapData(etContent.getText().toString().trim());
                    }
                }
            }
        });
    }

    @Override
    public void initData() {
        // These arrays back the zzmm and xl popups; the list click handlers index them by
        // position, so they must be loaded before either list is clicked.
        mZZMMs = getResources().getStringArray(R.array.zzmm);
        mXls = getResources().getStringArray(R.array.xl);
    }

    private View.OnClickListener popDateListener = new View.OnClickListener() {
        // Created once with the listener, so the picker always opens on the date this activity was
        // built, not on the date in tvContent.
        Calendar calendar = Calendar.getInstance();
        private DatePicker mDatePicker;
        private Button confirmDate;

        @Override
        public void onClick(View v) {
            // Stops a second popup from stacking on a visible one; a popup closed by an outside
            // touch stays non-null but is not showing, so a later click builds a new one.
            if (popWin != null && popWin.isShowing()) return;
            switch (v.getId()) {
                default:
                    LinearLayout popDate = (LinearLayout) getLayoutInflater().inflate(R.layout.pop_date, null);
                    popWin = new PopupWindow(popDate);
                    popWin.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
                    popWin.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                    popWin.setBackgroundDrawable(getResources().getDrawable(R.drawable.rect_gray_pop_date));
                    popWin.setOutsideTouchable(true);// 允许在编辑框以外的地方触发关闭popupwindow
                    mDatePicker = (DatePicker) popDate.findViewById(R.id.datePicker);
                    Calendar instance = Calendar.getInstance();
                    // The null listener means date changes are read only when confirm is pressed.
                    mDatePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
                    popWin.showAsDropDown(tvContent, 0, 0);
                    confirmDate = (Button) popDate.findViewById(R.id.confirm_button);
                    confirmDate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reads the picker's calendar view time in milliseconds and formats it
                            // with Const.TODAY_FORMAT into the text that Complete later sends.
                            tvContent.setText(Const.TODAY_FORMAT.format(Long.valueOf(mDatePicker.getCalendarView().getDate())));
                            popWin.dismiss();
                            // Clearing the reference lets the guard above open a new popup on the
                            // next click.
                            popWin = null;
                        }
                    });
                    break;
            }
        }
    };
    private View.OnClickListener mXlListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each click inflates a fresh list view, but the adapter is set and the window created
            // only when they are still null, so both are built on the first click and reused
            // after.
            View popView = LayoutInflater.from(context).inflate(R.layout.pop_more, null);
            mXlLv = (ListView) popView.findViewById(R.id.lv_pop_more);
            mXlLv.setOnItemClickListener(new AdapterView.OnItemClickListener() { // 类别列表的item点击事件
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Position indexes straight into mXls, the same array the adapter shows, so
                    // the text matches the row tapped.
                    tvSelect.setText(mXls[position]);
                    popXlWin.dismiss();
                }
            });
            if (mXlAdapter == null) {
                mXlAdapter = new ArrayAdapter<String>(context, R.layout.pop_post_item, mXls);
                mXlLv.setAdapter(mXlAdapter);
            } else {
                mXlAdapter.notifyDataSetChanged();
            }
            if (popXlWin == null) {
                popXlWin = new PopupWindow(popView);
                popXlWin.setFocusable(true);
                // Popup width is 49% of mApplication.mWidth; for example a width of 1080 gives
                // (int)(529.2) = 529.
                popXlWin.setWidth((int) (mApplication.mWidth * 0.49f));
                popXlWin.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                popXlWin.setBackgroundDrawable(getResources().getDrawable(R.drawable.recruit_infor_item_selector_normal));
                popXlWin.setOutsideTouchable(true);// 允许在编辑框以外的地方触发关闭popupwindow
            }
            popXlWin.showAsDropDown(tvSelect, 0, 0);
        }
    };
    private View.OnClickListener mZzmmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            View popView = LayoutInflater.from(context).inflate(R.layout.pop_more, null);
            mZzmmLv = (ListView) popView.findViewById(R.id.lv_pop_more);
            mZzmmLv.setOnItemClickListener(new AdapterView.OnItemClickListener() { // 类别列表的item点击事件
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Position indexes into mZZMMs, the array backing mZzmmAdapter, so the label
                    // placed in tvSelect is the row tapped.
                    tvSelect.setText(mZZMMs[position]);
                    popZzmmWin.dismiss();
                }
            });
            if (mZzmmAdapter == null) {
                mZzmmAdapter = new ArrayAdapter<String>(context, R.layout.pop_post_item, mZZMMs);
                mZzmmLv.setAdapter(mZzmmAdapter);
            } else {
                mZzmmAdapter.notifyDataSetChanged();
            }
            // Like the xl popup, the window is created once and then shown again below tvSelect on
            // each click.
            if (popZzmmWin == null) {
                popZzmmWin = new PopupWindow(popView);
                popZzmmWin.setFocusable(true);
                popZzmmWin.setWidth((int) (mApplication.mWidth * 0.49f));
                popZzmmWin.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                popZzmmWin.setBackgroundDrawable(getResources().getDrawable(R.drawable.recruit_infor_item_selector_normal));
                popZzmmWin.setOutsideTouchable(true);// 允许在编辑框以外的地方触发关闭popupwindow
            }
            popZzmmWin.showAsDropDown(tvSelect, 0, 0);
        }
    };
    private View.OnClickListener mAddressListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The dialog and its list were built in initView; its item handler writes the choice
            // into tvSelect and closes it.
            addressBottomDialog.show();
        }
    };

    /**
     * Sends one attribute change for the current user, and on a success reply hands content back
     * to the caller and finishes.
     */
    protected void updateSoapData(final String content) {
        checkNetworkAvailable();

        // A LinkedHashMap keeps the insertion order of id, attrName, value and parnt when the
        // request is built.
        LinkedHashMap<String, String> xmlDataStruct = new LinkedHashMap<String, String>();
        // Reads id and parnt from LayerApplication.mUser, so a user must be set there before this
        // runs.
        xmlDataStruct.put("id", LayerApplication.mUser.id);
        xmlDataStruct.put("attrName", attrName);
        xmlDataStruct.put("value", content);
        xmlDataStruct.put("parnt", LayerApplication.mUser.parnt);

        new AsyncSoapRequestUtils(new SoapHandlerResponseInterface() {
            @Override
            public void onSuccess(String reponse) {
                try {
                    JSONObject jsonObject = new JSONObject(reponse);
                    String error = jsonObject.optString("error");
                    // Only an "error" of exactly "0" counts as success; optString gives "" when
                    // the key is missing, so that case shows the database-error toast.
                    if ("0".equals(error)) {
                        ToastUtils.showCenterBeautifulToast(context, "修改成功!", Toast.LENGTH_SHORT).show();
                        mIntent = new Intent(context, MemberLawyerInfoActivity.class);
                        mIntent.putExtra("value", content);
                        // The result carries the code or text that was sent, such as "4" for a
                        // zzmm choice, not the label on screen.
                        LawyerInfoModifyActivity.this.setResult(RESULT_OK, mIntent);
                        finish();
                    } else {
                        ToastUtils.showCenterBeautifulToast(context, "数据库操作出错!", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure() {

            }
        }).asyncSoapRequest("update", "UserService", xmlDataStruct);
    }

    /**
     * Links an input to its clear button: the button shows only while the field has focus and
     * holds text, and tapping it empties the field.
     */
    private void initListener(final EditText inputEditText, final LinearLayout deleteLinearLayout) {
        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, including setText calls, so filling in the old value in
                // setListener shows the button at once.
                if (!TextUtils.isEmpty(s)) {
                    deleteLinearLayout.setVisibility(View.VISIBLE);
                } else {
                    deleteLinearLayout.setVisibility(View.INVISIBLE);
                }
            }
        });

        inputEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus always hides the button; gaining focus shows it only when there is
                // text.
                if (!hasFocus) {
                    deleteLinearLayout.setVisibility(View.INVISIBLE);
                } else if (hasFocus && !TextUtils.isEmpty(inputEditText.getText().toString())) {
                    deleteLinearLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        deleteLinearLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Setting empty text fires afterTextChanged, which then hides this same button.
                inputEditText.setText("");
            }
        });
    }
}
