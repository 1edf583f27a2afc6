/*
 * Shows the user's collected laws as a paged ListView, with a search box that opens
 * ResultTabActivity, two sort tabs and a jump-to-top button. Requests go out through HttpClintGet
 * together with the shared handler, and replies come back as Message codes. Code 102 carries a map
 * with "list" and "count" that addView and getdata append to the shared data list. Codes 103 and
 * 104 show alerts, and code 105 follows a delete and reloads from the first page. onScroll drives
 * paging: it bumps page and calls getLawsListAgain when the footer comes into view, and
 * refreshItem keeps a second page request from starting until getdata resets it.
 */
package com.ralmeren.lawsearch;

import android.content.Context;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralmeren.lawsearch.bean.LawBean;
import com.ralmeren.lawsearch.util.AboutDialog;
import com.ralmeren.lawsearch.util.HttpClintGet;
import com.ralmeren.lawsearch.util.PromptDialog3;
import com.ralmeren.lawsearch.util.Util;
import com.telvefen.sdls.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyCollectionListActivity extends BaseActivity implements
		OnClickListener, OnScrollListener {
	/**
	 * Assigned in onCreate, so it holds the most recently created instance for code that needs to
	 * reach the live list.
	 */
	public static MyCollectionListActivity self;
	// 搜索法规
	private String keyword;
	// 搜索框
	private EditText searchListKeyWord;
	// 搜索按钮
	private TextView searchListSearchButton;
	// 排序
	private TextView myCollectionSort1, myCollectionSort2;
	// 排序布局
	private LinearLayout myCollectionSortLayout;
	// 共**件
	private TextView lawsCount;
	// 发布时间布局
	private TextView lawReleaseUnitAndTime;
	// 回到顶部按钮
	private TextView goHeadButton;
	// listView滚动到最下面时加载的圆圈
	LinearLayout loadingLayout;
	// 转圈progressBar
	private ProgressBar progressbar;
	// 转圈progressBar
	private ProgressBar progressBar;
	// 加载listview列表
	private List<LawBean> lawsList;
	/**
	 * Stays null until the first addView call, and getdata checks it to tell the first page apart
	 * from later ones.
	 */
	private ListView mListView;
	/**
	 * Total reported in a 102 reply, kept as a string; onScroll parses it with Integer.parseInt to
	 * cap paging at the total plus the footer row.
	 */
	private String count;
	/**
	 * One map per row, keyed id, title, releaseUnit, releaseTime, abolishState and textPath. The
	 * adapter reads it by position, and reloads replace the list rather than clearing it.
	 */
	List<Map<String, String>> data;
	private LinearLayout listInfo;
	private Thread mThread;
	/**
	 * Gate for scroll-triggered loads: onScroll sets it false before asking for a page, and
	 * getdata sets it true again once rows arrive.
	 */
	private boolean refreshItem = true;
	/**
	 * Grows by size for every page appended after the first, and is only written to the log.
	 */
	private int startIndex = 1;
	/**
	 * One-based page number sent as "page". It is reset to 1 on refresh, on sort changes and on
	 * delete, and onScroll increments it.
	 */
	private int page = 1;
	/**
	 * Step added to adapter.count and startIndex for each later page; the pagesize actually sent
	 * is the literal "10".
	 */
	private int size = 10;
	private int listCount = 0;
	private String court;
	private String username;// 保存登录用户名username
	// 法规排序方式
	private String sortMethod = "";
	// 用来判断是否是第一次访问listview
	boolean isFirst = true;
	/**
	 * Its count starts at 10 and grows by size for each later page. Assigning a new instance here
	 * does not reach the ListView by itself; only addView's first-run branch calls setAdapter.
	 */
	private ListViewAdapter adapter;

	private int selectedPosition = -1;

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	// 记录listview里的大标题序号
	private int dataCount = 0;
	/**
	 * Wrap-content params shared by the footer spinner and the footer's outer container.
	 */
	private LayoutParams mLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
			LayoutParams.WRAP_CONTENT);
	/**
	 * Fill-parent params for the footer's loading text, so it takes the rest of the footer row.
	 */
	private LayoutParams ffLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT,
			LayoutParams.FILL_PARENT);

	/** 刷新法规列表 */
	public void refreshLaws() {
		// Resets numbering, paging and rows so the next reply renders from the top, titled "1."
		// onward, and puts sorting back to the default.
		dataCount = 0;
		page = 1;
		data = new ArrayList<Map<String, String>>();
		adapter = new ListViewAdapter();
		sortMethod = "";
		goHeadButton.setVisibility(View.INVISIBLE);
		getLaws();
	}

	// 用于处理消息
	private Handler handler = new Handler() {
		// Runs on the main thread. It hides the top spinner for every message code, including code
		// 1 from the paging thread.
		public void handleMessage(Message msg) {
			progressbar.setVisibility(View.GONE);
			switch (msg.what) {
			// 关闭线程
			case 1:
				// Sent at the end of onScroll's thread body, once the page request has been
				// issued.
				mThread.interrupt();
				break;
			// 化解析放进List<Maps>中，传到获取数据接口中实现
			case 101:
				// setLawsList only reads the map's entries into locals, so this code changes no
				// list state.
				Map mapd = (Map) msg.obj;
				setLawsList(mapd);
				break;
			// 向主listView中添加法规数据
			case 102:
				// Concatenating with "" turns any count value, including null, into its string
				// form before it is shown and stored for onScroll.
				Map remap = (Map) msg.obj;
				List<LawBean> relawslist = (List<LawBean>) remap.get("list");
				count = "" + remap.get("count");
				lawsCount.setText("共" + count + "件");
				addView(relawslist);
				break;
			// 没有找到相关法规
			case 103:
				Util.alertResult("没有找到相关法规！", MyCollectionListActivity.this);
				break;
			case 104:
				Util.alertResult("操作失败，请稍后重试！", MyCollectionListActivity.this);
				break;
			case 1001:
				// A failed next-page request gives its page back, so scrolling asks again.
				if (!refreshItem) {
					page--;
					refreshItem = true;
				}
				break;
			case 105:
				Util.alertResult("删除成功！", MyCollectionListActivity.this);
				// The reload after a delete starts from the first page with numbering reset.
				Main.self.initMyCollection();
				page = 1;
				dataCount = 0;
				data = new ArrayList<Map<String, String>>();
				adapter = new ListViewAdapter();
				getLaws();
				break;
			}
		}
	};

	/**
	 * Reads list, count and keyword into locals with the same names as fields, and assigns no
	 * field.
	 */
	private void setLawsList(Map map) {
		List relawslist = (List) map.get("list");
		String count = "" + map.get("count");
		String keyword = "" + map.get("keyword");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		self = this;
		AppConstants.IS_OPEN = true;
		Bundle bundle = new Bundle();
		// getExtras returns null when the launching intent carried no extras, which selects the
		// fixed fallback values below.
		bundle = getIntent().getExtras();
		if (bundle == null) {
			// 给出默认值
			username = "-1347690246";
			court = "999";
		} else {
			// 获得传过来的username
			username = bundle.getString("name", bundle.getString("username"));
			court = bundle.getString("court");
		}

		setContentView(R.layout.law_activity_my_collection_list);

		searchListKeyWord = (EditText) this
				.findViewById(R.id.search_list_key_word);
		searchListSearchButton = (TextView) this
				.findViewById(R.id.search_list_searchButton);
		myCollectionSort1 = (TextView) this
				.findViewById(R.id.my_collection_sort1);
		myCollectionSort2 = (TextView) this
				.findViewById(R.id.my_collection_sort2);
		myCollectionSortLayout = (LinearLayout) this
				.findViewById(R.id.my_collection_sort_layout);
		lawReleaseUnitAndTime = (TextView) this
				.findViewById(R.id.law_release_unit_and_time);
		goHeadButton = (TextView) this
				.findViewById(R.id.my_collection_go_head_button);
		progressbar = (ProgressBar) this.findViewById(R.id.progressbar);
		TextView search_list_backButton = (TextView) this
				.findViewById(R.id.search_list_backButton);

		// 默认是不可见的，有10条以上数据后显示出来
		goHeadButton.setVisibility(View.INVISIBLE);
		// keyword has not been assigned at this point, and TextView treats a null text as empty,
		// so the box starts blank.
		searchListKeyWord.setText(keyword);
		lawsCount = (TextView) this.findViewById(R.id.laws_count);
		searchListSearchButton.setOnClickListener(this);
		myCollectionSort1.setOnClickListener(this);
		myCollectionSort2.setOnClickListener(this);
		goHeadButton.setOnClickListener(this);
		search_list_backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// data must exist before the first 102 reply reaches getdata, which appends to it.
		data = new ArrayList<Map<String, String>>();
		getLaws();
	}

	/** 将list列表数据添加到listView中 */
	private void addView(List<LawBean> lawsList) {
		// getdata runs before loadingLayout is reassigned below, so its removeFooterView call
		// removes the previous page's footer, not the one built here.
		getdata(lawsList);
		LinearLayout listInfoAgain = new LinearLayout(this);
		listInfoAgain.setOrientation(LinearLayout.HORIZONTAL);
		progressBar = new ProgressBar(this);
		listInfoAgain.addView(progressBar, mLayoutParams);
		TextView loadingText = new TextView(this);
		loadingText.setText("加载中...");
		loadingText.setGravity(Gravity.CENTER_VERTICAL);
		listInfoAgain.addView(loadingText, ffLayoutParams);
		listInfoAgain.setGravity(Gravity.CENTER);
		loadingLayout = new LinearLayout(this);
		loadingLayout.addView(listInfoAgain, mLayoutParams);
		loadingLayout.setGravity(Gravity.CENTER);
		// getLaws sets isFirst true and getLawsListAgain sets it false. A first-page reply
		// therefore binds a fresh adapter, and the footer is added before setAdapter, as older
		// ListView versions require.
		if (isFirst) {
			mListView = (ListView) this.findViewById(R.id.lawsListView);
			mListView.addFooterView(loadingLayout);
			adapter = new ListViewAdapter();
			mListView.setAdapter(adapter);
			mListView.setOnScrollListener(this);
			mListView.setTextFilterEnabled(true);
			mListView.setDivider(null);
		} else {
			// A later page only needs the new footer, because the adapter is already bound.
			mListView.addFooterView(loadingLayout);
		}
	}

	public void getLaws() {
		// Shows the top spinner, which handleMessage hides on the reply. It sends no pagesize, and
		// the sort value is "2" for "time" and "1" otherwise, as getLawsListAgain sends.
		progressbar.setVisibility(View.VISIBLE);
		isFirst = true;
		HttpClintGet httpClintGet = new HttpClintGet(handler);
		Map map = new HashMap();
		map.put("username", username);
		map.put("court", court);
		map.put("keyWrod", keyword);
		map.put("page", page);
		// 法规排序方式
		if ("time".equals(sortMethod)) {
			map.put("sort", "2");
		} else {
			map.put("sort", "1");
		}
		httpClintGet.getMyCollectionList(map);
	}

	/** 向服务器发送搜索请求 */
	private void getLawsListAgain() {
		// isFirst false makes addView keep the bound adapter. Here the sort mapping is "time" to
		// "2" and default to "1", and the pagesize is the literal "10".
		isFirst = false;
		HttpClintGet httpClintGet = new HttpClintGet(handler);
		Map map = new HashMap();
		map.put("username", username);
		map.put("court", court);
		map.put("keyWrod", keyword);
		map.put("page", page);
		map.put("pagesize", "10");
		// 法规排序方式
		if ("time".equals(sortMethod)) {
			map.put("sort", "2");
		} else {
			map.put("sort", "1");
		}
		System.out.println("------map===>" + map);
		httpClintGet.getMyCollectionList(map);
	}

	/** 获取显示数据 */
	private List<Map<String, String>> getdata(List<LawBean> list) {
		// A null list returns before refreshItem is reset, so it stays false and onScroll issues
		// no further page loads.
		if (list == null)
			return null;
		for (LawBean lawBean : list) {
			// Numbering continues across pages: with 10 rows already loaded, the next page's first
			// title becomes "11.".
			dataCount++;
			Map<String, String> maps = new HashMap<String, String>();
			maps.put("id", lawBean.getId());
			maps.put("title", dataCount + "." + lawBean.getTitle());
			maps.put("releaseUnit", lawBean.getReleaseUnit());
			maps.put("releaseTime", lawBean.getReleaseTime());
			maps.put("abolishState", lawBean.getAbolishState());
			maps.put("textPath", lawBean.getTextPath());
			data.add(maps);
		}
		// On the very first reply mListView is still null, because addView assigns it after this
		// call, so adapter.count stays at its starting 10. Later pages add 10 whatever the row
		// count: 23 laws arrive as 10, 10 and 3, giving a count of 30 with positions 23 to 29
		// drawn blank.
		if (mListView != null) {
			startIndex += size;
			Log.v("startindex", "" + startIndex);
			adapter.count = adapter.count + size;
			adapter.notifyDataSetChanged();
			mListView.removeFooterView(loadingLayout);
		}
		refreshItem = true;
		// The jump-to-top button appears only once more than ten rows are held.
		if (data.size() > 10) {
			goHeadButton.setVisibility(View.VISIBLE);
		}
		return data;
	}

	/** 关闭软键盘 */
	private void closeInputMethod() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// isActive reports whether any view is the input target, and the keyboard is hidden
		// through the search box's window token.
		boolean isOpen = imm.isActive();
		if (isOpen) {
			imm.hideSoftInputFromWindow(searchListKeyWord.getWindowToken(), 0);
		}
	}

	/** 菜单方法 */
	public boolean onOptionsItemSelected(MenuItem item) {
		// Menu ids are the plain ints 2, 3 and 4. Id 2 relaunches this activity with "username"
		// and "court" extras, id 3 calls exitApp and id 4 opens AboutDialog.
		switch (item.getItemId()) {
		case 2:
			Intent intent = new Intent(MyCollectionListActivity.this,
					MyCollectionListActivity.class);
			Bundle bundle = new Bundle();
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
		}
		return super.onOptionsItemSelected(item);
	}

	/** 按钮点击事件 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_list_searchButton:
			// The typed keyword goes to ResultTabActivity; this list itself is not filtered by it.
			String keywordStr = searchListKeyWord.getText().toString();
			closeInputMethod();
			/** 获得传递的用户名进行传递 */
			Intent intentSearch = new Intent(MyCollectionListActivity.this,
					ResultTabActivity.class);
			Bundle bundleSearch = new Bundle();
			bundleSearch.putString("keyword", keywordStr);
			bundleSearch.putString("username", username);
			bundleSearch.putString("court", court);
			intentSearch.putExtras(bundleSearch);
			startActivity(intentSearch);
			break;
		// 按时间排序
		case R.id.my_collection_sort1:
			// Same resets as refreshLaws, but with time sorting. The two background swaps mark
			// which tab is active.
			progressbar.setVisibility(View.VISIBLE);
			dataCount = 0;
			page = 1;
			data = new ArrayList<Map<String, String>>();
			adapter = new ListViewAdapter();
			sortMethod = "time";
			goHeadButton.setVisibility(View.INVISIBLE);
			getLaws();
			myCollectionSort1
					.setBackgroundResource(R.drawable.law_search_list_page_result_layout_back2_04);
			myCollectionSort2
					.setBackgroundResource(R.drawable.law_search_list_page_result_layout_back2_05);
			break;
		// 默认排序
		case R.id.my_collection_sort2:
			// Default sort: same resets with sortMethod cleared, and the tab backgrounds swapped
			// back.
			progressbar.setVisibility(View.VISIBLE);
			dataCount = 0;
			page = 1;
			data = new ArrayList<Map<String, String>>();
			adapter = new ListViewAdapter();
			sortMethod = "";
			goHeadButton.setVisibility(View.INVISIBLE);
			getLaws();
			myCollectionSort1
					.setBackgroundResource(R.drawable.law_search_list_page_result_layout_back2_05);
			myCollectionSort2
					.setBackgroundResource(R.drawable.law_search_list_page_result_layout_back2_04);
			break;
		case R.id.my_collection_go_head_button:
			mListView.setSelection(0);
			break;
		}
	}

	/** 滚动条到达底端时的事件(即打开网络请求数据)---> */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// 数据到达底端，进行网络请求数据显示
		if ((firstVisibleItem + visibleItemCount) >= (totalItemCount - 1)
				&& totalItemCount < Integer.parseInt(count) + 1) {
			// Reached when the last row or the footer is visible and fewer rows than the total are
			// loaded. For example, with count "25", 10 rows and the footer give totalItemCount
			// 11; firstVisible 3 plus visible 8 is 11, which is at least 10, and 11 is below 26,
			// so page 2 is requested.
			if (refreshItem) {
				refreshItem = false;
				if (mThread == null || !mThread.isAlive()) {
					mThread = new Thread() {
						public void run() {
							page++;
							getLawsListAgain();
							Message msg = new Message();
							msg.what = 1;
							handler.sendMessage(msg);
						}
					};
					// run() executes the body on the calling thread. page++ and the request
					// therefore happen before onScroll returns, and the code-1 message is queued
					// afterwards.
					mThread.run();
				}
			}
		}
		// 滚动到中间时，不是所有数据显示完成，隐藏刷新布局
		else if (totalItemCount > data.size() + 1) {
			// Reached when adapter.count exceeds the held rows, for example after a short last
			// page, so the loading footer is taken down.
			if (mListView != null) {
				mListView.removeFooterView(loadingLayout);
			}
		}
	}

	/**
	 * Required by OnScrollListener; scroll state changes are not used.
	 */
	@Override
	public void onScrollStateChanged(AbsListView arg0, int arg1) {
	}

	/**
	 * The row count is held separately from data.size(), so getView must handle positions with no
	 * data behind them.
	 */
	class ListViewAdapter extends BaseAdapter {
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

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Positions past the loaded rows render as an empty LinearLayout.
			if (position < data.size()) {
				// A new row is inflated for every call, and convertView is never reused.
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.law_my_collection_list, null);
				final TextView lawTitle = (TextView) convertView
						.findViewById(R.id.law_title_s);
				TextView lawReleaseUnit = (TextView) convertView
						.findViewById(R.id.law_release_unit);
				TextView law_ReleaseTime = (TextView) convertView
						.findViewById(R.id.law_release_time);
				TextView lawId = (TextView) convertView
						.findViewById(R.id.law_id);
				TextView lawAbolishState = (TextView) convertView
						.findViewById(R.id.law_abolishState);
				TextView lawTextPath = (TextView) convertView
						.findViewById(R.id.law_textPath);
				TextView lawStateTextPath = (TextView) convertView
						.findViewById(R.id.law_state_textPath);
				TextView lawReleaseUnitAndTimeView = (TextView) convertView
						.findViewById(R.id.law_release_unit_and_time);
				final LinearLayout layInfoLayout = (LinearLayout) convertView
						.findViewById(R.id.law_info_layout);
				final LinearLayout layButout = (LinearLayout) convertView
						.findViewById(R.id.law_but_layout);
				TextView viewData = (TextView) convertView
						.findViewById(R.id.textView1);
				final LinearLayout layout = (LinearLayout) convertView
						.findViewById(R.id.lawlayout);
				TextView lawButTitle = (TextView) convertView
						.findViewById(R.id.law_but_title);
				TextView lawButReleaseUnit = (TextView) convertView
						.findViewById(R.id.law_but_release_unit);
				TextView lawButReleaseTime = (TextView) convertView
						.findViewById(R.id.law_but_release_time);
				TextView lawButId = (TextView) convertView
						.findViewById(R.id.law_but_id);
				TextView lawButAbolishState = (TextView) convertView
						.findViewById(R.id.law_but_abolishState);
				TextView lawButTextPath = (TextView) convertView
						.findViewById(R.id.law_but_textPath);
				String titleSS = data.get(position).get("title");
				// The title goes through Html.fromHtml twice. For example,
				// "1.&lt;b&gt;X&lt;/b&gt;" first becomes the literal text "1.<b>X</b>", and the
				// second pass renders it bold; the delete-side title keeps the first-pass text.
				CharSequence returnTitle = Html.fromHtml(titleSS);
				lawTitle.setText(Html.fromHtml(returnTitle.toString()));
				lawReleaseUnit.setText(data.get(position).get("releaseUnit"));
				law_ReleaseTime.setText(data.get(position).get("releaseTime"));
				// id, state and path are written into the row's own TextViews so the click
				// listener can read them back from the views.
				lawId.setText(data.get(position).get("id"));
				lawAbolishState
						.setText(data.get(position).get("abolishState"));
				lawTextPath.setText(data.get(position).get("textPath"));
				lawButTitle.setText(returnTitle);
				lawButReleaseUnit.setText(data.get(position)
						.get("releaseUnit"));
				lawButReleaseTime.setText(data.get(position)
						.get("releaseTime"));
				lawButId.setText(data.get(position).get("id"));
				lawButAbolishState.setText(data.get(position).get(
						"abolishState"));
				lawButTextPath.setText(data.get(position).get("textPath"));
				String keyWordsAgain = data.get(position).get("abolishState");
				if (keyWordsAgain == null || "".equals(keyWordsAgain.trim())) {
					lawReleaseUnitAndTimeView.setText(data.get(position).get(
							"releaseUnit")
							+ "    "
							+ data.get(position).get("releaseTime"));
				} else {
					String str = data.get(position).get("releaseUnit") + "    "
							+ data.get(position).get("releaseTime");
					// A state beginning with "4" is labelled 部分废止 and shows the rest of the value,
					// so "4abc" shows "abc". Any other non-blank state is labelled 已废止 and shows
					// the whole value.
					if ("4".equals(keyWordsAgain.subSequence(0, 1))) {
						str += "    <font color=#87A3CC>部分废止</font>";
						lawStateTextPath
								.setText(keyWordsAgain.subSequence(1,
										keyWordsAgain.length()));
					} else {
						str += "    <font color=#87A3CC>已废止</font>";
						lawStateTextPath.setText(keyWordsAgain);
					}
					lawReleaseUnitAndTimeView.setText(Html.fromHtml(str));
				}
				// One listener serves four views and branches on which view was clicked; a click
				// on layout itself matches no branch.
				OnClickListener listener = new OnClickListener() {
					@Override
					public void onClick(View v) {
						String title = "";
						String releaseUnit = "";
						String releaseTime = "";
						String id = "";
						String abolishState = "";
						String textPath = "";
						// Values are read back from the row's child views by id, not from data, so
						// they reflect whatever this row was bound with.
						if (v == lawTitle) {
							// 获取对应的标题文字
							for (int i = 0; i < layout.getChildCount(); i++) {
								if (layout.getChildAt(i).getId() == R.id.law_title_s) {
									title = ((TextView) layout.getChildAt(i))
											.getText().toString();
								} else if (layout.getChildAt(i).getId() == R.id.law_info_layout) {
									LinearLayout linear = (LinearLayout) layout
											.getChildAt(i);
									for (int j = 0; j < linear.getChildCount(); j++) {
										if (linear.getChildAt(j).getId() == R.id.law_id) {
											id = ((TextView) linear
													.getChildAt(j)).getText()
													.toString();
										} else if (linear.getChildAt(j)
												.getId() == R.id.law_release_unit) {
											releaseUnit = ((TextView) linear
													.getChildAt(j)).getText()
													.toString();
										} else if (linear.getChildAt(j)
												.getId() == R.id.law_release_time) {
											releaseTime = ((TextView) linear
													.getChildAt(j)).getText()
													.toString();
										} else if (linear.getChildAt(j)
												.getId() == R.id.law_abolishState) {
											abolishState = ((TextView) linear
													.getChildAt(j)).getText()
													.toString();
										} else if (linear.getChildAt(j)
												.getId() == R.id.law_textPath) {
											textPath = ((TextView) linear
													.getChildAt(j)).getText()
													.toString();
										}
									}
								}

							}
							// Cutting at the first "." drops the "N." prefix that getdata added,
							// so "12.X" becomes "X". With no dot, indexOf gives -1 and the whole
							// string is kept; the ":" cuts below work the same way.
							if (title != null)
								title = title.substring(title.indexOf(".") + 1,
										title.length());
							if (releaseUnit != null)
								releaseUnit = releaseUnit
										.substring(releaseUnit.indexOf(":") + 1,
												releaseUnit.length());
							if (releaseTime != null)
								releaseTime = releaseTime
										.substring(
												releaseTime.indexOf(":") + 1,
												releaseTime.length());
							Intent intent = new Intent(MyCollectionListActivity.this,
									SearchListInfoActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("keyword", keyword);
							bundle.putString("id", id);
							bundle.putString("title", title);
							bundle.putString("releaseUnit", releaseUnit);
							bundle.putString("releaseTime", releaseTime);
							bundle.putString("abolishState", abolishState);
							bundle.putString("textPath", textPath);
							bundle.putString("username", username);
							bundle.putString("court", court);
							bundle.putString("hidAddBut", "hid");// 控制按钮的隐藏
							intent.putExtras(bundle);
							startActivity(intent);

						}

						// Info-area clicks take textPath from law_state_textPath and open the
						// detail page only when that value is non-empty.
						if (v == layInfoLayout) {
							// 获取对应的标题文字
							for (int i = 0; i < layout.getChildCount(); i++) {
								if (layout.getChildAt(i).getId() == R.id.law_title_s) {
									title = ((TextView) layout.getChildAt(i))
											.getText().toString();
								} else if (layout.getChildAt(i).getId() == R.id.law_info_layout) {
									LinearLayout linear = (LinearLayout) layout
											.getChildAt(i);
									for (int j = 0; j < linear.getChildCount(); j++) {
										if (linear.getChildAt(j).getId() == R.id.law_id) {
											id = ((TextView) linear
													.getChildAt(j)).getText()
													.toString();
										} else if (linear.getChildAt(j)
												.getId() == R.id.law_release_unit) {
											releaseUnit = ((TextView) linear
													.getChildAt(j)).getText()
													.toString();
										} else if (linear.getChildAt(j)
												.getId() == R.id.law_release_time) {
											releaseTime = ((TextView) linear
													.getChildAt(j)).getText()
													.toString();
										} else if (linear.getChildAt(j)
												.getId() == R.id.law_abolishState) {
											abolishState = ((TextView) linear
													.getChildAt(j)).getText()
													.toString();
										} else if (linear.getChildAt(j)
												.getId() == R.id.law_state_textPath) {
											textPath = ((TextView) linear
													.getChildAt(j)).getText()
													.toString();
										}
									}
								}

							}
							if (textPath == null || "".equals(textPath)) {
							} else {
								if (title != null)
									title = title.substring(title.indexOf(".") + 1,
											title.length());
								if (releaseUnit != null)
									releaseUnit = releaseUnit
											.substring(
													releaseUnit.indexOf(":") + 1,
													releaseUnit.length());
								if (releaseTime != null)
									releaseTime = releaseTime.substring(releaseTime
											.indexOf(":") + 1, releaseTime.length());
								Intent intent = new Intent(MyCollectionListActivity.this,
										SearchListInfoActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("keyword", keyword);
								bundle.putString("id", id);
								bundle.putString("title", title);
								bundle.putString("releaseUnit", releaseUnit);
								bundle.putString("releaseTime", releaseTime);
								bundle.putString("abolishState", abolishState);
								bundle.putString("textPath", textPath);
								bundle.putString("username", username);
								bundle.putString("court", court);
								bundle.putString("hidAddBut", "hid");// 控制按钮的隐藏
								intent.putExtras(bundle);
								startActivity(intent);
							}
						}

						// The delete branch reads the law_but_ fields and sends the id under
						// "rid".
						if (v == layButout) {
							for (int i = 0; i < layButout.getChildCount(); i++) {
								if (layButout.getChildAt(i).getId() == R.id.law_but_title) {
									title = ((TextView) layButout.getChildAt(i))
											.getText().toString();
								} else if (layButout.getChildAt(i).getId() == R.id.law_but_id) {
									id = ((TextView) layButout.getChildAt(i))
											.getText().toString();
								} else if (layButout.getChildAt(i).getId() == R.id.law_but_release_unit) {
									releaseUnit = ((TextView) layButout
											.getChildAt(i)).getText().toString();
								} else if (layButout.getChildAt(i).getId() == R.id.law_but_release_time) {
									releaseTime = ((TextView) layButout
											.getChildAt(i)).getText().toString();
								} else if (layButout.getChildAt(i).getId() == R.id.law_but_abolishState) {
									abolishState = ((TextView) layButout
											.getChildAt(i)).getText().toString();
								} else if (layButout.getChildAt(i).getId() == R.id.law_but_textPath) {
									textPath = ((TextView) layButout
											.getChildAt(i)).getText().toString();
								}
							}
							if (title != null)
								title = title.substring(title.indexOf(".") + 1,
										title.length());
							if (releaseUnit != null)
								releaseUnit = releaseUnit.substring(releaseUnit
										.indexOf(":") + 1, releaseUnit.length());
							if (releaseTime != null)
								releaseTime = releaseTime.substring(releaseTime
										.indexOf(":") + 1, releaseTime.length());
							Map map = new HashMap();
							map.put("username", username);
							map.put("court", court);
							map.put("rid", id);
							map.put("title", title);
							map.put("releaseUnit", releaseUnit);
							map.put("releaseTime", releaseTime);
							map.put("textPath", textPath);
							map.put("abolishState", abolishState);
							// The dialog gets the map and the handler, whose cases 104 and 105
							// cover a failed and a successful delete.
							PromptDialog3 promptDialog3 = new PromptDialog3(
									MyCollectionListActivity.this);
							promptDialog3.setText("是否确定从我的常用法规中删除？");
							promptDialog3.setMap(map);
							promptDialog3.sethandler(handler);
						}
					}
				};
				layInfoLayout.setOnClickListener(listener);
				lawTitle.setOnClickListener(listener);
				layout.setOnClickListener(listener);
				layButout.setOnClickListener(listener);
				return convertView;
			} else {
				// Blank filler for positions that adapter.count covers but data does not.
				return new LinearLayout(MyCollectionListActivity.this);
			}
		}

	}

	/**
	 * Sends the given map through HttpClintGet with the same handler, so any replies land in the
	 * same message switch.
	 */
	public void addCollectionLaw(Map map) {
		HttpClintGet hcg = new HttpClintGet(handler);
		hcg.addCollectionLaw(map);
	}
}
