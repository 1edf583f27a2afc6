/*
 * Shows a pull-to-refresh list of on-site training records fetched by the SOAP call searchTrain on
 * TrainService, filtered by a title and a start/end date chosen from a popup DatePicker. initData
 * creates the list and starts an unfiltered load, and the search button and pull-down gesture call
 * search, which checks the dates and calls loadSoapData. A successful response clears mSpotTrains,
 * branches on the "msg" code, and goes through processData and initAdapter, which rebinds the list
 * and updates the count shown in the header. Returning from the detail screen with request code 52
 * patches status fields of matching records in place. Becoming visible again after initData
 * reloads unfiltered data and clears the filter fields.
 */
package com.telvefen.sdls.fragment.businesstraining;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.telvefen.sdls.LayerApplication;
import com.telvefen.sdls.R;
import com.telvefen.sdls.activities.SpotTrainingActivity;
import com.telvefen.sdls.base.BaseFragment;
import com.telvefen.sdls.base.MBaseAdapter;
import com.telvefen.sdls.model.SpotTraining;
import com.telvefen.sdls.net.AsyncSoapRequestUtils;
import com.telvefen.sdls.net.SoapHandlerResponseInterface;
import com.telvefen.sdls.pullrefreshview.PullToRefreshBase;
import com.telvefen.sdls.pullrefreshview.PullToRefreshListView;
import com.telvefen.sdls.utils.CommonUtil;
import com.telvefen.sdls.utils.Const;
import com.telvefen.sdls.utils.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SpotTrainingFragment extends BaseFragment {

    public static final String TAG = SpotTrainingFragment.class.getName();

    /**
     * Backing list shared by the response callback, the adapter and onActivityResult; it is null
     * until initData runs, and it is replaced by the parsed content only when that content is
     * non-empty.
     */
    private List<SpotTraining.SpotTrain> mSpotTrains;

    @ViewInject(R.id.lv_recruit_infor)
    private PullToRefreshListView ptrLv;
    private SpotTrainingAdapter mAdapter;

    private Intent mIntent;
    /**
     * This and the other filter views are bound by one of the two ViewUtils.inject calls in
     * initView, from either the main layout or the header layout.
     */
    @ViewInject(R.id.et_title)
    private EditText etTitle;
    @ViewInject(R.id.tv_start_time)
    private TextView tvStartTime;
    @ViewInject(R.id.tv_end_time)
    private TextView tvEndTime;
    @ViewInject(R.id.tv_search)
    private TextView tvSearch;
    /**
     * Inflated once in initView and attached to the list by initAdapter, which adds it only while
     * the list has no header.
     */
    private View spotTrainingHead;

    @ViewInject(R.id.tv_num)
    private TextView tvNum;
    /**
     * Stays false until initData has run, so setUserVisibleHint neither reloads nor touches the
     * filter views before the list exists.
     */
    private boolean first = false;

    public static SpotTrainingFragment newInstance() {
        SpotTrainingFragment fragment = new SpotTrainingFragment();
        return fragment;
    }

    @Override
    public View initView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.frag_spot_net_record, null);
        spotTrainingHead = inflater.inflate(R.layout.frag_spot_training_head, null);

        // Both inflated trees are injected so that annotated fields in either the main layout or
        // the header layout get bound.
        ViewUtils.inject(this, view);
        ViewUtils.inject(this, spotTrainingHead);

        // Only pull-down refresh is enabled, so onPullUpToRefresh just ends the gesture.
        ptrLv.setPullRefreshEnabled(true);
        ptrLv.setPullLoadEnabled(false);
        ptrLv.setScrollLoadEnabled(false);
        return view;
    }

    @Override
    public void setListener(View view, Bundle savedInstanceState) {
        // Tapping a row is handled by the listener each row sets in getView, so this list-level
        // listener has no work of its own.
        ptrLv.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        // Gives the refresh header a timestamp before the first refresh completes.
        setLastUpdateTime();
        ptrLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down reruns search with the current title and dates, so refreshing keeps
                // the active filter.
                search();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> materialRefreshBase) {
                ptrLv.onPullUpRefreshComplete();
            }
        });
        tvStartTime.setOnClickListener(popDateListener);
        tvEndTime.setOnClickListener(popDateListener);
        tvSearch.setOnClickListener(mClickListener);
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            search();
        }
    };


    /**
     * Parses both date texts with Const.TODAY_FORMAT and stops with a toast only when both parse
     * and the end date falls before the start date. If either text fails to parse, the
     * ParseException is printed and the request is still sent with the texts as they stand.
     */
    public void search() {
        String start = tvStartTime.getText().toString();
        String end = tvEndTime.getText().toString();
        try {
            Date startTime = Const.TODAY_FORMAT.parse(start);
            Date endTime = Const.TODAY_FORMAT.parse(end);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(endTime);
            if (endTime.before(startTime)) {
                ToastUtils.showCenterBeautifulToast(context, "结束日期小于开始日期", Toast.LENGTH_SHORT).show();
                return;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The raw field texts are sent, not the parsed dates, so the server receives the same
        // strings the user sees.
        loadSoapData(etTitle.getText().toString(), start, end);
    }

    private void setLastUpdateTime() {
        String text = CommonUtil.getStringDate();
        ptrLv.setLastUpdatedLabel(text);
    }

    /**
     * The list must exist before loadSoapData, because the success callback clears it before
     * anything else.
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        // 列表
        mSpotTrains = new ArrayList<SpotTraining.SpotTrain>();
        loadSoapData("", "", "");
        // Set only after the first load has started, so later visibility changes trigger reloads.
        first = true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Each time the page becomes visible after initData, it reloads without filters and
        // empties the title and date fields, so the fields match the unfiltered list.
        if (isVisibleToUser) {
            if (first) {
                loadSoapData("", "", "");
                etTitle.setText("");
                tvStartTime.setText(null);
                tvEndTime.setText(null);
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Holds the one date popup allowed at a time; it is set to null on confirm and dismissed in
     * onPause.
     */
    private PopupWindow popWin;

    /**
     * Shared by both date fields, so the field that was tapped is the one that receives the chosen
     * date.
     */
    private View.OnClickListener popDateListener = new View.OnClickListener() {
        private DatePicker mDatePicker;
        // Created once with the listener, so every popup opens on that day rather than on the
        // field's current value or on today.
        Calendar calendar = Calendar.getInstance();
        private Button confirmDate;

        @Override
        public void onClick(final View view) {
            // Ignores taps while a popup is already showing, which prevents stacked popups.
            if (null != popWin && popWin.isShowing()) {
                return;
            }
            // With only a default branch, both date fields take the same path.
            switch (view.getId()) {

                default:
                    LinearLayout popDate = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.pop_date, null);
                    popWin = new PopupWindow(popDate);
                    popWin.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
                    popWin.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                    popWin.setBackgroundDrawable(getResources().getDrawable(R.drawable.rect_gray_pop_date));
                    popWin.setOutsideTouchable(true);
                    mDatePicker = (DatePicker) popDate.findViewById(R.id.datePicker);
                    Calendar.getInstance();
                    mDatePicker.init(calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DAY_OF_MONTH), null);
                    // Anchored directly below the tapped field.
                    popWin.showAsDropDown(view, 0, 0);
                    confirmDate = (Button) popDate.findViewById(R.id.confirm_button);
                    confirmDate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((TextView) view).setText(Const.TODAY_FORMAT.format(mDatePicker.getCalendarView().getDate()));
                            popWin.dismiss();
                            // Nulling the reference lets the guard at the top accept the next tap.
                            popWin = null;
                        }
                    });
            }
        }
    };

    /**
     * 加载数据
     */
    public void loadSoapData(String mTitle, String start, String mEndTime) {
        checkNetworkAvailable();
        showLoadingView();
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("type", "0");
        params.put("ttitle", mTitle);
        params.put("ttime", start);
        params.put("etime", mEndTime);
        // With no logged-in user, an empty uid is sent instead of dereferencing a null user.
        if (mApplication.mUser == null) {
            params.put("uid", "");
        } else {
            params.put("uid", mApplication.mUser.id);
        }
        AsyncSoapRequestUtils requestUtils = new AsyncSoapRequestUtils(new SoapHandlerResponseInterface() {

            @Override
            public void onSuccess(String reponse) {
                // Cleared first so that the codes 1 to 4 show an empty list; any other code leaves
                // the list empty without rebinding the adapter.
                mSpotTrains.clear();
                dismissLoadingView();
                Log.i("jacky", reponse);
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(reponse);
                    String msg = jsonObject.optString("msg");
                    // msg arrives as a string and is turned into an int before branching; 0 means
                    // success, and the response is parsed again in processData.
                    switch (Integer.parseInt(msg)) {
                        case 0:
                            // 成功
                            processData(reponse);
                            break;
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                            initAdapter();
                            break;
                        default:
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // On failure the old list stays visible; only the refresh spinner and the loading view
            // are ended.
            @Override
            public void onFailure() {
                ptrLv.onPullDownRefreshComplete();
                dismissLoadingView();
            }
        });
        // Names the SOAP method and service; the callbacks above run when the call completes.
        requestUtils.asyncSoapRequest("searchTrain", "TrainService", params);
    }

    /**
     * Gson maps the whole response onto SpotTraining, and its content list becomes the new backing
     * list when non-empty; initAdapter then hands that list to the adapter with setList.
     */
    protected void processData(String reponse) {
        Log.e("response", reponse);
        Gson gson = new Gson();
        SpotTraining spotTraining = gson.fromJson(reponse, SpotTraining.class);
        // An empty or null content keeps the cleared list, which initAdapter still shows.
        if (spotTraining.content != null && spotTraining.content.size() > 0) {
            mSpotTrains = spotTraining.content;
        }
        initAdapter();
    }

    /**
     * The first call creates the adapter and later calls swap in the current list and notify. The
     * header is added before setAdapter, and only once because of the header count check. Each
     * call also ends the pull-down refresh and updates the count.
     */
    public void initAdapter() {
        if (mAdapter == null) {
            mAdapter = new SpotTrainingAdapter(context, mSpotTrains);
        } else {
            mAdapter.setList(mSpotTrains);
            mAdapter.notifyDataSetChanged();
        }
        if (ptrLv.getRefreshableView().getHeaderViewsCount() < 1) {
            ptrLv.getRefreshableView().addHeaderView(spotTrainingHead);
        }
        ptrLv.getRefreshableView().setAdapter(mAdapter);
        setLastUpdateTime();
        ptrLv.onPullDownRefreshComplete();
        refreshHeader();
    }

    public void refreshHeader() {
        // Shows the number of records currently in the list, for example "0" after an error code
        // cleared it.
        tvNum.setText(mSpotTrains.size() + "");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 52 matches startActivityForResult in the row click; only result code 120
        // carries updates.
        switch (requestCode) {
            case 52:
                if (120 == resultCode) {
                    String tid = data.getStringExtra("tid");
                    String myStatus = data.getStringExtra("myStatus");
                    String status = data.getStringExtra("status");
                    // Every record whose tid matches gets myStatus and status replaced, but only
                    // with non-empty extras, so a missing extra keeps the old value.
                    for (SpotTraining.SpotTrain spotTrain : mSpotTrains) {
                        if (tid.equals(spotTrain.tid)) {
                            if (!TextUtils.isEmpty(myStatus)) {
                                spotTrain.myStatus = myStatus;

                            }
                            if (!TextUtils.isEmpty(status)) {
                                spotTrain.status = status;
                            }

                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Binds each SpotTrain to a row, mapping the ttype, status and myStatus codes to display text.
     */
    class SpotTrainingAdapter extends MBaseAdapter<SpotTraining.SpotTrain, AbsListView> {

        public SpotTrainingAdapter(Context context, List<SpotTraining.SpotTrain> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row creates a ViewHolder that stores itself as the row's tag; recycled rows
            // reach the same holder through getTag.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.frag_spot_training_item, null);
                holder = new ViewHolder(convertView);
            }
            holder = (ViewHolder) convertView.getTag();
            final SpotTraining.SpotTrain item = (SpotTraining.SpotTrain) getItem(position);
            // 标题
            holder.tv_training_title.setText(item.ttitle);
            // 开始时间
            holder.tv_start_time.setText("培训开始时间: " + item.ttime);
            // 课时
            holder.tv_hour.setText("课时: " + item.tvalue);

            //培训类型 0 现场大型培训 1现场小型培训
            holder.tv_type.setText("培训类型: ");
            holder.tv_state.setText("课程状态: ");
            holder.tv_my_state.setText("我的状态: ");

            // For ttype "0", status "1" and "2" both display the same ended text, and only
            // myStatus "3" and "4" have text.
            if ("0".equals(item.ttype)) {
                holder.tv_type.setText("培训类型: 现场大型培训");
                if ("0".equals(item.status)) {
                    holder.tv_state.setText("课程状态: 可参加 ");
                } else if ("1".equals(item.status)) {
                    holder.tv_state.setText("课程状态: 培训结束");
                } else if ("2".equals(item.status)) {
                    holder.tv_state.setText("课程状态: 培训结束");
                } else {
                    holder.tv_state.setText("课程状态: ");
                }

                if ("3".equals(item.myStatus)) {
                    holder.tv_my_state.setText("我的状态: 已培训");
                } else if ("4".equals(item.myStatus)) {
                    holder.tv_my_state.setText("我的状态: 未培训");
                } else {
                    holder.tv_my_state.setText("我的状态: ");
                }
            }

            // For ttype "1", unmatched status or myStatus codes keep the bare labels set above;
            // for example, status "5" shows just the label.
            if ("1".equals(item.ttype)) {
                holder.tv_type.setText("培训类型: 现场小型培训");
                if ("0".equals(item.status)) {
                    holder.tv_state.setText("课程状态: 报名中");
                } else if ("1".equals(item.status)) {
                    holder.tv_state.setText("课程状态: 报名结束");
                } else if ("2".equals(item.status)) {
                    holder.tv_state.setText("课程状态: 培训结束");
                }

                //我的状态 0 已报名 1 请假 2 旷课 3 已培训 4 未报名 5 未培训
                if ("0".equals(item.myStatus)) {
                    holder.tv_my_state.setText("我的状态: 已报名");
                } else if ("1".equals(item.myStatus)) {
                    holder.tv_my_state.setText("我的状态: 请假");
                } else if ("2".equals(item.myStatus)) {
                    holder.tv_my_state.setText("我的状态: 旷课");
                } else if ("3".equals(item.myStatus)) {
                    holder.tv_my_state.setText("我的状态: 已培训");
                } else if ("4".equals(item.myStatus)) {
                    holder.tv_my_state.setText("我的状态: 未报名");
                } else if ("5".equals(item.myStatus)) {
                    holder.tv_my_state.setText("我的状态: 未培训");
                }
            }
            // 老师
            holder.tv_teacher.setText(item.tteacher + "(" + item.tpost + ")");
            //是否有最新
            if (item.yflag.equals("1")) {
                holder.iv_red.setVisibility(View.VISIBLE);
            } else {
                holder.iv_red.setVisibility(View.GONE);
            }

            // The listener is reattached on every bind so it captures this position's item; the
            // detail screen gets the tid and reports back through onActivityResult with request
            // code 52.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    mIntent = new Intent(context, SpotTrainingActivity.class);
                    mIntent.putExtra("tid", item.tid);
                    startActivityForResult(mIntent, 52);
                }
            });
            return convertView;
        }

        class ViewHolder {
            // 标题
            TextView tv_training_title;
            ImageView iv_detail;
            // 开始时间
            TextView tv_start_time;
            // 课时
            TextView tv_hour;
            // 培训类型
            TextView tv_type;
            // 课程状态
            TextView tv_state;
            TextView tv_my_state;
            // 老师
            TextView tv_teacher;
            // 是否有最新
            ImageView iv_red;

            public ViewHolder(View view) {
                tv_training_title = (TextView) view.findViewById(R.id.tv_training_title);
                iv_detail = (ImageView) view.findViewById(R.id.iv_detail);
                tv_start_time = (TextView) view.findViewById(R.id.tv_start_time);
                tv_hour = (TextView) view.findViewById(R.id.tv_hour);
                tv_type = (TextView) view.findViewById(R.id.tv_type);
                tv_state = (TextView) view.findViewById(R.id.tv_state);
                tv_my_state = (TextView) view.findViewById(R.id.tv_my_state);
                tv_teacher = (TextView) view.findViewById(R.id.tv_teacher);
                iv_red = (ImageView) view.findViewById(R.id.iv_red);
                // Storing the holder as the tag is what lets getView read it back from both new
                // and recycled rows.
                view.setTag(this);
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismisses a date popup that is still open so it does not outlive the paused page;
        // isShowing is then false, so the next tap can open a new popup.
        if (popWin != null && popWin.isShowing()) {
            popWin.dismiss();
        }
    }
}
