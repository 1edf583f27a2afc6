/*
 * Shows a paged, pull-to-refresh list of notices fetched from the "getTzListByType" SOAP call with
 * type "005", and opens a detail screen when a row is tapped. initData creates the empty backing
 * list and starts a pull-down refresh, which reaches loadSoapData through the listener that
 * setListener registers. The async callback parses the reply and, when msg is "0", processData
 * merges the decoded notices into mHintNotices, updates pageNo and hands the list to
 * HintNoticeAdapter. Scroll loading stays off until a reply brings a full page, and both success
 * and failure end in onLoaded, which clears the refresh indicators.
 */
package com.telvefen.sdls.fragment.notice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telvefen.sdls.R;
import com.telvefen.sdls.activities.AllNoticeDetailActivity;
import com.telvefen.sdls.base.BaseFragment;
import com.telvefen.sdls.base.MBaseAdapter;
import com.telvefen.sdls.model.AllNotice;
import com.telvefen.sdls.net.AsyncSoapRequestUtils;
import com.telvefen.sdls.net.SoapHandlerResponseInterface;
import com.telvefen.sdls.pullrefreshview.PullToRefreshBase;
import com.telvefen.sdls.pullrefreshview.PullToRefreshListView;
import com.telvefen.sdls.utils.CommonUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知公告-提示
 * 
 */
public class HintNoticeFragment extends BaseFragment {

    public static final String TAG = HintNoticeFragment.class.getName();
    @ViewInject(R.id.list_view)
    private PullToRefreshListView ptrLv;
    /**
     * Backing list shared with the adapter by reference; it must exist, as initData makes it,
     * before processData runs.
     */
    private List<AllNotice.Notice> mHintNotices;
    private HintNoticeAdapter mAdapter;
    /**
     * Counts pages already loaded and is sent as the next page on pull-up: 0 at start, set to 1 by
     * each non-empty refresh and raised by 1 on each non-empty load-more. For example, after a
     * refresh a pull-up sends pageNo 1, and a non-empty reply makes it 2.
     */
    private int pageNo = 0;
    /**
     * Sent as the page size on pull-up, and compared with each reply's count to decide whether
     * more pages may exist.
     */
    private int size = 20;

    public HintNoticeFragment() {
    }

    public static HintNoticeFragment newInstance() {
        HintNoticeFragment me = new HintNoticeFragment();
        return me;
    }

    @Override
    public View initView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.frag_notice_all, null);
        ViewUtils.inject(this, view);

        // Both paging modes start off; processData turns scroll loading on only once a reply fills
        // a whole page.
        ptrLv.setPullLoadEnabled(false);
        ptrLv.setScrollLoadEnabled(false);
        return view;
    }

    @Override
    public void setListener(View view, Bundle savedInstanceState) {
        // Row taps are handled by the click listener each row gets in getView, not here.
        ptrLv.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        setLastUpdateTime();
        ptrLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down always asks for page 0 with 20 rows, whatever pageNo holds;
                // processData then resets pageNo to 1.
                loadSoapData(true, 20, 0);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadSoapData(false, size, pageNo);
            }
        });
    }

    private void setLastUpdateTime() {
        String text = CommonUtil.getStringDate();
        ptrLv.setLastUpdatedLabel(text);

    }

    @Override
    public void initData(Bundle savedInstanceState) {
        mHintNotices = new ArrayList<>();
        ptrLv.doPullRefreshing(true, 0);
    }

    /**
     * The size and pageNo parameters shadow the fields, so the request carries the arguments,
     * while processData compares replies against the field size.
     */
    private void loadSoapData(final boolean isRefresh, int size, int pageNo) {
        checkNetworkAvailable();
        showLoadingView();
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("type", "005");
        params.put("pageNo", pageNo + "");
        params.put("size", size + "");
        // With no logged-in user, uid and parnt are sent as empty strings.
        params.put("uid", mApplication.mUser != null ? mApplication.mUser.username : "");
        params.put("parnt", mApplication.mUser != null ? mApplication.mUser.parnt : "");
        new AsyncSoapRequestUtils(new SoapHandlerResponseInterface() {

            @Override
            public void onSuccess(String reponse) {
                dismissLoadingView();
                try {
                    JSONObject obj = new JSONObject(reponse);
                    String msg = obj.optString("msg");
                    // Only msg "0" leads to processing; the other codes, and a missing msg
                    // (optString gives ""), change nothing.
                    if ("0".equals(msg)) {
                        processData(reponse, isRefresh);
                    } else if ("1".equals(msg)) {

                    } else if ("2".equals(msg)) {
                    } else if ("3".equals(msg)) {

                    } else if ("4".equals(msg)) {

                    }
                } catch (JSONException e) {
                    // A reply that is not JSON is only logged; the list and paging state stay as
                    // they were.
                    e.printStackTrace();
                }

                // The timestamp and indicator reset run whatever msg was, so the pull state always
                // ends after a reply.
                setLastUpdateTime();
                onLoaded();
            }

            @Override
            public void onFailure() {
                dismissLoadingView();
                onLoaded();
            }

        }).asyncSoapRequest("getTzListByType", "RnewsService", params);
    }

    /**
     * Both directions share one handler, so both refresh states are ended whichever one started
     * the load.
     */
    private void onLoaded() {
        ptrLv.onPullDownRefreshComplete();
        ptrLv.onPullUpRefreshComplete();
    }

    /**
     * An absent or empty content array leaves the list, pageNo and the paging flags untouched.
     */
    protected void processData(String response, boolean isRefresh) {
        Gson gson = new Gson();
        AllNotice allNotice = gson.fromJson(response, AllNotice.class);
        if (allNotice.content != null && allNotice.content.size() > 0) {
            if (isRefresh) {
                pageNo = 1;
                mHintNotices.clear();
                mHintNotices.addAll(allNotice.content);
            } else {
                pageNo += 1;
                mHintNotices.addAll(allNotice.content);
            }
            // A short page marks the end: with size 20, a reply of 12 notices turns scroll loading
            // off, while exactly 20 keeps it on, so a final full page is followed by one more
            // request.
            if (allNotice.content.size() < size) {
                ptrLv.setHasMoreData(false);
                ptrLv.setScrollLoadEnabled(false);
            } else {
                ptrLv.setHasMoreData(true);
                ptrLv.setScrollLoadEnabled(true);
            }
            // The adapter wraps the same list instance; later replies pass that list again and
            // notify it.
            if (mAdapter == null) {
                mAdapter = new HintNoticeAdapter(context, mHintNotices);
            } else {
                mAdapter.setList(mHintNotices);
                mAdapter.notifyDataSetChanged();
            }
            // Scroll loading is off until a non-empty reply arrives, so the reply that creates the
            // adapter comes from a pull-down and attaches it here; later refreshes set the same
            // adapter again.
            if (isRefresh) {
                ptrLv.getRefreshableView().setAdapter(mAdapter);
            }
        }
    }

    class HintNoticeAdapter extends MBaseAdapter<AllNotice.Notice, AbsListView> {

        public HintNoticeAdapter(Context context, List<AllNotice.Notice> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row's ViewHolder stores itself as the view's tag, so the getTag read below
            // yields the holder for new and recycled rows alike.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.member_guide_item, null);
                holder = new ViewHolder(convertView);
            }

            holder = (ViewHolder) convertView.getTag();
            final AllNotice.Notice item = (AllNotice.Notice) getItem(position);
            // The span from "【" through "】" gets its own colour; for a title "【ab】cd" indexOf
            // gives 0 and 3, so characters 0 to 3 are coloured (end 4).
            StringBuilder titles = CommonUtil.formatTitle(item.type, item.titles, context);
            holder.tv_question.setText(CommonUtil.setFontColor(context, titles,
                    titles.indexOf("【"), titles.indexOf("】") + 1));
            holder.tv_question_date.setText(item.appdate);
            // Colour, size, bold and marker are set in both branches because a recycled row keeps
            // whatever the previous item set.
            if ("1".equals(item.important)) {
                // 重要
                holder.tv_question.setTextColor(getResources().getColor(R.color.red_text_color));
            } else {
                holder.tv_question.setTextColor(getResources().getColor(R.color.base_text_color));
            }

            if (item.yflag.equals("1")) {
                // yflag "1" rows use 23 × 0.8 = 18.4 as the text size, bold, with the red marker
                // shown; other rows use 16, normal weight, marker hidden.
                holder.tv_question.setTextSize(23 * 0.8f);
                TextPaint tp = holder.tv_question.getPaint();
                tp.setFakeBoldText(true);
                holder.iv_red.setVisibility(View.VISIBLE);
            } else {
                holder.tv_question.setTextSize(16);
                holder.tv_question.getPaint().setFakeBoldText(false);
                holder.iv_red.setVisibility(View.GONE);
            }
            // A new listener on each bind captures this row's item, so a recycled row opens its
            // current notice by rid.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, AllNoticeDetailActivity.class);
                    intent.putExtra("rid", item.rid);
                    intent.putExtra("title", "通知公告");
                    startActivity(intent);
                }
            });
            return convertView;
        }

        class ViewHolder {
            TextView tv_question;
            TextView tv_question_date;
            ImageView iv_red;

            public ViewHolder(View view) {
                tv_question = (TextView) view.findViewById(R.id.tv_question);
                tv_question_date = (TextView) view.findViewById(R.id.tv_question_date);
                iv_red = (ImageView) view.findViewById(R.id.iv_red);
                view.setTag(this);
            }
        }
    }

}
