/*
 * Lists notices from the "getTzListByType" service of "RnewsService" with the fixed type "007", in
 * a pull-to-refresh list. Pulling down fetches page 0 and replaces mTranspondNotices, and pulling
 * up fetches the page stored in pageNo and appends it. When a response's "msg" is "0", processData
 * parses it with Gson, advances pageNo, enables or disables scroll loading from the page length,
 * and binds or refreshes TranspondNoticeAdapter. Each row opens AllNoticeDetailActivity for its
 * rid.
 */
package com.telvefen.sdls.fragment.notice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.telvefen.sdls.model.AllNotice.Notice;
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

public class TranspondNoticeFragment extends BaseFragment {
	public static final String TAG = TranspondNoticeFragment.class.getName();
	
	/**
	 * Injected by ViewUtils.inject inside initView; no other method can work before that call.
	 */
	@ViewInject(R.id.list_view)
	private PullToRefreshListView ptrLv;
	private TranspondNoticeAdapter mAdapter;
	/**
	 * Allocated in initData; the adapter holds this same list object, so processData's edits show
	 * after a notify.
	 */
	private List<Notice> mTranspondNotices;
	
	/**
	 * Page requested on pull-up. A refresh sets it to 1 and each non-empty append raises it by 1,
	 * so only a refresh asks for page 0.
	 */
	private int pageNo = 0;
	/**
	 * Used both as the pull-up page size and as the full-page test in processData.
	 */
	private int size = 20;
	
	public static TranspondNoticeFragment newInstance() {
		TranspondNoticeFragment fragment = new TranspondNoticeFragment();
		return fragment;
	}
	
	@Override
	public View initView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.frag_notice_all, null);
		ViewUtils.inject(this, view);
		
		// Load-more is enabled later, only once a response brings a full page.
		ptrLv.setPullLoadEnabled(false);
		ptrLv.setScrollLoadEnabled(false);
		return view;
	}

	@Override
	public void setListener(View view, Bundle savedInstanceState) {
		ptrLv.getRefreshableView().setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			}
		});
		
		setLastUpdateTime();
		// One loader serves both gestures; a refresh fixes size 20 and page 0 instead of reading
		// the fields.
		ptrLv.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				loadSoapData(true, 20, 0);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Uses the current pageNo field, e.g. 1 right after a refresh, then 2 once an
				// append succeeds.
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
		mTranspondNotices = new ArrayList<Notice>();
		// mTranspondNotices is created just above because any response passed to processData
		// writes into it.
		ptrLv.doPullRefreshing(true, 0);
	}
	
	/**
	 * The parameter pageNo shadows the field; the field changes only in processData.
	 */
	private void loadSoapData(final boolean isRefresh, int pageSize, int pageNo) {
		checkNetworkAvailable();
		showLoadingView();
		
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		
		params.put("type", "007");
		params.put("pageNo", pageNo + "");
		params.put("size", pageSize + "");

		// Without a signed-in user, the uid and parnt values are empty strings.
		String username =  "";
		if (LayerApplication.mUser != null) {
			username = LayerApplication.mUser.username;
		}
		params.put("uid", username);
		
		String parnt = "";
		if (LayerApplication.mUser != null) {
			parnt = LayerApplication.mUser.parnt;
		}
		params.put("parnt", parnt);
		
		new AsyncSoapRequestUtils(new SoapHandlerResponseInterface() {
			
			@Override
			public void onSuccess(String reponse) {
				dismissLoadingView();
				try {
					JSONObject object = new JSONObject(reponse);
					// A missing "msg" gives an empty string from optString and falls through every
					// branch.
					String type = object.optString("msg");

					// Only "0" reaches processData; other codes and a JSON parse error keep the
					// list as it is.
					if ("0".equals(type)) {
						processData(reponse, isRefresh);
					} else if ("1".equals(type)) {
					} else if ("2".equals(type)) {
					} else if ("3".equals(type)) {
					} else if ("4".equals(type)) {
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// Runs after any success callback, so the label changes even when the list does
				// not; onFailure leaves it alone.
				setLastUpdateTime();
				onLoaded();
			}
			
			@Override
			public void onFailure() {
				dismissLoadingView();
				onLoaded();
			}
		}).asyncSoapRequest("getTzListByType","RnewsService", params);
	}
	
	/**
	 * Completes both gestures, because the same callback ends a refresh and a load-more.
	 */
	private void onLoaded() {
		ptrLv.onPullDownRefreshComplete();
		ptrLv.onPullUpRefreshComplete();
	}
	
	/**
	 * A null or empty content array leaves pageNo, the list, the load-more flags and the adapter
	 * untouched.
	 */
	protected void processData(String reponse, boolean isRefresh) {
		Gson gson = new Gson();
		AllNotice tempNotice = gson.fromJson(reponse, AllNotice.class);
		if (tempNotice.content != null && tempNotice.content.size() > 0) {
			dismissLoadingView();
			if (isRefresh) {
				pageNo = 1;// 下拉刷新，加载第一页，重置
				mTranspondNotices.clear();
				mTranspondNotices.addAll(tempNotice.content);
			} else {// 上拉加载
				pageNo++;
				mTranspondNotices.addAll(tempNotice.content);
			}
			// With size 20, 20 returned items keep scroll loading on and 12 turn it off. A last
			// page of exactly 20 keeps it on until a further empty response, which changes
			// nothing.
			if(tempNotice.content.size() < size){
				ptrLv.setHasMoreData(false);
				ptrLv.setScrollLoadEnabled(false);
			}else{
				ptrLv.setHasMoreData(true);
				ptrLv.setScrollLoadEnabled(true);
			}
			if (mAdapter == null) {// 第一次请求
				// The first non-empty response creates the adapter over mTranspondNotices; later
				// ones pass that same list to setList.
				mAdapter = new TranspondNoticeAdapter(context, mTranspondNotices);
				ptrLv.getRefreshableView().setAdapter(mAdapter);
			}else{
				mAdapter.setList(mTranspondNotices);
				mAdapter.notifyDataSetChanged();
			}
		}
	}
	
	class TranspondNoticeAdapter extends MBaseAdapter<Notice, AbsListView> {

		public TranspondNoticeAdapter(Context context, List<Notice> list) {
			super(context, list);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// The new ViewHolder sets itself as the row's tag, so getTag below returns a holder
			// for fresh and reused rows.
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.member_guide_item,
						null);
				new ViewHolder(convertView);
			}

			ViewHolder holder = (ViewHolder) convertView.getTag();
			final Notice item = (Notice) getItem(position);
			
			StringBuilder titles = CommonUtil.formatTitle(item.type, item.titles, context);
			// The bracketed part is colored from 【 through 】 inclusive: for "【A】B" the range is 0
			// to 3.
			holder.tv_question.setText(CommonUtil.setFontColor(context, titles, 
					titles.indexOf("【"), titles.indexOf("】") + 1));
			
			holder.tv_question_date.setText(item.appdate);
			// Both colors are assigned so a reused row never keeps an earlier item's color.
			if("1".equals(item.important)){
				holder.tv_question.setTextColor(getResources().getColor(R.color.red_text_color));
			}else{
				holder.tv_question.setTextColor(getResources().getColor(R.color.base_text_color));
			}
			
			// The large bold red-marked look is undone for a read row, since the row may be
			// recycled. A null yflag throws.
			if(item.yflag.equals("1")){
				holder.tv_question.setTextSize(18.4f);
				TextPaint tp = holder.tv_question.getPaint();
				tp.setFakeBoldText(true);
				holder.iv_red.setVisibility(View.VISIBLE);
			} else {
				holder.tv_question.setTextSize(16);
				holder.tv_question.getPaint().setFakeBoldText(false);
				holder.iv_red.setVisibility(View.GONE);
			}
			
			// Rebinding replaces the listener, so a tap opens the item currently shown in the row.
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							AllNoticeDetailActivity.class);
					intent.putExtra("rid", item.rid);
					intent.putExtra("title", "通知公告");
					startActivity(intent);
				}
			});
			
			return convertView;
		}

		/**
		 * Keeps the three child views of member_guide_item so binding a reused row needs no
		 * lookups.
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
