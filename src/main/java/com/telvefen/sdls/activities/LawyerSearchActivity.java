/*
 * Collects lawyer search criteria (name, licence number, firm name and one optional sex choice)
 * and passes them to LawyerSearchListActivity as Intent extras. That screen reads the extras back
 * and turns them into searchLawyer request parameters. During setup the screen sends a saveModLog
 * request to LogService and a getUpdateDataDate request to UserService, both carrying the current
 * user's username and parnt. Only the second request changes the screen, by filling tv_updateDate.
 * The views are bound by ViewUtils.inject in initView, so initView has to run before setListener
 * touches any of the fields.
 */
package com.telvefen.sdls.activities;

import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.telvefen.sdls.R;
import com.telvefen.sdls.base.BaseActivity;
import com.telvefen.sdls.model.UpdateDataDate;
import com.telvefen.sdls.net.AsyncSoapRequestUtils;
import com.telvefen.sdls.net.SoapHandlerResponseInterface;
import com.telvefen.sdls.utils.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 律师查询
 */
public class LawyerSearchActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.ll_back)
    private LinearLayout ll_back;
    @ViewInject(R.id.et_searchLawyerName)
    private EditText et_searchLawyerName;   //请输入律师姓名
    @ViewInject(R.id.et_searchJNo)
    private EditText et_searchJNo;      //请输入执业证编号
    @ViewInject(R.id.et_searchFirmName)
    private EditText et_searchFirmName; //请输入律所名称
    @ViewInject(R.id.ck_sexMale)
    private CheckBox ck_sexMale;        //男
    @ViewInject(R.id.ck_sexFemale)
    private CheckBox ck_sexFemale;      //女
    @ViewInject(R.id.bt_search)
    private Button bt_search;           //搜索
    @ViewInject(R.id.tv_updateDate)
    private TextView tv_updateDate;        // 数据更新时间
    private static final String TAG = "LawyerSearch";

    @Override
    public void initView() {
        // The layout has to be set before ViewUtils.inject, because injection looks the annotated
        // ids up in the content view and would find nothing without it.
        setContentView(R.layout.activity_lawyer_search);
        ViewUtils.inject(this);
        // Sent once each time initView runs. The response is only logged and a failure is ignored,
        // so this request never blocks or changes the screen.
        saveModLog(); //向后台提交调用接口
    }

    @Override
    public void setListener() {
        ll_back.setOnClickListener(this);
        bt_search.setOnClickListener(this);
        ck_sexFemale.setOnClickListener(this);
        ck_sexMale.setOnClickListener(this);
    }

    @Override
    public void initData() {
        onGetUpdateDate();
    }


    /**
     * 获取数据更新时间
     */
    private void onGetUpdateDate() {
        // The loading view shown here is dismissed in both onSuccess and onFailure.
        checkNetworkAvailable();
        showLoadingView();
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // Both values come from the logged-in user held by the application; every request on these
        // search screens carries the same uname/parnt pair.
        params.put("uname", mApplication.mUser.username);
        params.put("parnt", mApplication.mUser.parnt);
        new AsyncSoapRequestUtils(new SoapHandlerResponseInterface() {
            @Override
            public void onSuccess(String reponse) {
                dismissLoadingView();
                try {
                    JSONObject jsonObject = new JSONObject(reponse);
                    String result = jsonObject.optString("result");
                    // Only a result of "0" counts as success; any other value shows the server's
                    // msg text instead. On success the same body is parsed again with Gson, and a
                    // missing or empty udate leaves tv_updateDate as it was.
                    if ("0".equals(result)) {
                        Gson gson = new Gson();
                        UpdateDataDate updateDataDate = gson.fromJson(reponse, UpdateDataDate.class);
                        if (updateDataDate.getUdate() != null && !TextUtils.isEmpty(updateDataDate.getUdate())) {
                            tv_updateDate.setText(updateDataDate.getUdate());
                        }
                    } else {
                        ToastUtils.showBottomDurationToast(context, jsonObject.optString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // A body that is not valid JSON is only printed; the loading view was already
                    // dismissed above, so the screen is not left blocked.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {
                dismissLoadingView();
                ToastUtils.showBottomToast(context, "获取数据更新时间失败");
            }
        }).asyncSoapRequest("getUpdateDataDate", "UserService", params);
    }


    @Override
    public void onClick(View v) {
        // One listener serves the back button, the search button and both checkboxes, told apart
        // by view id.
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.bt_search:
                // Only non-empty trimmed fields become extras, so the list screen gets null for
                // any blank criterion and leaves it out of its request. For example, a name of "
                // abc " with an empty firm field sends only lawname="abc".
                Intent intent = new Intent(context, LawyerSearchListActivity.class);
                String lawname = et_searchLawyerName.getText().toString().trim();//律师姓名
                String jno = et_searchJNo.getText().toString().trim();//执业证号
                String firmname = et_searchFirmName.getText().toString().trim();//律所名称

                /*将需要传过去的参数放到Intent中*/
                if (!TextUtils.isEmpty(lawname))
                    intent.putExtra("lawname", lawname);
                String sex = null;
                // The male box gives "1" and the female box gives "2". The female check runs
                // second, so "2" would win if both were ticked, but the checkbox clicks below
                // normally keep at most one ticked.
                if (ck_sexMale.isChecked())
                    sex = "1";
                if (ck_sexFemale.isChecked())
                    sex = "2";
                if (sex != null)
                    intent.putExtra("sex", sex);
                if (!TextUtils.isEmpty(jno))
                    intent.putExtra("jno", jno);
                if (!TextUtils.isEmpty(firmname))
                    intent.putExtra("firmname", firmname);
                /*判断是否满足查询条件*/
                if (sex == null && TextUtils.isEmpty(jno) && TextUtils.isEmpty(firmname) && TextUtils.isEmpty(lawname)) {
                    ToastUtils.showBottomToast(context, "请输入检索条件");
                } else if (sex != null && TextUtils.isEmpty(jno) && TextUtils.isEmpty(firmname) && TextUtils.isEmpty(lawname)) {
                    ToastUtils.showBottomToast(context, "请添加检索条件，以便结果更精确");
                } else {
                    startActivity(intent);
                }
                break;
            // Ticking either box clears the other, so the pair acts as a single choice that can
            // also be left empty by unticking.
            case R.id.ck_sexMale:
                ck_sexFemale.setChecked(false);
                break;
            case R.id.ck_sexFemale:
                ck_sexMale.setChecked(false);
                break;
        }
    }

    /**
     * 提交日志本并调用接口
     */
    private void saveModLog() {
        Log.d(TAG, "调用日志相关接口");
        // Identifies the user and the device's Android release and model; type is always sent as
        // the fixed value "7".
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("uname", mApplication.mUser.username);
        params.put("parnt", mApplication.mUser.parnt);
        params.put("osv", Build.VERSION.RELEASE);
        params.put("os", Build.MODEL);
        params.put("type", "7");
        new AsyncSoapRequestUtils(new SoapHandlerResponseInterface() {
            @Override
            public void onSuccess(String reponse) {
                Log.i("aaa", reponse + "");
            }

            @Override
            public void onFailure() {

            }
        }).asyncSoapRequest("saveModLog", "LogService", params);
    }
}
