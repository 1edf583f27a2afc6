/*
 * Shows a searchable, pull-to-refresh list of network training items fetched from the SOAP method
 * searchTrain on TrainService, with a header that shows how many items were loaded. A load starts
 * with an empty title whenever the fragment becomes visible to the user, and with the text typed
 * in etTitle on a pull-down or a tap on the search text. A reply is sorted by its msg code, parsed
 * into NetTrain objects with Gson and bound through initAdapter, which creates the inner adapter
 * once and afterwards swaps its list. Tapping a row opens NetTrainingActivity with that item's
 * tid.
 */
package com.telvefen.sdls.fragment.businesstraining;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telvefen.sdls.LayerApplication;
import com.telvefen.sdls.R;
import com.telvefen.sdls.activities.NetTrainingActivity;
import com.telvefen.sdls.base.BaseFragment;
import com.telvefen.sdls.base.MBaseAdapter;
import com.telvefen.sdls.model.NetTraining;
import com.telvefen.sdls.net.AsyncSoapRequestUtils;
import com.telvefen.sdls.net.SoapHandlerResponseInterface;
import com.telvefen.sdls.pullrefreshview.PullToRefreshBase;
import com.telvefen.sdls.pullrefreshview.PullToRefreshBase.OnRefreshListener;
import com.telvefen.sdls.pullrefreshview.PullToRefreshListView;
import com.telvefen.sdls.utils.CommonUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NetTrainingFragment extends BaseFragment {
	
	public static final String TAG = NetTrainingFragment.class.getName();
	
	public static NetTrainingFragment newInstance()
	{
		return new NetTrainingFragment();
	}
	
	@ViewInject(R.id.lv_recruit_infor)
	private PullToRefreshListView ptrLv;
	
	// List headerView
	private View netTrainingHead;
	
	@ViewInject(R.id.et_title)
	private EditText etTitle;
	@ViewInject(R.id.tv_search)
	private TextView tvSearch;
	
	@ViewInject(R.id.tv_num)
	private TextView tvNum;
	
	/**
	 * Holds the text of the last search started by a pull-down or the search button;
	 * setUserVisibleHint passes an empty title directly instead.
	 */
	private String mTitle = "";
	
	private NetTrainingAdapter mAdapter;
	
	/**
	 * The list currently bound to mAdapter. processData replaces it with the parsed content, and
	 * initAdapter hands the new reference to the adapter.
	 */
	private List<NetTraining.NetTrain> mNetTrains;
	
	private Intent mIntent;
	
	private boolean isFirst = true;
	
	@Override
	public View initView(LayoutInflater inflater) {

		View view = inflater.inflate(R.layout.frag_spot_net_record, null);
		netTrainingHead = inflater.inflate(R.layout.frag_net_training_head, null);
		ViewUtils.inject(this, view);
		ViewUtils.inject(this, netTrainingHead);
		
		ptrLv.setPullRefreshEnabled(true);
		// Only pull-down is used; onPullUpToRefresh just closes any pull-up at once.
		ptrLv.setPullLoadEnabled(false);
		ptrLv.setScrollLoadEnabled(false);
		return view;
	}

	@Override
	public void setListener(View view, Bundle savedInstanceState) {
		ptrLv.getRefreshableView().setOnItemClickListener(
				new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
					}
				});
		// Stamps the refresh label with the current time before any load; initAdapter stamps it
		// again after each successful bind.
		setLastUpdateTime();
		ptrLv.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// The search text is read afresh on each pull, so a refresh repeats the query
				// currently typed.
				mTitle = etTitle.getText().toString();
				loadSoapData(mTitle);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				ptrLv.onPullUpRefreshComplete();
			}
		});
		
		tvSearch.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mTitle = etTitle.getText().toString();
				loadSoapData(mTitle);
			}
		});
		
	}

	private void setLastUpdateTime() {
		String text = CommonUtil.getStringDate();
		ptrLv.setLastUpdatedLabel(text);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		mNetTrains = new ArrayList<NetTraining.NetTrain>();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if(isVisibleToUser)
		{
				// Reloads with an empty title each time the fragment becomes visible, then clears
				// the search box so it matches the unfiltered list.
				loadSoapData("");
				etTitle.setText("");
		}
		super.setUserVisibleHint(isVisibleToUser);
	}
	
	public void loadSoapData(String mTitle) {

		checkNetworkAvailable();

		showLoadingView();

		// LinkedHashMap keeps the parameters in the order they are put; here type is always 1 and
		// both time bounds are always empty.
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("type", "1");
		params.put("ttitle", mTitle);
		params.put("ttime", "");
		params.put("etime", "");
		// With no logged-in user, uid is sent as an empty string.
		if (LayerApplication.mUser == null) {
			params.put("uid", "");
		} else {
			params.put("uid", LayerApplication.mUser.id);
		}
		new AsyncSoapRequestUtils(new SoapHandlerResponseInterface() {

			@Override
			public void onSuccess(String reponse) {
				// The old rows are cleared before parsing. If the parse throws, the now empty list
				// is rebound.
				mNetTrains.clear();
				dismissLoadingView();
				try {
					JSONObject obj = new JSONObject(reponse);
					String result = obj.optString("msg");
					// msg decides the outcome: 0 parses and binds the returned items, 1 to 4
					// rebind the just-cleared list so the view shows no rows, and any other number
					// binds nothing.
					switch (Integer.parseInt(result)) {
					case 0:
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
					initAdapter();
				}
			}

			@Override
			public void onFailure() {
				dismissLoadingView();
				// On failure the list is left as it was; only the loading view and the pull-down
				// indicator are closed.
				ptrLv.onPullDownRefreshComplete();
			}
		}).asyncSoapRequest("searchTrain", "TrainService", params);
	}

	protected void processData(String reponse) {
		Gson gson = new Gson();
		NetTraining netTraining = gson.fromJson(reponse, NetTraining.class);
		// An empty or missing content array binds nothing, so on this path initAdapter and its
		// refresh-complete call run only when items came back.
		if (netTraining.content != null && netTraining.content.size() > 0) {
			mNetTrains = netTraining.content;
			initAdapter();
		}
	}

	class NetTrainingAdapter extends MBaseAdapter<NetTraining.NetTrain, AbsListView> {

		public NetTrainingAdapter(Context context, List<NetTraining.NetTrain> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (null == convertView) {
				convertView = View.inflate(context,
						R.layout.frag_net_training_item, null);
				new ViewHolder(convertView);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			
			final NetTraining.NetTrain item = (NetTraining.NetTrain) getItem(position);
			holder.tv_training_title.setText(item.ttitle);
			holder.tv_start_time.setText("发布时间: " + item.fbtime);
			holder.tv_hour.setText("课时: " + item.tvalue);
			// myStatus 3 and 4 map to two fixed status labels; any other value, null included,
			// leaves only the prefix.
			if ("3".equals(item.myStatus)) {
				holder.tv_my_state.setText("我的状态: " + "已培训");
			} else if ("4".equals(item.myStatus)) {
				holder.tv_my_state.setText("我的状态: " + "未培训");
			} else {
				holder.tv_my_state.setText("我的状态: ");
			}
			holder.teach_my_state.setText(item.tteacher + "(" + item.tpost + ")");
			// yflag must not be null. The marker is hidden for other values, so recycled rows do
			// not keep it.
			if (item.yflag.equals("1")) {
				holder.iv_red.setVisibility(View.VISIBLE);
			} else {
				holder.iv_red.setVisibility(View.GONE);
			}
			
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// mIntent is rebuilt on every tap, so only the tid of the tapped row travels
					// to NetTrainingActivity.
					mIntent = new Intent(context, NetTrainingActivity.class);
					mIntent.putExtra("tid", item.tid);
					startActivity(mIntent);
				}
			});
			
			return convertView;
		}
		
		class ViewHolder {
			TextView tv_training_title;
			ImageView iv_detail;
			TextView tv_start_time;
			TextView tv_hour;
			TextView tv_my_state;
			TextView teach_my_state;
			ImageView iv_red;// 新培训

			public ViewHolder(View view) {
				tv_training_title = (TextView) view
						.findViewById(R.id.tv_training_title);
				iv_detail = (ImageView) view.findViewById(R.id.iv_detail);
				tv_start_time = (TextView) view.findViewById(R.id.tv_start_time);
				tv_hour = (TextView) view.findViewById(R.id.tv_hour);
				tv_my_state = (TextView) view.findViewById(R.id.tv_my_state);
				teach_my_state = (TextView) view
						.findViewById(R.id.teach_my_state);
				iv_red = (ImageView) view.findViewById(R.id.iv_red);

				view.setTag(this);
			}
		}

	}
	
	private void refreshHeader(){
		// Adding an empty string turns the count into text, so a list of 12 items shows as "12".
		tvNum.setText(mNetTrains.size()+"");
	}

	public void initAdapter() {
		// The adapter is built on first use with the current list; later calls give it the new
		// list and notify it.
		if (mAdapter == null) {
			mAdapter = new NetTrainingAdapter(context, mNetTrains);
		} else {
			mAdapter.setList(mNetTrains);
			mAdapter.notifyDataSetChanged();
		}
		// The header is added only when none is present, so repeated binds do not stack copies of
		// it.
		if(ptrLv.getRefreshableView().getHeaderViewsCount() < 1) {
			ptrLv.getRefreshableView().addHeaderView(netTrainingHead);
        }
		// The header is added before setAdapter, the order that older ListView versions need for a
		// header to show.
		ptrLv.getRefreshableView().setAdapter(mAdapter);
		setLastUpdateTime();
		ptrLv.onPullDownRefreshComplete();
		refreshHeader();
	}

}
