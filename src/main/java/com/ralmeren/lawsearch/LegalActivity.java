/*
 * Shows a paged list of court law search results and lets the user open one, re-sort the list, or
 * add a law to a saved list. A request map built from the intent's keyword, user and court goes to
 * HttpClintGet, which answers through the shared Handler with numbered messages. Message 102
 * passes the LawBean page to addView, which flattens it into the shared data list and sets up the
 * ListView and its loading footer. Scrolling near the footer bumps page and asks for the next
 * page. Sort buttons clear data, dataCount and page before calling getLaws, so numbering and
 * paging restart from one.
 */
package com.ralmeren.lawsearch;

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
import android.widget.EditText;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Activity holding all list state in fields shared by the adapter, the handler and the scroll
 * listener; paging is driven by page, and the refreshItem flag allows only one next-page request
 * at a time.
 */
public class LegalActivity extends BaseActivity implements View.OnClickListener ,AbsListView.OnScrollListener { 
	private List<LawBean> lawsList;
	private EditText searchListKeyWord;
	private TextView searchListSearchButton;
	private TextView searchListBackButton;
	private String keyword;
	private LinearLayout searchSoutLayout;
	private TextView searchListSort1;
	private TextView searchListSort2;
	private TextView lawReleaseunitAndTime;
	private TextView search_list_title;
	private ProgressBar progressBar;
	LinearLayout loadingLayout;
	private ListViewAdapter adapter;
	private Thread mThread; 
	/**
	 * Cleared in onScroll when a next page is asked for and set again in getdata once a page
	 * arrives, so a fast scroll cannot send the same request twice.
	 */
	private boolean refreshItem=true;
	private ListView mListView;
	/**
	 * Grows by size each time a page is applied; it is only logged, while page is what the request
	 * carries.
	 */
	private int startIndex=1;
	/**
	 * One-based page number sent to the server; sort buttons reset it to 1 and onScroll increments
	 * it before each further request.
	 */
	private int page=1;
	private int size=10;
	private int listCount=0;
	private String count;
	private String username;
	boolean isFirst=true;
	private int selectedPosition=-1;
	private String court;
	private TextView goHeadButton;
	/**
	 * Running row number across all loaded pages, prefixed to each title in getdata; a sort change
	 * resets it to 0 so numbering starts again at 1.
	 */
	private int dataCount=0;
	private TextView lawsCount;
	/**
	 * "time" makes requests send sort "2"; any other value, set to "" by the first sort button,
	 * sends sort "1".
	 */
	private String sortMethod="time";
	private String reskeyword;
	private ProgressBar progressbar;
	
	private ViewGroup.LayoutParams mLayoutParams = new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.WRAP_CONTENT,
			ViewGroup.LayoutParams.WRAP_CONTENT);
	private ViewGroup.LayoutParams ffLayoutParams = new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.FILL_PARENT,
			ViewGroup.LayoutParams.FILL_PARENT);
	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition=selectedPosition;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent=this.getIntent();
		keyword=intent.getStringExtra("keyword");
		username=intent.getStringExtra("username");
		court=intent.getStringExtra("court");
		this.setContentView(R.layout.law_activity_search_result);
		searchListKeyWord=(EditText)findViewById(R.id.search_list_key_word);
		searchListSearchButton=(TextView)findViewById(R.id.search_list_searchButton);
		searchListBackButton=(TextView)findViewById(R.id.search_list_backButton);
		searchSoutLayout=(LinearLayout)findViewById(R.id.search_sout_layout);
		searchListSort1=(TextView)findViewById(R.id.search_list_sort1);
		searchListSort2=(TextView)findViewById(R.id.search_list_sort2);
		searchListSort1.setBackgroundResource(R.drawable.law_search_list_page_result_layout_back2_05);
		searchListSort2.setBackgroundResource(R.drawable.law_search_list_page_result_layout_back2_04);
		lawReleaseunitAndTime =(TextView)findViewById(R.id.law_release_unit_and_time);
		search_list_title =(TextView)findViewById(R.id.search_list_title);
		goHeadButton=(TextView)findViewById(R.id.search_result_go_head_button);
		progressbar=(ProgressBar)findViewById(R.id.progressbar);
		// Kept hidden until more than ten rows are loaded; see getdata.
		goHeadButton.setVisibility(View.INVISIBLE);
		searchListKeyWord.setText(keyword);
		 search_list_title.setText("北京法院文件");
		lawsCount=(TextView)findViewById(R.id.laws_count);
		searchListSearchButton.setOnClickListener(this);
		searchListBackButton.setOnClickListener(this);
		searchListSort1.setOnClickListener(this);
		searchListSort2.setOnClickListener(this);
	    goHeadButton.setOnClickListener(this);
	    // Must exist before getLaws, because getdata appends every returned page into this list.
	    data = new ArrayList<Map<String, String>>();
		getLaws();
		
	}
   
	/**
	 * Builds the loading footer for the list. getdata runs first and removes the previous footer,
	 * and only then is a new footer made and added, so at most one footer is on the list. On a
	 * first load (isFirst) it also looks up the ListView and installs a new adapter whose count
	 * starts at 10, which is how a sort change clears the earlier rows.
	 */
	private void addView(List<LawBean> laws) {
		getdata(laws);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		progressBar = new ProgressBar(this);
		
		layout.addView(progressBar,mLayoutParams);
		TextView textView = new TextView(this);
		textView.setText("加载中...");
		textView.setGravity(Gravity.CENTER_VERTICAL);
		layout.addView(textView,ffLayoutParams);
		layout.setGravity(Gravity.CENTER);
		loadingLayout = new LinearLayout(this);
		loadingLayout.addView(layout, mLayoutParams);
		loadingLayout.setGravity(Gravity.CENTER);
		if(isFirst){
			mListView = (ListView) findViewById(R.id.lawsListView);
			mListView.addFooterView(loadingLayout);
			adapter = new ListViewAdapter();
			mListView.setAdapter(adapter);
			mListView.setOnScrollListener(this);
			mListView.setTextFilterEnabled(true);
			mListView.setDivider(null);
		}else{
			mListView.addFooterView(loadingLayout);
		}
	
	        
	}
	/**
	 * Adapter whose row count is its own count field, not data.size(); count starts at 10 and
	 * grows by size per loaded page. Positions past the end of data get an empty LinearLayout, so
	 * the count can run ahead of the rows without errors.
	 */
	class ListViewAdapter extends BaseAdapter {
		int count=10;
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
		 * Inflates a fresh row on each call and copies one data map into two sets of TextViews:
		 * the visible info views and the hidden "but" views. The click listeners read the values
		 * back from these views rather than from data. A null or blank abolishState shows unit and
		 * time only. A state beginning with "4" adds the partial-repeal label and stores the rest
		 * of the string as the text path, so "4abc" gives "abc". Any other state adds the repealed
		 * label and stores the whole string.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (position<data.size()) {
				convertView=LayoutInflater.from(getApplicationContext()).inflate(R.layout.law_search_result_list, null);
				final TextView lawTitle=(TextView)convertView.findViewById(R.id.law_title_s);
				final TextView lawReleaseUnit=(TextView)convertView.findViewById(R.id.law_release_unit);
				final TextView law_ReleaseTime=(TextView)convertView.findViewById(R.id.law_release_time);
				final TextView lawId=(TextView)convertView.findViewById(R.id.law_id);
				final TextView lawAbolishState=(TextView)convertView.findViewById(R.id.law_abolishState);
				final TextView lawTextPath=(TextView)convertView.findViewById(R.id.law_textPath);
				
				final TextView lawStateTextPath=(TextView)convertView.findViewById(R.id.law_state_textPath);
				final LinearLayout layInfoLayout=(LinearLayout)convertView.findViewById(R.id.law_info_layout);
				final LinearLayout layButout=(LinearLayout)convertView.findViewById(R.id.law_but_layout);
				TextView view=(TextView)convertView.findViewById(R.id.textView1);
				final LinearLayout layout=(LinearLayout)convertView.findViewById(R.id.lawlayout);
				final TextView lawButTitle=(TextView)convertView.findViewById(R.id.law_but_title);
				final TextView lawButReleaseUnit=(TextView)convertView.findViewById(R.id.law_but_release_unit);
				final TextView lawButReleaseTime=(TextView)convertView.findViewById(R.id.law_but_release_time);
				final TextView lawButId=(TextView)convertView.findViewById(R.id.law_but_id);
				final TextView lawButAbolishState=(TextView)convertView.findViewById(R.id.law_but_abolishState);
				final TextView lawButTextPath=(TextView)convertView.findViewById(R.id.law_but_textPath);
				TextView lawReleaseunitAndTimeView = (TextView)convertView.findViewById(R.id.law_release_unit_and_time);
				TextView lawFeizhiState=(TextView)convertView.findViewById(R.id.law_feizhi_state);
				String lawTitleStr=data.get(position).get("title");
				// The title is parsed twice: the first pass turns escaped markup into plain text,
				// and parsing that text again renders the tags. The hidden title view gets only
				// the first pass.
				Spanned fromHtml = Html.fromHtml(lawTitleStr);
				lawTitle.setText(Html.fromHtml(fromHtml.toString()));
				lawReleaseUnit.setText(data.get(position).get("releaseUnit"));
				law_ReleaseTime.setText(data.get(position).get("releaseTime"));
				lawId.setText(data.get(position).get("id"));
				lawAbolishState.setText(data.get(position).get("abolishState"));
				lawTextPath.setText(data.get(position).get("textPath"));
				lawButTitle.setText(fromHtml);
				lawButReleaseUnit.setText(data.get(position).get("releaseUnit"));
				lawButReleaseTime.setText(data.get(position).get("releaseTime"));
				lawButId.setText(data.get(position).get("id"));
				lawButAbolishState.setText(data.get(position).get("abolishState"));
				lawButTextPath.setText(data.get(position).get("textPath"));
					String lawAbolishStateStr=data.get(position).get("abolishState");
					if (lawAbolishStateStr==null||"".equals(lawAbolishStateStr.trim())) {
							lawReleaseunitAndTimeView.setText(data.get(position).get("releaseUnit")+"    "+data.get(position).get("releaseTime"));
					}else {
							String releaseUnitAndRelaseTime=data.get(position).get("releaseUnit")+"    "+data.get(position).get("releaseTime");
							// subSequence(0, 1) assumes a non-blank state, which the check above
							// guarantees.
							if ("4".equals(lawAbolishStateStr.subSequence(0, 1))) {
								releaseUnitAndRelaseTime=releaseUnitAndRelaseTime+"    "+"<font color=" +
								"#87A3CC>"+"部分废止"+"</font>";
								lawStateTextPath.setText(lawAbolishStateStr.subSequence(1, lawAbolishStateStr.length()));
								
							}else {
								releaseUnitAndRelaseTime=releaseUnitAndRelaseTime+"    "+"<font color=" +
								"#87A3CC>"+"已废止"+"</font>";
								lawStateTextPath.setText(lawAbolishStateStr);
							}
							lawReleaseunitAndTimeView.setText(Html.fromHtml(releaseUnitAndRelaseTime));
					}
				
					// One listener is shared by the title, the info layout, the row layout and the
					// hidden layout; v decides which branch runs. Each branch gathers the row's
					// fields by walking child views by id.
					View.OnClickListener listener=new  View.OnClickListener(){

						@Override
						public void onClick(View v) {
							String title="";
							String releaseUnit ="";
							String releaseTime ="";
							String id ="";
							String abolishState ="";
							String textPath ="";
							
							// The title click opens the detail screen whatever the abolish state,
							// taking textPath from the law_textPath view.
							if (v==lawTitle) {
								
								for (int i = 0; i < layout.getChildCount(); i++) {
									if (layout.getChildAt(i).getId()==R.id.law_title_s) {
										title =((TextView)layout.getChildAt(i)).getText().toString();
									}else if (layout.getChildAt(i).getId()==R.id.law_info_layout) {
										
										LinearLayout lawinfoLayout=((LinearLayout)layout.getChildAt(i));
										for (int j = 0; j < lawinfoLayout.getChildCount(); j++) {
											if (lawinfoLayout.getChildAt(j).getId()==R.id.law_id) {
												id =((TextView)lawinfoLayout.getChildAt(j)).getText().toString(); 
											}else if (lawinfoLayout.getChildAt(j).getId()==R.id.law_release_unit) {
												releaseUnit =((TextView)lawinfoLayout.getChildAt(j)).getText().toString(); 
											}else if (lawinfoLayout.getChildAt(j).getId()==R.id.law_release_time) {
												releaseTime =((TextView)lawinfoLayout.getChildAt(j)).getText().toString(); 
												
											}else if (lawinfoLayout.getChildAt(j).getId()==R.id.law_abolishState) {
												abolishState =((TextView)lawinfoLayout.getChildAt(j)).getText().toString(); 
												
											}else if (lawinfoLayout.getChildAt(j).getId()==R.id.law_textPath) {
												textPath =((TextView)lawinfoLayout.getChildAt(j)).getText().toString(); 
												
											}
											
										}
									}
									
								}
								// Strips the numbering prefix added in getdata, up to the first
								// dot: "3.Some Law" becomes "Some Law". The unit and time are cut
								// after the first colon; with no colon, indexOf returns -1 and the
								// whole string is kept.
								if (title!=null) {
									title =title.substring(title.indexOf(".")+1, title.length());
								}
								if (releaseUnit!=null) {
									releaseUnit =releaseUnit.substring(releaseUnit.indexOf(":")+1, releaseUnit.length());
								}
								if (releaseTime!=null) {
									releaseTime =releaseTime.substring(releaseTime.indexOf(":")+1, releaseTime.length());
								}
								Intent intent = new Intent(LegalActivity.this,SearchListInfoActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("reskeyword", reskeyword);
								bundle.putString("keyword", keyword);
								bundle.putString("id", id); 
								bundle.putString("title", title);
								bundle.putString("releaseUnit", releaseUnit);
								bundle.putString("releaseTime", releaseTime);
								bundle.putString("abolishState", abolishState);
								bundle.putString("textPath", textPath); 
								bundle.putString("username", username); 
								bundle.putString("court",court); 
								bundle.putString("hidAddBut","");
								intent.putExtras(bundle);
								startActivity(intent);
							}
							// The info layout branch reads textPath from law_state_textPath. It
							// opens the detail screen only when that is non-empty, which happens
							// only for rows with an abolish state.
							if (v==layInfoLayout) {
								
								for (int i = 0; i < layout.getChildCount(); i++) {
									if (layout.getChildAt(i).getId()==R.id.law_title_s) {
										title =((TextView)layout.getChildAt(i)).getText().toString(); 
									}else if (layout.getChildAt(i).getId()==R.id.law_info_layout) {
										LinearLayout lawinfoLayout=((LinearLayout)layout.getChildAt(i));
										for (int j = 0; j < lawinfoLayout.getChildCount(); j++) {
											if (lawinfoLayout.getChildAt(j).getId()==R.id.law_id) {
												id =((TextView)lawinfoLayout.getChildAt(j)).getText().toString(); 
											}else if (lawinfoLayout.getChildAt(j).getId()==R.id.law_release_unit) {
												releaseUnit =((TextView)lawinfoLayout.getChildAt(j)).getText().toString(); 
											}else if (lawinfoLayout.getChildAt(j).getId()==R.id.law_release_time) {
												releaseTime =((TextView)lawinfoLayout.getChildAt(j)).getText().toString(); 
												
											}else if (lawinfoLayout.getChildAt(j).getId()==R.id.law_abolishState) {
												abolishState =((TextView)lawinfoLayout.getChildAt(j)).getText().toString(); 
												
											}else if (lawinfoLayout.getChildAt(j).getId()==R.id.law_state_textPath) {
												textPath =((TextView)lawinfoLayout.getChildAt(j)).getText().toString(); 
												
											}
											
										}
									}
									
								}
								if (textPath!=null&&!"".equals(textPath)) {
									if (title!=null) {
										title =title.substring(title.indexOf(".")+1, title.length());
									}
									if (releaseUnit!=null) {
										releaseUnit =releaseUnit.substring(releaseUnit.indexOf(":")+1, releaseUnit.length());
									}
									if (releaseTime!=null) {
										releaseTime =releaseTime.substring(releaseTime.indexOf(":")+1, releaseTime.length());
									}
									Intent intent = new Intent(LegalActivity.this,SearchListInfoActivity.class);
									Bundle bundle = new Bundle();
									bundle.putString("reskeyword", reskeyword);
									bundle.putString("keyword", keyword);
									bundle.putString("id", id); 
									bundle.putString("title", title);
									bundle.putString("releaseUnit", releaseUnit);
									bundle.putString("releaseTime", releaseTime);
									bundle.putString("abolishState", abolishState);
									bundle.putString("textPath", textPath); 
									bundle.putString("username", username); 
									bundle.putString("court",court);
									bundle.putString("hidAddBut","");
									intent.putExtras(bundle);
									startActivity(intent);
								}
							}
							// The hidden layout branch builds a map keyed "rid" for the id and
							// passes it, with the handler, to PromptDialog2 along with a
							// confirm-add question. Replies 105 and 106 are alerted by the
							// handler.
							if (v==layButout) {
								for (int i = 0; i < layButout.getChildCount(); i++) {
									if (layButout.getChildAt(i).getId()==R.id.law_but_title) {
										title =((TextView)layButout.getChildAt(i)).getText().toString(); 
									}else if (layButout.getChildAt(i).getId()==R.id.law_but_id) {
										id =((TextView)layButout.getChildAt(i)).getText().toString(); 
										
									}else if (layButout.getChildAt(i).getId()==R.id.law_but_release_unit) {
										releaseUnit =((TextView)layButout.getChildAt(i)).getText().toString(); 
										
									}else if (layButout.getChildAt(i).getId()==R.id.law_but_release_time) {
										releaseTime =((TextView)layButout.getChildAt(i)).getText().toString(); 
									}else if (layButout.getChildAt(i).getId()==R.id.law_but_abolishState) {
										abolishState =((TextView)layButout.getChildAt(i)).getText().toString(); 	
									}else if (layButout.getChildAt(i).getId()==R.id.law_but_textPath) {
										textPath =((TextView)layButout.getChildAt(i)).getText().toString(); 
									}
								}
								if (title!=null) {
									title =title.substring(title.indexOf(".")+1, title.length());
								}
								if (releaseUnit!=null) {
									releaseUnit =releaseUnit.substring(releaseUnit.indexOf(":")+1, releaseUnit.length());
								}
								if (releaseTime!=null) {
									releaseTime =releaseTime.substring(releaseTime.indexOf(":")+1, releaseTime.length());
								}
								Map map = new HashMap();
								map.put("username", username);
								map.put("court", court);
						 		map.put("rid", id);
								map.put("title", title);
								map.put("releaseUnit", releaseUnit);
								map.put("releaseTime", releaseTime);
								map.put("textPath", textPath);
								map.put("abolishState", abolishState);
								PromptDialog2 promptDialog2 = new PromptDialog2(LegalActivity.this);
								promptDialog2.setText("是否确定添加到我的常用法规？");
								promptDialog2.setMap(map);
								promptDialog2.sethandler(handler);
								
							}
						}};
						
						
						lawTitle.setOnClickListener(listener);
						layInfoLayout.setOnClickListener(listener);
						layout.setOnClickListener(listener);
						layButout.setOnClickListener(listener);
			}else {
				return new LinearLayout(LegalActivity.this);
			}
			return convertView;
		}
	}

	/**
	 * Receives every server reply on the main thread and hides the top progress bar whatever the
	 * message. 102 carries a map with "list", "count" and "keyword": the count goes to the counter
	 * view, and the keyword is kept as reskeyword for the detail screen. 103 means no results: it
	 * still advances the paging counters and drops the footer so scrolling stops asking, and when
	 * no rows are listed it zeroes the counter and alerts. 104 to 106 only show alerts.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progressbar.setVisibility(View.GONE);
			switch (msg.what) {
			case 1:
				// Sent by the scroll thread after it has issued its request; stops that thread.
				mThread.interrupt();
				break;
			case 101:
				Map map = (Map) msg.obj;
				setLawsList(map);
				break;
			case 102:
				Map reMap = (Map) msg.obj;
				List<LawBean> list = (List<LawBean>) reMap.get("list");
				count = "" + reMap.get("count");
				reskeyword = "" + reMap.get("keyword");
				lawsCount.setText(count);
					
				addView(list);
				break;
			case 103:			
					if (data.isEmpty()) {
						lawsCount.setText("0");
					}
					if (mListView != null) {
						startIndex += size;
						Log.v("startindex",startIndex + "");
						adapter.count += size;
						adapter.notifyDataSetChanged();
						mListView.removeFooterView(loadingLayout);
					}
					if (data.isEmpty()) {
						Util.alertResult("没有找到相关法规！", LegalActivity.this);
					}
				
				break;
			case 104:
				Util.alertResult("操作失败，请稍后重试！", LegalActivity.this);
				break;
			case 1001:
				// A failed next-page request gives its page back, so scrolling asks again.
				if (!refreshItem) {
					page--;
					refreshItem = true;
				}
				break;
			case 105:
				Util.alertResult("添加成功！", LegalActivity.this);
				break;
			case 106:
				Util.alertResult("本篇法规已经添加！", LegalActivity.this);
				break;
			}
		}
	};
	/**
	 * Reads the list, count and keyword of a 101 reply into locals only; no field or view is
	 * changed.
	 */
	private void setLawsList(Map map) {
		List<LawBean> list = (List<LawBean>)map.get("list");
		String count="" + map.get("count");
		
		String reskeyword="" + map.get("keyword");
		
	}
	private LinearLayout listInfo;
	/**
	 * Sends a first-page style request: isFirst true makes the 102 reply rebuild the adapter in
	 * addView. keyword, court and username come from the intent. The "keyWrod" key is passed to
	 * HttpClintGet as it stands.
	 */
	public void getLaws(){
		progressbar.setVisibility(View.VISIBLE);
		isFirst=true;
		HttpClintGet getClint = new HttpClintGet(handler);
		Map map = new HashMap();

		map.put("username", username);
		map.put("court", court);
		map.put("keyWrod", keyword);
		map.put("page", page);
		map.put("pagesize", "10");
		map.put("dbn", "nbk");
		if ("time".equals(sortMethod)) {
			map.put("sort", "2");
		} else {
			map.put("sort", "1");
		}
		getClint.getLawsList(map);
	}
	/**
	 * Same request as getLaws but with isFirst false, so the reply only appends rows and a new
	 * footer to the existing list; page must already be incremented by the caller.
	 */
	private void getLawsListAgain() {
		isFirst=false;
		HttpClintGet getClint = new HttpClintGet(handler);
		Map map = new HashMap();
		
		map.put("username", username);
		map.put("court", court);
		map.put("keyWrod", keyword);
		map.put("page", page);
		map.put("pagesize", "10");
		map.put("dbn", "nbk");
		if ("time".equals(sortMethod)) {
			map.put("sort", "2");
		} else {
			map.put("sort", "1");
		}
		System.out.println("------map===>"+map);
		getClint.getLawsList(map);
	}
    List<Map<String, String>> data;
	/**
	 * Appends one map per LawBean to data, numbering titles with the running dataCount, so a
	 * second page of ten gets 11 to 20. A null list returns null before touching any state. When
	 * the list view exists it advances startIndex and adapter.count by size and removes the
	 * current footer. It then sets refreshItem again so the next scroll can load more. The
	 * back-to-top button appears once more than ten rows are held.
	 */
	private List<Map<String, String>> getdata(List<LawBean> laws) {
		if (laws==null) {
			return null;
		}
		Iterator<LawBean> lawsList = laws.iterator();
		while(lawsList.hasNext()){
			dataCount=dataCount+1;
		LawBean lawBean = lawsList.next();
		Map<String, String> map = new HashMap<String, String>();
		map.put("id",lawBean.getId() );
		map.put("title",dataCount+"."+ lawBean.getTitle());
		map.put("releaseUnit", lawBean.getReleaseUnit());
		map.put("releaseTime", lawBean.getReleaseTime());
		map.put("abolishState", lawBean.getAbolishState());
		map.put("textPath", lawBean.getTextPath());
		data.add(map);
		}

		if (mListView != null) {
			startIndex += size;
			Log.v("startindex",startIndex + "");
			adapter.count += size;
			adapter.notifyDataSetChanged();
			mListView.removeFooterView(loadingLayout);
		}
		refreshItem=true;
		if (data.size()>10) {
			goHeadButton.setVisibility(View.VISIBLE);
		}
		return data;
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
	/**
	 * Hides the soft keyboard from the search field's window; isActive only reports whether some
	 * view is taking input.
	 */
	private void closeInputMethod() {
        InputMethodManager imm=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);  
        boolean isOpen=imm.isActive();  
        if(isOpen){  
            imm.hideSoftInputFromWindow(searchListKeyWord.getWindowToken(),0);  
        }  
    }
	/**
	 * Menu ids 2 to 4 open the saved list with the user and court, call exitApp, or show the about
	 * dialog; the super call still runs for every id.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 2:
			Intent intent2 = new Intent(this,MyCollectionListActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("username", username);
			bundle.putString("court", court);
			intent2.putExtras(bundle);
			startActivity(intent2);
			break;
		case 3:
			exitApp();
			break;
		case 4:
			new  AboutDialog(this);
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_list_searchButton:
			closeInputMethod();
			// The keyword field is overwritten even when the input is blank, but the new
			// ResultTabActivity receives the trimmed value with index "4".
			keyword = searchListKeyWord.getText().toString();
			if ("".equals(keyword.trim())) {
				Util.alertResult("请输入检索条件！", this);
				return;
			}else {
				Intent intent = new Intent(this, ResultTabActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("keyword", keyword.trim());
				bundle.putString("username", username);
				bundle.putString("court", court);
				bundle.putString("index", "4");
				intent.putExtras(bundle);
				startActivity(intent);
			}
			break;
		case R.id.search_list_backButton:
			finish();
			break;
		// Both sort buttons reset rows, numbering and page, then reload from page one. The two
		// swapped backgrounds mark which sort is active.
		case R.id.search_list_sort1:
			progressbar.setVisibility(View.VISIBLE);
			dataCount=0;
			data=new ArrayList<Map<String,String>>();
			sortMethod="";
			page=1;
			goHeadButton.setVisibility(View.INVISIBLE);
			getLaws();
			searchListSort1.setBackgroundResource(R.drawable.law_search_list_page_result_layout_back2_04);
			searchListSort2.setBackgroundResource(R.drawable.law_search_list_page_result_layout_back2_05);
			break;
		case R.id.search_list_sort2:// 按时间排序
			progressbar.setVisibility(View.VISIBLE);
			dataCount=0;
			data=new ArrayList<Map<String,String>>();
			sortMethod="time";
			page=1;
			goHeadButton.setVisibility(View.INVISIBLE);
			getLaws();
			searchListSort1.setBackgroundResource(R.drawable.law_search_list_page_result_layout_back2_05);
			searchListSort2.setBackgroundResource(R.drawable.law_search_list_page_result_layout_back2_04);
			break;
		case R.id.search_result_go_head_button: //返回列表首页
			mListView.setSelection(0);
			break;
		}
	}
	
	
	/**
	 * totalItemCount includes the footer, so it equals data.size()+1 while the adapter count
	 * matches the loaded rows. For example, with 10 rows the total is 11; showing items 3 to 10
	 * gives 3+8=11 >= 10, so the next page is requested. When the total exceeds data.size()+1, the
	 * adapter has run ahead of the real rows and the footer is removed.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (firstVisibleItem+visibleItemCount>=totalItemCount-1 && totalItemCount<=data.size()+1) {
				if (refreshItem) {
					refreshItem = false;
					if (mThread == null || !mThread.isAlive()) {
						mThread = new Thread() {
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
		} else if (totalItemCount>data.size()+1) {
			if (mListView!=null) {
				mListView.removeFooterView(loadingLayout);
			}
		}
	}
	
	/**
	 * Sends the saved-law map through a new HttpClintGet bound to the same handler, so its result
	 * arrives as one of the handler's numbered messages.
	 */
	public void addCollectionLaw(Map map) {
		HttpClintGet get=new HttpClintGet(handler);
		get.addCollectionLaw(map);
	}
	
}
