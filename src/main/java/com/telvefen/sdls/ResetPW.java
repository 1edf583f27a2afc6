/*
 * Drives a password-reset screen: the user enters a phone number and taps one control to have the
 * server check it through checkPhoneNum, then enters a verification code and confirms, which sends
 * both values to resetPass. Both requests are built the same way: trimmed field text goes into an
 * ordered parameter map and is sent as an asynchronous SOAP call to UserService. Both replies are
 * parsed as JSON, and their msg is shown in a one-button dialog. Views are bound by annotation in
 * initView, so setListener must run after it.
 */
package com.telvefen.sdls;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvefen.sdls.base.BaseActivity;
import com.telvefen.sdls.net.AsyncSoapRequestUtils;
import com.telvefen.sdls.net.SoapHandlerResponseInterface;
import com.telvefen.sdls.utils.CommonDialog;
import com.telvefen.sdls.utils.MyDialog;
import com.telvefen.sdls.utils.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 密码重置
 */
public class ResetPW extends BaseActivity {

    private Intent intent;

    @ViewInject(R.id.et_name)
    private EditText et_name;

    @ViewInject(R.id.ll_name_delete)
    private LinearLayout ll_name_delete;

    @ViewInject(R.id.et_yanzhengma)
    private EditText et_yanzhengma;

    @ViewInject(R.id.tv_getyanzhengma)
    private TextView tv_getyanzhengma;

    @ViewInject(R.id.tv_ok)
    private TextView tv_ok;

    private MyDialog dialog;
    private Intent mIntent;
    /**
     * The layout must be set before ViewUtils.inject, because injection looks up the annotated ids
     * in the content view. Any injected field touched earlier would still be null.
     */
    @Override
    public void initView() {
        setContentView(R.layout.resetpw);
        initTitleBar();
        setTitleBarTitle("密码重置");
        ViewUtils.inject(this);
        et_name.setHint("手机号码");

    }
    @Override
    public void setListener() {


        // Keeps the clear button in step with the text: it is shown whenever the phone field holds
        // at least one character and hidden once the field is emptied, including when the clear
        // button itself empties it.
        et_name.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int count,
                                      int after) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s)) {

                    ll_name_delete.setVisibility(View.VISIBLE);
                }else{

                    ll_name_delete.setVisibility(View.INVISIBLE);
                }
            }
        });
        // Hides the clear button whenever the field loses focus, and shows it again on regaining
        // focus only if text remains.
        et_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus == false) {
                    ll_name_delete.setVisibility(View.INVISIBLE);
                } else {
                    if (hasFocus == true && !TextUtils.isEmpty(et_name.getText().toString())) {
                        ll_name_delete.setVisibility(View.VISIBLE);
                    }

                }
            }
        });



        ll_name_delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Setting empty text fires afterTextChanged above, which then hides this button.
                et_name.setText("");

            }
        });


        tv_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Checks run phone first, then code, and stop at the first empty one; trimming
                // makes "  " count as empty. Only the code field is also cleared, so stray spaces
                // are wiped there while a whitespace-only phone entry stays as typed.
                if (TextUtils.isEmpty(et_name.getText().toString().trim())) {

                    et_name.requestFocus();
                    ToastUtils.showCenterBeautifulToast(context, "请输入手机号!",
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                if (TextUtils.isEmpty(et_yanzhengma.getText().toString().trim())) {

                    et_yanzhengma.requestFocus();
                    et_yanzhengma.setText(null);
                    ToastUtils.showCenterBeautifulToast(context, "请输入验证码!",
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                loadSoapData();

            }
        });



        tv_getyanzhengma.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {

                getYanzhengma();

            }
        });
    }

    @Override
    public void initData() {

    }


    /**
     * Sends the trimmed phone number to checkPhoneNum. There is no emptiness check on this path,
     * so an empty string is sent if the field is blank.
     */
    private void getYanzhengma() {
        checkNetworkAvailable();
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        String phoneNum=et_name.getText().toString().trim();
        params.put("phoneNum", phoneNum);
        new AsyncSoapRequestUtils(new SoapHandlerResponseInterface() {
            @Override
            public void onSuccess(String reponse) {
                dismissLoadingView();
                Log.e("tester", reponse);
                try {
                    JSONObject jsonObject = new JSONObject(reponse);
                    // optString returns an empty string rather than null for a missing key, so the
                    // null test below passes for every parsable reply and the dialog shows
                    // whatever msg holds. A body that is not JSON only prints a stack trace.
                    String result=jsonObject.optString("result");
                    String msg=jsonObject.optString("msg");
                    if(msg!=null){
                        CommonDialog commonDialog = new CommonDialog(ResetPW.this,msg,"确定") {

                            // Confirming only closes the dialog; the screen stays open so the user
                            // can go on to enter the code.
                            @Override
                            public void SureClick() {


                            }
                        };
                        commonDialog.showDialog();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure() {
                // A transport failure is reported with a toast, while a parse failure in onSuccess
                // shows nothing.
                ToastUtils.showCenterBeautifulToast(context, "获取失败",
                        Toast.LENGTH_SHORT).show();
                dismissLoadingView();
            }
        }).asyncSoapRequest("checkPhoneNum", "UserService", params);
    }
    /**
     * Submits the phone number and code together to resetPass. It is reached only from the confirm
     * button, after both fields have passed the emptiness checks.
     */
    private void loadSoapData() {

        checkNetworkAvailable();
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        String phoneNum=et_name.getText().toString().trim();
        String code=et_yanzhengma.getText().toString().trim();
        params.put("phoneNum", phoneNum);
        params.put("code",code);
        new AsyncSoapRequestUtils(new SoapHandlerResponseInterface() {
            @Override
            public void onSuccess(String reponse) {
                dismissLoadingView();
                try {
                    JSONObject jsonObject = new JSONObject(reponse);
                    String result=jsonObject.optString("result");
                    String msg=jsonObject.optString("msg");
                    if(msg!=null){
                        CommonDialog commonDialog = new CommonDialog(ResetPW.this,msg,"确定") {

                            // Unlike the check request, confirming this dialog closes the whole
                            // screen, whatever the server's msg said.
                            @Override
                            public void SureClick() {
                                ResetPW.this.finish();

                            }
                        };
                        commonDialog.showDialog();
                    }



                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure() {

                // This failure path shows no toast; it only dismisses the loading view.
                dismissLoadingView();
            }
        }).asyncSoapRequest("resetPass",
                "UserService", params);
    }
}
