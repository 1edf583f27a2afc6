/*
 * Shows a search box, the last update date and the user's five most recent saved laws, and hands
 * searches, detail views and deletions to other screens. onCreate takes the user and court from
 * the launching intent or uses defaults. It then either asks for an update check or, when a
 * keyword arrives, jumps straight to the search screen. Network answers come back as messages to
 * the shared handler: message 101 stores the update time, requests the saved-law list and builds
 * the layout, and message 102 turns the list into row maps for the adapter. username, court, data
 * and dataCount are shared state that the click listeners read and that reloads reset.
 */
package com.ralmeren.lawsearch;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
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
import android.widget.TextView;

import com.ralmeren.lawsearch.bean.LawBean;
import com.ralmeren.lawsearch.util.AboutDialog;
import com.ralmeren.lawsearch.util.HttpClintGet;
import com.ralmeren.lawsearch.util.PromptDialog3;
import com.ralmeren.lawsearch.util.Util;
import com.telvefen.sdls.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends BaseActivity implements AbsListView.OnScrollListener {
	private EditText keyWord;
	private TextView upTimeView;
	private TextView mainSearchButton;
	
	private String username;
	private String court;
	/**
	 * Filled from the "uptime" field of message 101 before init shows it, so it is null until that
	 * message arrives.
	 */
	private String upTime;
	
	private LowsListViewAdapter adapter;
	private ListView mListView;
	
	/**
	 * Running row number used as the title prefix. getdata keeps adding to it across calls, so
	 * every reload path sets it to 0 first; without that, a second load of five rows would be
	 * numbered 6 to 10.
	 */
	private int dataCount = 0;
	/**
	 * Starts true so that the first onResume, which follows onCreate's own request, does not start
	 * a second reload.
	 */
	private boolean isFist = true;
	/**
	 * Row maps read by the adapter by position. It is null until message 102 replaces it with a
	 * new list and getdata fills it.
	 */
	List<Map<String, String>> data;
	
	/**
	 * Set to "searchApp" only when onCreate forwarded a keyword straight to the search screen.
	 */
	private String fromState = "";
	
	/* handler处理 */
    private Handler handler = new Handler() {  
        @Override
		public void handleMessage(Message msg) {
            switch (msg.what) {
            // 请求更新结果
            case 101:
                // The reply is expected to be a JSON object with "appurl" and "uptime". If either
                // key is missing, getString throws JSONException and the user gets the
                // internal-error alert instead of a layout.
                String resStr = (String)msg.obj;
                JSONObject obj = null;
                try {
            		obj = new JSONObject(resStr);
            		@SuppressWarnings("unused")
					String appurl = obj.getString("appurl");
            		upTime = obj.getString("uptime");
            		
            		// The collection request is sent before init installs the layout. init is the
            		// only place setContentView runs, so the main screen appears only once this
            		// message succeeds.
            		initMyCollection();
    		        init();
    				
            	} catch (JSONException e) {
            		e.printStackTrace();
            		Util.alertResult("内部错误，请重试！", WelcomeActivity.this);
            	}
            	
            	break;
            // 常用法规列表结果
            case 102:
            	@SuppressWarnings("unchecked")
				Map<String, Object> map = (Map<String, Object>) msg.obj;
				// The payload is a map whose "list" entry holds the LawBean objects for the first
				// page.
				List<LawBean> list = (List<LawBean>)map.get("list");
            	
            	// A fresh list is needed because getdata only appends; reusing the old one would
            	// show the previous rows again before the new ones.
            	data = new ArrayList<Map<String, String>>();
            	addView(list);
            	
            	break;
            case 104:
            	Util.alertResult("操作失败，请稍后重试！", WelcomeActivity.this);
            	break;
            case 105:
            	Util.alertResult("删除成功！", WelcomeActivity.this);
            	// The counter is cleared before reloading so the refreshed titles are numbered
            	// from 1 again.
            	dataCount = 0;
            	initMyCollection();
            	break;
            case 1001:
            	Util.alertResult("内部错误，请重试！", WelcomeActivity.this);
            	break;
            }
        }  
    };  
    
    /**
     * Fills data, then attaches a new adapter and registers this activity as scroll listener. The
     * list view is looked up in the law_main layout that init installs.
     */
    private void addView(List list) {
		getdata(list);
		mListView = (ListView) findViewById(R.id.my_collection_list);
		if (mListView == null)
			return;
		adapter = new LowsListViewAdapter();
		// 绑定数据
		mListView.setAdapter(adapter);
		mListView.setOnScrollListener(this);
		mListView.setTextFilterEnabled(true);
		mListView.setDivider(null);
	}
    
    // 将法规列表转换为显示数据
	private List<Map<String, String>> getdata(List list) {
		// A null list leaves data empty and untouched, so the adapter then shows only blank
		// placeholder rows.
		if(list == null)
			return null;
		Iterator it = list.iterator();
		while(it.hasNext()) {
			dataCount++;
			LawBean law = (LawBean) it.next();
			Map<String, String> map = new HashMap<String, String>();
			map.put("id", law.getId());
			// The title gets the running number and a dot in front. With dataCount at 2, a bean
			// titled "X" becomes "3.X". The click listener later removes everything up to the
			// first dot.
			map.put("title", dataCount + "."+ law.getTitle());
			map.put("releaseUnit", law.getReleaseUnit());
			map.put("releaseTime", law.getReleaseTime());
			map.put("abolishState", law.getAbolishState());
			map.put("textPath", law.getTextPath());
			
			data.add(map);
		}

		return data;
	}
	
	// 初始化主界面
    private void init() {
    	// Replaces the whole content view each time message 101 arrives, so every view reference
    	// is looked up again here.
    	setContentView(R.layout.law_main);
        keyWord = (EditText) findViewById(R.id.main_key_word);
         
        upTimeView = (TextView) findViewById(R.id.up_time);
        upTimeView.setText("最新更新日期："+upTime);
        
        mainSearchButton = (TextView) findViewById(R.id.main_search_button);
        // The keyword is passed on even when empty, together with the current user and court.
        mainSearchButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String keywordStr = keyWord.getText().toString();
				
				// 关闭软键盘
				closeInputMethod();
				
				// 进入搜索页面
				Intent intent = new Intent(WelcomeActivity.this, SearchListActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("keyword", keywordStr);
				// 传递登录信息用户名和法院ID
				bundle.putString("username", username);
				bundle.putString("court", court);
				intent.putExtras(bundle);
				startActivity(intent);
			}
        });
		
    }

    @Override
	protected void onResume() {
		super.onResume();
		// After a keyword launch, coming back from the search screen ends the app without a
		// prompt, using the BaseActivity method.
		if("searchApp".equals(fromState) && !isFist) {
			// 如果是从其他地方启动的搜索activity
			exitAppNoDialog();
		}
		System.out.println("-----我回来了，哈哈----" + isFist);
		// On every later resume the counter is reset and the list is requested again, so changes
		// made on other screens appear here.
		if (!isFist) {
			dataCount = 0;
			initMyCollection();
		}else{
			isFist = false;
		}
	}
    
	// 初始化常用法规中数据
	private void initMyCollection() {
		// 查询五条
		HttpClintGet vp = new HttpClintGet(handler);
		Map<String, String> map = new HashMap<String, String>();
		map.put("username", username);
		map.put("court", court);
		map.put("page", "1");// 第一页
		map.put("pagesize", "5");// 每页5条
		map.put("sort", "1");// 倒序
		vp.getMyCollection(map);
	}
	
	// 获取版本号
    protected String getVersionName(Context context) {
    	try {
    		// 获取packagemanager的实例
    		PackageManager packageManager = context.getPackageManager();
    		// 按当前包名获取包信息
    		PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(),0);
    		String version = packInfo.versionName;
    		return version;
    	} catch (PackageManager.NameNotFoundException e) {
    		e.printStackTrace();
    	}
    	return "";
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		
		Bundle bundle = new Bundle();
		// The new Bundle is replaced right away by the intent extras, which are null when the
		// activity is launched without any.
		bundle = this.getIntent().getExtras();
		if (bundle == null) {
			
			// 默认法院和用户名
			username = "-1347690246";
			court = "999";
			
			HttpClintGet vp = new HttpClintGet(handler);
			// 查询版本更新
			Map<String, String> params = new HashMap<String, String>();
			params.put("username",username);
			params.put("court",court);
			params.put("version",getVersionName(WelcomeActivity.this));// 版本
			vp.parserGet(params);
		}else{
			// The incoming user name is read from key "name", while every outgoing bundle in this
			// class uses "username".
			username = bundle.getString("name");// 用户名
			court = bundle.getString("court");// 法院
			// 搜索关键字
			String keyword = bundle.getString("keyword"); 
			System.out.println("----username==>"+username+"---court==>"+court+"--keyword==>"+keyword+"--");
			// With no user or court, only an alert is shown. No request is sent, so message 101
			// never comes and init never sets a layout.
			if (Util.strIsNull(username) || Util.strIsNull(court)) {
				System.out.println("----用户名和法院不能空-------");
				Util.alertResult("内部错误，请重试！", WelcomeActivity.this);
			}else{
				
				// Without a keyword, this follows the same update-check path as a launch without
				// extras.
				if (Util.strIsNull(keyword)) {
					// 如果keyword是空，查询版本更新
					HttpClintGet vp = new HttpClintGet(handler);
					Map<String, String> params = new HashMap<String, String>();
					params.put("username",username);
					params.put("court",court);
					params.put("version",getVersionName(WelcomeActivity.this));// 版本
					vp.parserGet(params);
					
				}else{
					// 有关键字时直接转到搜索
					
					closeInputMethod();
					
					// Remembered so that onResume closes the app when the user returns from this
					// search.
					fromState = "searchApp";
					// 进入搜索页面
					Intent intent = new Intent(WelcomeActivity.this, SearchListActivity.class);
					Bundle b = new Bundle();
					b.putString("keyword", keyword);
					// 传递登录信息用户名和法院ID
					b.putString("username", username);
					b.putString("court", court);
					intent.putExtras(b);
					startActivity(intent);
				}
				
			}
		}
	}
    
    
    // 关闭软键盘
    private void closeInputMethod() {
		// isActive reports whether the input method is active for some view.
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
		boolean isOpen = imm.isActive();
		// 主界面未初始化时输入框尚不存在
		if (isOpen && keyWord != null) {
			imm.hideSoftInputFromWindow(keyWord.getWindowToken(), 0);
		}
    }
    
    /**
	 * 
	 * 从URL中获取JSON
	 * 
	 * @param url
	 *            URL
	 * @return JSON对象
	 */
	private JSONObject GetJsonObject(String url) {
		// Reads the whole response body line by line into one string, dropping line breaks, and
		// parses it as a JSON array. Any exception from the request or the parsing is printed and
		// leaves jsonArray null.
		HttpClient client = new DefaultHttpClient();
		StringBuilder builder = new StringBuilder();
		JSONArray jsonArray = null;
		HttpGet myget = new HttpGet(url);
		try {
			HttpResponse response = client.execute(myget);
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(response.getEntity().getContent()));
			String s = reader.readLine();
			while (s != null) {
				builder.append(s);
				s = reader.readLine();
			}
			jsonArray = new JSONArray(builder.toString());
			for (int i = 0; i < 2; i++) {
				jsonArray.getJSONObject(i);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		try {
			return jsonArray.getJSONObject(5);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

    /**
	 * 监听页面跳转
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem mi) {
		// Item 2 opens the saved-laws screen with the current user and court, 3 exits through
		// BaseActivity, and 4 shows the about dialog. The superclass result is returned in every
		// case.
		switch (mi.getItemId()) {
		case 2:
			Intent intent = new Intent(WelcomeActivity.this, MyCollectionListActivity.class);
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
			// 关于
			new AboutDialog(WelcomeActivity.this);
			break;
		}
		
		return super.onOptionsItemSelected(mi);
	}
	
	// 删除法规
	public void delCollectionLaw(Map<String, String> map) {
		HttpClintGet vp = new HttpClintGet(handler);
		vp.delCollectionLaw(map);
	}

	/**
	 * Empty; the activity is registered as the list's scroll listener in addView, but scrolling
	 * triggers nothing.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	// 动态适配
	class LowsListViewAdapter extends BaseAdapter {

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

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View layout;
			// 只装了前5条数据
			if (position < 5) {
				if (position < data.size()) {
					// 创建列表项视图
					layout = LayoutInflater.from(getApplicationContext()).inflate(R.layout.law_my_collection_list, null);
					
					final TextView titleRef = (TextView) layout.findViewById(R.id.law_title_s);
					TextView releaseUnitRef = (TextView) layout.findViewById(R.id.law_release_unit);
					TextView releaseTimeRef = (TextView) layout.findViewById(R.id.law_release_time);
					TextView idRef = (TextView) layout.findViewById(R.id.law_id);
					TextView abolishStateRef = (TextView)layout.findViewById(R.id.law_abolishState);
					TextView textPathRef = (TextView)layout.findViewById(R.id.law_textPath);
					// The law_state_textPath view receives the abolish state with its leading "4"
					// removed, or the whole state otherwise.
					TextView textPathRef2 = (TextView)layout.findViewById(R.id.law_state_textPath);
					// law_info_layout 点击跳往详细页面
					final LinearLayout infoLayout = (LinearLayout) layout.findViewById(R.id.law_info_layout);
					final LinearLayout butLayout = (LinearLayout) layout.findViewById(R.id.law_but_layout);
					TextView but = (TextView) layout.findViewById(R.id.textView1);
					final LinearLayout lawLayout = (LinearLayout) layout.findViewById(R.id.lawlayout);
					
					TextView titleRef2 = (TextView) layout.findViewById(R.id.law_but_title);
					TextView releaseUnitRef2 = (TextView) layout.findViewById(R.id.law_but_release_unit);
					TextView releaseTimeRef2 = (TextView) layout.findViewById(R.id.law_but_release_time);
					TextView idRef2 = (TextView) layout.findViewById(R.id.law_but_id);
					TextView abolishStateRef2 = (TextView)layout.findViewById(R.id.law_but_abolishState);
					TextView textPathRef3 = (TextView)layout.findViewById(R.id.law_but_textPath);
					TextView releaseUnitAndTimeView = (TextView) layout.findViewById(R.id.law_release_unit_and_time);
					
					// 标题
					String s2 = data.get(position).get("title");
					// Titles pass through Html.fromHtml, so markup in a title is rendered. The
					// same text fills both the visible title and the hidden button-layout copy.
					CharSequence ss  =   Html.fromHtml(s2); 
					titleRef.setText(ss);
					titleRef2.setText(ss);
					releaseUnitRef.setText(data.get(position).get("releaseUnit"));
					releaseTimeRef.setText(data.get(position).get("releaseTime"));
					
					idRef.setText(data.get(position).get("id"));
					abolishStateRef.setText(data.get(position).get("abolishState"));
					textPathRef.setText(data.get(position).get("textPath"));
					// 弹出式工具栏详细信息
					releaseUnitRef2.setText(data.get(position).get("releaseUnit"));
					releaseTimeRef2.setText(data.get(position).get("releaseTime"));
					idRef2.setText(data.get(position).get("id"));
					abolishStateRef2.setText(data.get(position).get("abolishState"));
					textPathRef3.setText(data.get(position).get("textPath"));
					
					// 带html
					 String abolishState = data.get(position).get("abolishState");
					// An empty or blank abolish state shows only unit and release time. Any
					// non-blank state adds a coloured marker to that line.
					if(abolishState!=null&&!"".equals(abolishState.trim())){
						String releaseUnitAndTime = data.get(position).get("releaseUnit")+"    "+data.get(position).get("releaseTime");
						// Only the first character is checked. A state "4abc" gets the 部分废止 marker
						// and "abc" in the state view. Any other value, such as "2", gets the 已废止
						// marker and is shown whole.
						if("4".equals(abolishState.subSequence(0, 1))){
							releaseUnitAndTime = releaseUnitAndTime+"    <font color=#87A3CC>部分废止</font>";
							textPathRef2.setText(abolishState.subSequence(1, abolishState.length()));
						}else{
							releaseUnitAndTime = releaseUnitAndTime+"    <font color=#87A3CC>已废止</font>";
							textPathRef2.setText(abolishState);
						}
						
						CharSequence s  =   Html.fromHtml(releaseUnitAndTime);
						releaseUnitAndTimeView.setText(s);
					}else{
						releaseUnitAndTimeView.setText(data.get(position).get("releaseUnit")+"    "+data.get(position).get("releaseTime"));
					}
					
					

					// One listener serves all four views and chooses its branch by comparing the
					// clicked view with each captured reference.
					View.OnClickListener listener = new View.OnClickListener() {
						public void onClick(View v) {
							String title = "";
							String id = "";
							String releaseUnit = "";
							String releaseTime = "";
							String abolishState = "";
							String textPath = "";
							// Values are collected by walking the child views by id rather than
							// from data.get(position), so they are the strings shown in the row.
							if (v == titleRef) {
								Log.e("", "列表内容被点击了");
								for (int j = 0; j < lawLayout.getChildCount(); j++) {
									if (lawLayout.getChildAt(j).getId() == R.id.law_title_s) {
										TextView tv = (TextView) lawLayout.getChildAt(j);
										title = tv.getText().toString();
									} else if (lawLayout.getChildAt(j).getId() == R.id.law_info_layout) {
										LinearLayout ly = (LinearLayout) lawLayout.getChildAt(j);
										for (int k = 0; k < ly.getChildCount(); k++) {
											if (ly.getChildAt(k).getId() == R.id.law_id) {
												TextView tv = (TextView) ly.getChildAt(k);
												id = tv.getText().toString();
											} else if (ly.getChildAt(k).getId() == R.id.law_release_unit) {
												TextView tv = (TextView) ly.getChildAt(k);
												releaseUnit = tv.getText().toString();
											} else if (ly.getChildAt(k).getId() == R.id.law_release_time) {
												TextView tv = (TextView) ly.getChildAt(k);
												releaseTime = tv.getText().toString();
											} else if (ly.getChildAt(k).getId() == R.id.law_abolishState) {
												TextView tv = (TextView) ly.getChildAt(k);
												abolishState = tv.getText().toString();
											} else if (ly.getChildAt(k).getId() == R.id.law_textPath) {
												TextView tv = (TextView) ly.getChildAt(k);
												textPath = tv.getText().toString();
											}

										}
									}
								}
								
								// 按.分割字符串
								if(title !=null)
									title = title.substring(title.indexOf(".")+1, title.length());
								// 按：分割字符串
								if(releaseUnit !=null)
									releaseUnit = releaseUnit.substring(releaseUnit.indexOf(":")+1, releaseUnit.length());
								if(releaseTime !=null)
									releaseTime = releaseTime.substring(releaseTime.indexOf(":")+1, releaseTime.length());
								
								Log.e("", "id=" + id + ",title=" + title + ",releaseUnit=" + releaseUnit + ",releaseTime=" + releaseTime+",abolishState="+abolishState+",textPath="+textPath);

								// 进入详细信息
								Intent intent = new Intent(WelcomeActivity.this, com.ralmeren.lawsearch.SearchListInfoActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("keyword", "");
								bundle.putString("id", id);
								bundle.putString("title", title);
								bundle.putString("releaseUnit", releaseUnit);
								bundle.putString("releaseTime", releaseTime);
								bundle.putString("abolishState", abolishState);
								bundle.putString("textPath", textPath);
								bundle.putString("username", username);
								bundle.putString("court", court);
								bundle.putString("hidAddBut", "hid");
								intent.putExtras(bundle);
								startActivity(intent);
							}

							// Same as the title branch.
							if (v == infoLayout) {
								Log.e("", "列表内容被点击了");
								for (int j = 0; j < lawLayout.getChildCount(); j++) {
									if (lawLayout.getChildAt(j).getId() == R.id.law_title_s) {
										TextView tv = (TextView) lawLayout.getChildAt(j);
										title = tv.getText().toString();
									} else if (lawLayout.getChildAt(j).getId() == R.id.law_info_layout) {
										LinearLayout ly = (LinearLayout) lawLayout.getChildAt(j);
										for (int k = 0; k < ly.getChildCount(); k++) {
											if (ly.getChildAt(k).getId() == R.id.law_id) {
												TextView tv = (TextView) ly.getChildAt(k);
												id = tv.getText().toString();
											} else if (ly.getChildAt(k).getId() == R.id.law_release_unit) {
												TextView tv = (TextView) ly.getChildAt(k);
												releaseUnit = tv.getText().toString();
											} else if (ly.getChildAt(k).getId() == R.id.law_release_time) {
												TextView tv = (TextView) ly.getChildAt(k);
												releaseTime = tv.getText().toString();
											} else if (ly.getChildAt(k).getId() == R.id.law_abolishState) {
												TextView tv = (TextView) ly.getChildAt(k);
												abolishState = tv.getText().toString();
											} else if (ly.getChildAt(k).getId() == R.id.law_textPath) {
												TextView tv = (TextView) ly.getChildAt(k);
												textPath = tv.getText().toString();
											}

										}
									}
								}
								// 按.分割字符串
								if(title !=null)
									title = title.substring(title.indexOf(".")+1, title.length());
								// 按：分割字符串
								if(releaseUnit !=null)
									releaseUnit = releaseUnit.substring(releaseUnit.indexOf(":")+1, releaseUnit.length());
								if(releaseTime !=null)
									releaseTime = releaseTime.substring(releaseTime.indexOf(":")+1, releaseTime.length());
								
								Log.e("", "id=" + id + ",title=" + title + ",releaseUnit=" + releaseUnit + ",releaseTime=" + releaseTime+",abolishState="+abolishState+",textPath="+textPath);

								// 进入详细信息
								Intent intent = new Intent(WelcomeActivity.this, com.ralmeren.lawsearch.SearchListInfoActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("keyword", "");
								bundle.putString("id", id);
								bundle.putString("title", title);
								bundle.putString("releaseUnit", releaseUnit);
								bundle.putString("releaseTime", releaseTime);
								bundle.putString("abolishState", abolishState);
								bundle.putString("textPath", textPath);
								bundle.putString("username", username);
								bundle.putString("court", court);
								bundle.putString("hidAddBut", "hid");
								intent.putExtras(bundle);
								startActivity(intent);
							}
							
							// Reads the hidden copies in the button layout. The title here keeps
							// its number prefix and the unit and time keep any colon prefix.
							if (v == butLayout) {
								Log.e("", "添加按钮被点击了");
								for (int j = 0; j < butLayout.getChildCount(); j++) {
									if (butLayout.getChildAt(j).getId() == R.id.law_but_title) {
										TextView tv = (TextView) butLayout.getChildAt(j);
										title = tv.getText().toString();
									} else if (butLayout.getChildAt(j).getId() == R.id.law_but_id) {
										TextView tv = (TextView) butLayout.getChildAt(j);
										id = tv.getText().toString();
									} else if (butLayout.getChildAt(j).getId() == R.id.law_but_release_unit) {
										TextView tv = (TextView) butLayout.getChildAt(j);
										releaseUnit = tv.getText().toString();
									} else if (butLayout.getChildAt(j).getId() == R.id.law_but_release_time) {
										TextView tv = (TextView) butLayout.getChildAt(j);
										releaseTime = tv.getText().toString();
									} else if (butLayout.getChildAt(j).getId() == R.id.law_but_abolishState) {
										TextView tv = (TextView) butLayout.getChildAt(j);
										abolishState = tv.getText().toString();
									} else if (butLayout.getChildAt(j).getId() == R.id.law_but_textPath) {
										TextView tv = (TextView) butLayout.getChildAt(j);
										textPath = tv.getText().toString();
									}
								}
								
								Log.e("", "id=" + id + ",title=" + title + ",releaseUnit=" + releaseUnit + ",releaseTime=" + releaseTime+",abolishState="+abolishState+",textPath="+textPath);

								// 确认后从常用法规中删除
								
								Map<String, String> map = new HashMap<String, String>();
								
								map.put("username", username);
								map.put("court", court);
								// The law id is sent under "rid", with the user, court and the raw
								// row fields.
								map.put("rid", id);
								map.put("title", title);
								map.put("releaseUnit", releaseUnit);
								map.put("releaseTime", releaseTime);
								map.put("textPath", textPath);
								map.put("abolishState", abolishState);
								
								// No request is sent here; the dialog only receives the prompt,
								// the map and this activity's handler.
								PromptDialog3 td = new PromptDialog3(WelcomeActivity.this);
								td.setText("是否确定从我的常用法规中删除？");
								td.setMap(map);
								td.sethandler(handler);
								
							}
							
						}
					};
					
					infoLayout.setOnClickListener(listener);
					titleRef.setOnClickListener(listener);
					// lawLayout also gets the listener, but none of the branches compares against
					// it, so a click on it does nothing.
					lawLayout.setOnClickListener(listener);
					butLayout.setOnClickListener(listener);
		
					
				}else{
					// Positions past the loaded rows get an empty layout so that getCount's fixed
					// 10 can still be served.
					layout = new LinearLayout(WelcomeActivity.this);
				}
			} else {
				// 如果不是只装了前5条数据则不处理
				layout = new LinearLayout(WelcomeActivity.this);
			}
			
			return layout;
			
		}

	}
	

	
}
