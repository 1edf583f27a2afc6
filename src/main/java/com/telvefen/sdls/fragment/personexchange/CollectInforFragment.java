/*
 * Shows the signed-in user's collected entries in one list, split into recruitment posts and
 * job-seeker posts by a radio group. loadSoapData checks the recruitment button, and the group's
 * change listener then starts a SOAP call to JobService with the user's uid and parnt:
 * getCollectJob for recruitment, getCollectRms for job seekers. Each reply is read as JSON, and
 * its msg field decides whether Gson fills the matching list. The matching adapter is bound only
 * if its button is still checked. Both adapters share one list view and one header view, and each
 * row opens a detail activity with the entry's id.
 */
package com.telvefen.sdls.fragment.personexchange;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.telvefen.sdls.R;
import com.telvefen.sdls.activities.EmployInforActivity;
import com.telvefen.sdls.activities.RecruitInforActivity;
import com.telvefen.sdls.base.BaseFragment;
import com.telvefen.sdls.base.MBaseAdapter;
import com.telvefen.sdls.model.CollectEmployInfor;
import com.telvefen.sdls.model.CollectRecruitInfor;
import com.telvefen.sdls.net.AsyncSoapRequestUtils;
import com.telvefen.sdls.net.SoapHandlerResponseInterface;
import com.telvefen.sdls.pullrefreshview.PullToRefreshBase;
import com.telvefen.sdls.pullrefreshview.PullToRefreshListView;
import com.telvefen.sdls.utils.CommonUtil;
import com.telvefen.sdls.utils.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心 - 我收藏的信息
 */

public class CollectInforFragment extends BaseFragment {
    public final static String TAG = CollectInforFragment.class.getName();
    private boolean isFirst = true;
    /**
     * Pull refresh, pull load and scroll load are all switched off in initView, so this acts as a
     * plain list.
     */
    @ViewInject(R.id.lv_recruit_infor)
    private PullToRefreshListView ptrLv;
    /**
     * Created on the first successful recruitment load and reused afterwards; the two adapters
     * take turns on the same list view.
     */
    private RecruitAdapter mRecruitAdapter;
    private EmployInforAdapter mEmployAdapter;
    @ViewInject(R.id.rg_main)
    private RadioGroup rgMain;
    /**
     * Header layout inflated apart from the base layout; it is added to the list at most once and
     * kept when the adapter is swapped.
     */
    private View collectInforHead;
    @ViewInject(R.id.rb_collect_recruit)
    private RadioButton rb_collect_recruit;
    /**
     * Reused by both adapters' row click handlers for each detail launch.
     */
    private Intent mIntent;
    /**
     * Filled from server replies and handed to the adapters. It is created in initData and must
     * exist before any reply arrives, because onSuccess clears it first.
     */
    private List<CollectRecruitInfor.CollectRecruit> mCollectRecruits;
    private List<CollectEmployInfor.CollectEmploy> mCollectEmploys;
    /**
     * Becomes true when loadSoapData runs for a logged-in user, even if the checked button does
     * not change and nothing is fetched.
     */
    public boolean isLoaded = false;

    public static CollectInforFragment newInstance() {
        CollectInforFragment frag = new CollectInforFragment();
        return frag;
    }

    /**
     * Inflates the base and header layouts and injects annotated fields from both, so a field is
     * bound whichever of the two layouts holds its view. Refresh and loading gestures are
     * disabled, leaving ptrLv as a static list.
     */
    @Override
    public View initView(LayoutInflater layoutInflater) {
        View baseView = layoutInflater.inflate(R.layout.frag_recruit_employ, null);
        collectInforHead = layoutInflater.inflate(R.layout.frag_collect_infor_head, null);
        ViewUtils.inject(this, baseView);
        ViewUtils.inject(this, collectInforHead);
        ptrLv.setPullRefreshEnabled(false);
        ptrLv.setPullLoadEnabled(false);
        ptrLv.setScrollLoadEnabled(false);
        return baseView;
    }

    /**
     * Wires the list, refresh and radio listeners. It must run before loadSoapData, since loading
     * starts only through the radio group's change listener.
     */
    @Override
    public void setListener(View baseView, Bundle savedInstanceState) {
        // Left empty: taps are handled by the click listener each adapter puts on its row views.
        ptrLv.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {

            }
        });

        // The label shows the time of this call, from CommonUtil.getStringDate, and is not updated
        // afterwards in this class.
        setLastUpdateTime();
        // 设置下拉刷新的监听器
        ptrLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {
                // Gestures are disabled, but if either callback fires it only ends the refresh
                // state at once without loading anything.
                ptrLv.onPullDownRefreshComplete();
            }

            @Override
            public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView) {
                ptrLv.onPullUpRefreshComplete();
            }
        });

        // 为RadioGroup设置监听事件
        rgMain.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final RadioGroup group, final int checkedId) {
                // Each check change sends a fresh request for that tab, so switching back and
                // forth reloads every time; the list is rebound only when the reply comes back.
                switch (checkedId) {
                    case R.id.rb_collect_employ:// 应聘信息
                        loadSoapEmployData();
                        break;
                    case R.id.rb_collect_recruit:// 招聘信息
                        loadSoapRecruitData();
                        break;
                }
            }
        });
    }

    private void setLastUpdateTime() {
        String text = CommonUtil.getStringDate();
        ptrLv.setLastUpdatedLabel(text);
    }

    /**
     * Only allocates empty lists; nothing is fetched here.
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        mCollectRecruits = new ArrayList<CollectRecruitInfor.CollectRecruit>();
        mCollectEmploys = new ArrayList<CollectEmployInfor.CollectEmploy>();
    }

    /**
     * 加载数据
     */
    public void loadSoapData() {
        // Checking rb_collect_recruit lets the group's listener start the recruitment load. A
        // RadioGroup reports only real changes, so if that button is already checked nothing is
        // reloaded.
        if (mApplication.isLogined()) {
            isLoaded = true;
            rb_collect_recruit.setChecked(true);
        }
    }

    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 加载数据
     */
    private void loadSoapRecruitData() {
        // Here the network check runs before the login check; loadSoapEmployData does them in the
        // other order.
        checkNetworkAvailable();
        // A missing user, id or parnt, or the id "-1", counts as not logged in: the user gets a
        // toast and no request is sent.
        if (mApplication.mUser == null
                || mApplication.mUser.id == null
                || mApplication.mUser.parnt == null
                || "-1".equals(mApplication.mUser.id)) {
            ToastUtils.showCenterBeautifulToast(context, "请先登录!", Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        // The loading view is dismissed in both onSuccess and onFailure.
        showLoadingView();

        // 当前用户的id和parnt
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("uid", mApplication.mUser.id);
        params.put("parnt", mApplication.mUser.parnt);

        new AsyncSoapRequestUtils(new SoapHandlerResponseInterface() {
            @Override
            public void onSuccess(final String reponse) {
                dismissLoadingView();
                // Clearing before parsing means a non-zero msg leaves the recruitment list empty
                // rather than showing old entries.
                mCollectRecruits.clear();
                isFirst = false;
                try {
                    JSONObject object = new JSONObject(reponse);
                    String msg = object.optString("msg");
                    // Only msg "0" leads to parsing the body into entries; any other value, or no
                    // msg at all, shows a toast instead.
                    if ("0".equals(msg)) {
                        processRecruitData(reponse);
                    } else {
                        ToastUtils.showCenterBeautifulToast(context, "没有查询到数据！", Toast.LENGTH_SHORT)
                                .show();
                    }
                    // If the user switched to the other tab while this request was pending, the
                    // list is filled but the visible adapter is left alone.
                    if (rgMain.getCheckedRadioButtonId() == R.id.rb_collect_recruit) {
                        initRecruitAdapter();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {
                dismissLoadingView();
            }
        }).asyncSoapRequest("getCollectJob", "JobService", params);
    }

    /**
     * 初始化招聘适配器
     */
    public void initRecruitAdapter() {
        // The first call creates the adapter over mCollectRecruits; later calls pass the same list
        // again and notify the change.
        if (null == mRecruitAdapter) {
            mRecruitAdapter = new RecruitAdapter(context, mCollectRecruits);
        } else {
            mRecruitAdapter.setList(mCollectRecruits);
            mRecruitAdapter.notifyDataSetChanged();
        }
        // The header is shared by both adapters, so this check stops a second copy when tabs
        // switch. It is added before setAdapter, which is the order older ListView versions
        // require.
        if (ptrLv.getRefreshableView().getHeaderViewsCount() < 1) {
            ptrLv.getRefreshableView().addHeaderView(collectInforHead);
        }
        // setAdapter runs every time, since the employment adapter may be the one currently
        // attached.
        ptrLv.getRefreshableView().setAdapter(mRecruitAdapter);
    }

    protected void processRecruitData(final String reponse) {
        // Parses the whole reply a second time, now into CollectRecruitInfor. Example: content
        // with three entries replaces the list with those three rows, while null or empty content
        // leaves the list empty and shows a toast.
        Gson gson = new Gson();
        CollectRecruitInfor infor = gson.fromJson(reponse, CollectRecruitInfor.class);
        if (null != infor.content && infor.content.size() > 0) {
            mCollectRecruits.clear();
            mCollectRecruits.addAll(infor.content);
        } else {
            ToastUtils.showCenterBeautifulToast(context, "没有查询到数据！", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * 加载数据
     */
    private void loadSoapEmployData() {
        // Same login rule as the recruitment load, checked before the network check here.
        if (mApplication.mUser == null
                || mApplication.mUser.id == null
                || mApplication.mUser.parnt == null
                || "-1".equals(mApplication.mUser.id)) {
            ToastUtils.showCenterBeautifulToast(context, "请先登录!", Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        checkNetworkAvailable();
        showLoadingView();

        // 当前用户的id和parnt
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("uid", mApplication.mUser.id);
        params.put("parnt", mApplication.mUser.parnt);

        new AsyncSoapRequestUtils(new SoapHandlerResponseInterface() {
            @Override
            public void onSuccess(final String reponse) {
                dismissLoadingView();
                // Cleared up front for the same reason as the recruitment list.
                mCollectEmploys.clear();
                try {
                    JSONObject object = new JSONObject(reponse);
                    String msg = object.optString("msg");
                    if ("0".equals(msg)) {
                        processEmployData(reponse);
                    } else {
                        ToastUtils.showCenterBeautifulToast(context, "没有查询到数据！", Toast.LENGTH_SHORT)
                                .show();
                    }
                    // Bound only while the employment button is still checked, so a late reply
                    // cannot replace the recruitment rows on screen.
                    if (rgMain.getCheckedRadioButtonId() == R.id.rb_collect_employ) {
                        initEmployAdapter();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {
                dismissLoadingView();
            }
        }).asyncSoapRequest("getCollectRms", "JobService", params);
    }

    /**
     * 初始化应聘适配器
     */
    public void initEmployAdapter() {
        // Mirrors initRecruitAdapter: create once, then resubmit the list, add the shared header
        // once and attach.
        if (null == mEmployAdapter) {
            mEmployAdapter = new EmployInforAdapter(context, mCollectEmploys);
        } else {
            mEmployAdapter.setList(mCollectEmploys);
            mEmployAdapter.notifyDataSetChanged();
        }
        if (ptrLv.getRefreshableView().getHeaderViewsCount() < 1) {
            ptrLv.getRefreshableView().addHeaderView(collectInforHead);
        }
        ptrLv.getRefreshableView().setAdapter(mEmployAdapter);
    }

    protected void processEmployData(final String reponse) {
        Gson gson = new Gson();
        // Same rule as processRecruitData: entries replace the list only when content is non-null
        // and non-empty.
        CollectEmployInfor infor = gson.fromJson(reponse, CollectEmployInfor.class);
        if (null != infor.content && infor.content.size() > 0) {
            mCollectEmploys.clear();
            mCollectEmploys.addAll(infor.content);
        } else {
            ToastUtils.showCenterBeautifulToast(context, "没有查询到数据！", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Rows for collected recruitment posts: company name, post, area, publish date and end date,
     * each label prefixed with fixed text.
     */
    class RecruitAdapter extends MBaseAdapter<CollectRecruitInfor.CollectRecruit, AbsListView> {
        public RecruitAdapter(final Context context, final List<CollectRecruitInfor.CollectRecruit> list) {
            super(context, list);
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            // Views are inflated only when the list has none to recycle; the holder then caches
            // the child lookups.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.frag_recruit_item, null);
                // the holder attaches itself to the view as its tag
                new ViewHolder(convertView);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            final CollectRecruitInfor.CollectRecruit item = (CollectRecruitInfor.CollectRecruit) getItem(position);
            holder.tv_law_firm.setText(item.ename);
            holder.tv_post.setText("招聘职位 : " + item.epost);
            holder.tv_job_area.setText("工作地区 : " + item.eplace);
            try {
                // Each date is parsed and formatted again with the same CommonUtil.FORMAT, so the
                // shown text matches that pattern. A ParseException logs, and the raw text is
                // shown instead.
                holder.tv_publish_date.setText("发布日期 : " + CommonUtil.FORMAT.format(CommonUtil.FORMAT.parse(item.eaddtime)));
            } catch (ParseException e) {
                e.printStackTrace();
                holder.tv_publish_date.setText("发布日期 : " + item.eaddtime);
            }
            try {
                holder.tv_end_date.setText("截止日期 : " + CommonUtil.FORMAT.format(CommonUtil.FORMAT.parse(item.eend)));
            } catch (ParseException e) {
                e.printStackTrace();
                holder.tv_end_date.setText("截止日期 : " + item.eend);
            }
            // A new listener is set on every bind, so a recycled row opens the entry now shown in
            // it. It passes eid as the id extra to RecruitInforActivity.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    mIntent = new Intent(context, RecruitInforActivity.class);
                    mIntent.putExtra("id", item.eid);
                    startActivity(mIntent);
                }
            });
            return convertView;
        }

        /**
         * Looks up each child view once per inflated row and stores itself as the row's tag, which
         * getView reads back with getTag.
         */
        class ViewHolder {
            TextView tv_law_firm;
            CheckBox cb_collect;
            ImageView iv_info;
            TextView tv_post;
            TextView tv_job_area;
            TextView tv_publish_date;
            TextView tv_end_date;

            public ViewHolder(View view) {
                tv_law_firm = (TextView) view.findViewById(R.id.tv_law_firm);
                cb_collect = (CheckBox) view.findViewById(R.id.cb_collect);
                iv_info = (ImageView) view.findViewById(R.id.iv_info);
                tv_post = (TextView) view.findViewById(R.id.tv_post);
                tv_job_area = (TextView) view.findViewById(R.id.tv_job_area);
                tv_publish_date = (TextView) view.findViewById(R.id.tv_publish_date);
                tv_end_date = (TextView) view.findViewById(R.id.tv_end_date);
                view.setTag(this);
            }
        }
    }

    /**
     * Rows for collected job-seeker posts, laid out like the recruitment rows but built from
     * frag_employ_infor_item.
     */
    class EmployInforAdapter extends MBaseAdapter<CollectEmployInfor.CollectEmploy, AbsListView> {
        public EmployInforAdapter(final Context context, final List<CollectEmployInfor.CollectEmploy> list) {
            super(context, list);
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.frag_employ_infor_item, null);
                // the holder attaches itself to the view as its tag
                new ViewHolder(convertView);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            final CollectEmployInfor.CollectEmploy item = (CollectEmployInfor.CollectEmploy) getItem(position);
            holder.tv_law_firm.setText(item.sname);
            holder.tv_post.setText("应聘职位 : " + item.spost);
            holder.tv_job_area.setText("工作地区 : " + item.splace);
            // Unlike the recruitment rows, both dates here are shown as received, with no parsing
            // or reformatting.
            holder.tv_publish_date.setText("发布日期 : " + item.saddtime);
            holder.tv_end_date.setText("截止日期 : " + item.eend);
            // Opens EmployInforActivity with sid as the id extra; rebinding on each call keeps
            // recycled rows pointing at their current item.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    mIntent = new Intent(context, EmployInforActivity.class);
                    mIntent.putExtra("id", item.sid);
                    startActivity(mIntent);
                }
            });
            return convertView;
        }

        /**
         * Same lookup-and-tag pattern as the recruitment holder, applied to the employment row
         * layout.
         */
        class ViewHolder {
            TextView tv_law_firm;
            CheckBox cb_collect;
            ImageView iv_info;
            TextView tv_post;
            TextView tv_job_area;
            TextView tv_publish_date;
            TextView tv_end_date;

            public ViewHolder(View view) {
                tv_law_firm = (TextView) view.findViewById(R.id.tv_law_firm);
                cb_collect = (CheckBox) view.findViewById(R.id.cb_collect);
                iv_info = (ImageView) view.findViewById(R.id.iv_info);
                tv_post = (TextView) view.findViewById(R.id.tv_post);
                tv_job_area = (TextView) view.findViewById(R.id.tv_job_area);
                tv_publish_date = (TextView) view.findViewById(R.id.tv_publish_date);
                tv_end_date = (TextView) view.findViewById(R.id.tv_end_date);
                view.setTag(this);
            }
        }
    }
}
