/*
 * Shows a paged, pull-to-refresh list of news items that the "getRnewsListByCid" SOAP call returns
 * for the category id passed in the "cid" extra. setListener connects pull-down to a first-page
 * load and pull-up to a next-page load, both through loadSoapData. initData creates the shared
 * mGuides list and its adapter, then requests an initial pull refresh. Responses whose msg is "0"
 * go to processData, which replaces or extends mGuides, moves pageNo on, and turns scroll loading
 * on only when a full page came back. Each row opens AllNoticeDetailActivity for its item's rid.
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
import com.telvefen.sdls.R;
import com.telvefen.sdls.base.BaseActivity;
import com.telvefen.sdls.base.MBaseAdapter;
import com.telvefen.sdls.model.IndustryTrends;
import com.telvefen.sdls.model.IndustryTrends.Industry;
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

public class PublicWelfareActivity extends BaseActivity {

	@ViewInject(R.id.list_view)
	private PullToRefreshListView ptrLv;
	@ViewInject(R.id.iv_right)
	private ImageView iv_right;
	@ViewInject(R.id.ll_right)
	private LinearLayout ll_right;


	private MemberGuideAdapter mAdapter;
	/**
	 * Makes loadSoapData show the loading view only for the first request of this screen.
	 */
	private boolean isFirst = true;
	private String mCid;
	private List<Industry> mGuides;
	private boolean isLoadding = false;
	/**
	 * Counts pages already loaded. A refresh requests page 0 and then sets this to 1, so the next
	 * pull-up requests page 1 and bumps it to 2.
	 */
	private int pageNo = 0;
	/**
	 * Page size sent on pull-up, and the threshold processData uses to decide whether more pages
	 * may exist.
	 */
	private int size = 20;
	/**
	 * Shared by the search button and the row click listeners; each click overwrites it before
	 * starting an activity.
	 */
	private Intent intent;

	@Override
	public void initView() {
		setContentView(R.layout.member_guide);
		initTitleBar();
		setTitleBarTitle("律师公益");
		ViewUtils.inject(this);
		iv_right.setVisibility(View.VISIBLE);
		iv_right.setImageResource(R.drawable.main_title_search_right);
		// Both load-more modes start off; processData turns scroll loading on once a full page has
		// arrived.
		ptrLv.setPullLoadEnabled(false);
		ptrLv.setScrollLoadEnabled(false);
		mCid = getIntent().getStringExtra("cid");
	}

	@Override
	public void setListener() {
		// Row taps are handled by the click listener that getView sets on each row view.
		ptrLv.getRefreshableView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
					}
				});
		setLastUpdateTime();
		ptrLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down always asks for page 0 with a literal 20, which matches the size
				// field, so a refresh restarts paging.
				loadSoapData(true, 20,0);
				setLastUpdateTime();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-up sends the current field values, so the page requested is the one after
				// the last page appended.
				loadSoapData(false, size,pageNo);
			}
		});
		
		ll_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				intent = new Intent(context, LawExpressActivity.class);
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
		ptrLv.doPullRefreshing(true, 0);
	}

	/**
	 * processData changes mGuides in place and only notifies the adapter, so the list given here
	 * must stay the same instance for the whole activity.
	 */
	public void initAdapter() {
		if (mAdapter == null) {
			mAdapter = new MemberGuideAdapter(context,mGuides);
		} else {
			mAdapter.setList(mGuides);
			mAdapter.notifyDataSetChanged();
		}
		ptrLv.getRefreshableView().setAdapter(mAdapter);
	}

	/**
	 * The size and pageNo parameters shadow the fields of the same names, so here they are request
	 * values, while processData reads and updates the fields.
	 */
	private void loadSoapData(final boolean isRefresh,int size ,int pageNo) {

		checkNetworkAvailable();
		if (isFirst) {
			showLoadingView();
			isFirst = false;
		}
		isLoadding = true;
		// A LinkedHashMap keeps the parameters in insertion order: cid, pageNo, size.
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("cid", mCid);
		params.put("pageNo", pageNo + "");
		params.put("size", size + "");
		new AsyncSoapRequestUtils(new SoapHandlerResponseInterface() {

			@Override
			public void onSuccess(String reponse) {
				dismissLoadingView();
				try {
					// Only msg "0" reaches processData; every other code leaves the list, pageNo
					// and the has-more state unchanged.
					String msg = new JSONObject(reponse).optString("msg");
					if ("0".equals(msg)) {
						processData(reponse, isRefresh);
					} else if ("1".equals(msg)) {
					} else if ("2".equals(msg)) {
					} else if ("3".equals(msg)) {
					} else if ("4".equals(msg)) {
					}
				} catch (JSONException e) {
					// Unparseable JSON is only logged; control still reaches onLoaded, so the
					// refresh indicator is still closed.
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
		}).asyncSoapRequest("getRnewsListByCid", "RnewsService", params);

	}

	/**
	 * Completes both directions because this method does not know whether a pull-down or a pull-up
	 * started the load.
	 */
	private void onLoaded() {
		ptrLv.onPullDownRefreshComplete();
		ptrLv.onPullUpRefreshComplete();
	}

	protected void processData(String reponse, boolean isRefresh) {
		Gson gson = new Gson();
		IndustryTrends industryTrends = gson.fromJson(reponse,IndustryTrends.class);
		// A missing or empty content list changes nothing, not even pageNo or scroll loading, so
		// the previous page state stays.
		if (industryTrends.content != null && industryTrends.content.size() > 0) {
			if (isRefresh) {
				pageNo = 1;
				mGuides.clear();
				mGuides.addAll(industryTrends.content);
			} else {
				pageNo++;
				mGuides.addAll(industryTrends.content);
			}
			mAdapter.notifyDataSetChanged();
			// With size 20, a page of 20 items keeps scroll loading on, while a page of 7 marks
			// the end and turns it off.
			if (industryTrends.content.size() < size) {
				ptrLv.setHasMoreData(false);
				ptrLv.setScrollLoadEnabled(false);
			} else {
				ptrLv.setHasMoreData(true);
				ptrLv.setScrollLoadEnabled(true);
			}
		}

	}

	class MemberGuideAdapter extends MBaseAdapter<Industry, AbsListView> {

		public MemberGuideAdapter(Context context, List<Industry> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Industry item;
			if (convertView == null) {
				convertView = View.inflate(context,R.layout.member_guide_item, null);
				// The ViewHolder constructor stores itself as the view's tag, so the getTag cast
				// on the next line works for new and recycled views alike.
				new ViewHolder(convertView);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			item = (Industry) getItem(position);
			StringBuilder title = CommonUtil.formatIndustryTitle(item.titles,context);
			// A recycled row may still be red from an earlier important item, so both branches set
			// the colour explicitly.
			if("1".equals(item.important)){
				holder.tv_question.setTextColor(getResources().getColor(R.color.red_text_color));
			}else{
				holder.tv_question.setTextColor(getResources().getColor(R.color.base_text_color));
			}
			holder.tv_question.setText(title);
			holder.tv_question_date.setText(item.appdate);
			// The listener is set again on every bind so that it captures the item now shown at
			// this position, not the one the recycled view showed before.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					intent = new Intent(context, AllNoticeDetailActivity.class);
					intent.putExtra("rid", item.rid);
					intent.putExtra("title", "办事指南");
					startActivity(intent);
				}
			});
			return convertView;
		}

		class ViewHolder {
			TextView tv_question, tv_question_date;

			public ViewHolder(View view) {
				tv_question = (TextView) view.findViewById(R.id.tv_question);
				tv_question_date = (TextView) view.findViewById(R.id.tv_question_date);
				view.setTag(this);
			}
		}

	}

}
