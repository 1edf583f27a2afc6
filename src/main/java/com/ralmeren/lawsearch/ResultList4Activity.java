/*
 * Shows a paged list of law search results, reached through the static self reference, and lets
 * the user open a result or ask to add it to a saved list. getLaws and getLawsListAgain send the
 * search parameters through HttpClintGet with the shared handler. The handler's 102 reply passes
 * the returned LawBean list to addView and then getdata, which appends rows to data and grows the
 * adapter's count. onScroll asks for the next page when the list nears its end, and refreshItem
 * and mThread stop it from asking twice. Sort and search clicks reset data, dataCount and page to
 * 1 before a fresh first request.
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
import com.ralmeren.lawsearch.util.Util;
import com.telvefen.sdls.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click listener for the sort tabs and back-to-top button, and as the scroll
 * listener that drives paging.
 */
public class ResultList4Activity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener {

	/**
	 * Static, so it points at the most recently created instance until another onCreate replaces
	 * it.
	 */
	public static ResultList4Activity self = null;
	private ListView mListView;
	private String count;
	public List<Map<String, String>> data;
	private ListViewAdapter adapter;
	/**
	 * Gate for paging: onScroll clears it before requesting a page and getdata sets it again once
	 * rows arrive, so only one request is made per page.
	 */
	private boolean refreshItem = true;
	/**
	 * Grows by size on every appended page or empty reply and is only logged, never sent in a
	 * request.
	 */
	private int startIndex = 1;// 索引
	/**
	 * Page number sent to the server; onScroll raises it before each load-more request and every
	 * new search or sort resets it to 1.
	 */
	public int page = 1; // 页码
	private int size = 10; // 每一页大小
	private int listCount = 0;
	/**
	 * True while a request came from getLaws, false for load-more; addView binds a new adapter to
	 * the ListView only when this is true.
	 */
	boolean isFirst = true;
	private int selectedPosition = -1;
	/**
	 * Running row number used to prefix titles; it must be reset together with data, or numbering
	 * would carry on from the last search.
	 */
	public int dataCount = 0;
	/**
	 * These three static fields are shared by every instance and are read by both request builders
	 * and forwarded to the detail screen.
	 */
	public static String username;
	public static String court;
	public static String keyword;// 关键字
	LinearLayout loadingLayout;
	private TextView goHeadButton;
	private ProgressBar progressBar;
	private ProgressBar progressbar;
	/**
	 * "time" makes requests send sort "2"; any other value, such as the "" set by the first sort
	 * tab, sends "1".
	 */
	public String sortMethod = "time";
	/**
	 * Only used to check whether an earlier load-more is still running and to be interrupted on
	 * message 1.
	 */
	private Thread mThread;
	private TextView lawsCount;
	private List<LawBean> lawsList;
	/**
	 * Keyword returned with the results; it is passed on to the detail screen along with the typed
	 * keyword.
	 */
	private String reskeyword;

	public void setSelectedPosition(int position){
		this.selectedPosition = position;
	}
	
	/**
	 * Shared by the footer views that addView builds: wrap-content for the spinner and outer
	 * layout, fill-parent for the loading label.
	 */
	private ViewGroup.LayoutParams mLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	private ViewGroup.LayoutParams ffLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

	private LinearLayout searchSoutLayout;
	private TextView searchListSort1;
	private TextView searchListSort2;
	private TextView lawReleaseunitAndTime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Publishes this instance through the static self field before any views exist.
		ResultList4Activity.self = this;
		getIntent();
		
		setContentView(R.layout.law_search_result);

		searchSoutLayout = (LinearLayout) findViewById(R.id.search_sout_layout);
		searchListSort1 = (TextView) findViewById(R.id.search_list_sort1);
		searchListSort2 =   (TextView) findViewById(R.id.search_list_sort2);
		// Starts with the second tab shown as selected, which matches sortMethod's initial "time".
		searchListSort1.setBackgroundResource(R.drawable.law_search_list_page_result_layout_back2_05);
		searchListSort2.setBackgroundResource(R.drawable.law_search_list_page_result_layout_back2_04);
		
		
		lawReleaseunitAndTime = (TextView) findViewById(R.id.law_release_unit_and_time);
		
		this.goHeadButton = (TextView) findViewById(R.id.search_result_go_head_button);
		this.progressbar  = (ProgressBar) findViewById(R.id.progressbar);
		this.goHeadButton.setVisibility(View.INVISIBLE);
		this.lawsCount = (TextView) findViewById(R.id.laws_count);
		searchListSort1.setOnClickListener(this);
	 	searchListSort2.setOnClickListener(this);
	 	
		goHeadButton.setOnClickListener(this);
		// The list starts empty; rows are only added when a 102 reply reaches getdata.
		data = new ArrayList<Map<String, String>>();
	}

	/**
	 * Appends the page through getdata, then builds a fresh "loading" footer; on a first-page
	 * request it also binds the ListView, adapter and scroll listener.
	 */
	private void addView(List<LawBean> laws) { // 加载更多
		getdata(laws);
		
		// 组装列表
		LinearLayout llay1 = new LinearLayout(this);
		llay1.setOrientation(LinearLayout.HORIZONTAL);
		this.progressBar = new ProgressBar(this);
		llay1.addView(progressBar, mLayoutParams);
		TextView lt = new TextView(this);
		lt.setText("加载中...");
		lt.setGravity(Gravity.CENTER_VERTICAL);
		llay1.addView(lt, ffLayoutParams);
		llay1.setGravity(Gravity.CENTER);
		// A new footer object is made on every call, so removeFooterView in getdata and message
		// 103 only removes the most recent one.
		loadingLayout = new LinearLayout(this);
		loadingLayout.addView(llay1, mLayoutParams);
		loadingLayout.setGravity(Gravity.CENTER);
		
		// The adapter is recreated on a new search so its count starts again at 10; a load-more
		// only re-adds the footer.
		if(this.isFirst) {
			// 绑定ListView
			this.mListView =(ListView) this.findViewById(R.id.lawsListView);
			this.mListView.addFooterView(loadingLayout);
			adapter = new ListViewAdapter();
			this.mListView.setAdapter(adapter);
			this.mListView.setOnScrollListener(this);
			this.mListView.setTextFilterEnabled(true);
			this.mListView.setDivider(null);
		} else {
			this.mListView.addFooterView(loadingLayout);
		}
	}

	/**
	 * Shows the spinner and requests the current page for the typed keyword; callers reset page
	 * and data first.
	 */
	public void getLaws() { // 搜索框中获得信息数据
		progressbar.setVisibility(View.VISIBLE);
		isFirst = true;
		HttpClintGet client = new HttpClintGet(handler);
		Map<String, Object> searchLawsMaps = new HashMap<String, Object>();
		searchLawsMaps.put("username", this.username); // 用户名
		searchLawsMaps.put("court", this.court); // 机构id
		searchLawsMaps.put("keyWrod", this.keyword); // 查询的关键字
		// The page value is put in the map as an Integer, while pagesize is put as the string
		// "10".
		searchLawsMaps.put("page", this.page); // 页数
		searchLawsMaps.put("pagesize", "10");//默认每页条数为10
		searchLawsMaps.put("dbn", "nbk");//数据库名称
		if("time".equals(sortMethod))
			 searchLawsMaps.put("sort", "2");
		else
			searchLawsMaps.put("sort", "1");		
		client.getLawsList(searchLawsMaps);
	}
	
	/**
	 * 同getLaws()一样去服务器上获取数据，只是本方法用在加载更多。
	 * 
	 */
	private void getLawsListAgain() {
		// Marks this as a load-more request so addView keeps the existing adapter.
		isFirst = false;
		HttpClintGet client = new HttpClintGet(handler);
		Map<String, Object> searchLawsMaps = new HashMap<String, Object>();
		searchLawsMaps.put("username", username);
		searchLawsMaps.put("court", court);
		searchLawsMaps.put("keyWrod", keyword);
		searchLawsMaps.put("page", page);//页数
		searchLawsMaps.put("pagesize","10");//页面大小，默认为10。
		searchLawsMaps.put("dbn", "nbk");//数据库名称
		// Same sort mapping as getLaws: "time" sends "2", anything else sends "1".
		if("time".equals(sortMethod)){
			 searchLawsMaps.put("sort", "2");
		}else
			searchLawsMaps.put("sort", "1");
			System.out.println("------map===>"+searchLawsMaps);
		client.getLawsList(searchLawsMaps);
	}

	/**
	 * 遍历所有的laws，获得其中单个的law,
	 * 然后将law中的"title","id",公布机关时间之类的封装成Map
	 * 再将每个Map加入data中。在listView中显示。
	 */
	private List<Map<String, String>> getdata(List<LawBean> lawslist) {
		// A null list adds nothing and leaves refreshItem false, so onScroll will not request
		// another page.
		if (lawslist == null) {
			return null;
		}
		

		// Each law becomes a map keyed the same way getView reads it.
		for (LawBean law : lawslist) {
			dataCount++;
			Map<String, String> item = new HashMap<String, String>();
			item.put("id", law.getId());
			// The title gets a running number, for example with dataCount 0 and three laws the
			// titles become "1.A", "2.B", "3.C"; the click handlers later strip everything up to
			// the first ".".
			item.put("title", dataCount+"."+law.getTitle());
			item.put("releaseUnit", law.getReleaseUnit());
			item.put("releaseTime", law.getReleaseTime());
			item.put("abolishState", law.getAbolishState());
			item.put("textPath", law.getTextPath());
			this.data.add(item);
		}

		// On the first ever page mListView is still null here because addView binds it afterwards,
		// so the adapter keeps its initial count of 10.
		if (this.mListView != null) {
			this.startIndex += size;
			Log.v("startindex", startIndex + "");
			// Count grows by a full page whatever the page held: after a 3-row second page data
			// has 13 rows but count is 20, and getView fills rows 13 to 19 with empty layouts.
			adapter.count += size;
			adapter.notifyDataSetChanged();
			mListView.removeFooterView(loadingLayout);
		}
		// Re-enables paging now that the rows are in data.
		refreshItem = true;
		
		// The back-to-top button appears once more than one page (10 rows) is loaded.
		if (data.size() > 10) { 
			// 显示返回到顶端的按钮
			goHeadButton.setVisibility(View.VISIBLE);
		} 	
		return this.data;
	}

	/**
	 * Runs on the thread that created the activity; every reply first hides the spinner, then acts
	 * on msg.what.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			progressbar.setVisibility(View.GONE);
			switch (msg.what) {

			case 1:
				// Message 1 is sent after a load-more run has finished and interrupts that thread.
				mThread.interrupt();
				break;

			// 结果
			case 101:
				Map map = (Map) msg.obj;
				setLawsList(map);
				break;
			// 列表信息
			case 102:
				Map reMap = (Map) msg.obj;
				List<LawBean> list = (List<LawBean>) reMap.get("list");
				// String concatenation turns a missing count or keyword into the text "null"
				// rather than null.
				count = reMap.get("count")+"";//查询结果
				reskeyword = reMap.get("keyword")+"";//查询命中关键字
				lawsCount.setText(count);
				// A 102 reply carries the page under "list"; addView appends it and manages the
				// footer.
				addView(list);
				break;
			// 关闭列表更多按钮
			case 103:
				// On an empty result the footer is taken down and the counters advance as for a
				// full page, then the user is told nothing was found.
				lawsCount.setText("0");
				if (mListView != null) {
					startIndex += size;
					Log.v("startindex", startIndex + "");
					adapter.count += size;
					adapter.notifyDataSetChanged();
					mListView.removeFooterView(loadingLayout);
				}
				Util.alertResult("没有找到相关法规！", ResultList4Activity.this);
				break;
				
			case 104:
				Util.alertResult("操作失败，请稍后重试！",ResultList4Activity.this);
				break;
			// Replies 104 to 106 report the add-to-list outcome: failure, added, or already added.
			case 105:				
				Util.alertResult("添加成功！", ResultList4Activity.this);
				break;
			case 106:				
				Util.alertResult("本篇法规已经添加！", ResultList4Activity.this);
				break;
			case 1001:
				// A failed next-page request gives its page back, so scrolling asks again.
				if (!refreshItem) {
					page--;
					refreshItem = true;
				}
				break;
			}
		}

	};

	private void setLawsList(Map map) {
		List<LawBean> list = (List<LawBean>) map.get("list");		
		String count = map.get("count")+"";//查询结果总数
		String reskeyword = map.get("keyword")+"";//查询命中关键字
	}
	private void closeInputMethod() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		boolean isOpen = imm.isActive();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Menu item 2 opens the saved list for the same user and court, and 3 exits the app.
		switch (item.getItemId()) {
		case 2:
			Intent it = new Intent(ResultList4Activity.this,
					MyCollectionListActivity.class);
			Bundle bd = new Bundle();
			bd.putString("username", this.username);
			bd.putString("court", this.court);
			it.putExtras(bd);
			startActivity(it);
			break;
		case 3:
			exitApp();
			break;
		case 4:
			AboutDialog aboutD = new AboutDialog(this);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	public void onClick(View v) {
		// Every branch that starts a search clears dataCount, data and page before calling
		// getLaws, so the new results are numbered from 1 and fetched from page 1.
		switch (v.getId()) {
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
		case R.id.search_list_sort1:
			dataCount = 0;
			data = new ArrayList<Map<String, String>>();
			// An empty sortMethod makes the request send sort "1"; the swapped backgrounds show
			// the first tab as selected.
			sortMethod = "";
			page = 1;
			goHeadButton.setVisibility(View.INVISIBLE);
			getLaws();
			searchListSort1.setBackgroundResource(R.drawable.law_search_list_page_result_layout_back2_04);
			searchListSort2.setBackgroundResource(R.drawable.law_search_list_page_result_layout_back2_05);
			break;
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
		case R.id.search_result_go_head_button:
			// Jumps back to the first row of the list.
			this.mListView.setSelection(0);
			break;
		}
	}

	/**
	 * Triggers load-more when the last visible row reaches the footer or the row just above it.
	 */
	public void onScroll(AbsListView arg0, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: 10 rows plus footer give totalItemCount 11; with first 5 and 5 visible, 10 >=
		// 10 and 11 <= 11, so the next page is requested.
		if ((firstVisibleItem + visibleItemCount >= totalItemCount - 1)
				&& (totalItemCount <= (data.size() + 1))) {
			// refreshItem stops repeated scroll events from requesting the same page again.
			if (this.refreshItem) {
				this.refreshItem = false;
				// A new page is requested only when no earlier load-more thread is still alive.
				if (mThread == null ||  !mThread.isAlive() ) { // 如果之前的线程不存在 或者联网已经完成而又到头了则执行
					// page is raised before the request is built, so getLawsListAgain sends the
					// next page number.
					page++;
					mThread = new Thread() {
						public void run() {
							getLawsListAgain();
							Message msg = new Message();
							msg.what = 1; // 说明抓取完成
							handler.sendMessage(msg);
						}
					};
					// run() executes the body on the calling thread, so the request is sent and
					// message 1 queued before onScroll returns.
					mThread.run();
				} 
			}
		} else {
			// When the list reports more items than rows plus footer, the loading footer is
			// removed.
			if (totalItemCount > (this.data.size() + 1)) { // 去掉加载更多按钮
				if (mListView != null) {
					mListView.removeFooterView(loadingLayout);
				}
			}
		}
	}
	
	public void onScrollStateChanged(AbsListView arg0, int scrollState) {
		
	}

	/**
	 * Reports count rows rather than data.size(); positions past the loaded data render as empty
	 * layouts.
	 */
	class ListViewAdapter extends android.widget.BaseAdapter {
		/**
		 * Starts at one page and is raised by 10 in getdata and on message 103.
		 */
		int count = 10;

		public int getCount() {
			return count;
		}

		public Object getItem(int pos) {
			return pos;
		}

		public long getItemId(int id) {
			return id;
		}

		public View getView(int pos, View convertView, ViewGroup group) {
			// Each real row inflates a new view; convertView is not reused.
			if (pos < data.size()) {

				View view = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.law_search_result_list, null);

				TextView lawTitle = (TextView) view.findViewById(R.id.law_title_s);
				TextView lawReleaseUnit = (TextView) view.findViewById(R.id.law_release_unit);
				TextView law_ReleaseTime = (TextView) view.findViewById(R.id.law_release_time);
				TextView lawId = (TextView) view.findViewById(R.id.law_id);
				TextView lawAbolishState = (TextView) view.findViewById(R.id.law_abolishState);
				TextView lawTextPath = (TextView) view.findViewById(R.id.law_textPath);				
				TextView lawStateTextPath = (TextView) view.findViewById(R.id.law_state_textPath);
				LinearLayout layInfoLayout = (LinearLayout) view.findViewById(R.id.law_info_layout);
				LinearLayout layButout = (LinearLayout) view.findViewById(R.id.law_but_layout);					
				TextView view1 = (TextView) view.findViewById(R.id.textView1);					
				LinearLayout layout = (LinearLayout) view.findViewById(R.id.lawlayout);
				TextView lawButTitle = (TextView) view.findViewById(R.id.law_but_title);
				TextView lawButReleaseUnit = (TextView) view.findViewById(R.id.law_but_release_unit);
				TextView lawButReleaseTime = (TextView) view.findViewById(R.id.law_but_release_time);
				TextView lawButId = (TextView) view.findViewById(R.id.law_but_id);
				TextView lawButAbolishState = (TextView) view.findViewById(R.id.law_but_abolishState);
				TextView lawButTextPath = (TextView) view.findViewById(R.id.law_but_textPath);
				TextView lawReleaseunitAndTimeView = (TextView) view.findViewById(R.id.law_release_unit_and_time);
				TextView lawFeizhiState = (TextView) view.findViewById(R.id.law_feizhi_state);
						
				// The title goes through Html.fromHtml twice, so markup left after the first pass
				// is parsed again; the top title shows the second pass, the bottom copy the first.
				String gTmp = data.get(pos).get("title");
			
			CharSequence gg10 = Html.fromHtml(gTmp);
			CharSequence gg11 = Html.fromHtml(gg10.toString());

			lawTitle.setText(gg11); //法规标题
				
				// Hidden copies of the row's fields are stored in TextViews so the click listener
				// can read them back from the view tree.
				Map<String, String> map = data.get(pos);
				lawReleaseUnit.setText(map.get("releaseUnit"));
				law_ReleaseTime.setText(data.get(pos).get("releaseTime"));
				lawId.setText(data.get(pos).get("id"));
			
				
				lawAbolishState.setText(data.get(pos).get("abolishState"));
				lawTextPath.setText(data.get(pos).get("textPath"));

				//---------------------------------
				lawButTitle.setText(gg10);
				lawButReleaseUnit.setText(data.get(pos).get("releaseUnit"));
				lawButReleaseTime.setText(data.get(pos).get("releaseTime"));
				lawButId.setText(data.get(pos).get("id"));
				lawButAbolishState.setText(data.get(pos).get("abolishState"));
				lawButTextPath.setText(data.get(pos).get("textPath"));
				
				String abolishState = data.get(pos).get("abolishState");	
				// With no abolish state the line shows only unit and time, separated by four
				// spaces.
				if(abolishState == null || "".equals(abolishState.trim())){
					lawReleaseunitAndTimeView.setText(data.get(pos).get("releaseUnit")+"    "+data.get(pos).get("releaseTime"));
				
				}else{
					String luAndltTemp = data.get(pos).get("releaseUnit")+"    "+data.get(pos).get("releaseTime");
					// 公布机关和公布时间后显示部分废止还是已废止
					String shortState = (String) abolishState.subSequence(0, 1);
					if("4".equals(shortState)){
						luAndltTemp += "    "+"<font color=#87A3CC>部分废止</font>";
						lawStateTextPath.setText(abolishState.subSequence(1, abolishState.length()));
					}else{
						luAndltTemp += "    "+"<font color=#87A3CC>已废止</font>";
						lawStateTextPath.setText(abolishState);
					}
					lawReleaseunitAndTimeView.setText(Html.fromHtml(luAndltTemp));
				}								
			
				// One listener serves the title, info area, whole row and bottom area, choosing
				// its action by which view was clicked.
				View.OnClickListener click = new View.OnClickListener() {												
					@Override
					public void onClick(View v) {
							// Clicking the title reads the row back from the child views of the
							// main layout and opens the detail screen.
							if (v == lawTitle) {
								String title = "" , releaseUnit = "" , releaseTime = "" , id = "" ,
										abolishState = "" , textPath = "";
								
								for(int i=0;i<layout.getChildCount(); i++){
									if(layout.getChildAt(i).getId() == R.id.law_title_s){ 
										title = ((TextView)layout.getChildAt(i)).getText().toString();
									}else if(layout.getChildAt(i).getId() == R.id.law_info_layout){
										LinearLayout	linearlayout = (LinearLayout)layout.getChildAt(i);
										for(int j=0; j<linearlayout.getChildCount(); j++){
											if(linearlayout.getChildAt(j).getId() == R.id.law_id){
												id = ((TextView)linearlayout.getChildAt(j)).getText().toString();
											}else if(linearlayout.getChildAt(j).getId() == R.id.law_release_unit){
												releaseUnit = ((TextView)linearlayout.getChildAt(j)).getText().toString();
											}else if(linearlayout.getChildAt(j).getId() == R.id.law_release_time){
												releaseTime = ((TextView)linearlayout.getChildAt(j)).getText().toString();
											}else if(linearlayout.getChildAt(j).getId() == R.id.law_abolishState){
												abolishState = ((TextView)linearlayout.getChildAt(j)).getText().toString();
											}else if(linearlayout.getChildAt(j).getId() == R.id.law_textPath){
												textPath = ((TextView)linearlayout.getChildAt(j)).getText().toString();
											} 
										}
									} 
								}
							Intent it = new Intent(ResultList4Activity.this, SearchListInfoActivity.class);
								Bundle bd = new Bundle();
								// Cuts the number prefix from the title, e.g. "12.Rule" gives
								// "Rule"; unit and time drop everything up to ":", and with no ":"
								// indexOf gives -1, so the whole string is kept.
								if(title!=null)
								title = title.substring(title.indexOf(".")+1, title.length());
								if(releaseUnit != null)
								releaseUnit = releaseUnit.substring(releaseUnit.indexOf(":")+1, releaseUnit.length());
								if(releaseTime != null)
								releaseTime = releaseTime.substring(releaseTime.indexOf(":")+1, releaseTime.length());
								bd.putString("reskeyword",	 reskeyword);//结果的关键字
								bd.putString("keyword", keyword);//搜索的关键字
								bd.putString("id", id);
								bd.putString("title", title);
								bd.putString("releaseUnit", releaseUnit);
								bd.putString("releaseTime", releaseTime);
								bd.putString("abolishState", abolishState);
								bd.putString("textPath", textPath);
								bd.putString("username", username);
								bd.putString("court", court);
								bd.putString("hidAddBut","");
								it.putExtras(bd);
								startActivity(it);									
								}
							
							// 点击信息区时正文路径取自 law_state_textPath
							if (v == layInfoLayout)
								{
									// Same as the title branch, except the text path is read from
									// law_state_textPath, which getView fills only for rows with
									// an abolish state.
									String title = "" , releaseUnit = "" , releaseTime = "" , id = "" ,
												abolishState = "" , textPath = "";
									
									for(int i=0;i<layout.getChildCount(); i++){
										if(layout.getChildAt(i).getId() == R.id.law_title_s){ 
											title = ((TextView)layout.getChildAt(i)).getText().toString();
										}else if(layout.getChildAt(i).getId() == R.id.law_info_layout){
											LinearLayout	linearlayout = (LinearLayout)layout.getChildAt(i);
											for(int j=0; j<linearlayout.getChildCount(); j++){
												if(linearlayout.getChildAt(j).getId() == R.id.law_id){
													id = ((TextView)linearlayout.getChildAt(j)).getText().toString();
												}else if(linearlayout.getChildAt(j).getId() == R.id.law_release_unit){
													releaseUnit = ((TextView)linearlayout.getChildAt(j)).getText().toString();
												}else if(linearlayout.getChildAt(j).getId() == R.id.law_release_time){
													releaseTime = ((TextView)linearlayout.getChildAt(j)).getText().toString();
												}else if(linearlayout.getChildAt(j).getId() == R.id.law_abolishState){
													abolishState = ((TextView)linearlayout.getChildAt(j)).getText().toString();
												}else if(linearlayout.getChildAt(j).getId() == R.id.law_state_textPath){
													textPath = ((TextView)linearlayout.getChildAt(j)).getText().toString();
												} 
											}
										} 
									}										
									
									// With an empty state path nothing is opened.
									if(textPath == null || "".equals(textPath))
										{
										// 没有正文路径时不打开详情
										}
									else
									{
									Intent it = new Intent(ResultList4Activity.this, SearchListInfoActivity.class);
									Bundle bd = new Bundle();
									if(title!=null)
									title = title.substring(title.indexOf(".")+1, title.length());
									if(releaseUnit != null)
									releaseUnit = releaseUnit.substring(releaseUnit.indexOf(":")+1, releaseUnit.length());
									if(releaseTime != null)
									releaseTime = releaseTime.substring(releaseTime.indexOf(":")+1, releaseTime.length());
									bd.putString("reskeyword",	 reskeyword);//结果的关键字
									bd.putString("keyword", keyword);//搜索的关键字
									bd.putString("id", id);
									bd.putString("title", title);
									bd.putString("releaseUnit", releaseUnit);
									bd.putString("releaseTime", releaseTime);
									bd.putString("abolishState", abolishState);
									bd.putString("textPath", textPath);
									bd.putString("username",username);
									bd.putString("court", court);
									bd.putString("hidAddBut","");
									it.putExtras(bd);
									startActivity(it);									
									}
								}

								// Clicking the bottom area gathers the row's copies from law_but_*
								// views and offers to add the law to the saved list.
								if (v == layButout) {
									String title = "", releaseUnit = "", releaseTime = "",	id = "", abolishState = "", textPath = "";

									for (int i = 0; i < layButout.getChildCount(); i++) {
									
										if (layButout.getChildAt(i).getId() == R.id.law_but_title) {
											title = ((TextView) layButout.getChildAt(i)).getText().toString();	
										} else if (layButout.getChildAt(i).getId() == R.id.law_but_id) {
											id = ((TextView) layButout.getChildAt(i)).getText().toString();
										} else if (layButout.getChildAt(i).getId() == R.id.law_but_release_unit) {
											releaseUnit = ((TextView) layButout.getChildAt(i)).getText().toString();
										} else if (layButout.getChildAt(i).getId() == R.id.law_but_release_time) {
											releaseTime = ((TextView) layButout.getChildAt(i)).getText().toString();
										} else if (layButout.getChildAt(i).getId() == R.id.law_but_abolishState) {
											abolishState = ((TextView) layButout.getChildAt(i)).getText().toString();
										} else if (layButout.getChildAt(i).getId() == R.id.law_but_textPath) {
											textPath = ((TextView) layButout.getChildAt(i)).getText().toString();
										}
									}
									if(title!= null)
									title = title.substring(title.indexOf(".")+1, title.length());
									if(releaseUnit!= null)
									releaseUnit = releaseUnit.substring(releaseUnit.indexOf(":")+1, releaseUnit.length());
									if(releaseTime!= null)
									releaseTime = releaseTime.substring(releaseTime.indexOf(":")+1, releaseTime.length());
									// The law id is stored under "rid", beside the user and court.
									Map map = new HashMap();
									map.put("username", username);
									map.put("court",court);
									map.put("rid",id);//法规的id
									map.put("title",title);
									map.put("releaseUnit",releaseUnit);
									map.put("releaseTime",releaseTime);
									map.put("textPath",textPath);
									map.put("abolishState",abolishState);
									
									// The dialog receives the activity's handler, so any reply it
									// leads to comes back as messages 104 to 106.
									PromptDialog2 pd = new PromptDialog2(ResultList4Activity.this);
									pd.setText("是否确定添加到我的常用法规？");
									pd.setMap(map);
									pd.sethandler(handler);
									
									}										
								
							}					
				};

				// The row's layout also gets the listener, but no branch matches it, so a click
				// there does nothing.
				layInfoLayout.setOnClickListener(click);				
			    lawTitle.setOnClickListener(click);
				layout.setOnClickListener(click);
				layButout.setOnClickListener(click);		
				return view;
			} else {
				// Placeholder for positions past the loaded rows, which exist because count grows
				// by whole pages.
				return new LinearLayout(ResultList4Activity.this);
			}
		}

	}

	/**
	 * Sends the map through HttpClintGet using the same handler, so its replies are handled like
	 * the search replies.
	 */
	public void addCollectionLaw(Map map) {
		HttpClintGet client = new HttpClintGet(this.handler);
		client.addCollectionLaw(map);
	}
}
