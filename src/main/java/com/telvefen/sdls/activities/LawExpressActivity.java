/*
 * Keyword search over notices, shown as a list with a result count. Tapping the search text sends
 * the trimmed keyword to the SOAP method searchInfo of RnewsService. On msg "0", processData maps
 * the response onto AllNotice with Gson and appends its content to mAllNotices. Every response
 * then updates the count and rebinds the adapter. Each row opens AllNoticeDetailActivity with the
 * notice's rid, and its type as the title. initData creates mAllNotices, so it must run before any
 * search response arrives.
 */
package com.telvefen.sdls.activities;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.telvefen.sdls.R;
import com.telvefen.sdls.base.BaseActivity;
import com.telvefen.sdls.base.MBaseAdapter;
import com.telvefen.sdls.model.AllNotice;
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

public class LawExpressActivity extends BaseActivity {

	@ViewInject(R.id.list_view)
	private PullToRefreshListView ptrLv;
	
	@ViewInject(R.id.et_key)
	private EditText etKey;

	@ViewInject(R.id.tv_num)
	private TextView tvNum;

	@ViewInject(R.id.tv_search)
	private TextView tvSearch;
	
	private AllNoticeAdapter mAdapter;

	private List<AllNotice.Notice> mAllNotices;

	@Override
	public void initView() {
		setContentView(R.layout.law_express);
		initTitleBar();
		setTitleBarTitle("信息检索");
		ViewUtils.inject(this);
		
		// Pull-down, pull-up and scroll loading are all turned off, because results come only from
		// the search action; the refresh listener just completes at once.
		ptrLv.setPullRefreshEnabled(false);
		ptrLv.setPullLoadEnabled(false);
        ptrLv.setScrollLoadEnabled(false);
	}

	@Override
	public void setListener() {
		ptrLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				setLastUpdateTime();
				ptrLv.onPullDownRefreshComplete();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				ptrLv.onPullUpRefreshComplete();
			}
		});
		
		tvSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty or whitespace-only keyword shows a toast and sends no request; the same
				// trimmed text is sent otherwise.
				if (TextUtils.isEmpty(etKey.getText().toString().trim())) {
					ToastUtils.showCenterBeautifulToast(context, "请输入关键字！", Toast.LENGTH_SHORT).show();
					return;
				} 
				loadSoapData(etKey.getText().toString().trim());
			}
		});
	}
	
	private void setLastUpdateTime() {
		String text = CommonUtil.getStringDate();
		ptrLv.setLastUpdatedLabel(text);
	}

	@Override
	public void initData() {
		mAllNotices = new ArrayList<AllNotice.Notice>();
	}

	private void loadSoapData(String key) {
		checkNetworkAvailable();
		showLoadingView();
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("key", key);
		new AsyncSoapRequestUtils(new SoapHandlerResponseInterface() {
			@Override
			public void onSuccess(String reponse) {
				// Clearing at the start of every successful response keeps results from one search
				// from mixing with the next; onFailure does not clear, so the previous list stays.
				mAllNotices.clear();
				dismissLoadingView();
				try {
					JSONObject jsonObject = new JSONObject(reponse);
					String msg = jsonObject.optString("msg");
					// The codes "1" to "4" all show the same toast, and the cleared list then
					// shows a count of 0.
					if ("0".equals(msg)) {
						processData(reponse);
					} else if ("1".equals(msg)) {
						ToastUtils.showCenterBeautifulToast(context, "没有检索到数据！", Toast.LENGTH_SHORT).show();
					} else if ("2".equals(msg)) {
						ToastUtils.showCenterBeautifulToast(context, "没有检索到数据！", Toast.LENGTH_SHORT).show();
					} else if ("3".equals(msg)) {
						ToastUtils.showCenterBeautifulToast(context, "没有检索到数据！", Toast.LENGTH_SHORT).show();
					} else if ("4".equals(msg)) {
						ToastUtils.showCenterBeautifulToast(context, "没有检索到数据！", Toast.LENGTH_SHORT).show();
					}
					// Count and adapter refresh run after every recognised or unrecognised code,
					// and the catch below does the same when the JSON fails to parse.
					tvNum.setText("" + mAllNotices.size());
					initAdapter();
				} catch (JSONException e) {
					e.printStackTrace();
					tvNum.setText("" + mAllNotices.size());
					initAdapter();
				}
			}

			@Override
			public void onFailure() {
				dismissLoadingView();
				initAdapter();
				tvNum.setText("" + mAllNotices.size());
			}
		}).asyncSoapRequest("searchInfo", "RnewsService", params);
	}

	protected void processData(String reponse) {
		Gson gson = new Gson();
		AllNotice allNotice = gson.fromJson(reponse, AllNotice.class);
		// Only non-empty content is appended, so a null content list from Gson is never passed to
		// addAll.
		if (allNotice.content != null && allNotice.content.size() >0) {
			dismissLoadingView();
			mAllNotices.addAll(allNotice.content);
		}
	}
	
	public void initAdapter() {
		// The adapter is built once over mAllNotices; later calls hand it the same list and notify
		// it, and it is set on the list view again each time.
		if (mAdapter == null) {
			mAdapter = new AllNoticeAdapter(context, mAllNotices);
		} else {
			mAdapter.setList(mAllNotices);
			mAdapter.notifyDataSetChanged();
		}
		ptrLv.getRefreshableView().setAdapter(mAdapter);
	}
	
	class AllNoticeAdapter extends MBaseAdapter<AllNotice.Notice, AbsListView> {

		public AllNoticeAdapter(Context context, List<AllNotice.Notice> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.member_guide_item, null);
				// the holder attaches itself to the view as its tag
				new ViewHolder(convertView);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			final AllNotice.Notice item = (AllNotice.Notice) getItem(position);
			// The span from "【" up to and including "】" is coloured; for "【A】B", indexOf gives 0
			// and 2, so the end index 3 covers "【A】".
			StringBuilder sb = CommonUtil.formatTitle(item.type, item.titles, context);
			holder.tv_question.setText(CommonUtil.setFontColor(context, sb, sb.indexOf("【"), sb.indexOf("】") + 1));
			try {
				holder.tv_question_date.setText(CommonUtil.FORMAT.format(CommonUtil.FORMAT.parse(item.appdate)));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			// The listener is reset on each bind, because recycled views would otherwise open the
			// notice they first displayed.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, AllNoticeDetailActivity.class);
					intent.putExtra("rid", item.rid);
					intent.putExtra("title", item.type);
					startActivity(intent);
				}
			});
			return convertView;
		}

		/**
		 * Looking up the row's two text views once per inflated view avoids repeated findViewById
		 * calls when rows are recycled.
		 */
		class ViewHolder {
			TextView tv_question;
			TextView tv_question_date;

			public ViewHolder(View view) {
				tv_question = (TextView) view.findViewById(R.id.tv_question);
				tv_question_date = (TextView) view.findViewById(R.id.tv_question_date);
				view.setTag(this);
			}
		}

	}
	
}
