/*
 * Shows the signed-in user's training records for the current period in a pull-to-refresh list
 * with a summary header. Each time the fragment becomes visible or is pulled down, loadSoapData
 * calls searchMyCourse on TrainService with the user id. processData parses the JSON reply into
 * mRecords and the counter fields, then initAdapter binds the list and refreshHeader fills the
 * header texts. The fields tname, wlpx, xcpx and qgpx carry state from parsing to the header.
 * Tapping a row opens a detail screen chosen by the record's ttype.
 */
package com.telvefen.sdls.fragment.businesstraining;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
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
import com.telvefen.sdls.activities.NetTrainingActivity;
import com.telvefen.sdls.activities.SpotTrainingActivity;
import com.telvefen.sdls.base.BaseFragment;
import com.telvefen.sdls.base.MBaseAdapter;
import com.telvefen.sdls.model.TrainingRecord;
import com.telvefen.sdls.net.AsyncSoapRequestUtils;
import com.telvefen.sdls.net.SoapHandlerResponseInterface;
import com.telvefen.sdls.pullrefreshview.PullToRefreshBase;
import com.telvefen.sdls.pullrefreshview.PullToRefreshListView;
import com.telvefen.sdls.utils.CommonUtil;
import com.telvefen.sdls.utils.Const;
import com.telvefen.sdls.utils.StringUtils;
import com.telvefen.sdls.utils.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的学习记录， 我的培训记录
 * 
 */
public class TrainingRecordFragment extends BaseFragment {
	public static final String TAG = TrainingRecordFragment.class.getName();
	@ViewInject(R.id.lv_recruit_infor)
	private PullToRefreshListView ptrLv;
	@ViewInject(R.id.tv_year_title)
	private TextView tvYearTitle;
	@ViewInject(R.id.tv_completed_total)
	private TextView tvCompletedTotal;
	@ViewInject(R.id.tv_completed)
	private TextView tvCompleted;
	@ViewInject(R.id.tv_num)
	private TextView tvNum;
	private Intent mIntent;
	private View trainingRecordHead;
	private TrainingRecordAdapter mAdapter;
	private List<TrainingRecord.Record> mRecords;
	private boolean isFirst = true;
	private int pxTotal = 40;
	private int xcpxTotal = 16;
	private int wlpx;
	private int xcpx;
	private int qgpx;
	private String tname;

	public static TrainingRecordFragment newInstance() {
		TrainingRecordFragment fragment = new TrainingRecordFragment();
		return fragment;
	}

	@Override
	public View initView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.frag_spot_net_record, null);
		trainingRecordHead = inflater.inflate(
				R.layout.frag_training_record_head, null);
		// Both the main layout and the header layout are injected, since the annotated views may
		// come from either; the header is attached to the list only later, in initAdapter.
		ViewUtils.inject(this, view);
		ViewUtils.inject(this, trainingRecordHead);
		// 初始化PullToRefreshLayout

		ptrLv.setPullRefreshEnabled(true);
		// Only pull-down refresh is used; the pull-up callback below ends the refresh at once.
		ptrLv.setPullLoadEnabled(false);
		ptrLv.setScrollLoadEnabled(false);

		return view;
	}

	@Override
	public void setListener(View view, Bundle savedInstanceState) {
		ptrLv.getRefreshableView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
					}
				});
		// Seeds the label with the current time before any load has run.
		setLastUpdateTime();
		ptrLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadSoapData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				ptrLv.onPullUpRefreshComplete();
			}
		});
	}
	
	private void setLastUpdateTime() {
		String text = CommonUtil.getStringDate();
		ptrLv.setLastUpdatedLabel(text);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// Starts empty so refreshHeader can show a count of 0 before the first reply; tname is
		// still null here, so the header uses the default period name.
		mRecords = new ArrayList<TrainingRecord.Record>();
		refreshHeader();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Reloads on every switch to visible, not only the first, so the list is fetched again
		// each time the page is shown.
		if (isVisibleToUser) {
			loadSoapData();
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	public void loadSoapData() {
		checkNetworkAvailable();
		showLoadingView();
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("uid", LayerApplication.mUser.id);
		new AsyncSoapRequestUtils(new SoapHandlerResponseInterface() {

			@Override
			public void onSuccess(String reponse) {
				// Cleared before msg is checked, so a reply whose msg is neither "0" nor "1", or
				// one that is not valid JSON, ends with an empty list being bound.
				mRecords.clear();
				dismissLoadingView();
				try {
					String msg = new JSONObject(reponse).optString("msg");
					// msg "0" carries records; "1" shows a notice that no training was attended in
					// the period but still parses the reply, so the counters and period name are
					// updated.
					if ("0".equals(msg)) {
						processData(reponse);
					} else if ("1".equals(msg)) {
						ToastUtils.showCenterBeautifulToast(context, "当前周期内未参加任何培训",
								0).show();
						processData(reponse);
					}
					initAdapter();
				} catch (JSONException e) {
					e.printStackTrace();
					initAdapter();
				}

			}

			@Override
			public void onFailure() {
				// On failure the list and header keep their previous content; only the loading
				// view and refresh state are cleared.
				ptrLv.onPullDownRefreshComplete();
				dismissLoadingView();
			}
		}).asyncSoapRequest("searchMyCourse", "TrainService",
				params);
	}

	protected void processData(String reponse) {
		Gson gson = new Gson();
		TrainingRecord trainingRecord = gson.fromJson(reponse,
				TrainingRecord.class);
		tname = trainingRecord.tname.trim();
		wlpx = trainingRecord.wlpx;
		xcpx = trainingRecord.xcpx;
		qgpx = trainingRecord.qgpx;
		// An absent or empty content array leaves mRecords as it was, which after the clear in
		// onSuccess is the empty list.
		if (trainingRecord.content != null && trainingRecord.content.size() > 0) {
			mRecords = trainingRecord.content;
		}
	}

	public void initAdapter() {
		// The adapter is created once; later loads pass it the current list because processData
		// may replace mRecords rather than fill it.
		if (mAdapter == null) {
			mAdapter = new TrainingRecordAdapter(context, mRecords);
		} else {
			mAdapter.setList(mRecords);
			mAdapter.notifyDataSetChanged();
		}
		// Keeps the header from being added again on each reload.
		if (ptrLv.getRefreshableView().getHeaderViewsCount() < 1) {
			ptrLv.getRefreshableView().addHeaderView(trainingRecordHead);
		}
		ptrLv.getRefreshableView().setAdapter(mAdapter);
		setLastUpdateTime();
		ptrLv.onPullDownRefreshComplete();
		refreshHeader();
	}

	private void refreshHeader() {
		// The count shown is the size of the bound list, not one of the server counters.
		tvNum.setText(mRecords.size() + "");
		// With no name from the server, a default of the current year followed by "年度培训" is stored
		// for the placeholders below and the title view is left unchanged; a later call finds
		// tname set and writes the title.
		if (tname == null) {
			tname = Const.TODAY_FORMAT_YEAR.format(new Date()) + "年度培训";
		} else {
			tvYearTitle.setText("我的培训记录(" + tname + ")");
		}

		String yearNotice = getResources().getString(
				R.string.header_should_title_text);
		// Replaces TNAME and NUM in the string resource, with NUM as the sum of wlpx and xcpx,
		// e.g. wlpx 3 and xcpx 2 give "5". The result is rendered through Html.fromHtml so markup
		// in the resource takes effect.
		String should = StringUtils.replaceEach(yearNotice, new String[] {
				"TNAME", "NUM" }, new String[] { tname,
				Integer.toString(wlpx + xcpx) });
		tvCompletedTotal.setText(Html.fromHtml(should));

		String completedText = getResources().getString(
				R.string.header_completed_text);
		// XCPX, WLPX and QGWLPX take xcpx, wlpx and qgpx respectively.
		String completed = StringUtils.replaceEach(completedText, new String[] {
				"XCPX", "WLPX", "QGWLPX" }, new String[] {
				Integer.toString(xcpx), Integer.toString(wlpx),
				Integer.toString(qgpx) });
		tvCompleted.setText(Html.fromHtml(completed));
	}

	class TrainingRecordAdapter extends
			MBaseAdapter<TrainingRecord.Record, AbsListView> {

		public TrainingRecordAdapter(Context context,
				List<TrainingRecord.Record> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row's ViewHolder stores itself as the view tag in its constructor, so getTag
			// returns a holder for both new and recycled rows.
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = View.inflate(context,
						R.layout.frag_training_record_item, null);
				holder = new ViewHolder(convertView);
			}
			holder = (ViewHolder) convertView.getTag();

			final TrainingRecord.Record item = (TrainingRecord.Record) getItem(position);
			holder.tv_training_title.setText(item.ttitle);
			// Keeps the first ten characters of fbtime, so the value must be at least that long.
			holder.tv_start_time.setText("发布时间: " + item.fbtime.substring(0, 10));
			holder.tv_hour.setText(item.tteacher + "(" + item.tpost + ")");
			holder.tv_type.setText("培训类型: "
					+ CommonUtil.getTrainingType(item.ttype));
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// ttype "2" opens NetTrainingActivity and any other value opens
					// SpotTrainingActivity; both receive the record's tid and record "0". mIntent
					// is a fragment field overwritten on each tap.
					if ("2".equals(item.ttype)) {
						mIntent = new Intent(context, NetTrainingActivity.class);
						mIntent.putExtra("tid", item.tid);
						mIntent.putExtra("record", "0");
						startActivity(mIntent);
					} else {
						mIntent = new Intent(context,
								SpotTrainingActivity.class);
						mIntent.putExtra("tid", item.tid);
						mIntent.putExtra("record", "0");
						startActivity(mIntent);
					}
				}
			});
			return convertView;
		}

		class ViewHolder {
			TextView tv_training_title;
			ImageView iv_detail;
			TextView tv_start_time;
			TextView tv_hour;
			TextView tv_type;

			public ViewHolder(View view) {
				tv_training_title = (TextView) view
						.findViewById(R.id.tv_training_title);
				iv_detail = (ImageView) view.findViewById(R.id.iv_detail);
				tv_start_time = (TextView) view.findViewById(R.id.tv_start_time);
				tv_hour = (TextView) view.findViewById(R.id.tv_hour);
				tv_type = (TextView) view.findViewById(R.id.tv_type);
				// Storing the holder on the view lets getView reuse it without repeating the
				// findViewById lookups.
				view.setTag(this);
			}
		}

	}

}
