/*
 * Shows a paged, pull-to-refresh list of notices of type "006" from the same "getTzListByType"
 * SOAP call on "RnewsService". initData triggers a pull-down refresh, and its listener calls
 * loadSoapData. When the reply has msg "0", processData parses the notices with Gson, replaces or
 * extends the shared list, moves pageNo forward, sets the load-more state and binds the adapter.
 * Success and failure both finish with onLoaded, which ends the refresh animations. The adapter
 * shows important items in red, highlights yflag items with bold text and a red dot, and opens the
 * detail activity on tap.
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
import com.telvefen.sdls.LayerApplication;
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
 * 宣传公告
 *
 */
public class PublicityNoticeFragment extends BaseFragment {

    public static final String TAG = PublicityNoticeFragment.class.getName();

    /**
     * Set by ViewUtils.inject in initView; it is null until that call.
     */
    @ViewInject(R.id.list_view)
    private PullToRefreshListView ptrLv;

    private PublicityNoticeAdapter mAdapter;
    /**
     * List shared with the adapter, created in initData; processData appends to it, so initData
     * must run first.
     */
    private List<AllNotice.Notice> mPublicityNotices;
    /**
     * Next page for pull-up; it becomes 1 after a refresh and grows by one for each non-empty
     * appended page.
     */
    private int pageNo = 0;
    /**
     * Page size for pull-up, and the length below which a page counts as the last one.
     */
    private int size = 20;

    public static PublicityNoticeFragment newInstance() {
        PublicityNoticeFragment f = new PublicityNoticeFragment();
        return f;
    }

    @Override
    public View initView(LayoutInflater inflater) {
        View v = inflater.inflate(R.layout.frag_notice_all, null);
        ViewUtils.inject(this, v);

        // Loading on scroll stays off until processData sees a full page.
        ptrLv.setPullLoadEnabled(false);
        ptrLv.setScrollLoadEnabled(false);

        return v;
    }

    @Override
    public void setListener(View rootView, Bundle savedInstanceState) {
        // No-op list handler; each row sets its own click listener in getView.
        ptrLv.getRefreshableView().setOnItemClickListener(
                new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {

                    }
                });

        setLastUpdateTime();
        // 刷新监听
        ptrLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // Refresh always requests page 0 with 20 rows and marks the result as a
                // replacement.
                loadSoapData(true, 20, 0);
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // Load-more requests page pageNo and appends the result.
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
        mPublicityNotices = new ArrayList<>();
        // Starts the first refresh in code, which calls onPullDownToRefresh and loadSoapData.
        ptrLv.doPullRefreshing(true, 0);
    }

    /**
     * The pageNo parameter shadows the field; the request is built from the parameter.
     */
    private void loadSoapData(final boolean isRefresh, int pageSize, int pageNo) {
        checkNetworkAvailable();
        showLoadingView();

        LinkedHashMap<String, String> parameters = new LinkedHashMap<String, String>();
        // Only this type code differs from the other notice list's request.
        parameters.put("type", "006");
        parameters.put("pageNo", "" + pageNo);
        parameters.put("size", "" + pageSize);
        // With no user set, uid and parnt are sent as empty strings.
        parameters.put("uid", LayerApplication.mUser != null ? LayerApplication.mUser.username : "");
        parameters.put("parnt", LayerApplication.mUser != null ? LayerApplication.mUser.parnt : "");

        new AsyncSoapRequestUtils(new SoapHandlerResponseInterface() {

            @Override
            public void onSuccess(String reponse) {
                dismissLoadingView();
                try {
                    JSONObject json = new JSONObject(reponse);
                    String msg = json.optString("msg");
                    // Data is processed only for msg "0"; other values change nothing but the time
                    // label and refresh state.
                    if ("0".equals(msg)) {
                        processData(reponse, isRefresh);
                    } else if ("1".equals(msg)) {

                    } else if ("2".equals(msg)) {

                    } else if ("3".equals(msg)) {

                    } else if ("4".equals(msg)) {

                    }
                } catch (JSONException e) {
                    // A parse error is only logged, and the label and onLoaded below still run.
                    e.printStackTrace();
                }
                setLastUpdateTime();
                onLoaded();
            }

            @Override
            public void onFailure() {
                dismissLoadingView();
                onLoaded();
            }
        }).asyncSoapRequest("getTzListByType", "RnewsService", parameters);
    }

    /**
     * Ends both refresh directions whichever started the load.
     */
    private void onLoaded() {
        ptrLv.onPullDownRefreshComplete();
        ptrLv.onPullUpRefreshComplete();
    }

    protected void processData(String jsonStr, boolean isRefresh) {
        Gson gson = new Gson();
        AllNotice entity = gson.fromJson(jsonStr, AllNotice.class);
        // An empty page leaves pageNo, the list, hasMoreData and the adapter as they were.
        if (entity.content == null || entity.content.size() <= 0) {
            return;
        }
        if (isRefresh) {
            // Page 0 has just been loaded, so the following pull-up asks for page 1.
            pageNo = 1;
            mPublicityNotices.clear();
            mPublicityNotices.addAll(entity.content);
        } else {
            pageNo++;
            mPublicityNotices.addAll(entity.content);
        }

        // Example with size 20: 20 rows enables further loading, 12 rows disables it.
        if (entity.content.size() < size) {
            // 设置数据全部加载完毕，则上拉刷新时，显示数据全部加载完毕
            ptrLv.setHasMoreData(false);
            ptrLv.setScrollLoadEnabled(false);
        } else {
            // 设置还有更多数据未加载，上拉刷新时，显示上拉刷新
            ptrLv.setHasMoreData(true);
            ptrLv.setScrollLoadEnabled(true);
        }

        // The first non-empty result creates and attaches the adapter; later ones pass the same
        // list and redraw.
        if (mAdapter == null) {
            mAdapter = new PublicityNoticeAdapter(context, mPublicityNotices);
            ptrLv.getRefreshableView().setAdapter(mAdapter);
        } else {
            mAdapter.setList(mPublicityNotices);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Binds notices to member_guide_item rows.
     */
    class PublicityNoticeAdapter extends MBaseAdapter<AllNotice.Notice, AbsListView> {
        public PublicityNoticeAdapter(Context context, List<AllNotice.Notice> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Only a missing convertView is inflated; the holder tags itself onto the view so
            // getTag below returns it for new and recycled rows.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.member_guide_item, null);
                holder = new ViewHolder(convertView);
            }
            holder = (ViewHolder) convertView.getTag();

            final AllNotice.Notice item = (AllNotice.Notice) getItem(position);
            StringBuilder sb = CommonUtil.formatTitle(item.type, item.titles, context);
            // The highlighted span runs from "【" through "】" inclusive because of the +1.
            holder.tv_question.setText(CommonUtil.setFontColor(context, sb, sb.indexOf("【"), sb.indexOf("】") + 1));
            holder.tv_question_date.setText(item.appdate);

            // 重要通知为红色字
            if ("1".equals(item.important)) {
                holder.tv_question.setTextColor(PublicityNoticeFragment.this.getResources().getColor(R.color.red_text_color));
            } else {
                // The else branch restores the normal colour on recycled rows that were red.
                holder.tv_question.setTextColor(PublicityNoticeFragment.this.getResources().getColor(R.color.base_text_color));
            }

            // yflag为1时突出显示
            if (item.yflag.equals("1")){
                //加粗
                holder.tv_question.setTextSize(18.4f);
                // Fake bold lives on the view's paint and carries over when the row is recycled.
                TextPaint tp = holder.tv_question.getPaint();
                tp.setFakeBoldText(true);
                //设置小红点
                holder.iv_red.setVisibility(View.VISIBLE);
            } else {
                // Restores size, weight and dot for rows not flagged, undoing recycled highlight.
                holder.tv_question.setTextSize(16);
                holder.tv_question.getPaint().setFakeBoldText(false);
                holder.iv_red.setVisibility(View.GONE);
            }

            // Reassigned on every bind so the tap opens the item now in this row.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, AllNoticeDetailActivity.class);
                    // The detail activity gets the notice rid and a fixed title.
                    intent.putExtra("rid", item.rid);
                    intent.putExtra("title", "通知公告");
                    PublicityNoticeFragment.this.startActivity(intent);
                }
            });
            return convertView;
        }

        /**
         * Caches the row's child views so lookups happen once per inflated row.
         */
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
