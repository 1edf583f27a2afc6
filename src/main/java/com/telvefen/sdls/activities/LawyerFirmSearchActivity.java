/*
 * Builds the search form for lawyer firms: a single-select cloud of sixteen fixed district tags, a
 * firm-name field, a jidno field and a search button that opens LawyerFirmSearchListActivity with
 * only the criteria the user filled in. The district choice lives in mCid, which the tag click
 * listener writes and onClick reads. initView must run before setListener and initData, because it
 * injects the annotated views and sets mInflater, which both of those use. Opening the screen also
 * sends two SOAP requests: saveModLog, whose response is only logged, and getUpdateDataDate, which
 * fills tv_updateDate.
 */
package com.telvefen.sdls.activities;

import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.telvefen.sdls.R;
import com.telvefen.sdls.base.BaseActivity;
import com.telvefen.sdls.flowlayout.FlowLayout;
import com.telvefen.sdls.flowlayout.TagAdapter;
import com.telvefen.sdls.flowlayout.TagFlowLayout;
import com.telvefen.sdls.model.QxBean;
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

public class LawyerFirmSearchActivity extends BaseActivity implements View.OnClickListener{

    /**
     * These fields are null until ViewUtils.inject runs in initView.
     */
    @ViewInject(R.id.ll_back)private LinearLayout ll_back;
    @ViewInject(R.id.bt_search)private Button bt_search;
    @ViewInject(R.id.flow_quxian)private TagFlowLayout flow_quxian;
    @ViewInject(R.id.et_searchLawyerFirmName)private EditText et_searchLawyerFirmName;
    @ViewInject(R.id.et_searchJidno)private EditText et_searchJidno;
    @ViewInject(R.id.tv_updateDate)private TextView tv_updateDate;

    private LayoutInflater mInflater;
    /**
     * List index equals tag position, so the click listener maps a tapped position straight back
     * to its QxBean.
     */
    private List< QxBean> qxBeanList = new ArrayList<QxBean>();
    private TagAdapter<QxBean> mQuxianAdapter;
    /**
     * Selected district id, or -1 when no district is chosen; onClick sends the cid extra only
     * when this is not -1.
     */
    private int mCid = -1;
    private static final String TAG = "firmSearch";

    @Override
    public void initView() {
        setContentView(R.layout.activity_lawyer_firm_search);
        //设置软键盘默认隐藏
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Injection has to come before any access to the annotated fields, including the ones in
        // setListener and initData.
        ViewUtils.inject(this);
        // The tag adapter's getView uses mInflater, so the adapter only works once this has been
        // set.
        mInflater = LayoutInflater.from(context);
        // Sent without waiting; neither its result nor its failure affects the screen.
        saveModLog();
    }

    @Override
    public void setListener() {
        ll_back.setOnClickListener(this);
        bt_search.setOnClickListener(this);
    }

    @Override
    public void initData() {
        initQxData();
        onGetUpdateDate();
    }

    private void initQxData() {
        // Entries are shown in the order they are added here, which is not the order of their
        // numeric ids.
        qxBeanList.add(new QxBean(1, "东城区", "东城"));
        qxBeanList.add(new QxBean(2, "西城区", "西城"));
        qxBeanList.add(new QxBean(5, "朝阳区", "朝阳"));
        qxBeanList.add(new QxBean(8, "海淀区", "海淀"));
        qxBeanList.add(new QxBean(6, "丰台区", "丰台"));
        qxBeanList.add(new QxBean(7, "石景山区", "石景山"));
        qxBeanList.add(new QxBean(9, "门头沟区", "门头沟"));
        qxBeanList.add(new QxBean(11, "房山区", "房山"));
        qxBeanList.add(new QxBean(12, "通州区", "通州"));
        qxBeanList.add(new QxBean(13, "顺义区", "顺义"));
        qxBeanList.add(new QxBean(15, "大兴区", "大兴"));
        qxBeanList.add(new QxBean(14, "昌平区", "昌平"));
        qxBeanList.add(new QxBean(17, "平谷区", "平谷"));
        qxBeanList.add(new QxBean(16, "怀柔区", "怀柔"));
        qxBeanList.add(new QxBean(28, "密云区", "密云"));
        qxBeanList.add(new QxBean(29, "延庆区", "延庆"));

        // Only one tag can be selected at a time, which matches the single mCid value.
        flow_quxian.setMaxSelectCount(1);
        mQuxianAdapter = new TagAdapter<QxBean>(qxBeanList){
            @Override
            public View getView(FlowLayout parent, int position, QxBean qxBean) {
                View view = mInflater.inflate(R.layout.item_quxian,parent,false);
                TextView tv_tag = (TextView)view.findViewById(R.id.tv_tag);
                tv_tag.setText(qxBean.getCname());
                return view;
            }
        };
        flow_quxian.setAdapter(mQuxianAdapter);

        flow_quxian.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // Tapping the selected tag again clears the choice, and tapping another tag
                // replaces it. For example, tapping the 朝阳 tag sets mCid to 5, and tapping it
                // again resets mCid to -1.
                if(mCid == qxBeanList.get(position).getCid()){
                    mCid = -1;
                }else {
                    mCid = qxBeanList.get(position).getCid();
                }
                Log.d(TAG,"mCid is " + mCid);
                return true;
            }
        });

    }

    /**
     * Asks the server for the date the data was last updated. The loading view is dismissed in
     * both onSuccess and onFailure.
     */
    private void onGetUpdateDate() {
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
                    // Only a result of "0" counts as success. Gson then parses the whole response
                    // again as UpdateDataDate, and a null or empty udate leaves the label
                    // unchanged. A JSONException is only printed and shows no message.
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
                // On failure the loading view is dismissed and no message is shown.
                dismissLoadingView();
            }
        }).asyncSoapRequest("getUpdateDataDate", "UserService", params);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.ll_back:
                finish();
                break;
            case R.id.bt_search:
                // Input is trimmed, so whitespace-only text counts as empty. Search needs a
                // district or at least one non-blank field; otherwise a toast asks for criteria.
                if(mCid == -1 && TextUtils.isEmpty(et_searchLawyerFirmName.getText().toString().trim()) &&
                    TextUtils.isEmpty(et_searchJidno.getText().toString().trim())){
                    //输入检索条件
                    ToastUtils.showBottomToast(context,"请输入检索条件");
                }else {
                    Intent intent = new Intent(context, LawyerFirmSearchListActivity.class);
                    // Each extra is added only when its criterion is set, so the list screen gets
                    // no key at all for an unused criterion. cid is sent as a String.
                    if(mCid != -1){
                        intent.putExtra("cid",String.valueOf(mCid));
                    }
                    if(!TextUtils.isEmpty(et_searchLawyerFirmName.getText().toString().trim())){
                        intent.putExtra("firmname",et_searchLawyerFirmName.getText().toString().trim());

                    }
                    if(!TextUtils.isEmpty(et_searchJidno.getText().toString().trim())){
                        intent.putExtra("jidno",et_searchJidno.getText().toString().trim());
                    }
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * 调用保存操作类型接口
     */
    private void saveModLog() {
        Log.d(TAG,"调用日志相关接口");
        LinkedHashMap<String,String> params = new LinkedHashMap<>();
        params.put("uname", mApplication.mUser.username);
        params.put("parnt", mApplication.mUser.parnt);
        params.put("osv", Build.VERSION.RELEASE);
        params.put("os",Build.MODEL);
        // The log type is a fixed "8" for this screen.
        params.put("type","8");
        new AsyncSoapRequestUtils(new SoapHandlerResponseInterface() {
            @Override
            public void onSuccess(String reponse) {
                // The response is only logged, and onFailure does nothing.
                Log.i("aaa",""+reponse);
            }

            @Override
            public void onFailure() {

            }
        }).asyncSoapRequest("saveModLog", "LogService", params);
    }
}
