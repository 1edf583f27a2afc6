/*
 * Shows two paged feeds from the same SOAP call ("getZylyInfo" on "ZylyService") in one
 * pull-to-refresh list, switched by a radio group: an all-entries feed and a subscribed feed that
 * needs a logged-in user. Each feed keeps its own list, page counter and adapter, and switching
 * buttons reuses a non-empty list instead of reloading. Pull-down reloads page 0 and pull-up asks
 * for the page held in the feed's counter. Responses with msg "0" are parsed by Gson into
 * LatestNews and merged, and then the checked feed's adapter is set on the ListView. setListener
 * and initData use the views and header injected in initView, so they rely on it having run.
 */
package com.telvefen.sdls.fragment.professionalfield;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.telvefen.sdls.LayerApplication;
import com.telvefen.sdls.Login;
import com.telvefen.sdls.R;
import com.telvefen.sdls.activities.AllNoticeDetailActivity;
import com.telvefen.sdls.base.BaseFragment;
import com.telvefen.sdls.base.MBaseAdapter;
import com.telvefen.sdls.model.LatestNews;
import com.telvefen.sdls.net.AsyncSoapRequestUtils;
import com.telvefen.sdls.net.SoapHandlerResponseInterface;
import com.telvefen.sdls.pullrefreshview.PullToRefreshBase;
import com.telvefen.sdls.pullrefreshview.PullToRefreshListView;
import com.telvefen.sdls.utils.CommonUtil;
import com.telvefen.sdls.utils.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfessionalStudyFragment extends BaseFragment {
	public static final String TAG = ProfessionalStudyFragment.class.getName();
	@ViewInject(R.id.rb_all_study)
	private RadioButton rbAllStudy;
	@ViewInject(R.id.rb_subscibe_study)
	private RadioButton rbSubscibeStudy;
	@ViewInject(R.id.rg_main)
	private RadioGroup rgMain;
	@ViewInject(R.id.list_view)
	private PullToRefreshListView ptrLv;

	/**
	 * Pages of the all feed held so far: set to 1 on refresh, raised by one per appended page, and
	 * sent as pageNo on the next pull-up, so after a refresh the next request asks for pageNo 1.
	 */
	private int pageNo = 0;
	private int size = 20;

	/**
	 * Same page counter for the subscribed feed, kept apart so switching feeds does not reset the
	 * other's paging.
	 */
	private int pageNoSub = 0;
	private int sizeSub = 20;

	private AllLatestAdapter mAllLatestAdapter;
	private AllLatestAdapter mSubscibeAdapter;
	private List<LatestNews.Latest> mAllLatests;
	private List<LatestNews.Latest> mSubscibeLatests;
	private View professionalStudyHead;

	public static ProfessionalStudyFragment newInstance() {
		ProfessionalStudyFragment mInformationContentFragment = new ProfessionalStudyFragment();
		return mInformationContentFragment;
	}

	@Override
	public View initView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.frag_latest_and_study, null);
		// The header is inflated on its own so initData can add it to the ListView; it is injected
		// too, so the radio buttons in it are bound.
		professionalStudyHead = inflater.inflate(R.layout.frag_professional_study_head, null);
		ViewUtils.inject(this, view);
		ViewUtils.inject(this, professionalStudyHead);
		// Loading more stays off until a response returns a full page.
		ptrLv.setPullLoadEnabled(false);
		ptrLv.setScrollLoadEnabled(false);

		return view;
	}

	@Override
	public void setListener(View view, Bundle savedInstanceState) {
		setLastUpdateTime();
		ptrLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Pull-down always restarts the checked feed at page 0 with 20 rows, replacing its
				// list.
				if (rbAllStudy.isChecked()) {
					loadSoapAllLatestData(true, 20, 0);
				} else {
					loadSoapSubscibeData(true, 20, 0);
				}

			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Pull-up passes the stored counter and size, appending the next page to the
				// checked feed.
				if (rbAllStudy.isChecked()) {
					loadSoapAllLatestData(false, size, pageNo);
				} else {
					loadSoapSubscibeData(false, sizeSub, pageNoSub);
				}

			}
		});

		rgMain.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_all_study:
					if(mAllLatests.size() > 0){
						// Estimates more data from list length: with pageNo 2 and size 20, 40 rows
						// gives true and 35 rows gives false.
						boolean hasMore = mAllLatests.size() >= pageNo * size;
						ptrLv.setHasMoreData(hasMore);
						ptrLv.setScrollLoadEnabled(hasMore);
						initAllLatestAdapter();
					}else{
						loadSoapAllLatestData(true, 20, 0);
					}
					break;

				case R.id.rb_subscibe_study:
					// subscribed fields need a logged-in user; otherwise fall back and open the login screen
					if (LayerApplication.mUser == null
							|| LayerApplication.mUser.id == null
							|| LayerApplication.mUser.parnt == null
							|| "-1".equals(LayerApplication.mUser.id)) {
						// Checking the other button fires this listener again with rb_all_study,
						// which shows or loads the all feed before the login screen opens.
						rbAllStudy.setChecked(true);
						Intent intent = new Intent(context, Login.class);
						startActivity(intent);
						return;
					}else{
						if(mSubscibeLatests.size() > 0){
							boolean hasMore = mSubscibeLatests.size() >= pageNoSub * sizeSub;
							ptrLv.setHasMoreData(hasMore);
							ptrLv.setScrollLoadEnabled(hasMore);
							initSubscibeAdapter();
						}else{
							loadSoapSubscibeData(true, 20, 0);
						}
					}
					break;

				default:
					break;
				}
			}
		});
	}

	private void setLastUpdateTime() {
		String text = CommonUtil.getStringDate();
		ptrLv.setLastUpdatedLabel(text);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		mAllLatests = new ArrayList<LatestNews.Latest>();
		mSubscibeLatests = new ArrayList<LatestNews.Latest>();
		// Guards against a second header if initData runs again on the same list view.
		if (ptrLv.getRefreshableView().getHeaderViewsCount() < 1) {
			ptrLv.getRefreshableView().addHeaderView(professionalStudyHead);
		}
		// Replays the visibility hint so a fragment already visible gets its first load now that
		// the lists exist.
		if (getUserVisibleHint()) {
			setUserVisibleHint(true);
		}
	}


	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// The null checks skip loading when the hint arrives before initView or initData; a
		// logged-out user gets the all feed, a logged-in one the subscribed feed.
		if(isVisibleToUser && rbAllStudy != null && mAllLatests != null){
			if (LayerApplication.mUser == null || LayerApplication.mUser.id == null
					|| LayerApplication.mUser.parnt == null
					|| "-1".equals(LayerApplication.mUser.id)) {
				rbAllStudy.setChecked(true);
				loadSoapAllLatestData(true, 20, 0);
			} else {
				rbSubscibeStudy.setChecked(true);
				loadSoapSubscibeData(true, 20, 0);
			}
		
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	public void loadSoapAllLatestData(final boolean isRefresh, int pageSize,
			int pageNo) {
		checkNetworkAvailable();
		showLoadingView();
		final LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		// sign "1" with empty uid and parnt marks the all feed; isRefresh decides later whether
		// the page replaces or extends the list.
		params.put("sign", "1");
		params.put("queue", "2");
		params.put("uid", "");
		params.put("parnt", "");
		params.put("pageNo", pageNo + "");
		params.put("size", pageSize + "");
		AsyncSoapRequestUtils mAsyncSoapRequestUtils = new AsyncSoapRequestUtils(
				new SoapHandlerResponseInterface() {

					@Override
					public void onSuccess(String reponse) {
						dismissLoadingView();
						try {
							JSONObject object = new JSONObject(reponse);
							String msg = object.optString("msg");
							// Only msg "0" counts as data; any other value shows a no-data toast
							// and leaves the list as it was.
							if ("0".equals(msg)) {
								processAllLatestData(reponse, isRefresh);
							} else {
								ToastUtils.showCenterBeautifulToast(context, "没有查询到数据！", Toast.LENGTH_SHORT).show();
							}
							// While this feed is checked, the adapter is rebuilt even when msg is
							// not "0", so the list shows whatever this feed already held.
							if (rbAllStudy.isChecked()) {
								initAllLatestAdapter();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// On success the update label and the refresh end run even after a JSON
						// error; a failure only ends the refresh.
						setLastUpdateTime();
						onLoaded();
					}

					@Override
					public void onFailure() {
						dismissLoadingView();
						onLoaded();
					}
				});
		mAsyncSoapRequestUtils.asyncSoapRequest("getZylyInfo", "ZylyService",
				params);
	}

	/**
	 * Both pull states are ended because the callers do not track which gesture started the
	 * request.
	 */
	private void onLoaded() {
		ptrLv.onPullDownRefreshComplete();
		ptrLv.onPullUpRefreshComplete();
	}

	protected void processAllLatestData(String reponse,
			boolean isRefresh) {
		Gson gson = new Gson();
		LatestNews userList = gson.fromJson(reponse, LatestNews.class);
		// Null or empty content leaves the list and the page counter untouched.
		if (userList.content != null && userList.content.size() > 0) {
			if (isRefresh) {
				this.pageNo = 1;
				mAllLatests.clear();
				mAllLatests.addAll(userList.content);
			} else {
				pageNo++;
				mAllLatests.addAll(userList.content);
			}
			// A page shorter than size is taken as the last one: 13 rows of 20 turns load-more
			// off, 20 of 20 keeps it on.
			if (userList.content.size() < size) {
				ptrLv.setHasMoreData(false);
				ptrLv.setScrollLoadEnabled(false);
			} else {
				ptrLv.setHasMoreData(true);
				ptrLv.setScrollLoadEnabled(true);
			}
		} else {
			ToastUtils.showCenterBeautifulToast(context, "没有查询到数据！", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The adapter is built once and then refreshed with the same list; setAdapter runs each time
	 * because both feeds share one ListView.
	 */
	public void initAllLatestAdapter() {
		if (mAllLatestAdapter == null) {
			mAllLatestAdapter = new AllLatestAdapter(context, mAllLatests);
		} else {
			mAllLatestAdapter.setList(mAllLatests);
			mAllLatestAdapter.notifyDataSetChanged();
		}
		ptrLv.getRefreshableView().setAdapter(mAllLatestAdapter);
	}

	public void loadSoapSubscibeData(final boolean isRefresh, int pageSize,
			int pageNo) {
		checkNetworkAvailable();
		showLoadingView();
		final LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		// Unlike the all feed, this sends sign "0" and the current user's id and parnt, read from
		// LayerApplication.mUser.
		params.put("sign", "0");
		params.put("queue", "2");
		params.put("uid", LayerApplication.mUser.id);
		params.put("parnt", LayerApplication.mUser.parnt);
		params.put("pageNo", pageNo + "");
		params.put("size", pageSize + "");
		AsyncSoapRequestUtils mAsyncSoapRequestUtils = new AsyncSoapRequestUtils(
				new SoapHandlerResponseInterface() {

					@Override
					public void onSuccess(String reponse) {
						dismissLoadingView();
						try {
							JSONObject object = new JSONObject(reponse);
							String msg = object.optString("msg");
							if ("0".equals(msg)) {
								processSubscibeData(reponse, isRefresh);
							} else {
								ToastUtils.showCenterBeautifulToast(context, "没有查询到数据！", Toast.LENGTH_SHORT).show();
							}
							if (rbSubscibeStudy.isChecked()) {
								initSubscibeAdapter();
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
						onLoaded();
					}
				});
		mAsyncSoapRequestUtils.asyncSoapRequest("getZylyInfo", "ZylyService",
				params);
	}

	protected void processSubscibeData(String reponse,
			boolean isRefresh) {
		Gson gson = new Gson();
		LatestNews userList = gson.fromJson(reponse, LatestNews.class);
		// Mirrors processAllLatestData on the subscribed list and pageNoSub; empty content changes
		// neither.
		if (userList.content != null && userList.content.size() > 0) {
			if (isRefresh) {
				this.pageNoSub = 1;
				mSubscibeLatests.clear();
				mSubscibeLatests.addAll(userList.content);
			} else {
				pageNoSub++;
				mSubscibeLatests.addAll(userList.content);
			}
			// Same last-page rule: fewer rows than a full page turns load-more off.
			if (userList.content.size() < size) {
				ptrLv.setHasMoreData(false);
				ptrLv.setScrollLoadEnabled(false);
			} else {
				ptrLv.setHasMoreData(true);
				ptrLv.setScrollLoadEnabled(true);
			}
		} else {
			ToastUtils.showCenterBeautifulToast(context, "没有查询到数据！", Toast.LENGTH_SHORT).show();
		}
	}

	public void initSubscibeAdapter() {
		// Built once over mSubscibeLatests and swapped onto the shared ListView whenever the
		// subscribed feed is shown.
		if (mSubscibeAdapter == null) {
			mSubscibeAdapter = new AllLatestAdapter(context, mSubscibeLatests);
		} else {
			mSubscibeAdapter.setList(mSubscibeLatests);
			mSubscibeAdapter.notifyDataSetChanged();
		}
		ptrLv.getRefreshableView().setAdapter(mSubscibeAdapter);
	}

	/**
	 * One adapter class serves both feeds, each instance holding its own list; getItem and setList
	 * come from MBaseAdapter.
	 */
	class AllLatestAdapter extends MBaseAdapter<LatestNews.Latest, AbsListView> {

		public AllLatestAdapter(Context context, List<LatestNews.Latest> list) {
			super(context, list);
		}

		@SuppressWarnings({ "unused", "deprecation" })
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			ViewHolder holder;
			// The ViewHolder constructor stores itself as the view's tag, so the getTag below
			// works for new and recycled rows alike.
			if (convertView == null) {
				view = View.inflate(context, R.layout.member_guide_item, null);
				holder = new ViewHolder(view);
			} else {
				view = convertView;

			}
			holder = (ViewHolder) view.getTag();
			final LatestNews.Latest item = (LatestNews.Latest) getItem(position);

			// The formatted title is coloured from "【" through the matching "】", the +1 taking in
			// the closing bracket.
			StringBuilder title = CommonUtil.formatTitle(item.type, item.titles, context);
			holder.tv_question.setText(CommonUtil.setFontColor(context, title,
					title.indexOf("【"), title.indexOf("】") + 1));
			holder.tv_question_date.setText(item.appdate);
			// Rows are recycled, so bold text, the larger size and the red marker are turned on for
			// yflag "1" and off otherwise.
			if (item.yflag.equals("1")) {
				holder.tv_question.setTextSize(18.4f);
				TextPaint tp = holder.tv_question.getPaint();
				tp.setFakeBoldText(true);
				holder.iv_red.setVisibility(View.VISIBLE);
			} else {
				holder.tv_question.setTextSize(16);
				holder.tv_question.getPaint().setFakeBoldText(false);
				holder.iv_red.setVisibility(View.GONE);
			}

			// The listener is set again on every bind so a recycled row opens the detail for its
			// current item's rid.
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent(context,
							AllNoticeDetailActivity.class);
					intent.putExtra("rid", item.rid);
					intent.putExtra("title", "专业领域");
					startActivity(intent);
				}
			});

			return view;
		}

		/**
		 * Caches the row's views once per inflated row so binding skips findViewById.
		 */
		class ViewHolder {
			TextView tv_question;
			TextView tv_question_date;
			ImageView iv_red;

			public ViewHolder(View view) {
				tv_question = (TextView) view.findViewById(R.id.tv_question);
				tv_question_date = (TextView) view
						.findViewById(R.id.tv_question_date);
				iv_red = (ImageView) view.findViewById(R.id.iv_red);
				view.setTag(this);
			}
		}
	}

}
