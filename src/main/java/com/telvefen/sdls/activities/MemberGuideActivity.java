/*
 * Shows a pull-to-refresh list of guide items loaded page by page from the "getBsznList" call on
 * "RnewsService", and opens a detail screen for a tapped row. initData creates the shared mGuides
 * list, binds the adapter to it and triggers a pull-down refresh. A refresh asks for page 0 and
 * replaces the list; a scroll load asks for page pageNo and appends to it. processData moves
 * pageNo forward and turns scroll loading on or off depending on whether a full page of size items
 * came back. The right title-bar button opens LawExpressActivity.
 */
package com.telvefen.sdls.activities;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telvefen.sdls.LayerApplication;
import com.telvefen.sdls.R;
import com.telvefen.sdls.base.BaseActivity;
import com.telvefen.sdls.base.MBaseAdapter;
import com.telvefen.sdls.model.IndustryTrends;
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

public class MemberGuideActivity extends BaseActivity {

	@ViewInject(R.id.list_view) private PullToRefreshListView ptrLv;
	@ViewInject(R.id.iv_right) private ImageView iv_right;
	@ViewInject(R.id.ll_right) private LinearLayout ll_right;
	
	private MemberGuideAdapter mAdapter;
	/**
	 * Makes sure the blocking loading view appears only for the first request, not on later
	 * refreshes or scroll loads.
	 */
	private boolean isFirst = true;
	private boolean isLoadding = false;
	/**
	 * Next page to request by scroll loading; processData sets it to 1 after a refresh, because a
	 * refresh fetches page 0.
	 */
	private int pageNo=0;
	/**
	 * Page size; replies with fewer items than this mean the last page was reached.
	 */
	private int size=20;
	private List<IndustryTrends.Industry> mGuides;
	private Intent intent ;
	 
	@Override
	public void initView() {
		setContentView(R.layout.member_guide);
		initTitleBar();
		setTitleBarTitle("会员办事指南");
		ViewUtils.inject(this);
		iv_right.setVisibility(View.VISIBLE);
		iv_right.setImageResource(R.drawable.main_title_search_right);
		// Pull-up loading stays off; paging works through scroll loading, which processData
		// enables once a full page arrives.
		ptrLv.setPullLoadEnabled(false);//禁止上拉加载
		ptrLv.setScrollLoadEnabled(false);
	}

	@Override
	public void setListener() {
		// Row taps are handled by the click listener the adapter sets on each row view, so this
		// listener does nothing.
		ptrLv.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
		setLastUpdateTime();
		ptrLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadSoapData(true,20,0);
				setLastUpdateTime();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadSoapData(false,size,pageNo);
			}

		});
		ll_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				intent = new Intent(context,LawExpressActivity.class);
				startActivity(intent);
			}
		});
	}
	
	private void setLastUpdateTime() {
		String text = CommonUtil.getStringDate();
		ptrLv.setLastUpdatedLabel(text);
	}
	
	@Override
	public void initData() {
		mGuides = new ArrayList<IndustryTrends.Industry>();
		initAdapter();
		// Starts the first load by running the list's pull-down refresh.
		ptrLv.doPullRefreshing(true, 0);
	}
	
	public void initAdapter() {
		// Creates the adapter once; later calls point it at the current list and refresh it.
		if (mAdapter == null) {
			mAdapter = new MemberGuideAdapter(context, mGuides);
		} else {
			mAdapter.setList(mGuides);
			mAdapter.notifyDataSetChanged();
		}
		ptrLv.getRefreshableView().setAdapter(mAdapter);
	}
	
	
	/**
	 * The pageNo parameter hides the field, so the request uses the value passed by the caller.
	 */
	private void loadSoapData(final boolean isRefresh,int pageSize,int pageNo) {
		checkNetworkAvailable();
		if (isFirst) {
			showLoadingView();
			isFirst = false;
		}
		isLoadding = true;
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("pageNo", pageNo + "");
		params.put("size", pageSize + "");
		// Without a logged-in user, both user fields are sent as empty strings.
		params.put("uid", mApplication.mUser!=null?mApplication.mUser.username:"");
		params.put("parnt", mApplication.mUser!=null?mApplication.mUser.parnt:"");
		new AsyncSoapRequestUtils(new SoapHandlerResponseInterface() {
			@Override
			public void onSuccess(String reponse) {
				dismissLoadingView();
				try {  
					JSONObject jsonObject=new JSONObject(reponse);
					String msg=jsonObject.optString("msg");
					// Only code "0" changes the list; other codes and parse errors still fall
					// through to close the refresh indicators.
					if("0".equals(msg)){
						processData(reponse, isRefresh);
					}else if("1".equals(msg)){
					}else if("2".equals(msg)){
					}else if("3".equals(msg)){
					}else if("4".equals(msg)){
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				setLastUpdateTime();
				onLoaded();
			}

			@Override
			public void onFailure() {
				dismissLoadingView();
				setLastUpdateTime();
				onLoaded();
			}
		}).asyncSoapRequest("getBsznList", "RnewsService", params);
	}
	
	/**
	 * Both completions are called because either a pull-down or a scroll load may be the one in
	 * progress.
	 */
	private void onLoaded() {
		ptrLv.onPullDownRefreshComplete();
		ptrLv.onPullUpRefreshComplete();
	}
	 
	
	protected void processData(String reponse, boolean isRefresh) {
		Gson gson = new Gson();
		IndustryTrends industryTrends = gson.fromJson(reponse,
				IndustryTrends.class);

		// An empty or missing content list leaves the list, pageNo and the scroll-loading state
		// unchanged.
		if (industryTrends.content != null && industryTrends.content.size() > 0) {
			if (isRefresh) {
				// Example: a refresh loads page 0 and sets pageNo to 1; the next scroll load asks
				// for page 1, then pageNo becomes 2.
				pageNo=1;
				mGuides.clear();
				mGuides.addAll(industryTrends.content);
				
			} else {
				pageNo++;
				mGuides.addAll(industryTrends.content);
				
			}
			mAdapter.notifyDataSetChanged();
			// Example: 20 items keeps scroll loading on, while 13 items marks the list as having
			// no more data.
			if (industryTrends.content.size() < size) {
				// 说明已经没有信息了
				ptrLv.setHasMoreData(false);
				ptrLv.setScrollLoadEnabled(false);
			} else {
				ptrLv.setHasMoreData(true);
				ptrLv.setScrollLoadEnabled(true);
			}
		}
	}
	
	class MemberGuideAdapter extends MBaseAdapter<IndustryTrends.Industry, AbsListView> {

		public MemberGuideAdapter(Context context, List<IndustryTrends.Industry> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The holder is always read back from the view tag, which the ViewHolder constructor
			// sets, so new and recycled rows are handled the same way.
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.member_guide_item, null);
				holder = new ViewHolder(convertView);
			}
			holder = (ViewHolder) convertView.getTag();
			final IndustryTrends.Industry item = (IndustryTrends.Industry) getItem(position);
			StringBuilder stringBuilder =CommonUtil.formatIndustryTitle(item.titles, context);
			// An important value of "1" turns the title red.
			if("1".equals(item.important)){
				holder.tv_question.setTextColor(getResources().getColor(R.color.red_text_color));
			}else{
				holder.tv_question.setTextColor(getResources().getColor(R.color.base_text_color));
			}
			holder.tv_question.setText(stringBuilder);
			holder.tv_question_date.setText(item.appdate);
			//设置加粗和大小
			if(item.yflag.equals("1")){
				holder.tv_question.setTextSize((float) 18.4);
				holder.tv_question.getPaint().setFakeBoldText(true);
				holder.iv_red.setVisibility(View.VISIBLE);
			} else {
				holder.tv_question.setTextSize(16);
				holder.tv_question.getPaint().setFakeBoldText(false);
				holder.iv_red.setVisibility(View.GONE);
			}
			// The listener is set again on every bind so a recycled row opens the item it now
			// shows, captured as the final item.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The detail screen receives the item's rid and a fixed title.
					intent = new Intent(context,AllNoticeDetailActivity.class);
					intent.putExtra("rid", item.rid);
					intent.putExtra("title", "办事指南");
					startActivity(intent);
				}
			});
			return convertView;
		}

		class ViewHolder{
			TextView tv_question;
			TextView tv_question_date;
			ImageView iv_red;
			public ViewHolder(View view) { 
				tv_question = (TextView) view.findViewById(R.id.tv_question);
				tv_question_date = (TextView) view.findViewById(R.id.tv_question_date);
				iv_red = (ImageView) view.findViewById(R.id.iv_red);
				// Stores the holder on its row view so getView can get it back from the tag.
				view.setTag(this);
			}
		}

	}

}
