/*
 * Shows a paged, pull-to-refresh list of notices of type "002", fetched from the getTzListByType
 * operation of RnewsService. Pull-down and pull-up both call loadSoapData, which shows the loading
 * view on every request and passes a "0" reply to processData. processData parses the reply with
 * Gson into mApplyNotices, moves pageNo, decides whether more pages may be loaded and binds
 * ApplyNoticeAdapter, which draws rows and opens AllNoticeDetailActivity on a tap. ptrLv is set
 * only by the injection in initView, and the other methods depend on that having run.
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

public class ApplyNoticeFragment extends BaseFragment {

    public static final String TAG = ApplyNoticeFragment.class.getName();

    public static ApplyNoticeFragment newInstance() {
        return new ApplyNoticeFragment();
    }

    @ViewInject(R.id.list_view)
    private PullToRefreshListView ptrLv;

    /**
     * Backing list shared with the adapter and changed in place by processData; initData creates
     * it.
     */
    private List<AllNotice.Notice> mApplyNotices;// 页面数据

    private ApplyNoticeAdapter mAdapter;
    /**
     * Next page to request on a pull-up. It is 1 after a refresh, because the refresh fetched page
     * 0, and rises by one after each non-empty load-more.
     */
    private int pageNo = 0;
    /**
     * A page shorter than this ends paging.
     */
    private int size = 20;

    @Override
    public View initView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.frag_notice_all, null);
        ViewUtils.inject(this, view);
        // Loading more stays off until processData sees a full page, so the adapter already exists
        // before any load-more runs.
        ptrLv.setPullLoadEnabled(false);
        ptrLv.setScrollLoadEnabled(false);
        return view;
    }

    @Override
    public void setListener(View view, Bundle savedInstanceState) {
        ptrLv.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            }
        });

        setLastUpdateTime();
        ptrLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A refresh always requests page 0 with 20 items.
                loadSoapData(true, 20, 0);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Requests the page named by the field pageNo.
                loadSoapData(false, size, pageNo);
            }
        });
    }


    private void setLastUpdateTime() {
        String label = CommonUtil.getStringDate();
        ptrLv.setLastUpdatedLabel(label);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        mApplyNotices = new ArrayList<AllNotice.Notice>();
        // The list is created first, because a reply to this refresh writes into it.
        ptrLv.doPullRefreshing(true, 0);
    }

    /**
     * Both pull directions are completed, because the request does not record which one started
     * it.
     */
    private void onLoaded() {
        ptrLv.onPullDownRefreshComplete();
        ptrLv.onPullUpRefreshComplete();
    }

    /**
     * Sends one page request; the pageNo parameter shadows the field. The loading view is shown on
     * every call, whether it is a refresh or a load-more.
     */
    private void loadSoapData(final boolean isRefresh, int pageSize, int pageNo) {
        checkNetworkAvailable();
        showLoadingView();
        // LinkedHashMap keeps the parameters in the order type, pageNo, size, uid, parnt.
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("type", "002");// 提请公告
        params.put("pageNo", pageNo + "");
        params.put("size", pageSize + "");
        // Without a logged-in user, uid and parnt are sent as empty strings.
        params.put("uid", LayerApplication.mUser != null ? LayerApplication.mUser.username : "");
        params.put("parnt", LayerApplication.mUser != null ? LayerApplication.mUser.parnt : "");
        new AsyncSoapRequestUtils(new SoapHandlerResponseInterface() {
            @Override
            public void onSuccess(String reponse) {
                dismissLoadingView();
                try {
                    JSONObject jsonObject = new JSONObject(reponse);
                    String msg = jsonObject.optString("msg");
                    // Only "0" is acted on; any other msg leaves the list and the paging state as
                    // they were.
                    if ("0".equals(msg)) {
                        processData(reponse, isRefresh);
                    }
                } catch (JSONException e) {
                    // Text that is not JSON is logged; the header label and indicators are still
                    // reset below.
                    e.printStackTrace();
                }

                // Reached after every successful reply, whether or not it held data.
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
     * Does nothing for a missing or empty content list. A refresh replaces the data and sets
     * pageNo to 1; a load-more appends the data and adds one to pageNo.
     */
    protected void processData(String reponse, boolean isRefresh) {
        Gson g = new Gson();
        AllNotice allNotice = g.fromJson(reponse, AllNotice.class);
        if (allNotice.content != null && allNotice.content.size() > 0) {
            dismissLoadingView();
            if (isRefresh) {
                this.pageNo = 1;
                this.mApplyNotices.clear();
                this.mApplyNotices.addAll(allNotice.content);
            } else {
                this.pageNo++;
                this.mApplyNotices.addAll(allNotice.content);
            }

            // Example: 20 items keep scroll loading on, while 5 items switch it off and mark the
            // end of data.
            if (allNotice.content.size() < this.size) {
                ptrLv.setHasMoreData(false);
                ptrLv.setScrollLoadEnabled(false);// 不再加载更多
            } else {
                ptrLv.setHasMoreData(true);
                ptrLv.setScrollLoadEnabled(true);// 加载更多
            }
            // The first non-empty reply creates the adapter; later replies pass the same list and
            // ask for a redraw.
            if (mAdapter == null) {
                mAdapter = new ApplyNoticeAdapter(context, mApplyNotices);
            } else {
                mAdapter.setList(mApplyNotices);
                mAdapter.notifyDataSetChanged();
            }
            // The adapter is set again on a refresh only, so loading more keeps the scroll position.
            if (isRefresh) {
                ptrLv.getRefreshableView().setAdapter(mAdapter);
            }
        }
    }


    /**
     * Draws one notice per row. Rows are recycled, so each state sets every property that the
     * other state changes.
     */
    class ApplyNoticeAdapter extends MBaseAdapter<AllNotice.Notice, AbsListView> {

        public ApplyNoticeAdapter(Context context, List<AllNotice.Notice> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh = null;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.member_guide_item, null);
                // The constructor stores the holder as the view's tag, so the getTag below serves
                // new and reused rows.
                vh = new ViewHolder(convertView);
            }
            vh = (ViewHolder) convertView.getTag();
            final AllNotice.Notice item = (AllNotice.Notice) this.getItem(position);

            // 设置字体
            StringBuilder stringBuilder = CommonUtil.formatTitle(item.type, item.titles, context);
            // Colours the span from 【 through 】; adding 1 makes the closing bracket's index an
            // exclusive end.
            vh.tv_question.setText(CommonUtil.setFontColor(context, stringBuilder, stringBuilder.indexOf("【"), stringBuilder.indexOf("】") + 1));

            vh.tv_question_date.setText(item.appdate);
            // Notices whose important field is "1" are red and others use the base colour. Both
            // branches set the colour, so recycled rows do not keep the old one.
            if ("1".equals(item.important))
                vh.tv_question.setTextColor(getResources().getColor(R.color.red_text_color));
            else
                vh.tv_question.setTextColor(getResources().getColor(R.color.base_text_color));

            // yflag must not be null. A read row is reset to the layout's style, since rows are
            // recycled.
            if (item.yflag.equals("1")) {// 0 已读、1 未读
                vh.tv_question.setTextSize(18.4f);
                TextPaint tp = vh.tv_question.getPaint();
                tp.setFakeBoldText(true); // 设置字体加粗
                vh.iv_red.setVisibility(View.VISIBLE);
            } else {
                vh.tv_question.setTextSize(16);
                vh.tv_question.getPaint().setFakeBoldText(false);
                vh.iv_red.setVisibility(View.GONE);
            }

            // Replaced on each bind, so a reused row opens its current notice and sends that
            // notice's rid and a fixed title.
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
