/*
 * Runs the lawyer search built from the criteria passed in as Intent extras and shows the results
 * as a paged grid. initData fetches the data update date and page 0. After that, the load-more
 * listener requests whatever page number the page field holds, and that field advances only when a
 * non-empty page arrives. mLawyersList is the one list shared with LawyerSearchListAdapter. On the
 * first page the adapter is created around it; on later pages new rows are appended and the
 * adapter is told to refresh. Pull-to-refresh is switched off, so load-more is the only way to
 * fetch further pages.
 */
package com.telvefen.sdls.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.GridViewWithHeaderAndFooter;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.google.gson.Gson;
import com.telvefen.sdls.R;
import com.telvefen.sdls.adapters.LawyerSearchListAdapter;
import com.telvefen.sdls.base.BaseActivity;
import com.telvefen.sdls.model.LawyerSearch;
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

/**
 * 律师列表(律师搜索后的结果)
 */

public class LawyerSearchListActivity extends BaseActivity{
    @ViewInject(R.id.ll_back)
    private LinearLayout ll_back;
    @ViewInject(R.id.frame_listView)
    private PtrClassicFrameLayout frame_listView;
    @ViewInject(R.id.gv_lawyersList)
    private GridViewWithHeaderAndFooter gv_lawyersList;
    @ViewInject(R.id.ly_resultCount)
    private LinearLayout ly_resultCount;    //包裹结果的布局
    @ViewInject(R.id.tv_resultCount)
    private TextView tv_resultCount;        //律师总数
    @ViewInject(R.id.tv_updateDate)
    private TextView tv_updateDate;        //数据更新时间
    private static final String TAG = "LawyerSearchList";

    /**
     * Rows requested per page; a page with fewer rows than this is taken as the last one.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * Handed to the adapter by reference, so appending here is what makes new rows appear after
     * notifyDataSetChanged.
     */
    private List<SingleLawyer> mLawyersList = new ArrayList<>();
    private LawyerSearchListAdapter mAdapter;//适配器
    /**
     * Next page number to request, starting at 0. It goes up only after a page with at least one
     * row, so after a network failure the next load-more asks for the same page again.
     */
    private int page = 0;//翻页控制

    // 传递过来的查询参数
    private String lawname;//律师姓名
    private String sex;//律师性别
    private String jno;//律师证号
    private String firmname;//律师事务所

    @Override
    public void initView() {
        setContentView(R.layout.activity_lawyer_search_list);
        ViewUtils.inject(this);

        // The count row starts visible at "0", so a search that finds nothing still shows a zero
        // total.
        ly_resultCount.setVisibility(View.VISIBLE);
        tv_resultCount.setText("0");
        // A key missing from the extras yields null, which onGetListData treats as "criterion not
        // set". With no extras at all, only the user fields and paging are sent.
        Bundle prePageBundle = getIntent().getExtras();
        if (prePageBundle != null) {
            lawname = prePageBundle.getString("lawname");
            sex = prePageBundle.getString("sex");
            jno = prePageBundle.getString("jno");
            firmname = prePageBundle.getString("firmname");
        }

        // Load-more stays on until a short or empty page, or a non-success reply on a later page,
        // turns it off.
        frame_listView.setPullToRefresh(false);//设置是否可以下拉刷新
        frame_listView.setLoadMoreEnable(true);//设置是否可加载更多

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
                // Reads the page field when the user reaches the end of the list, not a captured
                // value, so it follows the increments made in the success callback.
                onGetListData(page);
            }
        });

        frame_listView.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Refresh is disabled above; completing at once keeps the header from staying
                // stuck if a refresh is ever started.
                frame_listView.refreshComplete();
            }
        });
    }

    @Override
    public void initData() {
        onGetUpdateDate();
        // The two requests run unordered. The loading view shown by onGetUpdateDate is dismissed
        // by the update-date callbacks and also by any successful list response.
        onGetListData(0);
    }

    /**
     * 获取数据更新时间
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
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {
                dismissLoadingView();
            }
        }).asyncSoapRequest("getUpdateDataDate", "UserService", params);
    }

    /**
     * 获取律师列表数据
     *
     * @param currentPage 页码
     */
    private void onGetListData(int currentPage) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("uname", mApplication.mUser.username);
        params.put("parnt", mApplication.mUser.parnt);

        // Null criteria are left out of the map entirely rather than sent empty, which matches the
        // search form adding extras only for non-empty input.
        if (lawname != null)
            params.put("lawname", lawname);
        if (sex != null)
            params.put("sex", sex);
        if (jno != null)
            params.put("jno", jno);
        if (firmname != null)
            params.put("firmname", firmname);

        // Page numbers go out as 0, 1, 2 and so on with a fixed size of 20; for example, the third
        // load sends pageNo=2 and size=20.
        params.put("pageNo", String.valueOf(currentPage));
        params.put("size", String.valueOf(PAGE_SIZE));
        new AsyncSoapRequestUtils(new SoapHandlerResponseInterface() {
            @Override
            public void onSuccess(String reponse) {
                Log.d(TAG, "获得的律师列表response is " + reponse);
                dismissLoadingView();
                try {
                    JSONObject jsonObject = new JSONObject(reponse);
                    String result = jsonObject.optString("result");
                    if ("0".equals(result)) {
                        Gson gson = new Gson();
                        LawyerSearch lawyerSearch = gson.fromJson(reponse, LawyerSearch.class);
                        // Trace: page 0 returns 20 rows, so the adapter is created, the total is
                        // shown, page becomes 1 and load-more stays on. Page 1 then returns 7
                        // rows, so the list holds 27, page becomes 2 and load-more is turned off.
                        if (lawyerSearch.getContent().size() > 0) {
                            mLawyersList.addAll(lawyerSearch.getContent());
                            // The adapter and the total are set up only on the first page; the
                            // total is the response's count field, which is separate from the rows
                            // in this page. Later pages just notify the existing adapter.
                            if (page == 0) {
                                mAdapter = new LawyerSearchListAdapter(context, mLawyersList);
                                gv_lawyersList.setAdapter(mAdapter);
                                //添加律师数量
                                ly_resultCount.setVisibility(View.VISIBLE);
                                tv_resultCount.setText(String.valueOf(lawyerSearch.getCount()));


                            } else {
                                mAdapter.notifyDataSetChanged();
                            }

                            frame_listView.loadMoreComplete(true);
                            page++;
                            if (lawyerSearch.getContent().size() < PAGE_SIZE) {
                                frame_listView.setLoadMoreEnable(false);
                            }
                        } else {
                            // An empty page ends paging without touching the adapter, so a first
                            // search with no hits leaves the grid without an adapter and the count
                            // at "0".
                            frame_listView.loadMoreComplete(true);
                            frame_listView.setLoadMoreEnable(false);
                        }
                    } else {
                        // A non-success result on the first request hides the whole list frame; on
                        // a later page it only stops further loading and keeps the rows already
                        // shown.
                        if (page == 0) {
                            frame_listView.setVisibility(View.GONE);
                        } else {
                            frame_listView.loadMoreComplete(true);
                            frame_listView.setLoadMoreEnable(false);
                        }
                    }
                } catch (JSONException e) {
                    // A body that is not valid JSON leaves page and the load-more setting
                    // unchanged.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {
                // Marks the load finished without advancing page, so the next load-more retries
                // the same page number.
                frame_listView.loadMoreComplete(true);
            }
        }).asyncSoapRequest("searchLawyer", "UserService", params);
    }

}
