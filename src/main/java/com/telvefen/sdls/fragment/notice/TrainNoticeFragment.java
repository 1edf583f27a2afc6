/*
 * Shows a pull-to-refresh list of notices from the "getTzListByType" call of "RnewsService",
 * always sent with type "003". A pull-down refresh requests page 0 and replaces the list, and a
 * pull-up load requests the page held in pageNo and appends to it. processData handles a response
 * only when its "msg" field is "0": it parses the JSON with Gson, moves pageNo, switches load-more
 * on or off, and binds mTrainNotices to TrainNoticeAdapter. Tapping a row opens
 * AllNoticeDetailActivity with that notice's rid.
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

public class TrainNoticeFragment extends BaseFragment {
	public static final String TAG = TrainNoticeFragment.class.getName();
	
	/**
	 * ViewUtils.inject in initView fills this field, and every other method here uses it, so
	 * initView has to run first.
	 */
	@ViewInject(R.id.list_view)
	private PullToRefreshListView ptrLv;
	private TrainNoticeAdapter mAdapter;
	/**
	 * Created in initData and passed by reference to the adapter, so changes made in processData
	 * appear after notifyDataSetChanged.
	 */
	private List<Notice> mTrainNotices;
	
	/**
	 * Next page for a pull-up load. processData sets it to 1 after a refresh and adds 1 after each
	 * non-empty append, so page 0 is only fetched by a refresh.
	 */
	private int pageNo = 0;
	/**
	 * Page size for pull-up loads, and the threshold that decides whether another page may exist.
	 */
	private int size = 20;
	
	public static TrainNoticeFragment newInstance() {
		TrainNoticeFragment fragment = new TrainNoticeFragment();
		return fragment;
	}
	
	@Override
	public View initView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.frag_notice_all, null);
		ViewUtils.inject(this, view);
		
		// Loading more stays off until processData sees a full first page.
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
		// Both directions go through loadSoapData; the refresh always sends size 20 and page 0,
		// whatever the fields hold.
		ptrLv.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				loadSoapData(true, 20, 0);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Sends the field pageNo, e.g. 1 after the first refresh and 2 after one
				// successful append.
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
		mTrainNotices = new ArrayList<Notice>();
		// The list has to exist before this call, because processData adds every handled response
		// to it.
		ptrLv.doPullRefreshing(true, 0);
	}
	
	/**
	 * The pageNo parameter hides the field of the same name; only processData changes the field.
	 */
	private void loadSoapData(final boolean isRefresh, int pageSize, int pageNo) {
		checkNetworkAvailable();
		showLoadingView();
		
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		
		params.put("type", "003");
		params.put("pageNo", pageNo + "");
		params.put("size", pageSize + "");

		// With no signed-in user, uid and parnt are sent as empty strings.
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
					// optString gives an empty string when "msg" is missing, and that matches no
					// branch.
					String type = object.optString("msg");

					// Only "0" updates the list; other codes and a JSON parse error leave it
					// unchanged.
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
				
				// The time label updates after any success callback, parsed or not, but not after
				// onFailure.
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
	 * Both completions are called because the same callbacks serve refresh and load-more.
	 */
	private void onLoaded() {
		ptrLv.onPullDownRefreshComplete();
		ptrLv.onPullUpRefreshComplete();
	}
	
	/**
	 * An empty or missing content array changes nothing: pageNo, the list, the load-more flags and
	 * the adapter all stay as they were.
	 */
	protected void processData(String reponse, boolean isRefresh) {
		Gson gson = new Gson();
		AllNotice tempNotice = gson.fromJson(reponse, AllNotice.class);
		if (tempNotice.content != null && tempNotice.content.size() > 0) {
			dismissLoadingView();
			if (isRefresh) {
				pageNo = 1;// 下拉刷新，加载第一页，重置
				mTrainNotices.clear();
				mTrainNotices.addAll(tempNotice.content);
			} else {// 上拉加载
				pageNo++;
				mTrainNotices.addAll(tempNotice.content);
			}
			// With size 20, a response of 20 items keeps load-more on and 7 items turns it off. A
			// final page of exactly 20 leaves it on; the next load then returns empty content,
			// which is ignored.
			if(tempNotice.content.size() < size){
				ptrLv.setHasMoreData(false);
				ptrLv.setScrollLoadEnabled(false);
			}else{
				ptrLv.setHasMoreData(true);
				ptrLv.setScrollLoadEnabled(true);
			}
			if (mAdapter == null) {// 第一次请求
				// The adapter receives mTrainNotices itself, so later setList calls hand back the
				// same list.
				mAdapter = new TrainNoticeAdapter(context, mTrainNotices);
				ptrLv.getRefreshableView().setAdapter(mAdapter);
			}else{
				mAdapter.setList(mTrainNotices);
				mAdapter.notifyDataSetChanged();
			}
		}
	}
	
	class TrainNoticeAdapter extends MBaseAdapter<Notice, AbsListView> {

		public TrainNoticeAdapter(Context context, List<Notice> list) {
			super(context, list);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A fresh row gets a ViewHolder that stores itself as the view's tag, so the cast
			// below works for new and recycled rows alike.
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.member_guide_item,
						null);
				new ViewHolder(convertView);
			}

			ViewHolder holder = (ViewHolder) convertView.getTag();
			final Notice item = (Notice) getItem(position);
			
			// The colored span runs from 【 through 】: for "【A】B" the start is 0 and the end is 3.
			StringBuilder titles = CommonUtil.formatTitle(item.type, item.titles, context);
			holder.tv_question.setText(CommonUtil.setFontColor(context, titles, 
					titles.indexOf("【"), titles.indexOf("】") + 1));
			
			holder.tv_question_date.setText(item.appdate);
			// Both colors are set explicitly so a recycled row does not keep the previous item's
			// color.
			if("1".equals(item.important)){
				holder.tv_question.setTextColor(getResources().getColor(R.color.red_text_color));
			}else{
				holder.tv_question.setTextColor(getResources().getColor(R.color.base_text_color));
			}
			
			// Size, bold and the red marker are set for yflag "1" and reset otherwise, since the row
			// may be recycled. A null yflag throws here.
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
			
			// A new listener is attached on every bind, so a tap opens the item shown now and not
			// the one the row first held.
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
		 * Holds the three child views of member_guide_item so recycled rows skip findViewById.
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
