package com.telvefen.sdls.activities;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.telvefen.sdls.LayerApplication;
import com.telvefen.sdls.Login;
import com.telvefen.sdls.R;
import com.telvefen.sdls.base.BaseActivity;
import com.telvefen.sdls.model.User;
import com.telvefen.sdls.net.AsyncSoapRequestUtils;
import com.telvefen.sdls.net.SoapHandlerResponseInterface;
import com.telvefen.sdls.utils.EncryptUtil;
import com.telvefen.sdls.utils.PwdUtils;
import com.telvefen.sdls.utils.SharePreUtil;
import com.telvefen.sdls.utils.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 *
 */
public class ChangePwdActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.change)
    private Button change;
    @ViewInject(R.id.name)
    private TextView name;
    @ViewInject(R.id.userName)
    private TextView userName;
    @ViewInject(R.id.oldPwd)
    private EditText oldPwd;
    @ViewInject(R.id.code)
    private EditText code;
    @ViewInject(R.id.newPwd)
    private EditText newPwd;
    @ViewInject(R.id.show)
    private Button show;
    @ViewInject(R.id.randomNum)
    private TextView randomNum;
    @ViewInject(R.id.againPwd)
    private EditText againPwd;
    @ViewInject(R.id.save)
    private Button save;
    @ViewInject(R.id.tv_name)
    private TextView tvName;
    private String flag;
    private String parnt;
    private String username;
    private boolean showPassWord = false;
    private int random = 0;
    private String xm;
    private User mUser;
    private String password;

    @Override
    public void initView() {
        setContentView(R.layout.activity_change_pwd);
        ViewUtils.inject(this);
        mUser = (User) getIntent().getSerializableExtra("user");
        password = mUser.password;
    }

    @Override
    public void setListener() {
        show.setOnClickListener(this);
        change.setOnClickListener(this);
        save.setOnClickListener(this);
    }

    private void showPass() {
        if (!showPassWord) {
            newPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            againPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            show.setText("隐藏");
        } else {
            newPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
            againPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
            show.setText("显示");
        }
        showPassWord = !showPassWord;
        newPwd.postInvalidate();
        againPwd.postInvalidate();
    }

    @Override
    public void initData() {
        username = getIntent().getStringExtra("username");
        xm = getIntent().getStringExtra("xm");
        parnt = getIntent().getStringExtra("parnt");
        flag = getIntent().getStringExtra("flag");
        if (flag.equals("律所")) {
            tvName.setText("律        所");
        }
        userName.setText(username);
        name.setText(xm);
        random = (int) (Math.random() * 9000) + 1000;
        randomNum.setText("" + random);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.change:
                random = (int) (Math.random() * 9000) + 1000;
                randomNum.setText("" + random);
                break;
            case R.id.show:
                showPass();
                break;
            case R.id.save:
                sure();
                break;
        }
    }

    private void save() {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("uname", username);
        params.put("password", oldPwd.getText().toString().trim());
        params.put("parnt", parnt);
        params.put("newpassword", newPwd.getText().toString().trim());
        new AsyncSoapRequestUtils(new SoapHandlerResponseInterface() {
            @Override
            public void onSuccess(String reponse) {
                try {
                    Log.e("response", reponse);
                    JSONObject jsonObject = new JSONObject(reponse);
                    String result = jsonObject.optString("result");
                    if ("0".equals(result)) {
                        mUser.password = EncryptUtil.encryptOrDecryptContent(newPwd.getText().toString().trim());
                        LayerApplication.mUser = mUser;
                        mApplication.isLogin = true;
                        Gson gson = new Gson();
                        SharePreUtil.getInstance().putString("user", ((gson.toJson(mUser))));
                        mUser.password = newPwd.getText().toString().trim();
                        SharePreUtil.getInstance().putString("password", EncryptUtil.encryptOrDecryptContent(mUser.password));
                        ToastUtils.showCenterBeautifulToast(context, "修改成功", Toast.LENGTH_SHORT).show();
                        Intent data = new Intent(ChangePwdActivity.this, Login.class);
                        data.putExtra("user", mUser);
                        ChangePwdActivity.this.setResult(Activity.RESULT_OK, data);
                        ChangePwdActivity.this.finish();
                    } else if ("1".equals(result)) {
                        ToastUtils.showCenterBeautifulToast(context, "原始密码错误!", Toast.LENGTH_SHORT).show();
                        code.setText("");
                        random = (int) (Math.random() * 9000) + 1000;
                        randomNum.setText("" + random);
                    } else if ("3".equals(result)) {
                        ToastUtils.showCenterBeautifulToast(context, "数据库异常!", Toast.LENGTH_SHORT).show();
                        code.setText("");
                        random = (int) (Math.random() * 9000) + 1000;
                        randomNum.setText("" + random);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {
                code.setText("");
                random = (int) (Math.random() * 9000) + 1000;
                randomNum.setText("" + random);
            }
        }).asyncSoapRequest("changePassword", "UserService", params);
    }

    private void sure() {
        if (TextUtils.isEmpty(name.getText().toString().trim())) {
            ToastUtils.showBottomToast(context, "名字不能为空");
            return;
        } else if (TextUtils.isEmpty(userName.getText().toString().trim())) {
            ToastUtils.showBottomToast(context, "用户名不能为空");
            return;
        }
        if (TextUtils.isEmpty(oldPwd.getText().toString().trim())) {
            ToastUtils.showBottomToast(context, "旧密码不能为空");
        } else if (TextUtils.isEmpty(newPwd.getText().toString().trim())) {
            ToastUtils.showBottomToast(context, "新密码不能为空");
        } else if (newPwd.getText().toString().length() < 8) {
            ToastUtils.showBottomToast(context, "密码长度必须在8位以上");
        } else if (!PwdUtils.isPassword(newPwd.getText().toString())) {
            ToastUtils.showBottomToast(context, "新密码不符合规则");
        } else if (TextUtils.isEmpty(againPwd.getText().toString().trim())) {
            ToastUtils.showBottomToast(context, "确认密码不能为空");
        } else if (!newPwd.getText().toString().trim().equals(againPwd.getText().toString().trim())) {
            ToastUtils.showBottomToast(context, "两次密码输入不一致，请重新输入");
        } else if (TextUtils.isEmpty(code.getText().toString().trim())) {
            ToastUtils.showBottomToast(context, "验证码不能为空");
        } else if (!code.getText().toString().equals(randomNum.getText().toString())) {
            ToastUtils.showBottomToast(context, "验证码输入不正确，请重新输入");
            code.setText("");
        } else {
            save();
        }
    }
}
