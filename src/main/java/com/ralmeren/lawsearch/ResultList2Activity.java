/*
 * Shows paged law search results from HttpClintGet in a ListView that grows as the user scrolls,
 * and lets the user open a law's detail screen or add it to or remove it from the collection.
 * getLaws or getLawsListAgain sends a request map, and HttpClintGet answers through the handler
 * with a message code. Code 102 passes the list, count and keyword to addView, which calls getdata
 * to append rows to data and grow the adapter by one page. onScroll asks for the next page when
 * the footer shows, with refreshItem making sure only one load runs at a time. The static
 * username, keyword and court must be set before any request, since every request map reads them.
 */
package com.ralmeren.lawsearch;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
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

/**
 * Acts as its own click listener for the sort and go-to-top buttons, and as the list's scroll
 * listener so it can load more pages.
 */
public class ResultList2Activity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener{
	private TextView lawsCount,searchListSort1,searchListSort2;
	//回到顶部
	private TextView goHeadButton;
	private TextView lawReleaseunitAndTime;
	
	private LinearLayout listInfo,searchSoutLayout;
	private ListView mListView;
	
	/**
	 * progressbar is the full-screen indicator from the layout; progressBar is the spinner inside
	 * the newest loading footer.
	 */
	private ProgressBar progressbar,progressBar;
	private Thread mThread;
	private List<LawBean> lawsList;
	/**
	 * Static fields, so other screens can set them before this one loads, and every request and
	 * detail intent reads them.
	 */
	public static String username, keyword;
	public static String court;
	private String reskeyword;
	/**
	 * Gate for loading more: onScroll clears it before asking for a page and getdata sets it again
	 * once rows arrive.
	 */
	private boolean refreshItem = true;
	/**
	 * Grows by size with every page added after the first; only the log prints it.
	 */
	private int startIndex = 1;
	/**
	 * 1-based page number sent as "page"; a reset puts it back to 1 and each scroll-triggered load
	 * increments it first.
	 */
	public int page = 1;
	private int size = 10;
	private int listCount = 0;
	/**
	 * True until addView first sets up the ListView and adapter.
	 */
	boolean isFirst = true;
	private int selectedPosition = -1;
	/**
	 * Running row number; getdata adds it in front of each title as "N.", and the click handlers
	 * strip that prefix off again.
	 */
	public int dataCount = 0;
	/**
	 * Total hit count as text, taken from the 102 message; onScroll parses it to know when every
	 * row is loaded.
	 */
	private String count;
	public String sortMethod = "";
	/**
	 * Rows shown by the adapter, one map per law; a new search or a new sort replaces the list
	 * rather than clearing it.
	 */
	public List<Map<String, String>> data;
	/**
	 * Tells the 105 handler which success text to show; set when the add or delete dialog is
	 * built.
	 */
	private boolean isDel = false;
	private ViewGroup.LayoutParams mLayoutParams = new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	private ViewGroup.LayoutParams ffLayoutParams = new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
	LinearLayout loadingLayout;
	public void setSelectedPosition(int selectedPosition){
		this.selectedPosition = selectedPosition;
	}
	/**
	 * Set in onCreate so other code can reach the live instance.
	 */
	public static ResultList2Activity self;
	/**
	 * Runs on the thread that created it and takes HttpClintGet's result codes; it hides the main
	 * progress bar first for every code.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progressbar.setVisibility(View.GONE);
			Map reMap;
			Map map;
			List<LawBean> list;
			switch (msg.what){
			// Code 1 is sent after a scroll-triggered request and interrupts mThread.
			case 1:
				mThread.interrupt();
				break;
			case 101:
				map = (Map) msg.obj;
				setLawsList(map);
				break;
			// A page of results: keeps the count and the server's keyword for later intents, then
			// adds the rows.
			case 102:
				reMap = (Map) msg.obj;
				list = (List<LawBean>) reMap.get("list");
				count = reMap.get("count") + "";
				reskeyword = reMap.get("keyword") + "";
				lawsCount.setText(count);
				addView(list);
				break;
			// No results: the count shows 0, but the adapter still grows by one page and the
			// footer is removed, the same as after a full page.
			case 103:
				lawsCount.setText(0+"");
				if(mListView!=null){
					startIndex += size;
					Log.v("startindex", startIndex + "");
					if(page == 1) adapter.count = 0;
					adapter.count += size;
					adapter.notifyDataSetChanged();
					mListView.removeFooterView(loadingLayout);
				}
				Util.alertResult("没有找到相关法规！", ResultList2Activity.this);
				break;
			case 104:
				Util.alertResult("操作失败，请稍后重试！", ResultList2Activity.this);
				break;
			case 1001:
				// A failed next-page request gives its page back, so scrolling asks again.
				if (!refreshItem) {
					page--;
					refreshItem = true;
				}
				break;
			// The collection changed: refreshes the collection screen when AppConstants.IS_OPEN is
			// set, then resets numbering, rows and page and reloads from page 1 so the add/delete
			// icons match the server.
			case 105:
				if(isDel){
					Util.alertResult("删除成功！", ResultList2Activity.this);
				}else{
					Util.alertResult("添加成功！", ResultList2Activity.this);
				}
				if(AppConstants.IS_OPEN){
					MyCollectionListActivity.self.refreshLaws();
				}
				dataCount = 0;
				data = new ArrayList<Map<String,String>>();
				page = 1;
				getLaws();
				break;
			case 106:
				Util.alertResult("本篇法规已经添加！", ResultList2Activity.this);
				
				break;
			}
		}
	};

	/**
	 * Reads the list, count and keyword out of a 101 result map and does nothing more with them.
	 */
	private void setLawsList(Map map){
		List<LawBean> list = (List<LawBean>) map.get("list");
		String countStr = map.get("count") + "";
		String keywordStr = map.get("keyword") + "";
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Makes this instance reachable through self before any request can finish.
		self = this;
		getIntent();
		setContentView(R.layout.law_search_result);
		searchSoutLayout = (LinearLayout)findViewById(R.id.search_sout_layout);
		searchListSort1 = (TextView) findViewById(R.id.search_list_sort1);
		searchListSort2 = (TextView) findViewById(R.id.search_list_sort2);
		// Marks sort1, relevance, as the active tab by default; the _04 background means selected
		// and _05 unselected, as the sort clicks swap them.
		searchListSort1.setBackgroundResource(R.drawable.law_search_list_page_result_layout_back2_04);
		searchListSort2.setBackgroundResource(R.drawable.law_search_list_page_result_layout_back2_05);
		lawReleaseunitAndTime = (TextView) this.findViewById(R.id.law_release_unit_and_time);
		goHeadButton = (TextView) this.findViewById(R.id.search_result_go_head_button);
		progressbar = (ProgressBar) this.findViewById(R.id.progressbar);
		// Stays hidden until more than ten rows are loaded.
		goHeadButton.setVisibility(View.INVISIBLE);
		lawsCount = (TextView) this.findViewById(R.id.laws_count);
		searchListSort1.setOnClickListener(this);
		searchListSort2.setOnClickListener(this);
		goHeadButton.setOnClickListener(this);
		// Starts empty so getdata can append before any search resets it.
		data = new ArrayList<Map<String,String>>();
	}

	/**
	 * Appends a page of rows and puts up a new "loading" footer. getdata runs first, so its
	 * removeFooterView drops the previous footer before a new one is built and added. On the first
	 * call mListView is still null inside getdata, so the adapter keeps its starting count of 10;
	 * later calls raise it by 10 each time, starting again from 10 when page is 1. Example: page 1
	 * gives count 10, page 2 gives count 20.
	 */
	private void addView(List<LawBean> list){
		getdata(list);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		progressBar = new ProgressBar(this);
		layout.addView(progressBar, mLayoutParams);
		TextView con = new TextView(this);
		con.setText("加载中...");
		con.setGravity(Gravity.CENTER_VERTICAL);
		layout.addView(con, ffLayoutParams);
		layout.setGravity(Gravity.CENTER);
		
		loadingLayout = new LinearLayout(this);
		loadingLayout.addView(layout, mLayoutParams);
		loadingLayout.setGravity(Gravity.CENTER);
		
		// The ListView, adapter and scroll listener are set up only once; after that only the
		// footer is added again.
		if(isFirst){
			mListView = (ListView)findViewById(R.id.lawsListView);
			mListView.addFooterView(loadingLayout);
			adapter = new ListViewAdapter();
			mListView.setAdapter(adapter);
			mListView.setOnScrollListener(this);
			mListView.setTextFilterEnabled(true);
			mListView.setDivider(null);
			isFirst = false;
		}else{
			mListView.addFooterView(loadingLayout);
			
		}
		progressbar.setVisibility(View.GONE);
	}
	
//	显示法规列表
	public void getLaws(){
		// Unlike getLawsListAgain, shows the full-screen progress bar; both send the same
		// parameters.
		progressbar.setVisibility(View.VISIBLE);
		HttpClintGet client = new HttpClintGet(handler);
		Map map = new HashMap();
		map.put("username", username);
		map.put("court", court);
		map.put("keyWrod", keyword);
		// page goes in as an Integer while pagesize is the string "10", matching size.
		map.put("page", page);
		map.put("pagesize", "10");
		map.put("dbn", "chl");
		// sort "2" asks for time order and any other sortMethod asks for "1"; example: after a
		// sort2 click sortMethod is "time", so "2" is sent.
		if("time".equals(sortMethod)){
			map.put("sort", "2");
		}else{
			map.put("sort", "1");
		}
		
		client.getLawsList(map);
	}
	
//	显示法规列表
	private void getLawsListAgain(){
		HttpClintGet client = new HttpClintGet(handler);
		Map map = new HashMap();
		map.put("username", username);
		map.put("court", court);
		map.put("keyWrod", keyword);
		map.put("page", page);
		map.put("pagesize", "10");
		map.put("dbn", "chl");
		if("time".equals(sortMethod)){
			map.put("sort", "2");
		}else{
			map.put("sort", "1");
		}
		System.out.println("------map===>" + map);
		client.getLawsList(map);
	}
//	添加收藏法规
	public void addCollectionLaw(Map map){
		HttpClintGet client = new HttpClintGet(handler);
		client.addCollectionLaw(map);
	}
	
//	添加法规到listView
	private List<Map<String,String>> getdata(List<LawBean> list){
		if(list==null){
			return null;
		}
		for(LawBean law:list){
			dataCount++;
			Map<String, String> listMap = new HashMap<String, String>();
			listMap.put("id", law.getId());
			listMap.put("title", dataCount + "." + law.getTitle());
			listMap.put("releaseUnit", law.getReleaseUnit());
			listMap.put("releaseTime",law.getReleaseTime());
			listMap.put("abolishState",law.getAbolishState());
			listMap.put("textPath",law.getTextPath());
			listMap.put("iscollect", law.getIscollect());
			data.add(listMap);
		}
		if(mListView!=null){
			startIndex += size;
			Log.v("startindex", startIndex + "");
			if(page == 1) adapter.count = 0;
			adapter.count += size;
			adapter.notifyDataSetChanged();
			mListView.removeFooterView(loadingLayout);
		}
		refreshItem = true;
		if(data.size()>10){
			goHeadButton.setVisibility(View.VISIBLE);
		}
		return data;
}
	/**
	 * Reads whether the input method is active and does nothing with the result.
	 */
	private void closeInputMethod(){
		InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
		boolean isOpen = imm.isActive();
	}
	
	private ListViewAdapter adapter;
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Item 2 opens the collection screen with the same username and court.
			case 2:
				Intent intent2 = new Intent(ResultList2Activity.this,MyCollectionListActivity.class);
				Bundle bundle2 = new Bundle();
				bundle2.putString("username", username);
				bundle2.putString("court", court);
				intent2.putExtras(bundle2);
				startActivity(intent2);
				break;
			case 3:
				exitApp();
				break;
			case 4:
				new AboutDialog(ResultList2Activity.this);
				break;
		}
		return super.onOptionsItemSelected(item);
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.search_list_backButton:
			finish();
			break;
		// A new search clears numbering and rows and starts again from page 1 with the current
		// sortMethod.
		case R.id.search_list_searchButton:
			closeInputMethod();
			dataCount = 0;
			data = new ArrayList<Map<String,String>>();
			page = 1;
			getLaws();
			break;
		// Relevance sort: resets like a new search, hides go-to-top until the list grows past ten
		// rows again, and swaps the tab backgrounds.
		case R.id.search_list_sort1:
			dataCount = 0;
			data = new ArrayList<Map<String,String>>();
			sortMethod = "";
			page = 1;
			goHeadButton.setVisibility(View.INVISIBLE);
			getLaws();
			searchListSort1.setBackgroundResource(R.drawable.law_search_list_page_result_layout_back2_04);
			searchListSort2.setBackgroundResource(R.drawable.law_search_list_page_result_layout_back2_05);
			break;
		// Time sort: the same reset with sortMethod "time", which getLaws sends as sort "2".
		case R.id.search_list_sort2:
			dataCount = 0;
			data = new ArrayList<Map<String,String>>();
			sortMethod = "time";
			page = 1;
			goHeadButton.setVisibility(View.INVISIBLE);
			getLaws();
			searchListSort1.setBackgroundResource(R.drawable.law_search_list_page_result_layout_back2_05);
			searchListSort2.setBackgroundResource(R.drawable.law_search_list_page_result_layout_back2_04);
			break;
		case R.id.search_result_go_head_button:
			mListView.setSelection(0);
			break;
		}
	}

	
	

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
		
	}
	/**
	 * 滚动条到头后的加载更多
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// totalItemCount includes the footer, so the first test holds when the last item, the
		// footer, is on screen, and the second holds while fewer than count rows are loaded. count
		// must already hold a number, which the 102 message sets before the scroll listener is
		// added. Example: count "25" with 10 rows and a footer gives total 11 < 26, so page 2 is
		// requested.
		if (firstVisibleItem + visibleItemCount > totalItemCount - 1
				&& totalItemCount < Integer.parseInt(count)+1) {
			
			if(refreshItem){
				refreshItem = false;
				// A new thread is made only when none is alive; run() is called on it directly.
				if(mThread==null||!mThread.isAlive()){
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
				
			// Once the adapter reports more rows than data holds, every result is in, so the
			// footer goes. Example: 25 rows with adapter count 30 gives total 31 > 26.
			if(totalItemCount>data.size()+1){
				if(mListView!=null){
					mListView.removeFooterView(loadingLayout);
				}
			}
		}
		
	
	} 
	
	/**
	 * count grows by a page with each load and starts again from one page when page is 1; it can
	 * run past data.size() on the last page, and getView covers the extra positions.
	 */
	class ListViewAdapter extends BaseAdapter {
		/**
		 * Starts at one page of rows; getdata and code 103 raise it by size.
		 */
		int count = 10;
		public int getCount() {
			return count;
		}
		public Object getItem(int position) {
			return position;
		}
		public long getItemId(int position) {
			return position;
		}
		/**
		 * Inflates a new row for every position, without reusing convertView, and fills two copies
		 * of the law fields: the visible info views and the hidden "but" views that the collect
		 * button reads back. Positions at or past data.size() get an empty LinearLayout. Example:
		 * with 25 rows and count 30, positions 25 to 29 are blank.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			if(position<data.size()){
				convertView = LayoutInflater.from(getApplicationContext()).inflate(
						R.layout.law_search_result_list, null);
				final TextView lawTitle = (TextView) convertView.findViewById(R.id.law_title_s);
				final TextView lawReleaseUnit = (TextView) convertView.findViewById(R.id.law_release_unit);
				final TextView law_ReleaseTime = (TextView) convertView.findViewById(R.id.law_release_time);
				final TextView lawId = (TextView) convertView.findViewById(R.id.law_id);
				final TextView lawAbolishState = (TextView) convertView.findViewById(R.id.law_abolishState);
				final TextView lawTextPath = (TextView) convertView.findViewById(R.id.law_textPath);
				final TextView lawStateTextPath = (TextView) convertView.findViewById(R.id.law_state_textPath);
				final LinearLayout layInfoLayout = (LinearLayout) convertView.findViewById(R.id.law_info_layout);
				final LinearLayout layButout = (LinearLayout) convertView.findViewById(R.id.law_but_layout);
				final TextView textView1 = (TextView) convertView.findViewById(R.id.textView1);
				final LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.lawlayout);
				final TextView lawButTitle = (TextView) convertView.findViewById(R.id.law_but_title);
				final TextView lawButReleaseUnit = (TextView) convertView.findViewById(R.id.law_but_release_unit);
				final TextView lawButReleaseTime = (TextView) convertView.findViewById(R.id.law_but_release_time);
				final TextView lawButId = (TextView) convertView.findViewById(R.id.law_but_id);
				final TextView lawButAbolishState = (TextView) convertView.findViewById(R.id.law_but_abolishState);
				final TextView lawButTextPath = (TextView) convertView.findViewById(R.id.law_but_textPath);
				final TextView lawReleaseunitAndTimeView = (TextView) convertView.findViewById(R.id.law_release_unit_and_time);
				final TextView view = (TextView) convertView.findViewById(R.id.law_feizhi_state);
				
				// The title still has its "N." prefix; fromHtml removes the markup for the title
				// view, while the "but" title keeps the Spanned text.
				final String html = data.get(position).get("title");
				final CharSequence charSequence = Html.fromHtml(html);
				String s = charSequence.toString();
				lawTitle.setText(Html.fromHtml((String)s));
				lawReleaseUnit.setText(data.get(position).get("releaseUnit"));
				law_ReleaseTime.setText(data.get(position).get("releaseTime"));
				lawId.setText(data.get(position).get("id"));
				lawAbolishState.setText(data.get(position).get("abolishState"));
				lawTextPath.setText(data.get(position).get("textPath"));
				
				lawButTitle.setText(charSequence);
				lawButReleaseUnit.setText(data.get(position).get("releaseUnit"));
				lawButReleaseTime.setText(data.get(position).get("releaseTime"));
				lawButId.setText(data.get(position).get("id"));
				lawButAbolishState.setText(data.get(position).get("abolishState"));
				lawButTextPath.setText(data.get(position).get("textPath"));
				String lawAbolishStateStr = data.get(position).get("abolishState");
				final String status = data.get(position).get("iscollect");
				// iscollect "0" means not yet collected and shows the add icon; any other value
				// shows the delete icon and is later sent as rid for the delete.
				if(status.equals("0")){
					textView1.setBackgroundResource(R.drawable.law_search_list_page_result_list_add);
				}else{
					textView1.setBackgroundResource(R.drawable.law_del_collection);
				}
				
				// A non-blank abolishState adds a coloured repeal label. A first character of "4"
				// means partly repealed ("部分废止"), and the rest of the string goes to
				// lawStateTextPath. Otherwise it shows repealed ("已废止") with the whole string.
				// Example: "4abc" shows the partial label and puts "abc" in that view.
				if(lawAbolishStateStr != null&& !"".equals(lawAbolishStateStr.trim())){
					String str = data.get(position).get("releaseUnit") + "    " + data.get(position).get("releaseTime");
					if("4".equals(lawAbolishStateStr.subSequence(0, 1))){
						str += "    <font color=#87A3CC>部分废止</font>";
						lawStateTextPath.setText(lawAbolishStateStr.subSequence(1, lawAbolishStateStr.length()));
					}else{
						str += "    <font color=#87A3CC>已废止</font>";
						lawStateTextPath.setText(lawAbolishStateStr);
					}
					lawReleaseunitAndTimeView.setText(Html.fromHtml(str));
				}else{
					lawReleaseunitAndTimeView.setText(data.get(position).get("releaseUnit") + 
							"    " + data.get(position).get("releaseTime"));
				}
				
				// One listener serves the title, the info area and the button area, and it picks
				// its action by checking which view was clicked. The values are read back from
				// this row's TextViews, not from data.
				View.OnClickListener listener = new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						String title="",id="",releaseUnit="",releaseTime="",abolishState="",textPath="";
						// The title opens the detail screen, after walking the row layout by view
						// id to collect the fields.
						if(v == lawTitle){
							for(int i = 0;i<layout.getChildCount();i++){
								if(layout.getChildAt(i).getId() == R.id.law_title_s){
									title = ((TextView)layout.getChildAt(i)).getText().toString();
								}else if(layout.getChildAt(i).getId() == R.id.law_info_layout){
									LinearLayout lawInfoLayout = (LinearLayout)layout.getChildAt(i);
									for(int j = 0;j<lawInfoLayout.getChildCount();j++){
										if(lawInfoLayout.getChildAt(j).getId() == R.id.law_id){
											id = ((TextView)lawInfoLayout.getChildAt(j)).getText().toString();
										}else if(lawInfoLayout.getChildAt(j).getId() == R.id.law_release_unit){
											releaseUnit = ((TextView)lawInfoLayout.getChildAt(j)).getText().toString();
										}else if(lawInfoLayout.getChildAt(j).getId() == R.id.law_release_time){
											releaseTime = ((TextView)lawInfoLayout.getChildAt(j)).getText().toString();
										}else if(lawInfoLayout.getChildAt(j).getId() == R.id.law_abolishState){
											abolishState = ((TextView)lawInfoLayout.getChildAt(j)).getText().toString();
										}else if(lawInfoLayout.getChildAt(j).getId() == R.id.law_textPath){
											textPath = ((TextView)lawInfoLayout.getChildAt(j)).getText().toString();
										}
									}
								}
							}
							// Strips the "N." prefix from getdata; example "3.Civil Code" becomes
							// "Civil Code". With no '.', indexOf gives -1, so the whole string is
							// kept, and the same holds for ':' below.
							if(title != null){
								title = title.substring(title.indexOf(".")+1,title.length());
							}
							if(releaseUnit != null){
								releaseUnit = releaseUnit.substring(releaseUnit.indexOf(":")+1,releaseUnit.length());
							}
							if(releaseTime != null){
								releaseTime = releaseTime.substring(releaseTime.indexOf(":")+1,releaseTime.length());
							}
							Intent intent = new Intent(ResultList2Activity.this,SearchListInfoActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("reskeyword",reskeyword);
							bundle.putString("keyword",keyword);
							bundle.putString("id",id);
							bundle.putString("title",title);
							bundle.putString("releaseUnit",releaseUnit);
							bundle.putString("releaseTime",releaseTime);
							bundle.putString("abolishState",abolishState);
							bundle.putString("textPath",textPath);
							bundle.putString("username",username);
							bundle.putString("court",court);
							bundle.putString("hidAddBut","");
							intent.putExtras(bundle);
							startActivity(intent);
						}
						// The info area takes textPath from law_state_textPath, which this adapter
						// fills only when abolishState is non-blank, and it opens the detail
						// screen only when that text is not empty.
						if(v == layInfoLayout){
							for(int i = 0;i<layout.getChildCount();i++){
								if(layout.getChildAt(i).getId() == R.id.law_title_s){
									title = ((TextView)layout.getChildAt(i)).getText().toString();
								}else if(layout.getChildAt(i).getId() == R.id.law_info_layout){
									LinearLayout lawInfoLayout = (LinearLayout)layout.getChildAt(i);
									for(int j = 0;j<lawInfoLayout.getChildCount();j++){
										if(lawInfoLayout.getChildAt(j).getId() == R.id.law_id){
											id = ((TextView)lawInfoLayout.getChildAt(j)).getText().toString();
										}else if(lawInfoLayout.getChildAt(j).getId() == R.id.law_release_unit){
											releaseUnit = ((TextView)lawInfoLayout.getChildAt(j)).getText().toString();
										}else if(lawInfoLayout.getChildAt(j).getId() == R.id.law_release_time){
											releaseTime = ((TextView)lawInfoLayout.getChildAt(j)).getText().toString();
										}else if(lawInfoLayout.getChildAt(j).getId() == R.id.law_abolishState){
											abolishState = ((TextView)lawInfoLayout.getChildAt(j)).getText().toString();
										}else if(lawInfoLayout.getChildAt(j).getId() == R.id.law_state_textPath){
											textPath = ((TextView)lawInfoLayout.getChildAt(j)).getText().toString();
										}
									}
								}
							}
							if(textPath != null && !"".equals(textPath)){
								if(title != null){
									title = title.substring(title.indexOf(".")+1,title.length());
								}
								if(releaseUnit != null){
									releaseUnit = releaseUnit.substring(releaseUnit.indexOf(":")+1,releaseUnit.length());
								}
								if(releaseTime != null){
									releaseTime = releaseTime.substring(releaseTime.indexOf(":")+1,releaseTime.length());
								}
								Intent intent = new Intent(ResultList2Activity.this,SearchListInfoActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("reskeyword",reskeyword);
								bundle.putString("keyword",keyword);
								bundle.putString("id",id);
								bundle.putString("title",title);
								bundle.putString("releaseUnit",releaseUnit);
								bundle.putString("releaseTime",releaseTime);
								bundle.putString("abolishState",abolishState);
								bundle.putString("textPath",textPath);
								bundle.putString("username",username);
								bundle.putString("court",court);
								bundle.putString("hidAddBut","");
								intent.putExtras(bundle);
								startActivity(intent);
								}
							}
						// The collect button reads the hidden "but" views, then builds a dialog
						// that adds the law when status is "0" and deletes it otherwise.
						if(v == layButout){
							for(int i = 0;i<layButout.getChildCount();i++){
								if(layButout.getChildAt(i).getId() == R.id.law_but_title){
									title = ((TextView)layButout.getChildAt(i)).getText().toString();
								}else if(layButout.getChildAt(i).getId() == R.id.law_but_id){
									id = ((TextView)layButout.getChildAt(i)).getText().toString();
								}else if(layButout.getChildAt(i).getId() == R.id.law_but_release_unit){
									releaseUnit = ((TextView)layButout.getChildAt(i)).getText().toString();
								}else if(layButout.getChildAt(i).getId() == R.id.law_but_release_time){
									releaseTime = ((TextView)layButout.getChildAt(i)).getText().toString();
								}else if(layButout.getChildAt(i).getId() == R.id.law_but_abolishState){
									abolishState = ((TextView)layButout.getChildAt(i)).getText().toString();
								}else if(layButout.getChildAt(i).getId() == R.id.law_but_textPath){
									textPath = ((TextView)layButout.getChildAt(i)).getText().toString();
								}
							}
							if(title != null){
								title = title.substring(title.indexOf(".")+1,title.length());
							}
							if(releaseUnit != null){
								releaseUnit = releaseUnit.substring(releaseUnit.indexOf(":")+1,releaseUnit.length());
							}
							if(releaseTime != null){
								releaseTime = releaseTime.substring(releaseTime.indexOf(":")+1,releaseTime.length());
							}
							if(status.equals("0")){
								Map map = new HashMap();
								map.put("username", username);
								map.put("court", court);
								map.put("rid", id);
								map.put("title", title);
								map.put("releaseUnit", releaseUnit);
								map.put("releaseTime", releaseTime);
								map.put("textPath", textPath);
								map.put("abolishState", abolishState);
								PromptDialog2 promptDialog2 = new PromptDialog2(ResultList2Activity.this);
								promptDialog2.setText("是否确定添加到我的常用法规？");
								promptDialog2.setMap(map);
								promptDialog2.sethandler(handler);
								// isDel is set when the dialog is built, so the later 105 message
								// shows the text that matches.
								isDel = false;
								
							}else{
								// The delete map uses the iscollect value as rid and sends the raw
								// title from data, prefix and markup included, not the cleaned
								// view text.
								Map map = new HashMap();
								map.put("username", username);
								map.put("court", court);
								map.put("rid", status);
								map.put("title", html);
								map.put("releaseUnit", data.get(position).get("releaseUnit"));
								map.put("releaseTime", data.get(position).get("releaseTime"));
								map.put("textPath", data.get(position).get("textPath"));
								map.put("abolishState", data.get(position).get("abolishState"));
								PromptDialog3 promptDialog3 = new PromptDialog3(ResultList2Activity.this);
								promptDialog3.setText("是否确定从我的常用法规中删除？");
								promptDialog3.setMap(map);
								promptDialog3.sethandler(handler);
								isDel = true;	
							}
						}
					}
				};
				
				
				// layout also gets the listener, but clicks on it match none of the three
				// branches.
				layInfoLayout.setOnClickListener(listener);
				lawTitle.setOnClickListener(listener);
				layout.setOnClickListener(listener);
				layButout.setOnClickListener(listener);
					
			}else{
				return new LinearLayout(ResultList2Activity.this);
			}
			return convertView;
		}
		
	}
}
