/*
 * Shows one pull-to-refresh list that switches, through a radio group, between two feeds: a
 * general news feed and a feed of the logged-in user's subscriptions. Each feed keeps its own
 * cached list, adapter, page counter and page size. Both loaders call the same SOAP operation,
 * which differs only by the "sign" value and the user fields sent. A successful JSON reply is
 * parsed with Gson, and its items either replace or extend the cache. The list view, with its
 * has-more and scroll-load flags, is shared, so it is rebound and reset whenever a feed loads or
 * the tab changes.
 */
package com.telvefen.sdls.fragment.professionalfield;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.telvefen.sdls.LayerApplication;
import com.telvefen.sdls.Login;
import com.telvefen.sdls.R;
import com.telvefen.sdls.activities.AllNoticeDetailActivity;
import com.telvefen.sdls.base.BaseFragment;
import com.telvefen.sdls.base.MBaseAdapter;
import com.telvefen.sdls.model.LatestNews;
import com.telvefen.sdls.net.AsyncSoapRequestUtils;
import com.telvefen.sdls.net.SoapHandlerResponseInterface;
import com.telvefen.sdls.pullrefreshview.PullToRefreshBase;
import com.telvefen.sdls.pullrefreshview.PullToRefreshListView;
import com.telvefen.sdls.utils.CommonUtil;
import com.telvefen.sdls.utils.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LatestNewsFragment extends BaseFragment {

    public static final String TAG = LatestNewsFragment.class.getName();

    /**
     * The single list shared by both tabs. Whichever feed loaded last, or the last tab switch,
     * decides its has-more and scroll-load flags.
     */
    @ViewInject(R.id.list_view)
    private PullToRefreshListView ptrLv;
    @ViewInject(R.id.rg_main)
    private RadioGroup rgMain;
    @ViewInject(R.id.rb_all_latest)
    private RadioButton rbAllLatest;
    @ViewInject(R.id.rb_subscibe_latest)
    private RadioButton rbSubscibeLatest;

    /**
     * Inflated on its own and added once as the list header in initData.
     */
    private View latestNewsHead;
    /**
     * 最新动态
     */
    private List<LatestNews.Latest> mAllLatests;
    private AllLatestAdapter mAllLatestAdapter;
    /**
     * 我的订阅
     */
    private List<LatestNews.Latest> mSubscibeLatests;
    private AllLatestAdapter mSubscibeAdapter;
    /**
     * Set to 1 after a refresh and raised by one for each appended page, so it is also the
     * zero-based index of the next page. Example: a refresh asks for page 0 and leaves 1, a
     * pull-up then asks for page 1 and leaves 2.
     */
    private int pageNo = 0;//页码
    /**
     * Page size for pull-up requests, and the threshold processAllLatestData uses to decide
     * whether more pages exist. Pull-down always sends a literal 20.
     */
    private int size = 20;//当前页显示条数
    /**
     * Same counting as pageNo, but for mSubscibeLatests, and advanced only by processSubscibeData.
     */
    private int pageNoSub = 0;//页码
    private int sizeSub = 20;//当前页显示条数

    public static LatestNewsFragment newInstance() {
        LatestNewsFragment fragment = new LatestNewsFragment();
        return fragment;
    }

    @Override
    public View initView(LayoutInflater mInflater) {
        View view = mInflater.inflate(R.layout.frag_latest_and_study, null);
        latestNewsHead = mInflater.inflate(R.layout.frag_latest_news_head, null);
        // Injecting both views lets each @ViewInject field be filled from whichever layout holds
        // its id.
        ViewUtils.inject(this, view);
        ViewUtils.inject(this, latestNewsHead);

        // Scroll loading stays off until a process method receives a full page and turns it on.
        ptrLv.setPullLoadEnabled(false);
        ptrLv.setScrollLoadEnabled(false);

        return view;
    }

    @Override
    public void setListener(View convertView, Bundle savedInstanceState) {

        // The checked radio button picks the feed. Pull-down reloads page 0 with 20 items, and
        // pull-up asks for the next page using that feed's own counters.
        ptrLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (rbAllLatest.isChecked()) {
                    loadSoapAllLatestData(true, 20, 0);
                } else {
                    loadSoapSubscibeData(true, 20, 0);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (rbAllLatest.isChecked()) {
                    loadSoapAllLatestData(false, size, pageNo);
                } else {
                    loadSoapSubscibeData(false, sizeSub, pageNoSub);
                }
            }
        });

        // A cached list is shown again without a request. More pages are assumed when the list
        // holds at least pageNo * size items. Example: pageNo 2, size 20 and 35 items gives 35 >=
        // 40, false, so scroll loading is off; 40 items gives true. An empty cache triggers a
        // fresh first-page load.
        rgMain.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_all_latest:
                        if (mAllLatests.size() > 0) {
                            boolean hasMore = mAllLatests.size() >= pageNo * size;
                            ptrLv.setHasMoreData(hasMore);
                            ptrLv.setScrollLoadEnabled(hasMore);
                            initAllLatestAdapter();
                        } else {
                            loadSoapAllLatestData(true, 20, 0);
                        }
                        break;
                    case R.id.rb_subscibe_latest:
                        // The subscription feed needs a user with a non-null id and parnt, and an
                        // id other than "-1". Otherwise the tab falls back to the news feed and
                        // the Login screen opens.
                        if (mApplication.mUser != null && mApplication.mUser.id != null && mApplication.mUser.parnt != null
                                && !"-1".equals(mApplication.mUser.id)) {
                            if (mSubscibeLatests.size() > 0) {
                                boolean hasMore = mSubscibeLatests.size() >= pageNoSub * sizeSub;
                                ptrLv.setHasMoreData(hasMore);
                                ptrLv.setScrollLoadEnabled(hasMore);
                                initSubscibeAdapter();
                            } else {
                                loadSoapSubscibeData(true, 20, 0);
                            }
                        } else {
                            rbAllLatest.setChecked(true);
                            Intent intent = new Intent(context, Login.class);
                            startActivity(intent);
                        }
                        break;
                    default:
                        break;
                }
            }
        });

    }

    /**
     * Puts the current date string from CommonUtil into the pull header label after each
     * successful response.
     */
    private void setLastUpdateTime() {
        // 获取当前的日期
        String text = CommonUtil.getStringDate();
        ptrLv.setLastUpdatedLabel(text);
    }

    @Override
    public void initData(Bundle savedInstanceState) {

        // Both caches are created here. The tab listener and both process methods read them
        // without null checks.
        mAllLatests = new ArrayList<>();
        mSubscibeLatests = new ArrayList<>();

        //添加列表头部
        if (ptrLv.getRefreshableView().getHeaderViewsCount() < 1) {
                ptrLv.getRefreshableView().addHeaderView(latestNewsHead);
            }
        // Applies the same login rule as the tab listener, so logged-in users start on the
        // subscription feed and everyone else on the news feed.
        if (mApplication.mUser != null && mApplication.mUser.id != null && mApplication.mUser.parnt != null
                && !"-1".equals(mApplication.mUser.id)) {
            rbSubscibeLatest.setChecked(true);
            loadSoapSubscibeData(true, 20, 0);
        } else {
            rbAllLatest.setChecked(true);
            loadSoapAllLatestData(true, 20, 0);
            }

    }

    /**
     * Sends sign "1" with empty uid and parnt. The size and pageNo parameters go only into the
     * request; the fields with those names change only in processAllLatestData.
     */
    public void loadSoapAllLatestData(final boolean isRefresh, int size, int pageNo) {
        checkNetworkAvailable();
        showLoadingView();

        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("sign", "1");//最新新闻
        params.put("queue", "1");
        params.put("uid", "");
        params.put("parnt", "");
        params.put("pageNo", pageNo + "");
        params.put("size", size + "");

        AsyncSoapRequestUtils asyncOrderRequest = new AsyncSoapRequestUtils(new SoapHandlerResponseInterface() {
            @Override
            public void onSuccess(String reponse) {
                dismissLoadingView();
                try {
                    JSONObject jsonObject = new JSONObject(reponse);
                    String msg = jsonObject.optString("msg");
                    // Only msg "0" counts as success. Any other value, like a reply that is not
                    // JSON, leaves the cache as it is and shows a toast.
                    if ("0".equals(msg)) {
                        processAllLatestData(reponse, isRefresh);
                    } else {
                        ToastUtils.showCenterBeautifulToast(context, "没有查询到数据！", Toast.LENGTH_SHORT).show();
                    }

                    // While this tab is selected, the adapter is rebound even when nothing was
                    // loaded, so it shows the cached items.
                    if (rbAllLatest.isChecked()) {
                        initAllLatestAdapter();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showCenterBeautifulToast(context, "没有查询到数据！", Toast.LENGTH_SHORT).show();
                }

                // Success, an empty reply and a parse error all update the time label and end both
                // refresh indicators. onFailure only ends the indicators.
                setLastUpdateTime();
                onLoaded();
            }

            @Override
            public void onFailure() {
                dismissLoadingView();
                onLoaded();
            }
        });
        asyncOrderRequest.asyncSoapRequest("getZylyInfo", "ZylyService", params);

    }

    /**
     * Both directions are completed because the callbacks do not record which gesture started the
     * request.
     */
    private void onLoaded() {
        ptrLv.onPullDownRefreshComplete();
        ptrLv.onPullUpRefreshComplete();
    }

    /**
     * A refresh replaces mAllLatests and resets pageNo to 1; otherwise the page is appended. An
     * empty or missing content list changes neither the list nor pageNo, so a pull-up past the end
     * asks for the same page again.
     */
    protected void processAllLatestData(String reponse, boolean isRefresh) {
        Gson gson = new Gson();
        LatestNews latestNews = gson.fromJson(reponse, LatestNews.class);
        if (latestNews.content != null && latestNews.content.size() > 0) {
            if (isRefresh) {
                pageNo = 1;
                mAllLatests.clear();
                mAllLatests.addAll(latestNews.content);
            } else {
                pageNo++;
                mAllLatests.addAll(latestNews.content);
            }

            // This compares against the field size (20), not the request parameter. A page with
            // fewer than 20 items is taken as the last one, and scroll loading is turned off. Both
            // tabs share one list view, so switching tabs sets this state again from the cached
            // list.
            if (latestNews.content.size() < size) {
                ptrLv.setHasMoreData(false);
                ptrLv.setScrollLoadEnabled(false);
            } else {
                ptrLv.setHasMoreData(true);
                ptrLv.setScrollLoadEnabled(true);
            }

        } else {
            ToastUtils.showCenterBeautifulToast(context, "没有查询到数据！", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * The adapter is created once over mAllLatests and then refreshed with setList and
     * notifyDataSetChanged. It is set on the list on every call because the subscription adapter
     * may have replaced it.
     */
    public void initAllLatestAdapter() {
        if (mAllLatestAdapter == null) {
            mAllLatestAdapter = new AllLatestAdapter(context, mAllLatests);
        } else {
            mAllLatestAdapter.setList(mAllLatests);
            mAllLatestAdapter.notifyDataSetChanged();
        }
        ptrLv.getRefreshableView().setAdapter(mAllLatestAdapter);
    }

    /**
     * Serves both feeds. Row views are recycled through a ViewHolder kept in each view's tag.
     */
    class AllLatestAdapter extends MBaseAdapter<LatestNews.Latest, AbsListView> {

        public AllLatestAdapter(Context context, List<LatestNews.Latest> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.member_guide_item, null);
                holder = new ViewHolder(convertView);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final LatestNews.Latest item = (LatestNews.Latest) getItem(position);

            StringBuilder title = CommonUtil.formatTitle(item.type, item.titles, context);
            // The text from the first "【" through the following "】" is colored; the +1 makes the
            // end index include the closing bracket.
            holder.tv_question.setText(CommonUtil.setFontColor(context, title, title.indexOf("【"), title.indexOf("】") + 1));
            holder.tv_question_date.setText(item.appdate);
            // Items with yflag "1" get larger bold text and a visible red marker. The else branch
            // resets all three because a recycled row may still carry the previous item's style.
            if (item.yflag.equals("1")) {
                holder.tv_question.setTextSize(18.4F);
                TextPaint tp = holder.tv_question.getPaint();
                tp.setFakeBoldText(true);
                holder.iv_red.setVisibility(View.VISIBLE);
            } else {
                holder.tv_question.setTextSize(16);
                holder.tv_question.getPaint().setFakeBoldText(false);
                holder.iv_red.setVisibility(View.GONE);
            }

            // A listener is attached on every bind so that a recycled row opens the detail screen
            // for its current item's rid.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, AllNoticeDetailActivity.class);
                    intent.putExtra("rid", item.rid);
                    intent.putExtra("title", "专业领域");
                    startActivity(intent);
                }
            });

            return convertView;
        }

        class ViewHolder {
            TextView tv_question;
            TextView tv_question_date;
            ImageView iv_red;

            /**
             * Storing the holder as the tag lets getView take it back with getTag for recycled
             * rows.
             */
            public ViewHolder(View view) {
                tv_question = (TextView) view.findViewById(R.id.tv_question);
                tv_question_date = (TextView) view.findViewById(R.id.tv_question_date);
                iv_red = (ImageView) view.findViewById(R.id.iv_red);
                view.setTag(this);
            }
        }

    }


    /**
     * Mirrors initAllLatestAdapter for mSubscibeLatests, rebinding the shared list view each time.
     */
    public void initSubscibeAdapter() {
        if (mSubscibeAdapter == null) {
            mSubscibeAdapter = new AllLatestAdapter(context, mSubscibeLatests);
        } else {
            mSubscibeAdapter.setList(mSubscibeLatests);
            mSubscibeAdapter.notifyDataSetChanged();
        }
        ptrLv.getRefreshableView().setAdapter(mSubscibeAdapter);
    }

    /**
     * Sends sign "0" with the current user's id and parnt, reading mApplication.mUser directly.
     * The tab listener and initData select this feed only after their login check.
     */
    public void loadSoapSubscibeData(final boolean isRefresh, final int size, int pageNo) {
        checkNetworkAvailable();
        showLoadingView();

        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("sign", "0");//我的订阅
        params.put("queue", "1");
        params.put("uid", mApplication.mUser.id);
        params.put("parnt", mApplication.mUser.parnt);
        params.put("pageNo", pageNo + "");
        params.put("size", size + "");

        AsyncSoapRequestUtils asyncOrderRequest = new AsyncSoapRequestUtils(new SoapHandlerResponseInterface() {
            @Override
            public void onSuccess(String reponse) {
                dismissLoadingView();
                try {
                    JSONObject jsonObject = new JSONObject(reponse);
                    String msg = jsonObject.optString("msg");
                    if ("0".equals(msg)) {
                        processSubscibeData(reponse, isRefresh);
                    } else {
                        ToastUtils.showCenterBeautifulToast(context, "没有查询到数据！", Toast.LENGTH_SHORT).show();
                    }

                    // As with the news feed, the subscription adapter is rebound only while its
                    // tab is still checked.
                    if (rbSubscibeLatest.isChecked()) {
                        initSubscibeAdapter();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showCenterBeautifulToast(context, "没有查询到数据！", Toast.LENGTH_SHORT).show();
                }

                setLastUpdateTime();
                onLoaded();
            }

            @Override
            public void onFailure() {
                dismissLoadingView();
                onLoaded();
            }
        });
        asyncOrderRequest.asyncSoapRequest("getZylyInfo", "ZylyService", params);

    }

    /**
     * Same replace-or-append logic as processAllLatestData, but it updates pageNoSub and
     * mSubscibeLatests.
     */
    protected void processSubscibeData(String reponse, boolean isRefresh) {
        Gson gson = new Gson();
        LatestNews latestNews = gson.fromJson(reponse, LatestNews.class);
        if (latestNews.content != null && latestNews.content.size() > 0) {
            if (isRefresh) {
                pageNoSub = 1;
                mSubscibeLatests.clear();
                mSubscibeLatests.addAll(latestNews.content);
            } else {
                pageNoSub++;
                mSubscibeLatests.addAll(latestNews.content);
            }

            // The threshold here is the field size (20), which currently equals sizeSub. Fewer
            // items than that ends scroll loading for the shared list.
            if (latestNews.content.size() < size) {
                ptrLv.setHasMoreData(false);
                ptrLv.setScrollLoadEnabled(false);
            } else {
                ptrLv.setHasMoreData(true);
                ptrLv.setScrollLoadEnabled(true);
            }

        } else {
            ToastUtils.showCenterBeautifulToast(context, "没有查询到数据！", Toast.LENGTH_SHORT).show();
        }

    }

}
