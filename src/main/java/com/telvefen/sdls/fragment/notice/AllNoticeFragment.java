/*
 * Shows a paged, pull-to-refresh list of notices fetched from the getTzList operation of
 * RnewsService. A pull-down loads page 0 with 20 items, and a pull-up loads the page held in
 * pageNo. Both go through loadSoapData, whose success handler passes a "0" reply to processData.
 * processData parses the reply with Gson, merges it into mAllNotices, advances pageNo, switches
 * scroll loading on or off and binds AllNoticeAdapter, which draws each row and opens
 * AllNoticeDetailActivity on a tap. ptrLv is set only by the injection in initView, and the other
 * methods depend on that having run.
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

public class AllNoticeFragment extends BaseFragment {

    public static final String TAG = AllNoticeFragment.class.getName();

    @ViewInject(R.id.list_view)
    private PullToRefreshListView ptrLv;

    /**
     * Backing list shared with the adapter. processData changes it in place and the adapter is
     * handed this same list, so initData creates it before any reply is parsed.
     */
    private List<AllNotice.Notice> mAllNotices;// 页面数据

    private AllNoticeAdapter mAdapter;

    /**
     * Next page number to request on a pull-up. It is set to 1 after a refresh, because a refresh
     * fetches page 0, and it rises by one after each non-empty load-more; for example, a refresh
     * followed by two full pulled-up pages leaves it at 3.
     */
    private int pageNo = 0;
    /**
     * Page size; a reply with fewer items than this ends paging.
     */
    private int size = 20;
    /**
     * Makes the loading view show on the first request only; later requests show no loading view.
     */
    private boolean isFirst = true;

    public static AllNoticeFragment newInstance() {
        return new AllNoticeFragment();
    }

    @Override
    public View initView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.frag_notice_all, null);
        ViewUtils.inject(this, view);
        // Loading more stays off until processData sees a full page.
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

        // Label shown in the pull header before the first load.
        setLastUpdateTime();
        ptrLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A refresh always asks for page 0 with 20 items, whatever pageNo currently holds.
                loadSoapData(true, 20, 0);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Passes the field pageNo, which names the next page to fetch.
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
        mAllNotices = new ArrayList<AllNotice.Notice>();
        // The list must exist before this call, because a reply to the refresh writes into it.
        ptrLv.doPullRefreshing(true, 0);
    }


    /**
     * Builds the SOAP parameters and sends the request. The pageNo parameter is the page to fetch
     * and shadows the field, and isRefresh is final so the callback can pass it on to processData.
     */
    private void loadSoapData(final boolean isRefresh, int pageSize, int pageNo) {
        checkNetworkAvailable();
        if (isFirst) {
            showLoadingView();
            isFirst = false;
        }

        // LinkedHashMap keeps the parameters in the order they are put: uid, parnt, pageNo, size.
        // With no logged-in user, both identity values are sent as empty strings.
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        if (LayerApplication.mUser != null) {
            params.put("uid", LayerApplication.mUser.username);
            params.put("parnt", LayerApplication.mUser.parnt);
        } else {
            params.put("uid", "");
            params.put("parnt", "");
        }
        params.put("pageNo", pageNo + "");
        params.put("size", pageSize + "");
        new AsyncSoapRequestUtils(new SoapHandlerResponseInterface() {
            @Override
            public void onSuccess(String reponse) {
                dismissLoadingView();
                try {
                    JSONObject jsonObject = new JSONObject(reponse);
                    String msg = jsonObject.optString("msg");
                    // Only "0" carries data. Each of "1" to "4" ends paging, and any other value
                    // leaves the list state unchanged.
                    if ("0".equals(msg)) {
                        processData(reponse, isRefresh);
                    } else if ("1".equals(msg)) {
                        ptrLv.setHasMoreData(false);
                    } else if ("2".equals(msg)) {
                        ptrLv.setHasMoreData(false);
                    } else if ("3".equals(msg)) {
                        ptrLv.setHasMoreData(false);
                    } else if ("4".equals(msg)) {
                        ptrLv.setHasMoreData(false);
                    }
                } catch (JSONException e) {
                    // A reply that is not JSON is logged and otherwise dropped; the label and
                    // indicators below are still reset.
                    e.printStackTrace();
                }
                // Runs after every successful reply, parsed or not, so both pull indicators are
                // completed whichever branch was taken.
                setLastUpdateTime();
                onLoaded();
            }

            @Override
            public void onFailure() {
                dismissLoadingView();
                onLoaded();
            }
        }).asyncSoapRequest("getTzList", "RnewsService", params);
    }


    /**
     * Completes both directions, because the request does not record which pull started it.
     */
    private void onLoaded() {
        ptrLv.onPullDownRefreshComplete();
        ptrLv.onPullUpRefreshComplete();
    }

    /**
     * A missing or empty content list changes nothing, so pageNo, the list and the scroll-load
     * setting stay as they were. A refresh replaces the data and resets pageNo to 1; a load-more
     * appends the data and increments pageNo.
     */
    protected void processData(String reponse, boolean isRefresh) {
        Gson g = new Gson();
        AllNotice allNotice = g.fromJson(reponse, AllNotice.class);
        if (null != allNotice.content && allNotice.content.size() > 0) {
            if (isRefresh) {
                this.pageNo = 1;
                this.mAllNotices.clear();
                this.mAllNotices.addAll(allNotice.content);
            } else {
                this.pageNo++;
                this.mAllNotices.addAll(allNotice.content);
            }

            // Example: a page of 12 items is under the size of 20, so paging stops. A page of
            // exactly 20 keeps paging on, even if the next page turns out to be empty.
            if (allNotice.content.size() < this.size) {
                ptrLv.setHasMoreData(false);
                ptrLv.setScrollLoadEnabled(false);// 不再加载更多
            } else {
                ptrLv.setHasMoreData(true);
                ptrLv.setScrollLoadEnabled(true);// 加载更多
            }
            // The first non-empty reply creates and attaches the adapter; later replies hand it
            // the same list and ask it to redraw.
            if (mAdapter == null) {
                mAdapter = new AllNoticeAdapter(context, mAllNotices);
                ptrLv.getRefreshableView().setAdapter(mAdapter);
            } else {
                mAdapter.setList(mAllNotices);
                mAdapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * Draws one notice per row from the list supplied by processData. Rows are reused, so each
     * visual property set for one state is reset in the other.
     */
    class AllNoticeAdapter extends MBaseAdapter<AllNotice.Notice, AbsListView> {

        public AllNoticeAdapter(Context context, List<AllNotice.Notice> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh = null;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.member_guide_item, null);
                // The ViewHolder constructor stores itself as the view's tag, so the getTag below
                // works for new and reused rows alike.
                vh = new ViewHolder(convertView);
            }
            vh = (ViewHolder) convertView.getTag();
            final AllNotice.Notice item = (AllNotice.Notice) this.getItem(position);

            // 设置字体
            StringBuilder stringBuilder = CommonUtil.formatTitle(item.type, item.titles, context);
            // Colours the span from 【 up to and including 】; the +1 turns the closing bracket's
            // index into an exclusive end.
            vh.tv_question.setText(CommonUtil.setFontColor(context, stringBuilder, stringBuilder.indexOf("【"), stringBuilder.indexOf("】") + 1));

            vh.tv_question_date.setText(item.appdate);
            // Both branches set the colour, so a reused row never keeps the red of an important
            // notice.
            if ("1".equals(item.important))
                vh.tv_question.setTextColor(getResources().getColor(R.color.red_text_color));
            else
                vh.tv_question.setTextColor(getResources().getColor(R.color.base_text_color));

            // yflag must not be null here, or this line throws. A read row is reset to the layout's
            // style, since the row may be recycled.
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

            // The listener is replaced on each bind, so a reused row opens the notice it now shows
            // and passes that notice's rid to the detail screen.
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
