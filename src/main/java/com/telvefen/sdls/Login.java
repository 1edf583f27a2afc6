/*
 * Login screen: the user picks an identity (lawyer, code "10", or law firm, code "20") from a
 * drop-down, enters a name and password, ticks the agreement box and submits a SOAP login call.
 * initView fills the fields from preferences saved by earlier logins, and setListener wires the
 * clear buttons, password toggle, identity popup, agreement links and submit button. initData
 * fetches the device id sent with the request. The response leads either to a forced password
 * change, which returns through onActivityResult, or to direct success; both update
 * LayerApplication, save uid and password, send a login log and finish with RESULT_OK.
 */
package com.telvefen.sdls;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.DeviceUtils;
import com.google.gson.Gson;
import com.telvefen.sdls.activities.ChangePwdActivity;
import com.telvefen.sdls.activities.WebActivity;
import com.telvefen.sdls.base.BaseActivity;
import com.telvefen.sdls.model.User;
import com.telvefen.sdls.net.AsyncSoapRequestUtils;
import com.telvefen.sdls.net.SoapHandlerResponseInterface;
import com.telvefen.sdls.utils.EncryptUtil;
import com.telvefen.sdls.utils.MyDialog;
import com.telvefen.sdls.utils.SharePreUtil;
import com.telvefen.sdls.utils.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desp 登陆界面
 */

public class Login extends BaseActivity {

    @ViewInject(R.id.et_name)
    private EditText et_name;
    @ViewInject(R.id.ll_name_delete)
    private LinearLayout ll_name_delete;
    @ViewInject(R.id.et_yanzhengma)
    private EditText et_password;
    @ViewInject(R.id.show)
    private Button show;
    @ViewInject(R.id.rl_identity_arr)
    private RelativeLayout rl_identity_arr;
    /**
     * Its text is the identity label and its tag holds the code "10" or "20"; the submit check
     * looks only at the text.
     */
    @ViewInject(R.id.tv_login_identity)
    private TextView tv_login_identity;
    @ViewInject(R.id.tv_login)
    private TextView tv_login;
    /**
     * Must be ticked before any login request is sent.
     */
    @ViewInject(R.id.cb_yinsi)
    private CheckBox cb_yinsi;
    @ViewInject(R.id.tv_yinsi)
    private TextView tv_yinsi;


    @ViewInject(R.id.ll_password_delete)
    private LinearLayout ll_password_delete;

    @ViewInject(R.id.reset_pw)
    private TextView reset_pw;


    private Intent mIntent, intent;

    /**
     * Device id from DeviceUtils, set in initData and sent as androidnum with each login request.
     */
    private String androidnum;


    /**
     * Remember-login decides whether the whole user JSON is saved; remember-name saves only the
     * user name.
     */
    @ViewInject(R.id.cb_remember_login)
    private CheckBox cbRememberLogin;
    @ViewInject(R.id.cb_remember_name)
    private CheckBox cbRememberName;
    /**
     * False means the password is masked; showPass flips it after each tap.
     */
    private boolean showPassWord = false;
    /**
     * Display text of the last chosen identity, read from the "flag" preference and passed on to
     * ChangePwdActivity.
     */
    private String flag;

    //设备IMEI 获取权限用到的Code
    final int REQUEST_READ_PHONE_STATE = 10086;
    /**
     * Created on the first tap on the identity row and reused afterwards; onDestroy dismisses it
     * if it is showing.
     */
    private PopupWindow popWin;
    private TelephonyManager tm;
    private MyDialog dialog;
    private boolean first_login;

    @Override
    public void initView() {
        setContentView(R.layout.login);
        initTitleBar();
        setTitleBarTitle("会员登录");
        ViewUtils.inject(this);


        et_name.setHint(R.string.user_name_hint);
        et_password.setHint(R.string.password_hint);

        // Restores from the JSON saved under remember-login: parnt "10" or "20" sets the identity
        // label and its tag, the username fills the name field, and the box is ticked again.
        String userStr = SharePreUtil.getInstance().getString("user");
        Log.e("userStr",userStr);

        if (!TextUtils.isEmpty(userStr)) {
            Gson gson = new Gson();
            User user = gson.fromJson(userStr, User.class);
            if (user!=null){
                if ("10".equals(user.parnt)){
                    Log.e("律师",user.parnt);
                    tv_login_identity.setText("律师");
                    tv_login_identity.setTag("10");
                }else if ("20".equals(user.parnt)){
                    Log.e("律所",user.parnt);
                    tv_login_identity.setText("律所");
                    tv_login_identity.setTag("20");
                }
                et_name.setText(user.username);
                cbRememberLogin.setChecked(true);
            }
        }

        // Read after the saved user, so a remembered name and flag override what that JSON set;
        // flag changes only the label text, not its tag.
        String userNameStr = SharePreUtil.getInstance().getString("user_name");
        flag = SharePreUtil.getInstance().getString("flag");
        if(!TextUtils.isEmpty(userNameStr) ){
            Log.e("@@@@",userNameStr);
            et_name.setText(userNameStr);
            cbRememberName.setChecked(true);
        }
        if(!TextUtils.isEmpty(flag) ){
            tv_login_identity.setText(flag);
            cbRememberName.setChecked(true);
        }

        // Defaults to true when never saved; a successful login response sets it to false.
        first_login = SharePreUtil.getInstance().getBoolean("first_login", true);
    }

    /**
     * Chooses plain or masked text from the current state and then flips the state, so the button
     * text names the next action.
     */
    private void showPass() {
        if (!showPassWord) {
            et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            show.setText("隐藏");
        } else {
            et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
            show.setText("显示");
        }
        showPassWord = !showPassWord;
        et_password.postInvalidate();
    }

    @Override
    public void setListener() {
        show.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPass();
            }
        });
        et_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // The clear button shows only while the field holds text.
            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s)) {
                    ll_name_delete.setVisibility(View.VISIBLE);
                } else {
                    ll_name_delete.setVisibility(View.INVISIBLE);
                }
            }
        });
        et_name.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus hides the clear button; gaining focus shows it only when there is
                // text.
                if (!hasFocus) {
                    ll_name_delete.setVisibility(View.INVISIBLE);
                } else {
                    if (hasFocus && !TextUtils.isEmpty(et_name.getText().toString())) {
                        ll_name_delete.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        ll_name_delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                et_name.setText("");
            }
        });
        et_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s)) {
                    ll_password_delete.setVisibility(View.VISIBLE);
                }  else {
                    ll_password_delete.setVisibility(View.INVISIBLE);
                }
            }
        });
        et_password.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    ll_password_delete.setVisibility(View.INVISIBLE);
                }  else {
                    if (hasFocus && !TextUtils.isEmpty(et_password.getText().toString())) {
                        ll_password_delete.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        ll_password_delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                et_password.setText("");
            }
        });
        // Each choice sets the label, its tag and the "flag" and "PARNT" preferences; loadSoapData
        // reads the code from PARNT, not from the tag.
        rl_identity_arr.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                View popView = LayoutInflater.from(Login.this).inflate(R.layout.identity_arr, null);
                final TextView tv_lawyer = (TextView) popView.findViewById(R.id.tv_lawyer);
                final TextView  tv_lawyer_office = (TextView) popView.findViewById(R.id.tv_lawyer_office);
                tv_lawyer.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tv_login_identity.setText(tv_lawyer.getText().toString());
                        SharePreUtil.getInstance().putString("flag", "律师");
                        SharePreUtil.getInstance().putString("PARNT", "10");
                        tv_login_identity.setTag("10");
                        popWin.dismiss();
                    }
                });

                tv_lawyer_office.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tv_login_identity.setText(tv_lawyer_office.getText().toString());
                        SharePreUtil.getInstance().putString("flag", "律所");
                        SharePreUtil.getInstance().putString("PARNT", "20");
                        tv_login_identity.setTag("20");
                        popWin.dismiss();
                    }
                });
                //设置弹出框
                if (popWin == null) {
                    // Configured once; focusable plus outside-touchable lets a tap elsewhere close
                    // it, and it opens 2 pixels below the identity row.
                    popWin = new PopupWindow(popView);
                    popWin.setFocusable(true);
                    popWin.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                    popWin.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                    Drawable drawable = getResources().getDrawable(R.drawable.pull_down_background);
                    popWin.setBackgroundDrawable(drawable);
                    popWin.setOutsideTouchable(true);
                }
                popWin.showAsDropDown(rl_identity_arr, 0, 2);
            }
        });
        tv_login.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in the order agreement, identity, name, password; the first failure
                // focuses a view, shows a toast and stops. Text made only of spaces counts as
                // empty after trim.
                if(!cb_yinsi.isChecked()){
                    tv_login_identity.requestFocus();
                    ToastUtils.showCenterBeautifulToast(context, "请先勾选协议!", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(tv_login_identity.getText().toString().trim())) {
                    tv_login_identity.requestFocus();
                    ToastUtils.showCenterBeautifulToast(context, "请选择登录身份!", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(et_name.getText().toString().trim())) {
                    et_name.requestFocus();
                    ToastUtils.showCenterBeautifulToast(context, "请输入用户名!", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(et_password.getText().toString().trim())) {
                    et_password.requestFocus();
                    // Clears a password that held only spaces.
                    et_password.setText(null);
                    ToastUtils.showCenterBeautifulToast(context, "请输入密码!", Toast.LENGTH_SHORT).show();
                    return;
                }
                loadSoapData();
            }
        });

        reset_pw.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                 Intent intent = new Intent(Login.this,ResetPW.class);
                 startActivity(intent);
            }
        });

        //用户协议
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Opens WebActivity with the page title and address passed as extras.
                Intent bundleIntent = new Intent(Login.this,WebActivity.class);
                bundleIntent.putExtra("key_title", "用户协议");
                bundleIntent.putExtra("url", "https://www.lawyers-portal.example/appyhxy.htm");
                startActivity(bundleIntent);
            }

            @Override
            public void updateDrawState(TextPaint ds)
            {
                ds.setUnderlineText(false);//不显示下划线
            }
        };

        //隐私政策
        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {

                Intent bundleIntent = new Intent(Login.this,WebActivity.class);
                bundleIntent.putExtra("key_title", "隐私声明");
                bundleIntent.putExtra("url", "https://www.lawyers-portal.example/appyssm.htm");
                startActivity(bundleIntent);
            }

            @Override
            public void updateDrawState(TextPaint ds)
            {
                ds.setUnderlineText(false);//不显示下划线
            }
        };

        //开始，结束，设置文字颜色
        //开始，结束，设置链接功能
        SpannableString spannableString2 = new SpannableString("我已同意《首都律师用户服务协议》和《首都律师隐私权政策》");
        // Offsets count characters in the 28-character string: 4 to 16 covers the first bracketed
        // title with both brackets and 17 to 28 the second; each end index is exclusive.
        ForegroundColorSpan blueColor1 = new ForegroundColorSpan(getResources().getColor(R.color.sd_346DBD));
        spannableString2.setSpan(blueColor1, 4, 16, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString2.setSpan(clickableSpan, 4, 16, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        ForegroundColorSpan blueColor2 = new ForegroundColorSpan(getResources().getColor(R.color.sd_346DBD));
        spannableString2.setSpan(blueColor2, 17, 28, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString2.setSpan(clickableSpan1, 17, 28, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        // append adds the linked text after any text the layout already holds.
        tv_yinsi.append(spannableString2);
        //若不加setMovementMethod()方法，链接将不能点击
        tv_yinsi.setMovementMethod(LinkMovementMethod.getInstance());


    }

    @Override
    public void initData() {
        androidnum = DeviceUtils.getUniqueDeviceId();    //获取当前设备号
        Log.v("zg=====", "设备id：" + androidnum);
    }

    private void loadSoapData() {
        checkNetworkAvailable();
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        // The identity code written by the popup, sent as parnt.
        String parnt = SharePreUtil.getInstance().getString("PARNT");
        // Trimmed before sending, matching the empty checks in the submit handler.
        final String uname = et_name.getText().toString().trim();
        final String password = et_password.getText().toString().trim();
        params.put("uname", uname);
        params.put("password", password);
        params.put("parnt", parnt);
        params.put("androidnum", androidnum);

        new AsyncSoapRequestUtils(new SoapHandlerResponseInterface() {
            @Override
            public void onSuccess(String reponse) {
                dismissLoadingView();
                Log.e("jacky", "login response received");
                try {
                    // result "0" means success and the same JSON is parsed into a User; "1" and
                    // "3" show error toasts and any other code shows nothing. A JSONException is
                    // printed and the screen stays as it is.
                    JSONObject jsonObject = new JSONObject(reponse);
                    String result = jsonObject.optString("result");
                    if ("0".equals(result)) {
                        Gson gson = new Gson();
                        final User user = gson.fromJson(reponse, User.class);
                        if (user != null) {
                            // This same object becomes LayerApplication's user before its password
                            // is temporarily replaced below.
                            LayerApplication.getInstance().setmUser(user);
                            if (cbRememberLogin.isChecked()) {
                                // The password is swapped for its EncryptUtil form only while
                                // serializing and then restored, so the shared user object keeps
                                // the value it arrived with; toJson must run between the two
                                // assignments.
                                String plainPassword = user.password;
                                user.password = EncryptUtil.encryptOrDecryptContent(plainPassword);
                                SharePreUtil.getInstance().putString("user", gson.toJson(user));
                                user.password = plainPassword;
                            } else {
                                SharePreUtil.getInstance().putString("user", "");
                            }
                            // An unticked box stores an empty string, which initView treats as
                            // nothing saved.
                            if (cbRememberName.isChecked()) {
                                SharePreUtil.getInstance().putString("user_name", user.username);
                            } else {
                                SharePreUtil.getInstance().putString("user_name", "");
                            }

                            SharePreUtil.getInstance().putBoolean("first_login",false);

                            // The saved user and the login state are cleared first; the dialog's
                            // confirm action opens ChangePwdActivity with request code 10, passing
                            // the user's fields and the user object.
                            if ("0".equals(user.status)) {   //status为0的话，必须跳到到修改界面
                                SharePreUtil.getInstance().putInt("status", 1);
                                SharePreUtil.getInstance().putString("user", "");
                                mApplication.isLogin = false;
                                LayerApplication.mUser = new User();
                                dialog = new MyDialog(Login.this) {
                                    @Override
                                    public void SureClick() {
                                        Intent intent = new Intent(Login.this, ChangePwdActivity.class);
                                        intent.putExtra("xm", user.xm);
                                        intent.putExtra("username", user.username);
                                        intent.putExtra("parnt", parnt);
                                        intent.putExtra("flag", flag);
                                        intent.putExtra("id", user.id);
                                        intent.putExtra("result", user.result);
                                        intent.putExtra("photo", user.photo);
                                        intent.putExtra("user", user);
                                        startActivityForResult(intent, 10);
                                    }
                                };
                                dialog.showDialog();
                            } else if ("1".equals(user.status)) {
                                // Status "1" completes login here; any other status leaves the
                                // screen open after the preference writes above.
                                LayerApplication.mUser = user;
                                mApplication.isLogin = true;
                                // Stores the password in EncryptUtil form under its own key, apart
                                // from the user JSON.
                                SharePreUtil.getInstance().putString("password", EncryptUtil.encryptOrDecryptContent(user.password));

                                // uid is the typed user name, not the server id.
                                mApplication.uid = uname;
                                SharePreUtil.getInstance().putString("uid", uname);
                                saveUserLog(uname, parnt);  //保存用户登录日志记录
                                // The result intent names MainActivity; what happens with
                                // RESULT_OK is up to the caller.
                                mIntent = new Intent(Login.this, MainActivity.class);
                                setResult(RESULT_OK, mIntent);
                                finish();
                            }
                        }
                    } else {
                        if ("1".equals(result)) {
                            ToastUtils.showCenterBeautifulToast(context, "用户名或密码错误!", Toast.LENGTH_SHORT).show();
                        } else if ("3".equals(result)) {
                            ToastUtils.showCenterBeautifulToast(context, "数据库异常!", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onFailure() {
                // Only hides the loading view; the user gets no message.
                dismissLoadingView();
            }
        }).asyncSoapRequest("login", "UserService", params);

    }

    /**
     * Sends a login record with uid, identity code, OS release and device model; mobile is sent
     * empty and the response is only logged.
     */
    void saveUserLog(String uid, String parnt) {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("uid", uid);
        params.put("parnt", parnt);
        params.put("osv", Build.VERSION.RELEASE);
        params.put("os", Build.MODEL);
        params.put("mobile", "");

        new AsyncSoapRequestUtils(new SoapHandlerResponseInterface() {
            @Override
            public void onSuccess(String reponse) {
                Log.i("aaa", "reponse");
            }

            @Override
            public void onFailure() {

            }
        }).asyncSoapRequest("saveUserLog", "LogService", params);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts on RESULT_OK from any request code, including 10 from ChangePwdActivity, and
        // expects data to carry a User under "user".
        switch (resultCode) {
            case RESULT_OK:
                LayerApplication.mUser = (User) data.getSerializableExtra("user");
                mApplication.isLogin = true;
                // Mirrors the status "1" path in onSuccess, but takes uid and parnt from the
                // returned user instead of the typed name and the preference.
                SharePreUtil.getInstance().putString("password", EncryptUtil.encryptOrDecryptContent(LayerApplication.mUser.password));

                mApplication.uid = LayerApplication.mUser.username;
                SharePreUtil.getInstance().putString("uid", LayerApplication.mUser.username);
                saveUserLog(LayerApplication.mUser.username, LayerApplication.mUser.parnt);  //保存用户登录日志记录
                mIntent = new Intent(Login.this, MainActivity.class);
                setResult(RESULT_OK, mIntent);
                finish();
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Closes an open identity popup before the activity is destroyed.
        if (popWin != null && popWin.isShowing()) {
            popWin.dismiss();
        }
        super.onDestroy();
    }

}
