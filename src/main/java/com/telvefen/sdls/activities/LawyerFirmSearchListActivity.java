/*
 * Shows a paged list of law firms matching search criteria passed in by the launching screen.
 * initView reads those criteria and binds the adapter to a shared list. initData then fires two
 * independent SOAP calls to "UserService": one fills the data-update date header, the other
 * fetches page 0. Later pages are requested by the load-more listener using the shared page
 * counter. Each successful non-empty page is appended, advances the counter, and ends paging once
 * a page comes back shorter than PAGE_SIZE.
 */
package com.telvefen.sdls.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.google.gson.Gson;
import com.telvefen.sdls.LayerApplication;
import com.telvefen.sdls.R;
import com.telvefen.sdls.adapters.LawyerFirmSearchListAdapter;
import com.telvefen.sdls.base.BaseActivity;
import com.telvefen.sdls.model.SearchLawFirm;
import com.telvefen.sdls.model.SingleLawFirm;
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

/**
 * 单位列表
 */
public class LawyerFirmSearchListActivity extends BaseActivity {

    /**
     * Sent as "size" and compared with each returned page's length: 15 items keeps load-more
     * enabled, while 9 items means the last page was reached and disables it.
     */
    private static final int PAGE_SIZE = 15;
    private static final String TAG = "firmList";
    @ViewInject(R.id.ll_back)
    private LinearLayout ll_back;
    @ViewInject(R.id.lv_searchLawyerFirms)
    private ListView lv_searchLawyerFirms;
    @ViewInject(R.id.tv_updateDate)
    private TextView tv_updateDate;
    @ViewInject(R.id.tv_resultCount)
    private TextView tv_resultCount;
    @ViewInject(R.id.ly_resultCount)
    private LinearLayout ly_resultCount;
    @ViewInject(R.id.frame_listView)
    private PtrClassicFrameLayout frame_listView;


    /**
     * Shared by reference with the adapter and only ever appended to, so new rows appear after
     * notifyDataSetChanged without rebinding.
     */
    private List<SingleLawFirm> mList = new ArrayList<>();
    private LawyerFirmSearchListAdapter mAdapter;
    private String cid;
    private String firmname;
    private String jidno;
    /**
     * Zero-based number of the next page to request. It advances only after a successful non-empty
     * page, so a failed load-more asks for the same page again. Response handlers also use it to
     * tell the first page from later ones.
     */
    private int page = 0;

    @Override
    public void initView() {
        setContentView(R.layout.activity_lawyer_firm_search_list);
        ViewUtils.inject(this);
        ly_resultCount.setVisibility(View.VISIBLE);
        // Stays "0" until the first page reports its total.
        tv_resultCount.setText("0");
        // 接收上一个页面传过来的参数
        Bundle prePageBundle = getIntent().getExtras();
        // firmname and jidno may be absent and are then left out of the request, while cid is
        // always sent.
        cid = prePageBundle.getString("cid");
        firmname = prePageBundle.getString("firmname");
        jidno = prePageBundle.getString("jidno");
        Log.d(TAG, "从上一个页面传过来的cid is " + cid + " firmname is " + firmname + " jidno is " + jidno);

        frame_listView.setPullToRefresh(false); // false表示不需要下拉刷新
        frame_listView.setLoadMoreEnable(true); // 没有下拉刷新,先初始化为true

        mAdapter = new LawyerFirmSearchListAdapter(context, mList);
        lv_searchLawyerFirms.setAdapter(mAdapter);
    }

    @Override
    public void setListener() {
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        frame_listView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                // Uses the counter rather than a fixed value, so each load-more asks for the page
                // after the last one appended.
                onGetListData(page);
            }
        });
        frame_listView.setAutoLoadMoreEnable(true); // 自动加载更多

        frame_listView.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Pull-to-refresh is turned off in initView; if a refresh ever starts it ends at
                // once without reloading anything.
                frame_listView.refreshComplete();
            }
        });
    }

    @Override
    public void initData() {
        //getDataDate
        onGetUpdateDate();
        // This request shows no loading view of its own; it relies on the one shown by
        // onGetUpdateDate, and whichever response arrives first hides it.
        onGetListData(0);
    }

    private void onGetUpdateDate() {
        checkNetworkAvailable();
        showLoadingView();
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("uname", LayerApplication.mUser.username);
        params.put("parnt", LayerApplication.mUser.parnt);
        new AsyncSoapRequestUtils(new SoapHandlerResponseInterface() {
            @Override
            public void onSuccess(String reponse) {
                dismissLoadingView();
                try {
                    JSONObject jsonObject = new JSONObject(reponse);
                    String result = jsonObject.optString("result");
                    // A result of "0" means success; the reply is parsed once as a JSONObject to
                    // check this, then again with Gson into the model. Any other code shows the
                    // server's msg.
                    if ("0".equals(result)) {
                        Gson gson = new Gson();
                        UpdateDataDate updateDataDate = gson.fromJson(reponse, UpdateDataDate.class);
                        // If udate is null or empty, the header keeps the text from the layout.
                        if (updateDataDate.getUdate() != null && !TextUtils.isEmpty(updateDataDate.getUdate()))
                            tv_updateDate.setText(updateDataDate.getUdate());
                    } else {
                        ToastUtils.showBottomDurationToast(context, jsonObject.optString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure() {
                dismissLoadingView();
            }
        }).asyncSoapRequest("getUpdateDataDate", "UserService", params);
    }

    private void onGetListData(int currentPage) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("uname", LayerApplication.mUser.username);
        params.put("parnt", LayerApplication.mUser.parnt);
        // Null criteria are omitted; LinkedHashMap keeps parameters in the order they are put.
        if (firmname != null) params.put("firmname", firmname);
        if (jidno != null) params.put("jidno", jidno);
        params.put("cid", cid);
        params.put("pageNo", String.valueOf(currentPage));
        params.put("size", String.valueOf(PAGE_SIZE));
        new AsyncSoapRequestUtils(new SoapHandlerResponseInterface() {
            @Override
            public void onSuccess(String reponse) {
                Log.d(TAG, "律所搜索结果 response is " + reponse);
                dismissLoadingView();
                try {
                    JSONObject jsonObject = new JSONObject(reponse);
                    String result = jsonObject.optString("result");
                    if ("0".equals(result)) {
                        Gson gson = new Gson();
                        SearchLawFirm searchLawFirm = gson.fromJson(reponse, SearchLawFirm.class);
                        if (searchLawFirm.getContent().size() > 0) { // 正常赋值
                            // The total count is written only while page is still 0, i.e. from the
                            // first page.
                            if (page == 0) {
                                ly_resultCount.setVisibility(View.VISIBLE);
                                tv_resultCount.setText(String.valueOf(searchLawFirm.getCount()));
                            }
                            mList.addAll(searchLawFirm.getContent());
                            mAdapter.notifyDataSetChanged();
                            // Clears the loading footer before deciding whether more pages remain.
                            frame_listView.loadMoreComplete(true);
                            page++;
                            // Example: with 20 matches, page 0 returns 15 and paging continues;
                            // page 1 returns 5, and 5 < 15 disables load-more.
                            if (searchLawFirm.getContent().size() < PAGE_SIZE) {
                                frame_listView.setLoadMoreEnable(false);
                            }
                        } else { // 没有搜索到
                            // An empty page ends paging; if it is the first, the list stays empty
                            // and the count stays "0".
                            frame_listView.loadMoreComplete(true);
                            frame_listView.setLoadMoreEnable(false);
                        }
                    } else { // 搜索失败
                        // An error on the first page hides the whole list, while on later pages
                        // the loaded rows stay and only paging stops.
                        if (page == 0) {
                            frame_listView.setVisibility(View.GONE);
                        } else {
                            frame_listView.loadMoreComplete(true);
                            frame_listView.setLoadMoreEnable(false);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse failure is handled the same way as a server error code.
                    if (page == 0) {
                        frame_listView.setVisibility(View.GONE);
                    } else {
                        frame_listView.loadMoreComplete(true);
                        frame_listView.setLoadMoreEnable(false);
                    }
                }

            }


            @Override
            public void onFailure() {
                dismissLoadingView();
                // A network failure leaves page unchanged and load-more enabled, so the next
                // scroll retries the same page.
                frame_listView.loadMoreComplete(true);
            }
        }).asyncSoapRequest("searchLawfirm", "UserService", params);
    }

}
