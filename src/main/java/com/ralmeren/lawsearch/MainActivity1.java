/*
 * Home screen of the law search app: it picks up the user name, court and optional keyword from
 * the launching intent, or falls back to fixed defaults, then either forwards a keyword straight
 * to SearchListActivity or asks HttpClintGet for startup data. Every network helper is given the
 * shared handler, which turns replies into the update-date label, the button wiring in init() and
 * a short list of at most five saved laws. The counter dataCount and the list data are shared by
 * the handler, getdata and the adapter, so dataCount must be reset to 0 before each reload or the
 * row numbers keep growing. Row clicks open SearchListInfoActivity or raise a delete prompt.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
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
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also registers itself as the list's scroll listener in addView, but both scroll callbacks are
 * empty.
 */
public class MainActivity1 extends BaseActivity implements OnScrollListener {

	private EditText keyWord;
	private TextView upTimeView;
	private LinearLayout cyfg, sfjs, flwj;
	private TextView mainSearchButton,search_list_backButton;
	private ImageView setting;
	private String username, court, upTime;
	/**
	 * Running row number that getdata adds to each title, such as "1." or "2."; it only restarts
	 * when code sets it back to 0.
	 */
	private int dataCount = 0;
	/**
	 * True until the first onResume, which lets that first resume skip the reload that onCreate
	 * has already started.
	 */
	private boolean isFist = true;
	private ListView mListView;
	private LowsListViewAdapter adapter;
	/**
	 * Rows for the adapter, one map per law; it is replaced with a new list on each case 102
	 * message.
	 */
	List<Map<String, String>> data;

	/**
	 * Set to "searchApp" when onCreate hands a keyword straight to SearchListActivity, so that a
	 * later resume closes the app.
	 */
	private String fromState = "";

	

	/**
	 * Receives the results for every HttpClintGet built in this class and branches on msg.what;
	 * 101 carries a JSON string and 102 a map holding a "list" of LawBean.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 101:
				String resStr = (String) msg.obj;
				try {
					JSONObject obj = new JSONObject(resStr);
					// The value is thrown away, but getString throws JSONException when "appurl"
					// is missing, so such a reply goes to the error alert and init() is never
					// reached.
					obj.getString("appurl");
					upTime = obj.getString("uptime");
					
					// The saved-law request is sent before init() wires the views; init() also
					// reads upTime, which is set just above.
					initMyCollection();
					init();
				} catch (JSONException e) {
					e.printStackTrace();
					Util.alertResult("内部错误，请重试！", MainActivity1.this);
				}

				break;
			// After a delete, dataCount goes back to 0 so the reloaded rows are numbered again
			// from 1.
			case 105:
				Util.alertResult("删除成功！", MainActivity1.this);
				dataCount = 0;
				initMyCollection();
				break;
			case 102:
				Map<String, Object> bulletinMap = (Map<String, Object>) msg.obj;
				List<LawBean> list = (List<LawBean>) bulletinMap.get("list");

				// A fresh list is needed because getdata appends to data instead of replacing it.
				data = new ArrayList<Map<String, String>>();
				addView(list);
				break;
			case 104:
				Util.alertResult("操作失败，请稍后重试！", MainActivity1.this);
				break;
			case 1001:
				Util.alertResult("内部错误，请重试！", MainActivity1.this);
				break;
			}
		};
	};
	
	
	/**
	 * Fills data from the beans, then sets a new adapter on the list view each time, so the list
	 * redraws from the current data.
	 */
	private void addView(List list)
	{
		getdata(list);
		mListView=(ListView)findViewById(R.id.my_collection_list);
		adapter = new LowsListViewAdapter();
		mListView.setAdapter(adapter);
		mListView.setOnScrollListener(this);
		mListView.setTextFilterEnabled(true);
		mListView.setDivider(null);

	}
	
	/**
	 * Turns each LawBean into a string map keyed as the adapter reads it, and adds the rows to the
	 * shared data list. A null list returns null and leaves data empty.
	 */
	private List<Map<String,String>> getdata(List<LawBean> list)
	{
		if(list==null)
		{
			return null;
		}else{
			for(LawBean law:list)
			{	
				dataCount = dataCount+1;
				Map<String, String> map = new HashMap<String, String>();
				map.put("id", law.getId());
				// With dataCount at 0 before the call, three beans titled A, B, C become "1.A",
				// "2.B", "3.C"; the click handler later removes this prefix.
				map.put("title", dataCount+"."+law.getTitle());
				map.put("releaseUnit", law.getReleaseUnit());
				map.put("releaseTime", law.getReleaseTime());
				map.put("abolishState", law.getAbolishState());
				map.put("textPath", law.getTextPath());
				data.add(map);
			}
			return data;
		}
	}

	/**
	 * Finds the home-screen views and attaches their listeners; it only runs from the case 101
	 * reply, so until then keyWord and the buttons are unset.
	 */
	private void init() {
		keyWord = (EditText) findViewById(R.id.main_key_word);
		upTimeView=(TextView)findViewById(R.id.up_time);
		upTimeView.setText("最新更新日期："+upTime);
		cyfg = (LinearLayout) findViewById(R.id.cyfg);
		sfjs = (LinearLayout) findViewById(R.id.sfjs);
		flwj = (LinearLayout) findViewById(R.id.flwj);
		setting=(ImageView)findViewById(R.id.setting);
		search_list_backButton=(TextView)findViewById(R.id.search_list_backButton);
		search_list_backButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}});
		cyfg.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity1.this,
						MyCollectionListActivity.class);
				// Passes on this activity's own launch extras unchanged when there are any, so
				// MyCollectionListActivity gets the same "name" and "court" keys.
				Bundle bundle = getIntent().getExtras();


				if(bundle!=null)
				{
					
					intent.putExtras(bundle);
				}else{
					
					// Without extras it uses the same fixed name and court values that onCreate
					// uses as defaults.
					bundle = new Bundle();
					bundle.putString("name", "-1347690246");
					bundle.putString("court", "999");
					
					intent.putExtras(bundle);
				}
				startActivity(intent);
			}
		});

		// Opens JudicialActivity with the current user and court and always an empty keyword.
		sfjs.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String keywordStr = null;
				keywordStr = keyWord.getText().toString();
				Intent intent = new Intent(MainActivity1.this,
						JudicialActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("username", username);
				bundle.putString("court", court);
				bundle.putString("keyword", "");
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		flwj.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String keywordStr = null;
				keywordStr = keyWord.getText().toString();
				Intent intent = new Intent(MainActivity1.this, LegalActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("username", username);
				bundle.putString("court", court);
				bundle.putString("keyword", "");
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		
		setting.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity1.this, Setting.class);
				startActivity(intent);
			}
		});
		
		mainSearchButton = (TextView) findViewById(R.id.main_search_button);
		mainSearchButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String keywordStr = keyWord.getText().toString();
				// Only trimmed input is checked and forwarded, so "  tax " is sent as "tax" and
				// input that is only spaces brings up the prompt instead.
				if ("".equals(keywordStr.trim())) {
					Util.alertResult("请输入检索条件！", MainActivity1.this);
				} else {
					closeInputMethod();
					Intent intent = new Intent(MainActivity1.this,
							ResultTabActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("keyword", keywordStr.trim());
					bundle.putString("username", username);
					bundle.putString("court", court);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
		
	}
	


	@Override
	protected void onResume() {
		super.onResume();

		// Once onCreate has forwarded a keyword search, any later resume of this screen exits the
		// app.
		if("searchApp".equals(fromState) && !isFist)
		{
			exitAppNoDialog();
		}
		
		
		System.out.println("-----我回来了，哈哈----" + isFist);
		// Resumes after the first one reload the saved-law list with the numbering reset, so
		// changes made in other screens show up.
		if (!isFist) {
			dataCount = 0;
			initMyCollection();
		} else {
			isFist = false;
		}
	}

	/**
	 * Asks for page 1 with 5 rows and sort 1; the adapter also never shows more than 5 rows.
	 */
	private void initMyCollection() {

		HttpClintGet httpClintGet = new HttpClintGet(handler);
		Map<String, String> map = new HashMap<String, String>();
		map.put("username", username);
		map.put("court", court);
		map.put("page", "1");
		map.put("pagesize", "5");
		map.put("sort", "1");
		httpClintGet.getMyCollection(map);
	}

	/**
	 * Returns the app's versionName, or "" when the package lookup fails.
	 */
	protected String getVersionName(Context context) {

		String versionName = "";
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pinfo = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.law_main_new);

		Bundle b = new Bundle();
		b = getIntent().getExtras();
		// With no extras at all, the fixed default name and court are used and the startup request
		// is sent at once.
		if (b == null) {

			username = "-1347690246";
			court = "999";

			HttpClintGet httpClintGet = new HttpClintGet(handler);
			Map<String, String> map = new HashMap<String, String>();
			map.put("username", username);
			map.put("court", court);
			map.put("version", getVersionName(this));
			httpClintGet.parserGet(map);
		} else {
			username = b.getString("name");
			court = b.getString("court");
			String keyword = b.getString("keyword");
			System.out.println("----username==>" + username + "---court==>"
					+ court + "--keyword==>" + keyword + "--");
			// A launch with extras must carry both name and court; if either is missing, only an
			// error alert is shown and nothing is requested.
			if (Util.strIsNull(username) || Util.strIsNull(court)) {
				System.out.println("----用户名和法院不能空-------");
				Util.alertResult("内部错误，请重试！", MainActivity1.this);
			} else {
				// Without a keyword this is a normal start; with one, the home screen is skipped
				// and the search runs straight away.
				if(Util.strIsNull(keyword)){
					HttpClintGet httpClintGet = new HttpClintGet(handler);
					Map<String, String> map = new HashMap<String, String>();
					map.put("username", username);
					map.put("court", court);
					map.put("version", getVersionName(this));
					httpClintGet.parserGet(map);
				}else{
					keyWord = (EditText) findViewById(R.id.main_key_word);
					closeInputMethod();
					
					// Set before startActivity so that the next onResume sees it and closes the
					// app.
					fromState = "searchApp";
					
					
					Intent intent = new Intent(MainActivity1.this,
							SearchListActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("keyword", keyword);
					bundle.putString("username", username);
					bundle.putString("court", court);

					intent.putExtras(bundle);
					startActivity(intent);
					
				}
			}
		}

	}

	/**
	 * Hides the soft keyboard for keyWord's window, and only when the input method manager reports
	 * itself active.
	 */
	private void closeInputMethod() {
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(INPUT_METHOD_SERVICE);
		boolean isOpen = imm.isActive();
		if (isOpen) {
			imm.hideSoftInputFromWindow(keyWord.getWindowToken(), 0); // 隐藏键盘
		}

	}

	private JSONObject GetJsonObject(String url) {
		HttpClient httpClient = new DefaultHttpClient();
		StringBuilder builder = new StringBuilder();
		JSONArray json = null;
		HttpGet httpGet = new HttpGet(url);
		try {
			HttpResponse response = httpClient.execute(httpGet);
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					response.getEntity().getContent()));
			for (String s = reader.readLine(); s != null; s = reader.readLine()) {
				builder.append(s);
			}
			// 将响应文本解析为JSONArray
			json = new JSONArray(builder.toString());
			for (int i = 0; i < 2; i++) {
				json.getJSONObject(i);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			return json.getJSONObject(5);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Menu ids 2, 3 and 4 open the saved list, exit the app and create an AboutDialog; every id is
	 * still passed to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case 2:

			Intent intent = new Intent(this, MyCollectionListActivity.class);
			Bundle bundle = new Bundle();
			// These extras use the key "username", while the cyfg button passes "name" to the same
			// activity.
			bundle.putString("username", username);
			bundle.putString("court", court);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case 3:
			exitApp();
			break;
		case 4:
			AboutDialog aboutDialog = new AboutDialog(this);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	

	/**
	 * Public entry that sends a delete request built from the given map, with the reply going to
	 * the shared handler.
	 */
	public void delCollectionLaw(Map map) {
		HttpClintGet httpClintGet = new HttpClintGet(handler);
		httpClintGet.delCollectionLaw(map);

	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}
	
	

	/**
	 * Adapter for the saved-law list; each row shows the same values twice, in the visible info
	 * views and in the hidden "but" views, so each click branch can read them back from its own
	 * container.
	 */
	class LowsListViewAdapter extends BaseAdapter {

		/**
		 * Fixed count of 10 rows, no matter how many items data holds.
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
		 * Inflates a new row every time and never reuses convertView; positions at 5 or above, or
		 * past the end of data, get an empty LinearLayout.
		 */
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			View view = null;
			// 最多显示前5条，其余位置返回空布局
			if (position < 5 && position < data.size()) {

				view = LayoutInflater.from(getApplicationContext()).inflate(
						R.layout.law_my_collection_list, null);
				
				final TextView lawTitle = (TextView) view.findViewById(R.id.law_title_s);
				TextView lawReleaseUnit = (TextView) view.findViewById(R.id.law_release_unit);
				TextView law_ReleaseTime = (TextView) view.findViewById(R.id.law_release_time);
				final TextView lawId = (TextView) view.findViewById(R.id.law_id);
				TextView lawAbolishState = (TextView) view.findViewById(R.id.law_abolishState);
				TextView lawTextPath = (TextView) view.findViewById(R.id.law_textPath);
				TextView lawStateTextPath=(TextView) view.findViewById(R.id.law_state_textPath);
				final LinearLayout layInfoLayout=(LinearLayout) view.findViewById(R.id.law_info_layout);
				final LinearLayout layButout=(LinearLayout) view.findViewById(R.id.law_but_layout);
				TextView view_bf = (TextView) view.findViewById(R.id.textView1);
				final LinearLayout layout = (LinearLayout) view.findViewById(R.id.lawlayout);

				// 按钮
				final TextView lawButTitle = (TextView) view.findViewById(R.id.law_but_title);
				final TextView lawButReleaseUnit = (TextView) view.findViewById(R.id.law_but_release_unit);
				final TextView lawButReleaseTime = (TextView) view.findViewById(R.id.law_but_release_time);
				final TextView lawButId = (TextView) view.findViewById(R.id.law_but_id);
				final TextView lawButAbolishState = (TextView) view.findViewById(R.id.law_but_abolishState);
				final TextView lawButTextPath = (TextView) view.findViewById(R.id.law_but_textPath);
				
				TextView lawReleaseUnitAndTime =(TextView) view.findViewById(R.id.law_release_unit_and_time);
				
				String titleStr = data.get(position).get("title");
				// The title is parsed as HTML, so markup in the server text is rendered rather
				// than shown as tags.
				CharSequence titleText = Html.fromHtml(titleStr);
				lawTitle.setText(titleText);
				lawReleaseUnit.setText(data.get(position).get("releaseUnit"));
				law_ReleaseTime.setText(data.get(position).get("releaseTime"));
				lawId.setText(data.get(position).get("id"));
				lawAbolishState.setText(data.get(position).get("abolishState"));
				lawTextPath.setText(data.get(position).get("textPath"));
				
				// 按钮
				lawButTitle.setText(titleText);
				lawButReleaseUnit.setText(data.get(position).get("releaseUnit"));
				lawButReleaseTime.setText(data.get(position).get("releaseTime"));
				lawButId.setText(data.get(position).get("id"));
				lawButAbolishState.setText(data.get(position).get("abolishState"));
				lawButTextPath.setText(data.get(position).get("textPath"));

				String abolishState = data.get(position).get("abolishState");

				// A null or blank abolishState shows only the release unit and time, with no
				// status tag.
				if(abolishState==null || "".equals(abolishState.trim()))
				{
					lawReleaseUnitAndTime.setText(data.get(position).get("releaseUnit")+"    "+data.get(position).get("releaseTime"));
				}else{
					String rutStr = data.get(position).get("releaseUnit")+"    "+data.get(position).get("releaseTime");
					
					 // A state starting with "4" is marked as partly repealed, and the rest of the
					 // string goes to lawStateTextPath; for example, "4xyz" shows "xyz". Any other
					 // non-empty state is marked as repealed and shown whole.
					 if("4".equals(abolishState.subSequence(0, 1)))
					 {
						 rutStr = rutStr+"    "+"<font color=#87A3CC>部分废止</font>";
						 lawStateTextPath.setText(abolishState.subSequence(1, abolishState.length()));
					 }
					 else{
						 rutStr = rutStr+"    "+"<font color=#87A3CC>已废止</font>";
						 lawStateTextPath.setText(abolishState);
					 }
					lawReleaseUnitAndTime.setText(Html.fromHtml(rutStr));
				}
				// One listener is shared by all four clickable views and tells them apart by
				// reference. It reads the row values back from the child views, not from data.
				OnClickListener listener = new OnClickListener() {
					public void onClick(View v) {

						String title ="";
						String releaseUnit ="";
						String releaseTime ="";
						String id="";
						String abolishState ="";
						String textPath ="";
						String keyword ="";

						
						// 列表内容被点击了
						if (v ==lawTitle) {
							Log.e("", "列表内容被点击了");
							for (int i = 0; i < layout.getChildCount(); i++) {

								if (layout.getChildAt(i).getId() == R.id.law_title_s) {

									title = ((TextView) layout.getChildAt(i)).getText().toString();

								} else if (layout.getChildAt(i).getId() == R.id.law_info_layout) {

									LinearLayout lawInfoLayout = (LinearLayout) layout.getChildAt(i);

									for (int j = 0; j < lawInfoLayout.getChildCount(); j++) {

										if (lawInfoLayout.getChildAt(j).getId() == R.id.law_id) {

											id = ((TextView) lawInfoLayout.getChildAt(j)).getText().toString();

										} else if (lawInfoLayout.getChildAt(j).getId() == R.id.law_release_unit) {

											releaseUnit = ((TextView) lawInfoLayout.getChildAt(j)).getText().toString();

										} else if (lawInfoLayout.getChildAt(j).getId() == R.id.law_release_time) {

											releaseTime = ((TextView) lawInfoLayout.getChildAt(j)).getText().toString();

										} else if (lawInfoLayout.getChildAt(j).getId() == R.id.law_abolishState) {

											abolishState = ((TextView) lawInfoLayout.getChildAt(j))
													.getText().toString();

										} else if (lawInfoLayout.getChildAt(j).getId() == R.id.law_textPath) {

											textPath = ((TextView) lawInfoLayout.getChildAt(j)).getText().toString();

										}
									}

								}

							}

							if (title != null) {
								// Removes the number prefix up to the first dot, so "3.Civil Code"
								// becomes "Civil Code"; without a dot, indexOf gives -1 and the
								// whole title is kept.
								title = title.substring(title.indexOf(".") + 1, title.length());
							}

							if (releaseUnit != null) {
								// Keeps the text after the first colon; with no colon, the whole
								// value is kept.
								releaseUnit = releaseUnit.substring(releaseUnit.indexOf(":") + 1, releaseUnit.length());
							}

							if (releaseTime != null) {
								releaseTime = releaseTime.substring(releaseTime.indexOf(":") + 1, releaseTime.length());
							}

								Log.e("",
								"id=" + id + ",title=" + title + ",releaseUnit=" + releaseUnit + ",releaseTime="
								+ releaseTime + ",abolishState=" + abolishState + ",textPath="
								+ textPath);
							// Opens the detail screen with an empty keyword and "hidAddBut" set to
							// "hid".
							Intent intent = new Intent(MainActivity1.this, SearchListInfoActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("keyword", keyword);
							bundle.putString("id", id);
							bundle.putString("title", title);
							bundle.putString("releaseUnit",releaseUnit );
							bundle.putString("releaseTime", releaseTime);
							bundle.putString("abolishState", abolishState);
							bundle.putString("textPath", textPath);
							bundle.putString("username", username);
							bundle.putString("court", court);
							bundle.putString("hidAddBut", "hid");
							intent.putExtras(bundle);
							startActivity(intent);
						}
						
						// 列表内容被点击了
						if (v ==layInfoLayout) {
							Log.e("", "列表内容被点击了");
							for (int i = 0; i < layout.getChildCount(); i++) {

								if (layout.getChildAt(i).getId() == R.id.law_title_s) {

									title = ((TextView) layout.getChildAt(i)).getText().toString();

								} else if (layout.getChildAt(i).getId() == R.id.law_info_layout) {

									LinearLayout lawInfoLayout = (LinearLayout) layout.getChildAt(i);

									for (int j = 0; j < lawInfoLayout.getChildCount(); j++) {

										if (lawInfoLayout.getChildAt(j).getId() == R.id.law_id) {

											id = ((TextView) lawInfoLayout.getChildAt(j)).getText().toString();

										} else if (lawInfoLayout.getChildAt(j).getId() == R.id.law_release_unit) {

											releaseUnit = ((TextView) lawInfoLayout.getChildAt(j)).getText().toString();

										} else if (lawInfoLayout.getChildAt(j).getId() == R.id.law_release_time) {

											releaseTime = ((TextView) lawInfoLayout.getChildAt(j)).getText().toString();

										} else if (lawInfoLayout.getChildAt(j).getId() == R.id.law_abolishState) {

											abolishState = ((TextView) lawInfoLayout.getChildAt(j))
													.getText().toString();

										} else if (lawInfoLayout.getChildAt(j).getId() ==R.id.law_textPath) {

											// This branch takes textPath from the
											// law_textPath view, not from the
											// law_state_textPath view, which holds the
											// abolish-state remainder set above.
											textPath = ((TextView) lawInfoLayout.getChildAt(j)).getText().toString();

										}
									}

								}

							}

							if (title != null) {
								title = title.substring(title.indexOf(".") + 1, title.length());
							}

							if (releaseUnit != null) {
								releaseUnit = releaseUnit.substring(releaseUnit.indexOf(":") + 1, releaseUnit.length());
							}

							if (releaseTime != null) {
								releaseTime = releaseTime.substring(releaseTime.indexOf(":") + 1, releaseTime.length());
							}

								Log.e("",
								"id=" + id + ",title=" + title + ",releaseUnit=" + releaseUnit + ",releaseTime="
								+ releaseTime + ",abolishState=" + abolishState + ",textPath="
								+ textPath);
							Intent intent = new Intent(MainActivity1.this, SearchListInfoActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("keyword", keyword);
							bundle.putString("id", id);
							bundle.putString("title", title);
							bundle.putString("releaseUnit",releaseUnit );
							bundle.putString("releaseTime", releaseTime);
							bundle.putString("abolishState", abolishState);
							bundle.putString("textPath", textPath);
							bundle.putString("username", username);
							bundle.putString("court", court);
							bundle.putString("hidAddBut", "hid");
							intent.putExtras(bundle);
							startActivity(intent);
						}	
							//添加按钮被点击
							if(v==layButout)
							{
								Log.e("", "添加按钮被点击了");
								for(int i=0;i<layButout.getChildCount(); i++)
								{
									
									if (layButout.getChildAt(i).getId() == R.id.law_but_title) {

										title = ((TextView) layButout.getChildAt(i)).getText().toString();

									} 
									else if (layButout.getChildAt(i).getId() == R.id.law_but_id) {

											id = ((TextView) layButout.getChildAt(i)).getText().toString();

									} 
									else if (layButout.getChildAt(i).getId() == R.id.law_but_release_unit) {

											releaseUnit = ((TextView) layButout.getChildAt(i)).getText().toString();

									} 
									else if (layButout.getChildAt(i).getId() == R.id.law_but_release_time) {

											releaseTime = ((TextView) layButout.getChildAt(i)).getText().toString();

									}
									else if (layButout.getChildAt(i).getId() == R.id.law_but_abolishState) {

											abolishState = ((TextView) layButout.getChildAt(i)).getText().toString();

									} 
									else if (layButout.getChildAt(i).getId() == R.id.law_but_textPath) {

											textPath = ((TextView) layButout.getChildAt(i)).getText().toString();

									}
								}
								
								Log.e("",
								"id=" + id + ",title=" + title + ",releaseUnit=" + releaseUnit + ",releaseTime="
								+ releaseTime + ",abolishState=" + abolishState + ",textPath="
								+ textPath);
								
							Map<String, String> map = new HashMap<String, String>();
							map.put("username", username);
							map.put("court", court);
							// The law id goes into the request map under the key "rid".
							map.put("rid", id);
							map.put("title", title);
							map.put("releaseUnit", releaseUnit);
							map.put("releaseTime", releaseTime);
							map.put("textPath", textPath);
							map.put("abolishState", abolishState);
								
							// The delete confirmation gets the map and the shared handler; the
							// request itself is left to the dialog.
							PromptDialog3 dialog = new PromptDialog3(MainActivity1.this);
							dialog.setText("是否确定从我的常用法规中删除？");
							dialog.setMap(map);
							dialog.sethandler(handler);
							}

						} 

				};

				layInfoLayout.setOnClickListener(listener);
				lawTitle.setOnClickListener(listener);
				layout.setOnClickListener(listener);
				layButout.setOnClickListener(listener);

			} else {
				// Filler rows for positions the list does not show, so the fixed count of 10 never
				// reads past data.
				view = new LinearLayout(MainActivity1.this);
			}
			return view;

		}
	}

	
}
