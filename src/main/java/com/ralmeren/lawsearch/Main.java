/*
 * Serves as the home screen of the law search app: it picks the user name and court, asks a server
 * for update info and then shows the first five saved laws. In onCreate the credentials come
 * either from the launching intent's extras or from stored preferences. With no keyword, parserGet
 * is called, and its reply (what 101) triggers initMyCollection and then init, which binds the
 * buttons. A keyword instead forwards at once to SearchListActivity. All network replies return
 * through the single handler, which hides the progress bar and rebuilds the shared data list that
 * LowsListViewAdapter renders; delete confirmations from PromptDialog3 report back through the
 * same handler.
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
import android.widget.ImageView;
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
import com.telvefen.sdls.utils.EncryptUtil;
import com.telvefen.sdls.utils.SharePreUtil;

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

public class Main extends BaseActivity implements AbsListView.OnScrollListener {
	/**
	 * Static reference to the latest instance, assigned in onCreate, so other screens can reach
	 * this activity.
	 */
	public static Main self = null;
	private ImageView setting;
	private EditText keyWord;
	private TextView mainSearchButton;
	private TextView search_list_backButton;
	/**
	 * Running counter used to number list titles; it is reset to 0 before every reload so
	 * numbering starts again at 1.
	 */
	private int dataCount = 0;
	private String username;
	private String court;
	private ProgressBar progressbar;
	private LinearLayout cyfg;
	private LinearLayout sfjs;
	private LinearLayout flwj;
	private String upTime;
	private TextView upTimeView;
	/**
	 * True until the first onResume; later resumes reset the title counter.
	 */
	private boolean isFist = true;
	/**
	 * Set to "searchApp" when onCreate forwards straight to the search list, so that returning
	 * here closes the app.
	 */
	private String fromState = "";
	private ListView mListView;

	@Override
	protected void onRestart() {
		super.onRestart();
		this.dataCount = 0;
		initMyCollection();
	}

	private LowsListViewAdapter adapter;
	/**
	 * Rows for the adapter, one map per law; handler case 102 replaces it with a new empty list
	 * before getdata appends, and getdata needs it to be non-null.
	 */
	List<Map<String, String>> data;

	/**
	 * Appends the beans to data, then builds a fresh adapter on every call instead of notifying
	 * the old one; the returned list from getdata is not used.
	 */
	private void addView(List lawsList) {
		this.getdata(lawsList);
		mListView = (ListView) findViewById(R.id.my_collection_list);
		adapter = new LowsListViewAdapter();

		mListView.setAdapter(adapter);
		mListView.setOnScrollListener(this);
		mListView.setTextFilterEnabled(true);
		mListView.setDivider(null);
	}

	/**
	 * Copies each bean's string fields into a map and prefixes the title with the running number,
	 * e.g. dataCount 0 and beans titled "A" and "B" give "1.A" and "2.B". A null list returns null
	 * and leaves data as it was, so the list shows no rows.
	 */
	private List<Map<String, String>> getdata(List<LawBean> list) {
		if (list == null) {
			return null;
		}
		for (LawBean law : list) {
			dataCount++;
			Map<String, String> map = new HashMap<String, String>();
			map.put("id", law.getId());
			map.put("title", dataCount + "." + law.getTitle());
			map.put("releaseUnit", law.getReleaseUnit());
			map.put("releaseTime", law.getReleaseTime());
			map.put("abolishState", law.getAbolishState());
			map.put("textPath", law.getTextPath());
			data.add(map);
		}
		return data;
	}

	/**
	 * Runs only after the 101 reply, because upTime must already be parsed before the update-date
	 * label is filled; until then no button has a listener.
	 */
	private void init() {
		keyWord = (EditText) findViewById(R.id.main_key_word);
		upTimeView = (TextView) findViewById(R.id.up_time);
		upTimeView.setText("最新更新日期：" + upTime);
		cyfg = (LinearLayout) findViewById(R.id.cyfg);
		sfjs = (LinearLayout) findViewById(R.id.sfjs);
		flwj = (LinearLayout) findViewById(R.id.flwj);
		setting = (ImageView) findViewById(R.id.setting);
		search_list_backButton = (TextView) findViewById(R.id.search_list_backButton);
		search_list_backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		cyfg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent myCollectionIntent = new Intent(Main.this,
						MyCollectionListActivity.class);
				// Forwards the incoming extras unchanged to the collection screen; without extras,
				// the stored login (name and court) is passed instead.
				Bundle gBundle = Main.this.getIntent().getExtras();
				if (gBundle != null) {
					myCollectionIntent.putExtras(gBundle);
				} else {
					Bundle bundle = new Bundle();
					bundle.putString("name", username);
					bundle.putString("court", court);
					myCollectionIntent.putExtras(bundle);
				}
				startActivity(myCollectionIntent);
			}
		});

		sfjs.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				final String keywordStr = keyWord.getText().toString();
				Intent intent = new Intent(Main.this, JudicialActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("username", username);
				bundle.putString("court", court);
				// The category screens always get an empty keyword, so text typed into the search
				// box is not passed to them.
				bundle.putString("keyword", "");
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		flwj.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				final String keywordStr = keyWord.getText().toString();
				Intent intent = new Intent(Main.this, LegalActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("username", username);
				bundle.putString("court", court);
				bundle.putString("keyword", "");
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		setting.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(Main.this, Setting.class);
				startActivity(intent);
			}
		});

		mainSearchButton = (TextView) findViewById(R.id.main_search_button);
		mainSearchButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				final String keywordStr = keyWord.getText().toString();
				// Blank or whitespace-only input shows an alert and stays here; otherwise the
				// keyboard is hidden and the trimmed keyword is passed on.
				if ("".equals(keywordStr.trim())) {
					Util.alertResult("请输入检索条件！", Main.this);
				} else {
					closeInputMethod();
					Intent intent = new Intent(Main.this,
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
		// After onCreate forwarded to the search list, coming back here ends the app with no
		// confirmation dialog.
		if("searchApp".equals(fromState) && !isFist){
			exitAppNoDialog();
		}
		System.out.println("-----我回来了，哈哈----" + isFist);
		// The first resume only clears the flag; every later resume resets the title counter to 0.
		if (!isFist) {
			this.dataCount = 0;
		} else {
			isFist = false;
		}
	}

	/**
	 * Requests page 1 of the saved laws, five per page, with sort "1"; the reply reaches the
	 * handler as what 102. The counter is reset first so the new rows are numbered from 1.
	 */
	public void initMyCollection() {
		this.dataCount = 0;
		HttpClintGet httpClint = new HttpClintGet(handler);
		Map map = new HashMap<String, String>();
		map.put("username", username);
		map.put("court", court);
		map.put("page", "1");
		map.put("pagesize", "5");
		map.put("sort", "1");
		httpClint.getMyCollection(map);
	}

	/**
	 * Created as a field of the activity, so it runs its messages on the thread that built the
	 * activity; every message hides the progress bar first, whatever its code.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			progressbar.setVisibility(View.GONE);
			switch (msg.what) {
			// Server info reply: both keys must be present, since getString throws JSONException
			// when one is missing, and in that case the collection load is skipped but init runs.
			case 101:
				String resStr = (String) msg.obj;
				try {
					JSONObject obj = new JSONObject(resStr);
					String appurl = obj.getString("appurl");
					upTime = obj.getString("uptime");
					// The collection request is asynchronous, so init can run right after it; init
					// reads the upTime set just above.
					initMyCollection();
					init();

				} catch (JSONException e) {
					e.printStackTrace();
					init();
				}
				break;
			case 102:
				// The message object is a map whose "list" entry holds the beans; a fresh data
				// list means rows from an earlier load are dropped.
				Map data = (Map) msg.obj;
				List<LawBean> list = (List<LawBean>) data.get("list");
				Main.this.data = new ArrayList<Map<String, String>>();
				addView(list);
				break;
			case 105:
				// On a successful delete the collection screen is refreshed through its static
				// instance only while AppConstants.IS_OPEN is set, and then this list is reloaded
				// from page 1.
				Util.alertResult("删除成功！", Main.this);
				if (AppConstants.IS_OPEN) {
					MyCollectionListActivity.self.refreshLaws();
				}
				dataCount = 0;
				initMyCollection();
				break;
			case 104:
				Util.alertResult("操作失败，请稍后重试！", Main.this);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Returns this package's versionName, sent to the server as "version", or "" when the package
	 * lookup fails.
	 */
	protected String getVersionName(Context context) {
		try {
			// 获取packagemanager的实例
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(
					context.getPackageName(), 0);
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
		setContentView(R.layout.law_main_new);
		self = this;
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
		progressbar.setVisibility(View.VISIBLE);

		// Filled only in the keyword branch below, for the intent that goes to the search list.
		Bundle bundle = new Bundle();
		Bundle gBundle = Main.this.getIntent().getExtras();
		if (gBundle == null) {// no extras: use the stored login
			// The court value is computed by passing the stored "password" through
			// EncryptUtil.encryptOrDecryptContent.
			username = SharePreUtil.getInstance().getString("uid");
			SharePreUtil sharePreUtil = SharePreUtil.getInstance();
			String password = sharePreUtil.getString("password");
			court = EncryptUtil.encryptOrDecryptContent(password);
			HttpClintGet httpClint = new HttpClintGet(handler);
			Map map = new HashMap<String, String>();
			map.put("username", username);
			map.put("court", court);
			map.put("version", getVersionName(this));
			httpClint.parserGet(map);
		} else {
			username = gBundle.getString("name");
			court = gBundle.getString("court");
			String keyword = gBundle.getString("keyword");
			System.out.println("----username==>" + username + "---" + "court==>"
					+ court + "--keyword==>" + keyword + "--");
			// If either value is missing nothing is requested, so the progress bar stays visible
			// and init never runs.
			if (Util.strIsNull(username) || Util.strIsNull(court)) {
				System.out.println("----用户名和法院不能空-------");
			} else {
				if (Util.strIsNull(keyword)) {
					HttpClintGet httpClint = new HttpClintGet(handler);
					Map map = new HashMap<String, String>();
					map.put("username", username);
					map.put("court", court);
					map.put("version", getVersionName(this));
					httpClint.parserGet(map);
				} else {
					closeInputMethod();
					// Marks the forward so that onResume closes the app when the user returns
					// here.
					fromState = "searchApp";
					Intent intent = new Intent(Main.this,
							SearchListActivity.class);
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
	 * Hides the soft keyboard attached to the search box's window, and only when the input method
	 * manager reports itself active.
	 */
	private void closeInputMethod() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		boolean isOpen = imm.isActive();
		if (isOpen && keyWord != null) {
			imm.hideSoftInputFromWindow(keyWord.getWindowToken(), 0);
		}
	}

	@SuppressWarnings("unused")
	private JSONObject GetJsonObject(String urlStr) {
		HttpClient client = new DefaultHttpClient();
		StringBuilder builder = new StringBuilder();
		HttpGet lawView = new HttpGet(urlStr);
		JSONArray json = null;
		try {

			HttpResponse response = client.execute(lawView);
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					response.getEntity().getContent()));
			for (String s = reader.readLine(); s != null; s = reader
					.readLine()) {
				builder.append(s);
			}
			json = new JSONArray(builder.toString());
			for (int i = 0; i < 2; i++) {
				JSONObject itemObject = json.getJSONObject(i);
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

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 2:
			Intent intent = new Intent(Main.this, MyCollectionListActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("username", username);
			bundle.putString("court", court);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case 3:
			// 退出APP
			exitApp();
			break;
		case 4:
			AboutDialog aboutDialog = new AboutDialog(this);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Public entry that sends a delete request for the given map; the reply comes back through
	 * this activity's handler.
	 */
	public void delCollectionLaw(Map map) {
		HttpClintGet httpClint = new HttpClintGet(handler);
		httpClint.delCollectionLaw(map);
	}

	/**
	 * Required by OnScrollListener; scrolling triggers no paging.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	/**
	 * Reports a fixed count of 10 while building real rows only for the first five positions that
	 * exist in data; every other position gets an empty placeholder view.
	 */
	class LowsListViewAdapter extends BaseAdapter {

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
			// convertView is never reused, so each call inflates a new row.
			View v = null;
			// Both limits apply: with three loaded laws, positions 0 to 2 get rows and positions 3
			// to 9 get empty views.
			if (position < 5 && position < data.size()) {
				LayoutInflater listContainer = LayoutInflater
						.from(getApplicationContext());
				v = listContainer.inflate(R.layout.law_my_collection_list, null);

				final TextView lawTitle = (TextView) v
						.findViewById(R.id.law_title_s);
				TextView lawReleaseUnit = (TextView) v
						.findViewById(R.id.law_release_unit);
				TextView law_ReleaseTime = (TextView) v
						.findViewById(R.id.law_release_time);
				TextView lawId = (TextView) v.findViewById(R.id.law_id);
				TextView lawAbolishState = (TextView) v
						.findViewById(R.id.law_abolishState);
				TextView lawTextPath = (TextView) v
						.findViewById(R.id.law_textPath);
				final TextView lawStateTextPath = (TextView) v
						.findViewById(R.id.law_state_textPath);
				final LinearLayout layInfoLayout = (LinearLayout) v
						.findViewById(R.id.law_info_layout);
				final LinearLayout layButout = (LinearLayout) v
						.findViewById(R.id.law_but_layout);
				final LinearLayout layout = (LinearLayout) v
						.findViewById(R.id.lawlayout);

				TextView lawButTitle = (TextView) v
						.findViewById(R.id.law_but_title);
				TextView lawButReleaseUnit = (TextView) v
						.findViewById(R.id.law_but_release_unit);
				TextView lawButReleaseTime = (TextView) v
						.findViewById(R.id.law_but_release_time);
				TextView lawButId = (TextView) v.findViewById(R.id.law_but_id);
				TextView lawButAbolishState = (TextView) v
						.findViewById(R.id.law_but_abolishState);
				TextView lawButTextPath = (TextView) v
						.findViewById(R.id.law_but_textPath);
				final TextView lawReleaseUnitAndTimeView = (TextView) v
						.findViewById(R.id.law_release_unit_and_time);

				// The title goes through Html.fromHtml, so markup inside it is rendered, and the
				// same rendered text fills the hidden button-layout copy.
				String htmlTitle = data.get(position).get("title");
				CharSequence str = Html.fromHtml(htmlTitle);
				lawTitle.setText(str);
				Map<String, String> dataMap = data.get(position);
				lawReleaseUnit.setText(dataMap.get("releaseUnit"));
				law_ReleaseTime.setText(data.get(position).get("releaseTime"));
				lawId.setText(data.get(position).get("id"));
				lawAbolishState.setText(data.get(position).get("abolishState"));
				lawTextPath.setText(data.get(position).get("textPath"));

				lawButTitle.setText(str);
				lawButReleaseUnit.setText(data.get(position)
						.get("releaseUnit"));
				lawButReleaseTime.setText(data.get(position).get("releaseTime"));
				lawButId.setText(data.get(position).get("id"));
				lawButAbolishState.setText(data.get(position).get(
						"abolishState"));
				lawButTextPath.setText(data.get(position).get("textPath"));

				String lawAbolishStateStr = data.get(position).get(
						"abolishState");
				// With no abolish state, unit and time are joined by four spaces; otherwise a
				// coloured HTML label is appended and lawStateTextPath is filled.
				if (lawAbolishStateStr == null
						|| "".equals(lawAbolishStateStr.trim())) {
					lawReleaseUnitAndTimeView
							.setText(data.get(position).get("releaseUnit")
									+ "    "
									+ data.get(position).get("releaseTime"));
				} else {
					String lawReleaseUnitAndTimeStr = data.get(position).get(
							"releaseUnit")
							+ "    " + data.get(position).get("releaseTime");
					// The trimmed string is non-empty here, so taking the first character is
					// within range.
					String lawAbolishStateSubStr = (String) lawAbolishStateStr
							.subSequence(0, 1);
					// a leading "4" marks a partly abolished law
					if ("4".equals(lawAbolishStateSubStr)) {
						lawReleaseUnitAndTimeStr += "    <font color=#87A3CC>部分废止</font>";
						// The text after the first character is shown, e.g. "4abc" gives "abc";
						// any other non-empty state is shown whole under the other label.
						lawStateTextPath.setText(lawAbolishStateStr.subSequence(
								1, lawAbolishStateStr.length()));
					} else {
						lawReleaseUnitAndTimeStr += "    <font color=#87A3CC>已废止</font>";
						lawStateTextPath.setText(lawAbolishStateStr);
					}
					lawReleaseUnitAndTimeView.setText(Html
							.fromHtml(lawReleaseUnitAndTimeStr));
				}

				// Final copies so that the anonymous listener can compare the clicked view against
				// this row's layouts.
				final LinearLayout layout1 = layout;
				final LinearLayout layButout1 = layButout;
				final LinearLayout layInfoLayout1 = layInfoLayout;
				// One listener is shared by four views and tells them apart by reference identity,
				// so each branch reacts only to its own view.
				View.OnClickListener titleClick = new View.OnClickListener() {

					public void onClick(View v) {
						// Reads the row's values back from its TextViews, not from data, scanning
						// only the direct children of the row layout and of its info layout; an id
						// placed anywhere else stays "".
						if (v == lawTitle) {
							Log.e("", "列表内容被点击了");
							String title = "";
							String releaseUnit = "";
							String releaseTime = "";
							String id = "";
							String abolishState = "";
							String textPath = "";
							for (int i = 0; i < layout1.getChildCount(); i++) {
								if (layout1.getChildAt(i).getId() == R.id.law_title_s) {
									TextView textView = (TextView) layout1
											.getChildAt(i);
									title = textView.getText().toString();
								} else if (layout1.getChildAt(i).getId() == R.id.law_info_layout) {
									LinearLayout layInfoLayout = (LinearLayout) layout1
											.getChildAt(i);
									for (int j = 0; j < layInfoLayout
											.getChildCount(); j++) {
										if (layInfoLayout.getChildAt(j)
												.getId() == R.id.law_id) {
											TextView textView = (TextView) layInfoLayout
													.getChildAt(j);
											id = textView.getText().toString();
										} else if (layInfoLayout.getChildAt(j)
												.getId() == R.id.law_release_unit) {
											TextView textView = (TextView) layInfoLayout
													.getChildAt(j);
											releaseUnit = textView.getText()
													.toString();
										} else if (layInfoLayout.getChildAt(j)
												.getId() == R.id.law_release_time) {
											TextView textView = (TextView) layInfoLayout
													.getChildAt(j);
											releaseTime = textView.getText()
													.toString();
										} else if (layInfoLayout.getChildAt(j)
												.getId() == R.id.law_abolishState) {
											TextView textView = (TextView) layInfoLayout
													.getChildAt(j);
											abolishState = textView.getText()
													.toString();
										} else if (layInfoLayout.getChildAt(j)
												.getId() == R.id.law_textPath) {
											TextView textView = (TextView) layInfoLayout
													.getChildAt(j);
											textPath = textView.getText()
													.toString();
										}
									}
								}
							}
							// Drops everything up to the first "." to remove the number prefix,
							// e.g. "3.Foo" becomes "Foo"; with no dot, indexOf gives -1 and the
							// whole string is kept.
							if (title != null) {
								title = title.substring(title.indexOf(".") + 1,
										title.length());
							}
							// Keeps only the text after the first ":", e.g. "Unit:X" becomes "X";
							// with no colon the string is unchanged.
							if (releaseUnit != null) {
								releaseUnit = releaseUnit.substring(releaseUnit
										.indexOf(":") + 1, releaseUnit.length());
							}
							if (releaseTime != null) {
								releaseTime = releaseTime.substring(
										releaseTime.indexOf(":") + 1,
										releaseTime.length());
							}
							Log.e("", "id=" + id + ",title=" + title
									+ ",releaseUnit=" + releaseUnit
									+ ",releaseTime=" + releaseTime
									+ ",abolishState=" + abolishState
									+ ",textPath=" + textPath);
							Intent intent = new Intent(Main.this,
									SearchListInfoActivity.class);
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
							// "hidAddBut" set to "hid" is passed to the detail screen with the
							// law's fields and credentials.
							bundle.putString("hidAddBut", "hid");
							intent.putExtras(bundle);
							startActivity(intent);
						}
						// Same as the title branch, except that textPath is read from
						// law_state_textPath, which holds the abolish text set above rather than
						// the law_textPath value.
						if (v == layInfoLayout1) {
							Log.e("", "列表内容被点击了");
							String title = "";
							String releaseUnit = "";
							String releaseTime = "";
							String id = "";
							String abolishState = "";
							String textPath = "";
							for (int i = 0; i < layout1.getChildCount(); i++) {
								if (layout1.getChildAt(i).getId() == R.id.law_title_s) {
									TextView textView = (TextView) layout1
											.getChildAt(i);
									title = textView.getText().toString();
								} else if (layout1.getChildAt(i).getId() == R.id.law_info_layout) {
									LinearLayout layInfoLayout = (LinearLayout) layout1
											.getChildAt(i);
									for (int j = 0; j < layInfoLayout
											.getChildCount(); j++) {
										if (layInfoLayout.getChildAt(j)
												.getId() == R.id.law_id) {
											TextView textView = (TextView) layInfoLayout
													.getChildAt(j);
											id = textView.getText().toString();
										} else if (layInfoLayout.getChildAt(j)
												.getId() == R.id.law_release_unit) {
											TextView textView = (TextView) layInfoLayout
													.getChildAt(j);
											releaseUnit = textView.getText()
													.toString();
										} else if (layInfoLayout.getChildAt(j)
												.getId() == R.id.law_release_time) {
											TextView textView = (TextView) layInfoLayout
													.getChildAt(j);
											releaseTime = textView.getText()
													.toString();
										} else if (layInfoLayout.getChildAt(j)
												.getId() == R.id.law_abolishState) {
											TextView textView = (TextView) layInfoLayout
													.getChildAt(j);
											abolishState = textView.getText()
													.toString();
										} else if (layInfoLayout.getChildAt(j)
												.getId() == R.id.law_state_textPath) {
											TextView textView = (TextView) layInfoLayout
													.getChildAt(j);
											textPath = textView.getText()
													.toString();
										}
									}
								}
							}
							if (title != null) {
								title = title.substring(title.indexOf(".") + 1,
										title.length());
							}
							if (releaseUnit != null) {
								releaseUnit = releaseUnit.substring(releaseUnit
										.indexOf(":") + 1, releaseUnit.length());
							}
							if (releaseTime != null) {
								releaseTime = releaseTime.substring(
										releaseTime.indexOf(":") + 1,
										releaseTime.length());
							}
							Log.e("", "id=" + id + ",title=" + title
									+ ",releaseUnit=" + releaseUnit
									+ ",releaseTime=" + releaseTime
									+ ",abolishState=" + abolishState
									+ ",textPath=" + textPath);
							Intent intent = new Intent(Main.this,
									SearchListInfoActivity.class);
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
						// Reads the law_but_* copies that are direct children of the button
						// layout; unlike the other branches, title, unit and time are sent as
						// shown, without any stripping.
						if (v == layButout1) {
							Log.e("", "添加按钮被点击了");
							String title = "";
							String releaseUnit = "";
							String releaseTime = "";
							String id = "";
							String abolishState = "";
							String textPath = "";
							for (int i = 0; i < layButout1.getChildCount(); i++) {
								if (layButout1.getChildAt(i).getId() == R.id.law_but_title) {
									TextView textView = (TextView) layButout1
											.getChildAt(i);
									title = textView.getText().toString();
								} else if (layButout1.getChildAt(i).getId() == R.id.law_but_id) {
									TextView textView = (TextView) layButout1
											.getChildAt(i);
									id = textView.getText().toString();
								} else if (layButout1.getChildAt(i).getId() == R.id.law_but_release_unit) {
									TextView textView = (TextView) layButout1
											.getChildAt(i);
									releaseUnit = textView.getText().toString();
								} else if (layButout1.getChildAt(i).getId() == R.id.law_but_release_time) {
									TextView textView = (TextView) layButout1
											.getChildAt(i);
									releaseTime = textView.getText().toString();
								} else if (layButout1.getChildAt(i).getId() == R.id.law_but_abolishState) {
									TextView textView = (TextView) layButout1
											.getChildAt(i);
									abolishState = textView.getText().toString();
								} else if (layButout1.getChildAt(i).getId() == R.id.law_but_textPath) {
									TextView textView = (TextView) layButout1
											.getChildAt(i);
									textPath = textView.getText().toString();
								}
							}
							Log.e("", "id=" + id + ",title=" + title
									+ ",releaseUnit=" + releaseUnit
									+ ",releaseTime=" + releaseTime
									+ ",abolishState=" + abolishState
									+ ",textPath=" + textPath);
							// The law id goes under "rid", next to the credentials and the shown
							// fields, for the delete request.
							Map map = new HashMap<String, String>();
							map.put("username", username);
							map.put("court", court);
							map.put("rid", id);
							map.put("title", title);
							map.put("releaseUnit", releaseUnit);
							map.put("releaseTime", releaseTime);
							map.put("textPath", textPath);
							map.put("abolishState", abolishState);

							// The dialog gets this map and this activity's handler, so the outcome
							// of the confirmed action can come back as a handler message.
							PromptDialog3 promptDialog = new PromptDialog3(Main.this);
							promptDialog.setText("是否确定从我的常用法规中删除？");
							promptDialog.setMap(map);
							promptDialog.sethandler(handler);

						}
					}
				};
				layInfoLayout.setOnClickListener(titleClick);
				lawTitle.setOnClickListener(titleClick);
				// The outer layout also gets the listener, but it matches none of the three
				// branches, so a click on its bare area does nothing.
				layout.setOnClickListener(titleClick);
				layButout.setOnClickListener(titleClick);
			} else {
				// Empty placeholder so that getCount's fixed 10 positions never produce a null
				// view.
				v = new LinearLayout(Main.this);
			}
			return v;
		}

	}

}
