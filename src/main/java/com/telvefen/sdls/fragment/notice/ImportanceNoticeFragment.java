/*
 * Shows a paged, pull-to-refresh list of notices fetched from the "getTzListByType" SOAP call with
 * type "001", and opens a detail screen when a row is tapped. initData creates the empty list and
 * starts a pull-down refresh, which reaches loadSoapData through the listener that setListener
 * registers. On a reply with msg "0", processData merges the decoded notices into
 * mImportanceNotices, updates pageNo, and creates or notifies ImportanceNoticeAdapter. Scroll
 * loading is turned on only after a full page arrives, and every reply or failure ends in
 * onLoaded, which resets the pull indicators.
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
 * 通知公告-重要
 * 
 */
public class ImportanceNoticeFragment extends BaseFragment {

    public static final String TAG = ImportanceNoticeFragment.class.getName();
    @ViewInject(R.id.list_view)
    private PullToRefreshListView ptrLv;
    /**
     * Backing list shared with the adapter by reference; initData must create it before any reply
     * reaches processData.
     */
    private List<AllNotice.Notice> mImportanceNotices;
    private ImportanceNoticeAdapter mAdapter;
    /**
     * Number of pages loaded so far, sent as the next page on pull-up: 0 at start, 1 after a
     * non-empty refresh, then raised by 1 per non-empty load-more (1 → 2 → 3).
     */
    private int pageNo = 0;
    /**
     * Sent as the pull-up page size, and used as the threshold that decides whether another page
     * may exist.
     */
    private int size = 20;

    public ImportanceNoticeFragment() {
    }

    public static ImportanceNoticeFragment newInstance() {
        ImportanceNoticeFragment me = new ImportanceNoticeFragment();
        return me;
    }

    @Override
    public View initView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.frag_notice_all, null);
        ViewUtils.inject(this, view);

        // Paging starts disabled; only processData re-enables scroll loading, after a full page.
        ptrLv.setPullLoadEnabled(false);
        ptrLv.setScrollLoadEnabled(false);
        return view;
    }

    @Override
    public void setListener(View view, Bundle savedInstanceState) {
        // Taps are handled by the click listener set on each row in getView.
        ptrLv.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        setLastUpdateTime();
        ptrLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down always asks for page 0 with 20 rows, independent of the fields; a
                // non-empty reply then sets pageNo to 1.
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
        mImportanceNotices = new ArrayList<>();
        ptrLv.doPullRefreshing(true, 0);
    }

    private void loadSoapData(final boolean isRefresh, int size, int pageNo) {
        // The size and pageNo parameters shadow the fields of the same name.
        checkNetworkAvailable();
        showLoadingView();
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        // Type "001" selects this tab's notices; pageNo and size are sent from the method's own
        // arguments.
        params.put("type", "001");
        params.put("pageNo", String.valueOf(pageNo));
        params.put("size", String.valueOf(size));
        // Without a logged-in user, uid and parnt go out as empty strings.
        params.put("uid", mApplication.mUser != null ? mApplication.mUser.username : "");
        params.put("parnt", mApplication.mUser != null ? mApplication.mUser.parnt : "");
        new AsyncSoapRequestUtils(new SoapHandlerResponseInterface() {

            @Override
            public void onSuccess(String reponse) {
                dismissLoadingView();
                try {
                    JSONObject obj = new JSONObject(reponse);
                    String msg = obj.optString("msg");
                    // Only msg "0" is processed; the other codes, or a missing msg (optString
                    // yields ""), leave the list unchanged.
                    if ("0".equals(msg)) {
                        processData(reponse, isRefresh);
                    } else if ("1".equals(msg)) {

                    } else if ("2".equals(msg)) {
                    } else if ("3".equals(msg)) {

                    } else if ("4".equals(msg)) {

                    }
                } catch (JSONException e) {
                    // A reply that is not JSON is only logged, keeping the current list.
                    e.printStackTrace();
                }

                // Runs for every reply, so the pull state always ends after a response.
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
     * One handler serves both pull directions, so both completion calls are made each time.
     */
    private void onLoaded() {
        ptrLv.onPullDownRefreshComplete();
        ptrLv.onPullUpRefreshComplete();
    }

    /**
     * An absent or empty content array changes nothing: list, pageNo and paging flags keep their
     * values.
     */
    protected void processData(String response, boolean isRefresh) {
        Gson gson = new Gson();
        AllNotice allNotice = gson.fromJson(response, AllNotice.class);
        if (allNotice.content != null && allNotice.content.size() > 0) {
            // onSuccess has already dismissed the loading view before calling here.
            dismissLoadingView();
            if (isRefresh) {
                pageNo = 1;
                mImportanceNotices.clear();
                mImportanceNotices.addAll(allNotice.content);
            } else {
                pageNo += 1;
                mImportanceNotices.addAll(allNotice.content);
            }
            // A reply shorter than size ends paging: with size 20, 7 notices switch scroll loading
            // off, while 20 keep it on, so a last full page costs one more request.
            if (allNotice.content.size() < size) {
                ptrLv.setHasMoreData(false);
                ptrLv.setScrollLoadEnabled(false);
            } else {
                ptrLv.setHasMoreData(true);
                ptrLv.setScrollLoadEnabled(true);
            }

            // The adapter is attached once, when first created, and wraps the same list instance,
            // so later replies only need a notify.
            if (mAdapter == null) {
                mAdapter = new ImportanceNoticeAdapter(context, mImportanceNotices);
                ptrLv.getRefreshableView().setAdapter(mAdapter);
            } else {
                mAdapter.setList(mImportanceNotices);
                mAdapter.notifyDataSetChanged();
            }

        }
    }

    class ImportanceNoticeAdapter extends MBaseAdapter<AllNotice.Notice, AbsListView> {

        public ImportanceNoticeAdapter(Context context, List<AllNotice.Notice> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The ViewHolder constructor tags the view with itself, so the getTag read works for
            // both new and recycled rows.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.member_guide_item, null);
                holder = new ViewHolder(convertView);
            }

            holder = (ViewHolder) convertView.getTag();
            final AllNotice.Notice item = (AllNotice.Notice) getItem(position);
            // The span from "【" through "】" is coloured; for "【ab】cd" the indices are 0 and 3,
            // giving the range 0 to 4.
            StringBuilder titles = CommonUtil.formatTitle(item.type, item.titles, context);
            holder.tv_question.setText(CommonUtil.setFontColor(context, titles,
                    titles.indexOf("【"), titles.indexOf("】") + 1));
            holder.tv_question_date.setText(item.appdate);
            // Each branch sets every styled property, because recycled rows carry the previous
            // item's colour, size, bold and marker.
            if ("1".equals(item.important)) {
                // 重要
                holder.tv_question.setTextColor(getResources().getColor(R.color.red_text_color));
            } else {
                holder.tv_question.setTextColor(getResources().getColor(R.color.base_text_color));
            }

            if (item.yflag.equals("1")) {
                // yflag "1" rows get size 23 × 0.8 = 18.4, bold and a visible red marker; other
                // rows get size 16, normal weight and no marker.
                holder.tv_question.setTextSize(23 * 0.8f);
                TextPaint tp = holder.tv_question.getPaint();
                tp.setFakeBoldText(true);
                holder.iv_red.setVisibility(View.VISIBLE);
            } else {
                holder.tv_question.setTextSize(16);
                holder.tv_question.getPaint().setFakeBoldText(false);
                holder.iv_red.setVisibility(View.GONE);
            }
            // The listener is replaced on each bind, so it captures this position's item and opens
            // the detail screen with its rid.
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
