/*
 * Shows a pull-to-refresh list of industry news items with an auto-rolling picture banner as the
 * list header, both filled from SOAP calls to RnewsService and parsed with Gson. initView inflates
 * the layout once and reuses it, and initData then creates or rebinds the adapter, loads the
 * banner only while no titles exist, and starts a refresh when the list is empty. A pull-down
 * reloads the banner and the first page, and a pull-up appends the page held in pageNo. The
 * isLoadding flag blocks a second pull-up while a list request is outstanding, and processData
 * compares each page's count with size to decide whether scroll loading stays on.
 */
package com.telvefen.sdls.fragment.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telvefen.sdls.LayerApplication;
import com.telvefen.sdls.R;
import com.telvefen.sdls.activities.AllNoticeDetailActivity;
import com.telvefen.sdls.base.BaseFragment;
import com.telvefen.sdls.base.MBaseAdapter;
import com.telvefen.sdls.model.IndustryTrends;
import com.telvefen.sdls.model.IndustryTrends.Industry;
import com.telvefen.sdls.model.ShufflingFigure;
import com.telvefen.sdls.model.ShufflingFigure.Picture;
import com.telvefen.sdls.model.ShufflingFigure.Picture.Pic;
import com.telvefen.sdls.net.AsyncSoapRequestUtils;
import com.telvefen.sdls.net.SoapHandlerResponseInterface;
import com.telvefen.sdls.pullrefreshview.PullToRefreshBase;
import com.telvefen.sdls.pullrefreshview.PullToRefreshBase.OnRefreshListener;
import com.telvefen.sdls.pullrefreshview.PullToRefreshListView;
import com.telvefen.sdls.utils.CommonUtil;
import com.telvefen.sdls.view.RollViewPager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 行业动态
 */
public class IndustryTrendsFragment extends BaseFragment {
	public static final String TAG = IndustryTrendsFragment.class.getName();
	@ViewInject(R.id.top_news_title)
	private TextView topNewsTitle; // 标题文字
	@ViewInject(R.id.dots_ll)
	private LinearLayout dotLl; // dots容器
	@ViewInject(R.id.lv_industry_trends)
	private PullToRefreshListView ptrLv;
	@ViewInject(R.id.top_news_viewpager)
	private LinearLayout mViewPagerLay;
	private IndustryTrendsAdapter mAdapter;
	/**
	 * Banner header added to the list; its fields are bound by the second inject call in initView.
	 */
	private View topNewsView;
	/**
	 * Built anew for every banner response that has pictures.
	 */
	private RollViewPager mViewPager;
	private ArrayList<View> dotList;
	private ArrayList<String> titleList;
	private ArrayList<String> urlList;
	private List<Industry> mIndustrys;

	/**
	 * Lets only the first list request show the loading view.
	 */
	private boolean isFirst = true;
	/**
	 * Root view kept across view re-creation so the list and banner keep their content.
	 */
	private View view;
	/**
	 * Page index sent on the next pull-up: processData sets it to 1 after a refresh result and
	 * adds one after each appended page.
	 */
	private int pageNo  = 0;
	/**
	 * Page size for pull-ups and the threshold for deciding whether more pages exist.
	 */
	private int size = 20;
	/**
	 * Set when a list request starts and cleared in both callbacks; a pull-up returns early while
	 * it is true.
	 */
	private boolean isLoadding = false;

	public static IndustryTrendsFragment newInstance() {
		return new IndustryTrendsFragment();
	}

	@Override
	public View initView(LayoutInflater inflater) {

		// Inflating and injecting happen only once, so later calls return the same view with its
		// loaded data.
		if (view == null) {
			view = inflater.inflate(R.layout.frag_industry_thrends, null);
			ViewUtils.inject(this, view);
			topNewsView = inflater.inflate(R.layout.layout_roll_view, null);
			// Banner height is 10/16 of the stored width, e.g. 1080 px wide gives 1080 * 10 / 16 =
			// 675 px.
			LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
					mApplication.mWidth * 10 / 16);
			topNewsView.setLayoutParams(lp);
			ViewUtils.inject(this, view);
			// Injecting against the banner view as well binds the fields whose views live in that
			// header layout.
			ViewUtils.inject(this, topNewsView);
			// Both loading modes start off; processData turns scroll loading on once a full page
			// arrives.
			ptrLv.setPullLoadEnabled(false);
			ptrLv.setScrollLoadEnabled(false);
		}
		// A reused view may still be attached to its old container, and Android refuses to add a
		// view that already has a parent.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	@Override
	public void setListener(View view, Bundle savedInstanceState) {
		// Taps are handled by each row's own listener set in getView, so this one does nothing.
		ptrLv.getRefreshableView().setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});

		setLastUpdateTime();
		ptrLv.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull-down always asks for page 0 with 20 items; processData then resets pageNo
				// to 1.
				loadSoapPicData();
				loadSoapData(true, 20, 0);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Ignore the gesture while an earlier list request has not answered yet.
				if (isLoadding) {
					return;
				}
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
		// The list survives view re-creation, so data loaded earlier is shown again without a
		// request.
		if (mIndustrys == null) {
			mIndustrys = new ArrayList<Industry>();
		}
		initAdapter();
		// A null titleList means no banner response has been processed yet; otherwise the existing
		// pager only resumes rolling.
		if (titleList == null) {
			loadSoapPicData();
		}else {
			mViewPager.startRoll();
		}
		if (mIndustrys.isEmpty()) {
			// With nothing loaded, a pull-down refresh is started from code.
			ptrLv.doPullRefreshing(true, 0);
		}
	}

	// 加载滚动栏图片数据
	private void loadSoapPicData() {
		// The banner request sends no parameters.
		checkNetworkAvailable();
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		AsyncSoapRequestUtils request = new AsyncSoapRequestUtils(
				new SoapHandlerResponseInterface() {
					@Override
					public void onSuccess(String reponse) {
						try {
							JSONObject jsonObject = new JSONObject(reponse);
							String msg = jsonObject.optString("msg");
							// Only msg "0" leads to processing; any other value, a parse error or
							// a failure leaves the banner as it is.
							if ("0".equals(msg)) {
								processPicData(reponse);
							} else if ("1".equals(msg)) {
							} else if ("2".equals(msg)) {
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure() {
					}
				});
		request.asyncSoapRequest("getScrollPic", "RnewsService", params);
	}

	/**
	 * Builds one title and one image URL per Picture, then a matching row of dots, a new
	 * RollViewPager that replaces the container's content, and the list header if it is missing.
	 */
	protected void processPicData(String reponse) {
		Gson gson = new Gson();
		ShufflingFigure shufflingFigure = gson.fromJson(reponse,ShufflingFigure.class);
		// A missing or empty content list keeps whatever banner is already shown.
		if (shufflingFigure.content != null && shufflingFigure.content.size() > 0) {
			final List<Picture> content = shufflingFigure.content;
			titleList = new ArrayList<String>();
			urlList = new ArrayList<String>();
			for (Picture pic : content) {
				titleList.add(pic.titles);
				List<Pic> pics = pic.pics;
				// Only the first image of each Picture is used.
				urlList.add(pics.get(0).path);
			}
			initDot(content.size());
			mViewPager = new RollViewPager(context, dotList,
					R.drawable.dot_focus, R.drawable.dot_normal,
					new RollViewPager.OnPagerClickCallback() {
						@Override
						public void onPagerClick(int position) {
							// A banner tap opens the detail screen for the picture at that
							// position, using its rid.
							Picture picture = content.get(position);
							Intent intent = new Intent(context,AllNoticeDetailActivity.class);
							intent.putExtra("rid", picture.rid);
							intent.putExtra("title", "行业动态");
							startActivity(intent);
	
						}
					});
			mViewPager.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			mViewPager.setUriList(urlList);
			mViewPager.setTitle(topNewsTitle, titleList);
			mViewPager.startRoll();
			// Clearing first keeps repeated refreshes from stacking pagers in the container.
			mViewPagerLay.removeAllViews();
			mViewPagerLay.addView(mViewPager);
			// initAdapter may already have added the header, so it is added only when the list has
			// none.
			if (ptrLv.getRefreshableView().getHeaderViewsCount() < 1) {
				ptrLv.getRefreshableView().addHeaderView(topNewsView);
			}
		}
	}

	/**
	 * Ends both refresh states, since the caller does not track which gesture started the request.
	 */
	private void onLoaded() {
		ptrLv.onPullDownRefreshComplete();
		ptrLv.onPullUpRefreshComplete();
	}

	/**
	 * Rebuilds the indicator with one 6 dp dot per picture; the first starts with the focus
	 * drawable, and the list is handed to RollViewPager together with both drawables.
	 */
	private void initDot(int size) {
		dotList = new ArrayList<View>();
		dotLl.removeAllViews();
		// dot布局参数
		for (int i = 0; i < size; i++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					CommonUtil.dip2px(context, 6), CommonUtil.dip2px(context, 6));
			// Margins are raw pixels, while the dot size is converted from dp.
			params.setMargins(5, 0, 5, 0);

			View dot = new View(context);
			if(i == 0){
				dot.setBackgroundResource(R.drawable.dot_focus);
			}else {
				dot.setBackgroundResource(R.drawable.dot_normal);
			}
			dot.setLayoutParams(params);
			dotLl.addView(dot);
			dotList.add(dot);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * The pageNo parameter shadows the field; the field changes only in processData.
	 */
	private void loadSoapData(final boolean isRefresh,int pageSize,int pageNo) {
		checkNetworkAvailable();
		if (isFirst) {
			showLoadingView();
			isFirst = false;
		}
		isLoadding = true;
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("size", ""+pageSize);
		params.put("pageNo", ""+pageNo);
		// Without a logged-in user, uid and parnt are sent as empty strings.
		params.put("uid", LayerApplication.mUser != null ? LayerApplication.mUser.username : "");
		params.put("parnt", LayerApplication.mUser != null ? LayerApplication.mUser.parnt : "");
		AsyncSoapRequestUtils request = new AsyncSoapRequestUtils(
				new SoapHandlerResponseInterface() {
					@Override
					public void onSuccess(String reponse) {
						// Cleared before parsing, so a bad response cannot leave pull-up blocked.
						isLoadding = false;
						dismissLoadingView();
						Log.w("devtag", reponse);
						try {
							JSONObject jsonObject = new JSONObject(reponse);
							String msg = jsonObject.optString("msg");
							if ("0".equals(msg)) {
								// Only msg "0" updates the list.
								processData(reponse,isRefresh);
							} else if ("1".equals(msg)) {
								isLoadding = false;
							} else if ("2".equals(msg)) {
								isLoadding = false;
							} else if ("3".equals(msg)) {
								isLoadding = false;
							} else if ("4".equals(msg)) {
								isLoadding = false;
							}
							

						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Whatever the msg or parse result, the time label is updated and the
						// refresh indicators are stopped.
						setLastUpdateTime();
						onLoaded();
					}

					@Override
					public void onFailure() {
						dismissLoadingView();
						isLoadding = false;
						onLoaded();
					}
				});
		request.asyncSoapRequest("getHyInfoList", "RnewsService",params);
	}

	/**
	 * Example: a refresh returning 20 items replaces the list, sets pageNo to 1 and enables scroll
	 * loading; the next pull-up sends pageNo 1, and if it returns 7 items they are appended,
	 * pageNo becomes 2, and since 7 < 20 loading is turned off.
	 */
	protected void processData(String reponse,boolean isRefresh) {
		Gson gson = new Gson();
		IndustryTrends industryTrend = gson.fromJson(reponse,IndustryTrends.class);
		// An empty page changes nothing: the old items, pageNo and the loading flags stay as they
		// were.
		if (industryTrend.content != null && industryTrend.content.size() > 0) {
			if (isRefresh) {
				pageNo = 1;
				mIndustrys.clear();
				mIndustrys.addAll(industryTrend.content);
			}else {
				pageNo ++;
				mIndustrys.addAll(industryTrend.content);
			}
			if (industryTrend.content.size() < size) {
				ptrLv.setScrollLoadEnabled(false);
				ptrLv.setHasMoreData(false);
			}else {
				ptrLv.setScrollLoadEnabled(true);
				ptrLv.setHasMoreData(true);
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * On view re-creation the existing adapter is pointed at the same list and refreshed instead
	 * of being rebuilt.
	 */
	public void initAdapter() {
		if (mAdapter == null) {
			mAdapter = new IndustryTrendsAdapter(context, mIndustrys);
		} else {
			mAdapter.setList(mIndustrys);
			mAdapter.notifyDataSetChanged();
		}
		// The header is added before setAdapter, which older ListView versions require.
		if (ptrLv.getRefreshableView().getHeaderViewsCount() < 1) {
			ptrLv.getRefreshableView().addHeaderView(topNewsView);
		}
		ptrLv.getRefreshableView().setAdapter(mAdapter);
	}

	class IndustryTrendsAdapter extends
			MBaseAdapter<Industry, AbsListView> {

		public IndustryTrendsAdapter(Context context, List<Industry> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.member_guide_item,
						null);
				holder = this.new ViewHolder(convertView);
			}
			// The ViewHolder constructor stores itself as the view's tag, so new and recycled rows
			// both get their holder here.
			holder = (ViewHolder) convertView.getTag();
			final Industry item = (Industry) getItem(position);
			StringBuilder title = CommonUtil.formatIndustryTitle(item.titles, context);
			// Rows marked important "1" get the red text color, all others the base color, so a
			// recycled row never keeps the wrong color.
			if ("1".equals(item.important)) {
				holder.tv_question.setTextColor(getResources().getColor(R.color.red_text_color));
			}else {
				holder.tv_question.setTextColor(getResources().getColor(R.color.base_text_color));
			}
			holder.tv_question.setText(title);
			holder.tv_question_date.setText(item.appdate);
			// Unread rows (yflag "1") get larger bold text and the red mark; a read row is reset to
			// the layout's style, since the row may be recycled.
			if (item.yflag.equals("1")) {
				holder.tv_question.setTextSize(18.4f);
				holder.tv_question.getPaint().setFakeBoldText(true);
				holder.iv_red.setVisibility(View.VISIBLE);
			} else {
				holder.tv_question.setTextSize(16);
				holder.tv_question.getPaint().setFakeBoldText(false);
				holder.iv_red.setVisibility(View.GONE);
			}
			// Each bind sets a fresh listener so a recycled row opens the detail for its current
			// item's rid.
			convertView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,AllNoticeDetailActivity.class);
					intent.putExtra("rid", item.rid);
					intent.putExtra("title", "行业动态");
					startActivity(intent);
				}
			});
			return convertView;
		}

		/**
		 * Holds the row's views, looked up once per inflated row.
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
