/*
 * Lists the member-benefit items of one category, page by page. The caller's "flag" extra sets the
 * title and is sent to getNewsPageByFlag of RnewsService, together with the user name, parnt, a
 * zero-based pageNo and a page size of 15. initData fetches page 0, and later pages come from the
 * load-more listener using the page counter, which only advances after a non-empty page has been
 * appended to mList. A short or empty page, or an error after the first page, turns load-more off.
 * Tapping a row opens AllNoticeDetailActivity for that item.
 */
package com.telvefen.sdls.activities;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.google.gson.Gson;
import com.telvefen.sdls.LayerApplication;
import com.telvefen.sdls.R;
import com.telvefen.sdls.adapters.MemberRewardAdapter;
import com.telvefen.sdls.base.BaseActivity;
import com.telvefen.sdls.model.MemberRewardContentItemInfo;
import com.telvefen.sdls.model.MemberRewardInfo;
import com.telvefen.sdls.net.AsyncSoapRequestUtils;
import com.telvefen.sdls.net.SoapHandlerResponseInterface;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberRewardListActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.ll_back)
    private LinearLayout ll_back;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.iv_search)
    private ImageView iv_search;
    @ViewInject(R.id.frame_listView)
    private PtrClassicFrameLayout frame_listView;
    @ViewInject(R.id.lv_rewardList)
    private ListView lv_rewardList;

    private MemberRewardAdapter mAdapter;
    /**
     * Holds every item fetched so far, in order. It is handed to the adapter once and only ever
     * appended to, so the click handler's position is used directly as an index into it.
     */
    private List<MemberRewardContentItemInfo> mList = new ArrayList<>();
    private static final int PAGE_SIZE = 15;
    /**
     * The next zero-based page to request, equal to the number of non-empty pages received so far.
     */
    private int page = 0;
    private static final String TAG = "RewardList";
    private String flag;

    @Override
    public void initView() {
        setContentView(R.layout.activity_member_reward_list);
        ViewUtils.inject(this);

        flag = getIntent().getExtras().getString("flag");
        // Only load-more paging is used here. Pull-to-refresh is off, and the PtrHandler set below
        // ends any refresh at once.
        frame_listView.setPullToRefresh(false);
        frame_listView.setLoadMoreEnable(true);

        mAdapter = new MemberRewardAdapter(context, mList);
        lv_rewardList.setAdapter(mAdapter);

        initTitle();
    }

    private void initTitle() {
        // flag must be non-null because equals is called on it; an unknown flag keeps the layout's
        // title.
        if (flag.equals("zybx")) {
            tv_title.setText("律师执业责任保险");
        } else if (flag.equals("lsbx")) {
            tv_title.setText("律师人身意外及健康保险");
        } else if (flag.equals("hzj")) {
            tv_title.setText("律师重大疾病互助金");
        } else if (flag.equals("lstj")) {
            tv_title.setText("律师体检");
        }
    }

    @Override
    public void setListener() {
        ll_back.setOnClickListener(this);
        iv_search.setOnClickListener(this);

        frame_listView.setOnLoadMoreListener(new OnLoadMoreListener( ) {
            @Override
            public void loadMore() {
                // Requests the current value of page. A failure leaves page unchanged, so the next
                // load-more retries the same page.
                onGetListData(page);
            }
        });
        frame_listView.setAutoLoadMoreEnable(true);

        frame_listView.setPtrHandler(new PtrDefaultHandler( ) {

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                frame_listView.refreshComplete( );
            }
        });

        lv_rewardList.setOnItemClickListener(new AdapterView.OnItemClickListener( ) {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, AllNoticeDetailActivity.class);
                MemberRewardContentItemInfo item = mList.get(position);
                intent.putExtra("rid", item.getRid());
                intent.putExtra("title", item.getTitles());
                startActivity(intent);
            }
        });
    }

    @Override
    public void initData() {
        // The first load passes 0 directly; page is also 0 at this point, so both refer to the
        // first page.
        onGetListData(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_search:
                startActivity(new Intent(context, LawExpressActivity.class));
                break;

            case R.id.ll_back:
                finish();
                break;
        }
    }

    /**
     * 会员福利列表
     */
    private void onGetListData(final int currentPage) {
        checkNetworkAvailable();
        showLoadingView( );

        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("uname", LayerApplication.mUser.username);//设置参数的名称
        params.put("parnt", LayerApplication.mUser.parnt);
        params.put("flag", flag);
        params.put("pageNo", String.valueOf(currentPage));
        params.put("size", String.valueOf(PAGE_SIZE));

        new AsyncSoapRequestUtils(
                new SoapHandlerResponseInterface() {
                    @Override
                    public void onSuccess(String reponse) {
                        Log.d(TAG, "会员福利 response is "+ reponse);
                        dismissLoadingView();

                        try {
                            JSONObject jsonObject = new JSONObject(reponse);
                            String result = jsonObject.optString("result");
                            if ("0".equals(result)) {

                                Gson gson = new Gson();
                                // This local params shadows the request map. Gson maps the whole
                                // response onto MemberRewardInfo, and getContent returns this
                                // page's items.
                                MemberRewardInfo params = gson.fromJson(reponse, MemberRewardInfo.class);
                                if (params.getContent().size() > 0) {
                                    mList.addAll(params.getContent());
                                    mAdapter.notifyDataSetChanged();
                                    frame_listView.loadMoreComplete(true);
                                    page++;

                                    // With PAGE_SIZE at 15, a full page of 15 keeps load-more on.
                                    // A page of, say, 7 items means the last page was reached:
                                    // page still advances, but no further request is made.
                                    if (params.getContent().size() < PAGE_SIZE) {
                                        frame_listView.setLoadMoreEnable(false);
                                    }

                                } else {
                                    // An empty page ends paging without changing page.
                                    frame_listView.loadMoreComplete(true);
                                    frame_listView.setLoadMoreEnable(false);
                                }

                            } else {
                                // A non-"0" result on the first page hides the whole list frame,
                                // since there is nothing to show. On a later page it only ends
                                // paging and keeps the items already loaded.
                                if (page == 0) {
                                    frame_listView.setVisibility(View.GONE);
                                } else {
                                    frame_listView.loadMoreComplete(true);
                                    frame_listView.setLoadMoreEnable(false);
                                }
                            }

                        } catch (JSONException e) {
                            // A parse error is only logged; page and mList stay unchanged.
                            e.printStackTrace( );
                        }

                    }

                    @Override
                    public void onFailure() {
                        dismissLoadingView();
                        // A network failure ends the load-more state without touching page, mList
                        // or the load-more switch.
                        frame_listView.loadMoreComplete(true);
                    }
                }
        ).asyncSoapRequest("getNewsPageByFlag", "RnewsService", params);
    }
}
