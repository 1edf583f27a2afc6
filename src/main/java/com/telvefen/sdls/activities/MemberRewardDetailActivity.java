/*
 * Shows one member-benefit article. initView reads the "flag" extra from the launching Intent and
 * picks a title from it. initData then sends that flag, with the current user's name and parnt, to
 * the SOAP method getNewsByFlag of RnewsService. The callback either renders the returned HTML
 * into tv_content or shows the server's message as a toast. The flag field is used by both the
 * title logic and the request, so it has to be read in initView before either of them runs.
 */
package com.telvefen.sdls.activities;

import android.content.Intent;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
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

public class MemberRewardDetailActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.ll_back)
    private LinearLayout ll_back;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.tv_content)
    private TextView tv_content;
    @ViewInject(R.id.iv_search)
    private ImageView iv_search;

    private static final String TAG = "RewardList";
    private String flag;

    @Override
    public void initView() {
        setContentView(R.layout.activity_member_reward_detail);
        ViewUtils.inject(this);

        // getExtras() returns null when the Intent carries no extras, and initTitle calls equals
        // on flag, so whatever starts this screen must put a "flag" string in the Intent.
        flag = getIntent().getExtras().getString("flag");
        initTitle();
    }

    /**
     * Maps the four known flags to fixed titles; any other flag leaves tv_title as the layout
     * defines it.
     */
    private void initTitle() {
        if (flag.equals("bdfb")) {
            tv_title.setText("北大法宝法规、案例、期刊检索");
        } else if (flag.equals("sztsg")) {
            tv_title.setText("律师数字图书馆");
        } else if (flag.equals("fztg")) {
            tv_title.setText("服装团购服务");
        } else if (flag.equals("dbbz")) {
            tv_title.setText("大病再诊断保障");
        }
    }

    @Override
    public void setListener() {
        ll_back.setOnClickListener(this);
        iv_search.setOnClickListener(this);
    }

    @Override
    public void initData() {
        onGetData();
    }

    private void onGetData() {
        checkNetworkAvailable();
        // The loading view shown here is dismissed by both callbacks, even on the success path
        // when parsing later fails.
        showLoadingView( );

        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("uname", LayerApplication.mUser.username);//设置参数的名称
        params.put("parnt", LayerApplication.mUser.parnt);
        params.put("flag", flag);

        new AsyncSoapRequestUtils(
                new SoapHandlerResponseInterface() {
                    @Override
                    public void onSuccess(String reponse) {
                        Log.d(TAG, "会员福利详情 response is "+ reponse);
                        // The loading view is dismissed on success here and on failure in
                        // onFailure.
                        dismissLoadingView();

                        try {
                            JSONObject jsonObject = new JSONObject(reponse);
                            String result = jsonObject.optString("result");
                            // A "result" of "0" marks success; any other value, including a
                            // missing field that optString turns into "", leads to a toast of the
                            // server's "msg".
                            if ("0".equals(result)) {
                                JSONObject content = jsonObject.optJSONObject("content");
                                String contents = content.optString("contents");
                                // The "contents" string under "content" is HTML, so Html.fromHtml
                                // turns its markup into styled text instead of showing raw tags.
                                tv_content.setText(Html.fromHtml(contents));

                            } else {
                                ToastUtils.showBottomDurationToast(context, jsonObject.optString("msg"), Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            // A malformed response is only logged, so tv_content stays empty and
                            // no toast appears.
                            e.printStackTrace( );
                        }


                    }

                    @Override
                    public void onFailure() {
                        dismissLoadingView();
                        ToastUtils.showBottomDurationToast(context, "加载失败，请稍后重试", Toast.LENGTH_LONG).show();
                    }
                }
        ).asyncSoapRequest("getNewsByFlag", "RnewsService", params);
    }

    @Override
    public void onClick(View v) {
        // The search icon opens LawExpressActivity on top of this screen; back just finishes it.
        switch (v.getId()) {
            case R.id.iv_search:
                startActivity(new Intent(context, LawExpressActivity.class));
                break;

            case R.id.ll_back:
                finish();
                break;
        }
    }
}
