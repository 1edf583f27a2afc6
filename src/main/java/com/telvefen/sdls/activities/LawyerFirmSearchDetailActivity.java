/*
 * Shows the details of one law firm, identified by the "sid" string extra from the previous
 * screen. initData sends two independent SOAP requests: getUpdateDataDate fills tv_updateDate, and
 * getFirmInfo fills the text fields and two tag clouds of lawyers (hhlist and qtlist). Tapping a
 * lawyer tag opens LawyerSearchQrCodeActivity with that SingleLawyer passed as a Serializable
 * extra. Views are injected in initView, so it must run before setListener and initData touch
 * them.
 */
package com.telvefen.sdls.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.telvefen.sdls.R;
import com.telvefen.sdls.base.BaseActivity;
import com.telvefen.sdls.flowlayout.FlowLayout;
import com.telvefen.sdls.flowlayout.TagAdapter;
import com.telvefen.sdls.flowlayout.TagFlowLayout;
import com.telvefen.sdls.model.FirmInfo;
import com.telvefen.sdls.model.SingleLawyer;
import com.telvefen.sdls.model.UpdateDataDate;
import com.telvefen.sdls.net.AsyncSoapRequestUtils;
import com.telvefen.sdls.net.SoapHandlerResponseInterface;
import com.telvefen.sdls.utils.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LawyerFirmSearchDetailActivity extends BaseActivity {
    /**
     * These fields are injected by ViewUtils.inject in initView and stay null before that.
     */
    @ViewInject(R.id.ll_back)
    private LinearLayout ll_back;
    @ViewInject(R.id.flow_coperateLawyers)
    private TagFlowLayout flow_coperateLawyers;
    @ViewInject(R.id.flow_otherLawyers)
    private TagFlowLayout flow_otherLawyers;
    @ViewInject(R.id.tv_noCoperateLawyers)
    private TextView tv_noCoperateLawyers;
    @ViewInject(R.id.tv_noOtherLawyers)
    private TextView tv_noOtherLawyers;
    @ViewInject(R.id.tv_updateDate)
    private TextView tv_updateDate;
    @ViewInject(R.id.tv_xm)
    private TextView tv_xm;
    @ViewInject(R.id.tv_cname)
    private TextView tv_cname;
    @ViewInject(R.id.tv_zzxs)
    private TextView tv_zzxs;
    @ViewInject(R.id.tv_zr)
    private TextView tv_zr;
    @ViewInject(R.id.tv_jidNo)
    private TextView tv_jidNo;
    @ViewInject(R.id.tv_address)
    private TextView tv_address;
    @ViewInject(R.id.tv_yb)
    private TextView tv_yb;
    @ViewInject(R.id.tv_zczj)
    private TextView tv_zczj;
    @ViewInject(R.id.tv_bgmj)
    private TextView tv_bgmj;
    @ViewInject(R.id.tv_csxz)
    private TextView tv_csxz;
    @ViewInject(R.id.tv_fax)
    private TextView tv_fax;
    @ViewInject(R.id.tv_tel)
    private TextView tv_tel;
    @ViewInject(R.id.tv_website)
    private TextView tv_website;
    @ViewInject(R.id.tv_jstatus)
    private TextView tv_jstatus;
    @ViewInject(R.id.tv_ywzc)
    private TextView tv_ywzc;
    @ViewInject(R.id.tv_jdate)
    private TextView tv_jdate;

    private LayoutInflater mInflater;
    /**
     * Read from the intent extras in initView and sent as the "sid" parameter of getFirmInfo.
     */
    private String sid;
    private static final String TAG = "firmDetail";
    /**
     * updateUI replaces both lists with the response's lists. The tag click listeners read the
     * fields by position, so each field must hold the same list its adapter shows.
     */
    private List<SingleLawyer> mHHList = new ArrayList<>();
    private List<SingleLawyer> mQTList = new ArrayList<>();

    @Override
    public void initView() {
        setContentView(R.layout.activity_lawyer_firm_search_detail);
        ViewUtils.inject(this);

        //获取传送的律师标识
        sid = getIntent().getExtras().getString("sid");
        Log.d(TAG, "从上一个页面传过来的律师标识是" + sid);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public void setListener() {
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void initData() {
        // Both requests go out back to back without waiting on each other, so their responses can
        // arrive in either order. Only the update-date request shows and dismisses the loading
        // view.
        onGetUpdateDate();
        onGetMainData();
    }

    private void onGetMainData() {

        //获取事务所信息
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("uname", mApplication.mUser.username);
        params.put("parnt", mApplication.mUser.parnt);
        params.put("sid", sid);
        new AsyncSoapRequestUtils(new SoapHandlerResponseInterface() {
            @Override
            public void onSuccess(String reponse) {
                Log.d(TAG, "律师详情是 " + reponse);
                try {
                    JSONObject jsonObject = new JSONObject(reponse);
                    String result = jsonObject.optString("result");
                    // A result of "0" means success; any other value shows the server's "msg"
                    // text. A JSON parse error shows a load-failed message.
                    if ("0".equals(result)) {
                        Gson gson = new Gson();
                       // Gson parses the full response a second time, and the firm data sits in
                       // the nested object returned by getContent.
                       FirmInfo firmInfo = gson.fromJson(reponse, FirmInfo.class);
                        if (firmInfo != null) {
                            updateUI(firmInfo.getContent());
                        }
                    } else {
                        ToastUtils.showBottomDurationToast(context, jsonObject.optString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showBottomDurationToast(context, "加载失败", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure() {
                ToastUtils.showBottomDurationToast(context, "加载失败", Toast.LENGTH_LONG).show();
            }
        }).asyncSoapRequest("getFirmInfo", "UserService", params);
    }

    private void updateUI(FirmInfo.FirmDetalInfo mFirmInfo) {
        // A missing content object returns early and leaves every view with its layout text.
        if(mFirmInfo == null ){
            return;
        }
        // Each field goes through setTextWithNotNull, so null or empty values keep whatever the
        // view already shows.
        setTextWithNotNull(tv_xm,mFirmInfo.getXm());
        setTextWithNotNull(tv_cname,mFirmInfo.getCname());
        setTextWithNotNull(tv_zzxs,mFirmInfo.getZzxs());
        setTextWithNotNull(tv_zr,mFirmInfo.getZr());
        setTextWithNotNull(tv_jidNo,mFirmInfo.getJidno());
        setTextWithNotNull(tv_address,mFirmInfo.getAddress());
        setTextWithNotNull(tv_yb,mFirmInfo.getYb());
        // Zero means "not given" and leaves the view untouched. Otherwise the number's string form
        // gets a unit suffix; for example, 300 becomes "300万元". Office area works the same way
        // with 平方米.
        if(mFirmInfo.getZczj() != 0){
            String zczjStr = mFirmInfo.getZczj() + "万元";
            tv_zczj.setText(zczjStr);
        }
        if(mFirmInfo.getBgmj() != 0){
            String mjStr = mFirmInfo.getBgmj() + "平方米";
            tv_bgmj.setText(mjStr);
        }
        setTextWithNotNull(tv_csxz,mFirmInfo.getCsxz());
        setTextWithNotNull(tv_fax,mFirmInfo.getFax());
        setTextWithNotNull(tv_tel,mFirmInfo.getTel());
        setTextWithNotNull(tv_website,mFirmInfo.getWebsite());
        setTextWithNotNull(tv_jstatus,mFirmInfo.getJstatus());
        setTextWithNotNull(tv_ywzc,mFirmInfo.getYwzc());
        setTextWithNotNull(tv_jdate,mFirmInfo.getJdate());
        // The field is assigned before the adapter is built, so mQTList.get(position) in the
        // listener refers to the list being displayed.
        mQTList = mFirmInfo.getQtlist();
        // An empty list hides the cloud and shows the "no other lawyers" label instead.
        if(mQTList.size() > 0){
            flow_otherLawyers.setAdapter(new TagAdapter<SingleLawyer>(mFirmInfo.getQtlist()) {
                @Override
                public View getView(FlowLayout parent, int position, SingleLawyer singleLawyer) {
                    View view = mInflater.inflate(R.layout.item_tag_firm_lawyer,parent,false);
                    TextView tv_tag = (TextView)view.findViewById(R.id.tv_tag);
                    tv_tag.setText(singleLawyer.getLawname());
                    return view;
                }
            });
            flow_otherLawyers.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                @Override
                public boolean onTagClick(View view, int position, FlowLayout parent) {
                    // The tapped lawyer is passed as a Serializable under the key "singleLawyer".
                    Intent intent = new Intent(context, LawyerSearchQrCodeActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("singleLawyer",mQTList.get(position));
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                    return true;
                }
            });
        }else {
            tv_noOtherLawyers.setVisibility(View.VISIBLE);
            flow_otherLawyers.setVisibility(View.GONE);
        }

        // The hhlist is handled the same way as qtlist above, with its own flow view and its own
        // empty label.
        mHHList = mFirmInfo.getHhlist();
        if(mHHList.size() > 0){
            flow_coperateLawyers.setAdapter(new TagAdapter<SingleLawyer>(mFirmInfo.getHhlist()) {
                @Override
                public View getView(FlowLayout parent, int position, SingleLawyer singleLawyer) {
                    View view = mInflater.inflate(R.layout.item_tag_firm_lawyer,parent,false);
                    TextView tv_tag = (TextView)view.findViewById(R.id.tv_tag);
                    tv_tag.setText(singleLawyer.getLawname());
                    return view;
                }
            });

            flow_coperateLawyers.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                @Override
                public boolean onTagClick(View view, int position, FlowLayout parent) {
                    Intent intent = new Intent(context, LawyerSearchQrCodeActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("singleLawyer",mHHList.get(position));
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                    return true;
                }
            });
        }else {
            // With no lawyers in this list, the empty label replaces the cloud.
            tv_noCoperateLawyers.setVisibility(View.VISIBLE);
            flow_coperateLawyers.setVisibility(View.GONE);
        }
    }

    /**
     * Only a non-empty string overwrites the view, so it is never set to blank by a missing field.
     */
    private void setTextWithNotNull(TextView textView,String content) {
        if(content != null && ! TextUtils.isEmpty(content)){
            textView.setText(content);
        }
    }

    /**
     * Same request as on the search screen. The loading view is dismissed on success and on
     * failure.
     */
    private void onGetUpdateDate() {
        // The loading view shown here is dismissed in both callbacks.
        checkNetworkAvailable();
        showLoadingView();
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("uname", mApplication.mUser.username);
        params.put("parnt", mApplication.mUser.parnt);
        new AsyncSoapRequestUtils(new SoapHandlerResponseInterface() {
            @Override
            public void onSuccess(String reponse) {
                dismissLoadingView();
                try {
                    JSONObject jsonObject = new JSONObject(reponse);
                    String result = jsonObject.optString("result");
                    // Same handling as the search screen: only "0" is success, and any other
                    // result toasts the server's msg. A JSONException is printed without a
                    // message.
                    if ("0".equals(result)) {
                        Gson gson = new Gson();
                        UpdateDataDate updateDataDate = gson.fromJson(reponse, UpdateDataDate.class);
                        if (updateDataDate.getUdate() != null && !TextUtils.isEmpty(updateDataDate.getUdate())) {
                            //更新显示
                            tv_updateDate.setText(updateDataDate.getUdate());
                        }
                    } else {
                        //显示错误提示
                        ToastUtils.showBottomDurationToast(context, jsonObject.optString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {
                dismissLoadingView();
                // Unlike the search screen, a failure here also shows a load-failed toast.
                ToastUtils.showBottomDurationToast(context, "加载失败", Toast.LENGTH_LONG).show();
            }
        }).asyncSoapRequest("getUpdateDataDate", "UserService", params);
    }
}
