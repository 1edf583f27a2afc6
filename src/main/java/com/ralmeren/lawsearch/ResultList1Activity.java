/*
 * Shows one page-at-a-time list of law search results and lets the user open a result or add it
 * to, or remove it from, a personal collection. getLaws and getLawsListAgain send the query
 * through HttpClintGet, which reports back to the handler by message code. On code 102 the handler
 * passes the returned beans to addView and getdata, which turn them into numbered row maps in data
 * and grow the adapter. onScroll asks for the next page when the footer comes into view. The
 * refreshItem and isFirst flags decide when a new request may go out and whether the adapter is
 * rebuilt, so their order of updates matters.
 */
package com.ralmeren.lawsearch;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralmeren.lawsearch.bean.LawBean;
import com.ralmeren.lawsearch.util.AboutDialog;
import com.ralmeren.lawsearch.util.HttpClintGet;
import com.ralmeren.lawsearch.util.PromptDialog2;
import com.ralmeren.lawsearch.util.PromptDialog3;
import com.ralmeren.lawsearch.util.Util;
import com.telvefen.sdls.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 搜索法条 结果list 显示activity
 */
public class ResultList1Activity extends BaseActivity implements View.OnClickListener,AbsListView.OnScrollListener{
	private ProgressBar progressbar;
	/**
	 * Spinner inside the "loading" footer row; replaced with a new one each time addView builds a
	 * footer.
	 */
	private ProgressBar progressBar;// 列表底部加载中progress
	private LinearLayout searchSoutLayout;// 搜索条件排序layout
	private TextView searchListSort1,searchListSort2;// 搜索条件排序
	private TextView lawReleaseunitAndTime;//无用
	private TextView goHeadButton;// 回到头部按钮
	private List<LawBean> lawsList;// 法条列表
	private LinearLayout listInfo;
	/**
	 * count holds the server's total hit count as a string; onScroll parses it to decide whether
	 * more pages exist.
	 */
	private String count,reskeyword;// 搜索结果个数
	private TextView lawsCount;// 搜索结果个数
	/**
	 * Static, so every instance and other classes read the same user, court and keyword when
	 * building requests and bundles.
	 */
	public static String username;
	public static String court;
	public static String keyword;
	public static String testcount = "0";
	private ListView mListView;// list
	private ListViewAdapter adapter;// list 适配器
	/**
	 * Row models read directly by ListViewAdapter.getView; callers replace this reference on a new
	 * search, and the adapter sees the new list because it reads the field each time.
	 */
	public  List<Map<String, String>> data;// 传递到list 的 数据集
	private String flagUid;
	
	/**
	 * Set false when a next-page request is issued and back to true in getdata when rows arrive,
	 * so repeated onScroll calls at the bottom send only one request.
	 */
	private boolean refreshItem = true;//滑动到listview最后一页刷新标志  true 刷新下一页  返回false  不刷新
	/**
	 * Grows by size for every page received or empty reply, but is only logged.
	 */
	private int startIndex = 1;
	/**
	 * 1-based page number sent as "page"; reset to 1 on every new search or sort and incremented
	 * by the scroll loader.
	 */
	public int page = 1;//加载的页数
	private int size = 10;//每页加载的条数
	private int listCount = 0;
	boolean isFirst = true;
	private int selectedPosition = -1;// 防止listview item 重用   无用
	/**
	 * Running row number used as the "N." title prefix; it must be reset to 0 together with data,
	 * or the numbering of a new search continues from the old one.
	 */
	public int dataCount = 0;//第一页时数据集的数量
	/**
	 * "time" makes requests send sort=2; any other value sends sort=1.
	 */
	public String sortMethod = "";// 按时间排序标记   如果为空 按法规优先排序
	/**
	 * Set when the collection dialog opens and read by handler code 105 to choose the success
	 * message.
	 */
	public boolean isDel = false;
	/**
	 * Row position and id of the last row whose add or delete dialog was opened.
	 */
	private int positionFlag = 0;
	
	private boolean isAddOrDel = false;
	private static final Object obj = new Object();
	/**
	 * Shared by addView: wrap-content for the spinner and footer, fill-parent for the "加载中..."
	 * text.
	 */
	private ViewGroup.LayoutParams mLayoutParams = new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	private ViewGroup.LayoutParams ffLayoutParams = new ViewGroup.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
	
	/**
	 * @param selectedPosition the selectedPosition to set
	 * 无用
	 */
	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}
	
	LinearLayout loadingLayout;
	/**
	 * Static reference to the most recently created instance.
	 */
	public static ResultList1Activity self;
	/**
	 * Binds the result views, marks the default sort tab as selected, hides the back-to-top button
	 * and creates an empty data list; the list view and adapter are only set up later, by addView,
	 * after the first results arrive.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		self = this;
		Intent intent = this.getIntent();
		setContentView(R.layout.law_search_result);
		// 得到搜索条件排序layout
		searchSoutLayout = (LinearLayout) findViewById(R.id.search_sout_layout);
		// 得到搜索条件排序
		searchListSort1 = (TextView) findViewById(R.id.search_list_sort1);
		searchListSort2 = (TextView) findViewById(R.id.search_list_sort2);
		searchListSort1.setBackgroundResource(R.drawable.law_search_list_page_result_layout_back2_04);
		searchListSort2.setBackgroundResource(R.drawable.law_search_list_page_result_layout_back2_05);
		// 得到list 显示的法条的里无用部分
		lawReleaseunitAndTime = (TextView) findViewById(R.id.law_release_unit_and_time);
		// 得到返回头部button
		goHeadButton = (TextView) findViewById(R.id.search_result_go_head_button);
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
		// 设置返回头部button 为隐藏
		goHeadButton.setVisibility(View.INVISIBLE);
		// 得到list 中搜索结果个数
		lawsCount = (TextView) findViewById(R.id.laws_count);
		searchListSort1.setOnClickListener(this);
		searchListSort2.setOnClickListener(this);
		goHeadButton.setOnClickListener(this);
		data = new ArrayList<Map<String, String>>();
	}

	/**
	 * Clears data and rebuilds it from the beans, but keeps numbering from the current dataCount;
	 * a null list leaves data untouched.
	 */
	private void reFreshData(List<LawBean> lawsList) {
		if (lawsList != null) {
			data.clear();
			for (LawBean law : lawsList) {
				dataCount += 1;
				Map<String, String> map = new HashMap<String, String>();
				map.put("id", law.getId());
				map.put("title", dataCount + "." + law.getTitle());
				map.put("releaseUnit", law.getReleaseUnit());
				map.put("releaseTime", law.getReleaseTime());
				map.put("abolishState", law.getAbolishState());
				map.put("textPath", law.getTextPath());
				map.put("iscollect", law.getIscollect());
				data.add(map);
			}
		}
	}

	/**
	 * Appends the beans through getdata, then adds a fresh loading footer. When isFirst is true (a
	 * getLaws request), it also looks up the ListView, sets a new adapter with count 10 and
	 * attaches this class as the scroll listener. When isFirst is false (a next page), it only
	 * re-adds the footer that getdata removed.
	 */
	private void addView(List<LawBean> lawsList) {
		getdata(lawsList);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.HORIZONTAL);

		progressBar = new ProgressBar(this);
		layout.addView(progressBar, mLayoutParams);

		TextView more = new TextView(this);
		more.setText("加载中...");
		more.setGravity(Gravity.CENTER_VERTICAL);
		layout.addView(more, ffLayoutParams);
		layout.setGravity(Gravity.CENTER);

		loadingLayout = new LinearLayout(this);
		loadingLayout.addView(layout, mLayoutParams);
		loadingLayout.setGravity(Gravity.CENTER);
		// The footer is added before setAdapter in this branch, since ListView takes footers added
		// before setAdapter.
		if (isFirst) {
			mListView = (ListView) findViewById(R.id.lawsListView);
			mListView.addFooterView(loadingLayout);

			adapter = new ListViewAdapter();
			mListView.setAdapter(adapter);
			mListView.setOnScrollListener(this);
			mListView.setTextFilterEnabled(true);
			mListView.setDivider(null);
		} else {
			mListView.addFooterView(loadingLayout);
		}
		progressbar.setVisibility(View.GONE);
	}

	/**
	 * Created on the UI thread, so HttpClintGet replies and dialog results are handled there.
	 * Every message first hides the central progress bar.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// 隐藏加载progress
			progressbar.setVisibility(View.GONE);
			switch (msg.what) {
			// Code 101 passes its map to setLawsList.
			case 101:
				@SuppressWarnings("unchecked")
				Map<String, Object> map = (Map<String, Object>) msg.obj;
				setLawsList(map);
				break;
			// Code 102 carries a map with "list", "count" and "keyword"; string concatenation
			// turns a missing count into "null".
			case 102:
				Map<String, Object> reMap = (Map<String, Object>) msg.obj;
				List<LawBean> lawsList = (List<LawBean>) reMap.get("list");
				count = reMap.get("count")+"";
				reskeyword = reMap.get("keyword")+"";
				lawsCount.setText("" + count);
				addView(lawsList);
				break;
			// Code 103 means no laws were returned. If the list already exists, the adapter and
			// startIndex still advance by one page, and the footer is removed so no loading row
			// stays visible.
			case 103:
				//搜索没有法条的处理
				lawsCount.setText("0");
				if(mListView != null){
					startIndex = startIndex + size;
					Log.v("startindex", startIndex + "");
					adapter.count = adapter.count + size;
					adapter.notifyDataSetChanged();
					mListView.removeFooterView(loadingLayout);
				}
				Util.alertResult("没有找到相关法规！", ResultList1Activity.this);
				break;
			case 104:
				// 网络异常处理
				Util.alertResult("操作失败，请稍后重试！", ResultList1Activity.this);
				break;
			case 1001:
				// A failed next-page request gives its page back, so scrolling asks again.
				if (!refreshItem) {
					page--;
					refreshItem = true;
				}
				break;
			// Code 105 arrives after an add or delete of a collection entry. The search is rerun
			// from page 1 so each row's iscollect flag, and with it the add or delete icon,
			// matches the server.
			case 105:
				// 删除或者添加收藏法规
				synchronized (obj){
					if(isDel){
						Util.alertResult("删除成功！", ResultList1Activity.this);
					}else{
						Util.alertResult("添加成功！", ResultList1Activity.this);
					}
					String res = (String) msg.obj;
					if(AppConstants.IS_OPEN){
						MyCollectionListActivity.self.refreshLaws();
					}
					// Both the counter and the list are reset here, as in onClick, so the reloaded
					// page is numbered from 1.
					dataCount = 0;
					data = new ArrayList<Map<String, String>>();
					page = 1;
					getLaws();
				}
				break;
			case 106:
				//已经添加过 限制重复添加
				Util.alertResult("本篇法规已经添加！", ResultList1Activity.this);
				break;
			// Code 1 is posted by the scroll loader after it issues a next-page request and
			// interrupts mThread.
			case 1:
				mThread.interrupt();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Holds the thread object created by onScroll; it is recreated only when null or not alive.
	 */
	private Thread mThread;//搜索标记线程

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void setLawsList(Map<String, Object> lawMap) {
		List<LawBean> lawsList = (List<LawBean>) lawMap.get("list");

		String count = lawMap.get("count") + "";

        String keyword = lawMap.get("keyword") + "";
	}

	/**
	 * Menu id 2 opens the collection screen with the current user and court, 3 exits the app, and
	 * 4 shows the about dialog. The item is always passed on to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Bundle bundle = null;
		Intent intent = null;
		switch (item.getItemId()) {
			case 2:
				bundle = new Bundle();
				intent = new Intent(this, MyCollectionListActivity.class);
				bundle.putString("username", username);
				bundle.putString("court", court);
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			case 3:
				exitApp();
				break;
			case 4:
				new AboutDialog(this);
				break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Every branch that starts a new search replaces data, zeroes dataCount and resets page to 1
	 * before calling getLaws, so new rows are numbered from 1 and appended to an empty list.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.search_list_backButton:
			finish();
			break;
		case R.id.search_list_searchButton:
			closeInputMethod();
			dataCount = 0;
			data = new ArrayList<Map<String, String>>();
			page = 1;
			getLaws();
			break;
		// Default ordering: sortMethod empty means sort=1. The tab backgrounds swap to show which
		// ordering is active.
		case R.id.search_list_sort1:
			dataCount = 0;
			data = new ArrayList<Map<String, String>>();
			sortMethod = "";
			page = 1;
			goHeadButton.setVisibility(View.INVISIBLE);
			getLaws();
			searchListSort1.setBackgroundResource(R.drawable.law_search_list_page_result_layout_back2_04);
			searchListSort2.setBackgroundResource(R.drawable.law_search_list_page_result_layout_back2_05);
			break;
		// Time ordering: sortMethod "time" makes the request send sort=2.
		case R.id.search_list_sort2:
			dataCount = 0;
			data = new ArrayList<Map<String, String>>();
			sortMethod = "time";
			page = 1;
			goHeadButton.setVisibility(View.INVISIBLE);
			getLaws();
			searchListSort1.setBackgroundResource(R.drawable.law_search_list_page_result_layout_back2_05);
			searchListSort2.setBackgroundResource(R.drawable.law_search_list_page_result_layout_back2_04);
			break;
		// Scrolls back to the first row.
		case R.id.search_result_go_head_button:
			mListView.setSelection(0);
			break;
		default:
			break;
		}

	}
	
	/**
	 * Starts a fresh search for the current page. It sets isFirst so the reply makes addView build
	 * a new adapter and footer. The reply reaches the handler as code 102, 103 or 104.
	 */
	public void getLaws() {
		//显示加载progress
		progressbar.setVisibility(View.VISIBLE);
		isFirst = true;
		HttpClintGet client = new HttpClintGet(handler);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("username", username);
		map.put("court", court);
		// The request key is spelled "keyWrod", and the request uses that key.
		map.put("keyWrod", keyword);
		map.put("page", page);
		map.put("pagesize", "10");
		map.put("dbn", "law");
		// For example, after the user taps search_list_sort2, sortMethod is "time" and this
		// request carries sort=2.
		if("time".equals(sortMethod)){
			map.put("sort", "2");
		}else{
			map.put("sort", "1");
		}
		client.getLawsList(map);
	}
	
	/**
	 * Same request as getLaws for the next page, but it clears isFirst so addView keeps the
	 * existing adapter and only re-adds the footer.
	 */
	private void getLawsListAgain() {
		isFirst = false;
		HttpClintGet client = new HttpClintGet(handler);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("username", username);
		map.put("court", court);
		map.put("keyWrod", keyword);
		map.put("page", page);
		map.put("pagesize", "10");
		map.put("dbn", "law");
		if("time".equals(sortMethod)){
			map.put("sort", "2");
		}else{
			map.put("sort", "1");
		}
		System.out.println("------map===>"+map);
		client.getLawsList(map);
	}

	/**
	 * Appends one map per bean to data and returns data, or null for a null list without touching
	 * anything. If the list view exists, it also widens the adapter by one page and removes the
	 * loading footer. It then allows the next scroll-triggered load.
	 */
	private List<Map<String, String>> getdata(List<LawBean> lawsList) {
		if (lawsList == null) {
			return null;
		}
		for (LawBean law : lawsList) {
			dataCount += 1;
			Map<String, String> map = new HashMap<String, String>();
			map.put("id", law.getId());
			// The title gets the running number as a prefix, e.g. the 11th result "T" becomes
			// "11.T"; the click handlers later drop everything up to the first '.' to recover "T".
			map.put("title", dataCount + "." + law.getTitle());
			map.put("releaseUnit", law.getReleaseUnit());
			map.put("releaseTime", law.getReleaseTime());
			map.put("abolishState", law.getAbolishState());
			map.put("textPath", law.getTextPath());
			map.put("iscollect", law.getIscollect());
			data.add(map);
		}
		// On the first page this is skipped because mListView is still null; addView then creates
		// the adapter with count 10.
		if (mListView != null) {
			startIndex += size;
			Log.v("startindex", startIndex + "");
			adapter.count += size;
			adapter.notifyDataSetChanged();
			mListView.removeFooterView(loadingLayout);
		}
		// Re-enables onScroll loading only after rows have arrived.
		refreshItem = true;
		// 超过一页时显示回到头部按钮
		if (data.size() > 10) {
			goHeadButton.setVisibility(View.VISIBLE);
		}
		return data;
	}

	/**
	 * Loads the next page when the last row is visible, and removes the footer once every hit is
	 * covered. Example with count "25": adapter counts of 10 and 20 are below 25, so pages 2 and 3
	 * load. After page 3 the adapter reports 30 and the total is 31, so the else branch sees
	 * 31 > 25+1 and drops the footer.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// 滚动到底部时加载下一页
		if((firstVisibleItem + visibleItemCount > totalItemCount - 1) && (adapter.count < Integer.parseInt(count))){
			if(refreshItem){
				refreshItem = false;
				// run() is called rather than start(), so the body executes on the calling UI
				// thread: page is incremented and the request sent before onScroll returns.
				if(mThread == null || !mThread.isAlive()){
					mThread = new Thread(){
					@Override
						public void run() {
							page++;
							getLawsListAgain();
							Message msg = new Message();
							msg.what = 1;
							handler.sendMessage(msg);
						}
					};
					mThread.run();
				}
			}


    	}else{
    		// More list slots than rows plus footer means the adapter already covers every hit, so
    		// the loading row is removed.
    		if(totalItemCount > data.size() + 1 || adapter.count >= Integer.parseInt(count)){
    			if(mListView != null){
    				mListView.removeFooterView(loadingLayout);
    			}
    		}
    	
    	}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Reports a fixed count that grows by 10 per received page instead of data.size(). Positions
	 * past the end of data, such as 25 to 29 when 25 hits exist, render as empty layouts.
	 */
	class ListViewAdapter extends BaseAdapter {
		int count = 10;

		@Override
		public int getCount() {
			return count;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a new row on every call instead of reusing convertView, so each row's listener
		 * captures its own position, htmlStr and status. Hidden TextViews hold the id, state and
		 * path that the click handler later reads back from the view tree.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			//不可见位置展示空Layout
			if(position < data.size()){
				View converView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.law_search_result_list, null);
				final TextView lawTitle = (TextView) converView.findViewById(R.id.law_title_s);
				final TextView lawReleaseUnit = (TextView) converView.findViewById(R.id.law_release_unit);
				final TextView law_ReleaseTime = (TextView) converView.findViewById(R.id.law_release_time);
				final TextView lawId = (TextView) converView.findViewById(R.id.law_id);
				final TextView lawAbolishState = (TextView) converView.findViewById(R.id.law_abolishState);
				final TextView lawTextPath = (TextView) converView.findViewById(R.id.law_textPath);
				final TextView lawStateTextPath = (TextView) converView.findViewById(R.id.law_state_textPath);

				final LinearLayout layInfoLayout = (LinearLayout) converView.findViewById(R.id.law_info_layout);
				final LinearLayout layButout1 = (LinearLayout) converView.findViewById(R.id.law_but_layout);
				
				TextView add_or_del = (TextView) converView.findViewById(R.id.textView1);
				final LinearLayout layout = (LinearLayout) converView.findViewById(R.id.lawlayout);
				final TextView lawButTitle = (TextView) converView.findViewById(R.id.law_but_title);
				final TextView lawButReleaseUnit = (TextView) converView.findViewById(R.id.law_but_release_unit);
				final TextView lawButReleaseTime = (TextView) converView.findViewById(R.id.law_but_release_time);
				final TextView lawButId = (TextView) converView.findViewById(R.id.law_but_id);
				final TextView lawButAbolishState = (TextView) converView.findViewById(R.id.law_but_abolishState);
				final TextView lawButTextPath = (TextView) converView.findViewById(R.id.law_but_textPath);
				final TextView lawReleaseunitAndTimeView = (TextView) converView.findViewById(R.id.law_release_unit_and_time);
				final TextView lawFeizhiStateView = (TextView) converView.findViewById(R.id.law_feizhi_state);
				// The title is parsed as HTML and its plain text is parsed again for lawTitle,
				// while lawButTitle keeps the first Spanned.
				final String htmlStr = data.get(position).get("title");
				final Spanned span = Html.fromHtml(htmlStr);
				final String str1 = span.toString() ;
	
				lawTitle.setText(Html.fromHtml(str1));
	
				Map<String, String> map = data.get(position);
				lawReleaseUnit.setText(map.get("releaseUnit"));
				law_ReleaseTime.setText(data.get(position).get("releaseTime"));
				lawId.setText(data.get(position).get("id"));
				lawAbolishState.setText(data.get(position).get("abolishState"));
				lawTextPath.setText(data.get(position).get("textPath"));
	
				lawButTitle.setText(span);
				lawButReleaseUnit.setText(data.get(position).get("releaseUnit"));
				lawButReleaseTime.setText(data.get(position).get("releaseTime"));
				lawButId.setText(data.get(position).get("id"));
				lawButAbolishState.setText(data.get(position).get("abolishState"));
				lawButTextPath.setText(data.get(position).get("textPath"));
	
				// 已废止的，显示别的颜色
				String lawAbolishStateStr = data.get(position).get("abolishState");
				// iscollect is "0" when the law is not collected; otherwise it is the collection
				// entry id that delete requests send as rid.
				final String status = data.get(position).get("iscollect");
				//是否已经添加 0为未添加 其余为已添加的法规id 用于删除使用
				if(status.equals("0")){
					add_or_del.setBackgroundResource(R.drawable.law_search_list_page_result_list_add);
				}else{
					add_or_del.setBackgroundResource(R.drawable.law_del_collection);
				}
				// A blank abolish state shows only the unit and time. Any other value adds a
				// colored label to the same line.
				if(lawAbolishStateStr == null || "".equals(lawAbolishStateStr.trim())){
					lawReleaseunitAndTimeView.setText(data.get(position).get("releaseUnit") + "    " + data.get(position).get("releaseTime"));
				}else{
					String releaseUnitAndTimeStr = data.get(position).get("releaseUnit") + "    " + data.get(position).get("releaseTime");
					// A leading "4" marks partial repeal, and the rest of the string goes to
					// lawStateTextPath. For example, "4x" stores "x", while any other non-blank
					// state is stored whole.
					if("4".equals(lawAbolishStateStr.subSequence(0, 1))){
						releaseUnitAndTimeStr += "    <font color=#87A3CC>" + "部分废止" + "</font>";
						lawStateTextPath.setText(lawAbolishStateStr.subSequence(1, lawAbolishStateStr.length()));
					}else{
						releaseUnitAndTimeStr += "    <font color=#87A3CC>" + "已废止" + "</font>";
						lawStateTextPath.setText(lawAbolishStateStr);
					}
					lawReleaseunitAndTimeView.setText(Html.fromHtml(releaseUnitAndTimeStr));
				}
				
				//点击事件
				View.OnClickListener listener = new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						String title = "";
						String releaseUnit = "";
						String releaseTime = "";
						String id = "";
						String abolishState = "";
						String textPath = "";
						//点击法规标题后展示具体法规列表
						if(v == lawTitle){
							// Collects the title and, from the nested info layout, id, unit, time,
							// state and path by view id, then opens SearchListInfoActivity with
							// them plus the search keywords and user.
							for(int i = 0;i < layout.getChildCount();i ++){
								if(layout.getChildAt(i).getId() == R.id.law_title_s){
									title = ((TextView) layout.getChildAt(i)).getText().toString();
								}else if(layout.getChildAt(i).getId() == R.id.law_info_layout){
									LinearLayout infoLayout = (LinearLayout) layout.getChildAt(i);
									for(int j = 0;j < infoLayout.getChildCount();j ++){
										if(infoLayout.getChildAt(j).getId() == R.id.law_id){
											id = ((TextView) infoLayout.getChildAt(j)).getText().toString();
										}else if(infoLayout.getChildAt(j).getId() == R.id.law_release_unit){
											releaseUnit = ((TextView) infoLayout.getChildAt(j)).getText().toString();
										}else if(infoLayout.getChildAt(j).getId() == R.id.law_release_time){
											releaseTime = ((TextView) infoLayout.getChildAt(j)).getText().toString();
										}else if(infoLayout.getChildAt(j).getId() == R.id.law_abolishState){
											abolishState = ((TextView) infoLayout.getChildAt(j)).getText().toString();
										}else if(infoLayout.getChildAt(j).getId() == R.id.law_textPath){
											textPath = ((TextView) infoLayout.getChildAt(j)).getText().toString();
										}
									}
								}
					        }
							//截掉标题中的  数字等信息
							if(title != null){
								// Drops the "N." prefix added in getdata.
								title = title.substring(title.indexOf(".") + 1, title.length());
							}
	
							//截掉发布部门中的  数字等信息
							if(releaseUnit != null){
								// Keeps text after the first ':'. When there is no colon, indexOf
								// gives -1 and the whole string is kept.
								releaseUnit = releaseUnit.substring(releaseUnit.indexOf(":") + 1, releaseUnit.length());
							}
							
							//截掉发布日期中的  数字等信息
							if(releaseTime != null){
								releaseTime = releaseTime.substring(releaseTime.indexOf(":") + 1, releaseTime.length());
							}
							Intent intent = new Intent(
									ResultList1Activity.this,
									SearchListInfoActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("reskeyword", reskeyword);//搜索的关键字
							bundle.putString("keyword", keyword);
							bundle.putString("id", id);
							bundle.putString("title", title);
							bundle.putString("releaseUnit", releaseUnit);
							bundle.putString("releaseTime", releaseTime);
							bundle.putString("abolishState", abolishState);
							bundle.putString("textPath", textPath);
							bundle.putString("username",
									username);
							bundle.putString("court", court);
							bundle.putString("hidAddBut","");
							
							intent.putExtras(bundle);
							startActivity(intent);
						}
						//点击法规具体信息展示具体法规列表
						if(v == layInfoLayout){
							// Same lookup as a title click, except the path is read from
							// law_state_textPath. getView sets that text only for rows with a
							// non-blank abolish state, so other rows normally keep textPath empty
							// and nothing opens.
							for(int i = 0;i < layout.getChildCount();i ++){
								if(layout.getChildAt(i).getId() == R.id.law_title_s){
									title = ((TextView) layout.getChildAt(i)).getText().toString();
								}else if(layout.getChildAt(i).getId() == R.id.law_info_layout){
									LinearLayout infoLayout = (LinearLayout) layout.getChildAt(i);
									for(int j = 0;j < infoLayout.getChildCount();j ++){
										if(infoLayout.getChildAt(j).getId() == R.id.law_id){
											id = ((TextView) infoLayout.getChildAt(j)).getText().toString();
										}else if(infoLayout.getChildAt(j).getId() == R.id.law_release_unit){
											releaseUnit = ((TextView) infoLayout.getChildAt(j)).getText().toString();
										}else if(infoLayout.getChildAt(j).getId() == R.id.law_release_time){
											releaseTime = ((TextView) infoLayout.getChildAt(j)).getText().toString();
										}else if(infoLayout.getChildAt(j).getId() == R.id.law_abolishState){
											abolishState = ((TextView) infoLayout.getChildAt(j)).getText().toString();
										}else if(infoLayout.getChildAt(j).getId() == R.id.law_state_textPath){
											textPath = ((TextView) infoLayout.getChildAt(j)).getText().toString();
										}
									}
								}
					        }
							// Navigation from the info area only happens when a path was found.
							if(textPath != null && !"".equals(textPath)){
								//截掉标题中的  数字等信息
								if(title != null){
									title = title.substring(title.indexOf(".") + 1, title.length());
								}
	
								//截掉发布部门中的  数字等信息
								if(releaseUnit != null){
									releaseUnit = releaseUnit.substring(releaseUnit.indexOf(":") + 1, releaseUnit.length());
								}
								
								//截掉发布日期中的  数字等信息
								if(releaseTime != null){
									releaseTime = releaseTime.substring(releaseTime.indexOf(":") + 1, releaseTime.length());
								}
								Intent intent = new Intent(
										ResultList1Activity.this,
										SearchListInfoActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("reskeyword", reskeyword);//搜索的关键字
								bundle.putString("keyword", keyword);
								bundle.putString("id", id);
								bundle.putString("title", title);
								bundle.putString("releaseUnit", releaseUnit);
								bundle.putString("releaseTime", releaseTime);
								bundle.putString("abolishState", abolishState);
								bundle.putString("textPath", textPath);
								bundle.putString("username",
										username);
								bundle.putString("court", court);
								bundle.putString("hidAddBut","");
								
								intent.putExtras(bundle);
								startActivity(intent);
							}
						}
						
						//点击添加或者删除
						if (v == layButout1) {
							
							// Reads the values from the button row's own hidden copies of the
							// title, id, unit, time, state and path.
							for(int i = 0;i < layButout1.getChildCount();i ++){
								if(layButout1.getChildAt(i).getId() == R.id.law_but_title){
									title = ((TextView) layButout1.getChildAt(i)).getText().toString();
								}else if(layButout1.getChildAt(i).getId() == R.id.law_but_id){
									id = ((TextView) layButout1.getChildAt(i)).getText().toString();
								}else if(layButout1.getChildAt(i).getId() == R.id.law_but_release_unit){
									releaseUnit = ((TextView) layButout1.getChildAt(i)).getText().toString();
								}else if(layButout1.getChildAt(i).getId() == R.id.law_but_release_time){
									releaseTime = ((TextView) layButout1.getChildAt(i)).getText().toString();
								}else if(layButout1.getChildAt(i).getId() == R.id.law_but_abolishState){
									abolishState = ((TextView) layButout1.getChildAt(i)).getText().toString();
								}else if(layButout1.getChildAt(i).getId() == R.id.law_but_textPath){
									textPath = ((TextView) layButout1.getChildAt(i)).getText().toString();
								}
					        }
							//截掉标题中的  数字等信息
							if(title != null){
								title = title.substring(title.indexOf(".") + 1, title.length());
							}
	
							//截掉发布部门中的  数字等信息
							if(releaseUnit != null){
								releaseUnit = releaseUnit.substring(releaseUnit.indexOf(":") + 1, releaseUnit.length());
							}
							
							//截掉发布日期中的  数字等信息
							if(releaseTime != null){
								releaseTime = releaseTime.substring(releaseTime.indexOf(":") + 1, releaseTime.length());
							}
							//判断是添加还是删除，已经添加过的做删除动作，没有添加过做添加动作
							if(status.equals("0")){
								// Add request: rid is the law id, and the cleaned title, unit and
								// time come from the hidden views. PromptDialog2 gets the handler,
								// and the result is handled as code 105 or 106.
								Map<String, String> map = new HashMap<String, String>();
								map.put("username", ResultList1Activity.username);
								map.put("court", ResultList1Activity.court);
								map.put("rid", data.get(position).get("id"));
								map.put("title", title);
								map.put("releaseUnit", releaseUnit);
								map.put("releaseTime", releaseTime);
								map.put("textPath", textPath);
								map.put("abolishState", abolishState);
								positionFlag = position;
								flagUid = data.get(position).get("id");
								PromptDialog2 pd = new PromptDialog2(ResultList1Activity.this);
								pd.setText("是否确定添加到我的常用法规？");
								pd.setMap(map);
								pd.sethandler(handler);
								isDel = false;
							}else{
								// Delete request: rid is the collection id held in iscollect, and
								// the raw row values are sent, including the numbered HTML title.
								// PromptDialog3 gets the handler.
								Map<String, String> map = new HashMap<String, String>();
								map.put("username", ResultList1Activity.username);
								map.put("court", ResultList1Activity.court);
								map.put("rid", status);
								map.put("title", htmlStr);
								map.put("releaseUnit", data.get(position).get("releaseUnit"));
								map.put("releaseTime", data.get(position).get("releaseTime"));
								map.put("textPath", data.get(position).get("textPath"));
								map.put("abolishState", data.get(position).get("abolishState"));
								positionFlag = position;
								flagUid = status;
								PromptDialog3 pd = new PromptDialog3(ResultList1Activity.this);
								pd.setText("是否确定从我的常用法规中删除？");
								pd.setMap(map);
								pd.sethandler(handler);
								isDel = true;
							}
						}
					}
				};
				
				//具体法规信息布局
				layInfoLayout.setOnClickListener(listener);
				
				//标题点击事件
				lawTitle.setOnClickListener(listener);
				
				layout.setOnClickListener(listener);
				
				//添加或者删除点击触发事件
				layButout1.setOnClickListener(listener);
				
				// Rows past data.size() get an empty layout so the padded adapter count never
				// indexes data out of range.
				return converView;
			}else{
				return new LinearLayout(ResultList1Activity.this);
			}
		}
		
	}
	
	private void closeInputMethod() {
		InputMethodManager imm = (InputMethodManager) this.getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.isActive();
	}

	/**
	 * Sends the collection request with this screen's handler, so its result arrives as a handler
	 * message code.
	 */
	public void addCollectionLaw(Map param) {
		HttpClintGet client = new HttpClintGet(handler);
        client.addCollectionLaw(param);
	}
	
	

}
