/*
 * Shows one page at a time of law search results in a ListView and loads the next page when the
 * user scrolls to the bottom. Each request goes through getLaws or getLawsListAgain, and the
 * replies come back to the shared handler as message codes. A 102 reply runs addView, which calls
 * getdata to append rows to the shared data list and attach a "loading" footer. ListViewAdapter
 * draws rows from data and starts three actions: open a detail screen, add a law to the user's
 * collection, or remove it from the collection. Searching, changing the sort order or changing the
 * collection resets data, dataCount and page to their starting values before the request is made
 * again.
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
 * 法条检索结果list
 */
public class ResultList3Activity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener {



    /**
     * Total hit count as text, taken from the 102 reply; onScroll parses it, so it must hold
     * digits before the list can scroll.
     */
    private String count;
    private TextView searchListSort1, searchListSort2;
    private TextView goHeadButton;
    private ListView mListView;
    private ProgressBar progressBar;
    LinearLayout loadingLayout;
    private ProgressBar progressbar;
    private ListViewAdapter adapter;

    private LinearLayout searchSoutLayout; // 搜索框全部大布局
    private TextView lawsCount;
    private LinearLayout listInfo;
    private List<LawBean> lawsList;
    private TextView lawReleaseunitAndTime;
    /**
     * Account fields shared as statics and sent with every request and every collection change;
     * this class never assigns them.
     */
    public static String username;
    public static String court;

    /**
     * Guards against loading the same page twice: onScroll sets it false before asking for the
     * next page, and getdata sets it true again once rows arrive.
     */
    private boolean refreshItem = true /* 记录当前的状态 */;
    /**
     * Moves forward by size each time a batch is appended or an empty reply comes back.
     */
    private int startIndex = 1;
    /**
     * Page number sent to the server; it starts at 1, is reset to 1 by every new search or sort,
     * and onScroll increments it before each follow-up request.
     */
    public int page = 1;
    /**
     * Batch step added to startIndex and adapter.count; it matches the "pagesize" of "10" sent in
     * the requests, so both must change together.
     */
    private int size = 10;
    private int listCount = 0;
    /**
     * True until the first batch arrives; addView then binds the ListView and adapter once and
     * sets it false.
     */
    boolean isFirst = true; /* 是否首次加载 */
    private int selectedPosition = -1; /* 当前选择项的下标 */

    /**
     * Running row number: getdata prefixes each title with it, so page 2 continues at 11 instead
     * of starting again at 1.
     */
    public int dataCount = 0;
    /**
     * "time" sends sort "2", and any other value, including "" from the first sort button, sends
     * sort "1".
     */
    public String sortMethod = "time";
    /**
     * Static reference to the current instance, set in onCreate.
     */
    public static ResultList3Activity self;
    private String reskeyword;
    /**
     * Set just before a collection dialog is shown, so that code 105 can pick the right message:
     * true means remove, false means add.
     */
    private boolean isDel = false;

    /**
     * Row models in display order, keyed by id, title, releaseUnit, releaseTime, abolishState,
     * textPath and iscollect; the adapter reads them by position.
     */
    public List<Map<String, String>> data;
    public static String keyword;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        self = this;
        init();
    }

    /**
     * Footer spinner and wrapper use wrap_content; the footer label uses match_parent so that it
     * fills the row beside the spinner.
     */
    private ViewGroup.LayoutParams mLayoutParams = new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    private ViewGroup.LayoutParams ffLayoutParams = new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    /**
     * Holds the page-loading Thread created in onScroll; code 1 interrupts it.
     */
    private Thread mThread;



    /**
     * Every message hides the top progress bar first, then acts on its code. 101 and 102 carry a
     * Map with "list", "count" and "keyword"; 103 means no results; 104 means a collection change
     * failed; 105 means a collection change succeeded; 106 means the law is already collected;
     * 1001 means a request or its reply failed.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            progressbar.setVisibility(View.GONE);
            switch (msg.what) {
                case 1:
                    mThread.interrupt();
                    break;

                case 101:
                    Map map = (Map) msg.obj;
                    setLawsList(map);
                    break;
                case 102:
                    Map reMap = (Map) msg.obj;
                    List<LawBean> list = (List<LawBean>) reMap.get("list");
                    // Concatenating with "" turns the count into text; a missing key gives "null",
                    // which onScroll's parseInt cannot read.
                    count = reMap.get("count") + "";
                    // Server-side keyword, passed on to the detail screen together with the user's
                    // own keyword.
                    reskeyword = reMap.get("keyword") + "";
                    lawsCount.setText(count);
                    addView(list); // 添加listView
                    break;
                case 103:
                    // An empty reply still moves the paging counters and removes the footer, so
                    // the spinner does not stay at the bottom of the list.
                    lawsCount.setText("0");
                    if (mListView != null) {
                        startIndex += size;
                        Log.v("startindex", startIndex + "");
                        adapter.count = page * size;
                        adapter.notifyDataSetChanged();
                        mListView.removeFooterView(loadingLayout);
                    }
                    Util.alertResult("没有找到相关法规！", ResultList3Activity.this);
                    break;
                case 104:
                    Util.alertResult("操作失败，请稍后重试！", ResultList3Activity.this);
                    break;
                case 1001:
                    // A failed next-page request gives its page back, so scrolling asks again.
                    if (!refreshItem) {
                        page--;
                        refreshItem = true;
                    }
                    break;
                case 105:
                    if (isDel) {
                        Util.alertResult("删除成功！", ResultList3Activity.this);
                    } else {
                        Util.alertResult("添加成功！", ResultList3Activity.this);
                    }
                    // When the collection screen is open, its list is refreshed through its static
                    // instance so that it shows the change.
                    if (AppConstants.IS_OPEN) {
                        MyCollectionListActivity.self.refreshLaws();
                    }
                    // Reloads from page 1 so that each row's iscollect flag, and with it the
                    // add/remove icon, matches the server again.
                    dataCount = 0;
                    data = new ArrayList<Map<String, String>>();
                    page = 1;
                    getLaws();
                    break;
                case 106:
                    Util.alertResult("本篇法规已经添加！", ResultList3Activity.this);
                    break;
            }
        }

    };


    /**
     * Only stores the index; nothing in this class reads selectedPosition.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    /**
     * Reads the list, keyword and count from a code 101 reply into locals only; no field or view
     * is updated.
     */
    private void setLawsList(Map map) {
        List<LawBean> list = (List<LawBean>) map.get("list");
        String keyword1 = "" + map.get("keyword");
        String count1 = "" + map.get("count");
    }

    /**
     * 关闭输入键盘
     */
    private void closeInputMethod() {
        InputMethodManager imm = (InputMethodManager) this
                .getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu ids 2, 3 and 4 open the collection list (with the account fields), exit the app, or
        // show the about dialog; any other id goes only to the superclass.
        switch (item.getItemId()) {

            case 2:
                Intent intent = new Intent(ResultList3Activity.this,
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


    /**
     * All actions that run a new query first clear data and dataCount and set page back to 1, so
     * the results are not appended to the old ones.
     */
    public void onClick(View v) {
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
                // The empty sortMethod is not "time", so getLaws sends sort "1".
                sortMethod = "";
                page = 1;
                // Hidden again until getdata sees more than 10 rows.
                goHeadButton.setVisibility(View.INVISIBLE);
                getLaws();
                // Swaps the two background drawables so that the selected sort button looks
                // different from the other one.
                searchListSort1
                        .setBackgroundResource(R.drawable.law_search_list_page_result_layout_back2_04);
                searchListSort2
                        .setBackgroundResource(R.drawable.law_search_list_page_result_layout_back2_05);
                break;
            case R.id.search_list_sort2:
                dataCount = 0;
                data = new ArrayList<Map<String, String>>();
                sortMethod = "time";
                page = 1;
                goHeadButton.setVisibility(View.INVISIBLE);
                getLaws();
                searchListSort1
                        .setBackgroundResource(R.drawable.law_search_list_page_result_layout_back2_05);
                searchListSort2
                        .setBackgroundResource(R.drawable.law_search_list_page_result_layout_back2_04);
                break;
            case R.id.search_result_go_head_button:
                // Scrolls back to the first row.
                mListView.setSelection(0);
                break;
        }

    }

    /**
     * 界面初始化
     */
    private void init() {
        // Sets up the views and listeners and gives data an empty list, but sends no request
        // itself.
        Intent intent = getIntent();
        setContentView(R.layout.law_search_result);

        searchSoutLayout = (LinearLayout) findViewById(R.id.search_sout_layout);
        searchListSort1 = (TextView) findViewById(R.id.search_list_sort1);
        searchListSort2 = (TextView) findViewById(R.id.search_list_sort2);

        // The second button starts selected because sortMethod starts as "time".
        searchListSort1.setBackgroundResource(R.drawable.law_search_list_page_result_layout_back2_05);
        searchListSort2.setBackgroundResource(R.drawable.law_search_list_page_result_layout_back2_04);

        lawReleaseunitAndTime = ((TextView) findViewById(R.id.law_release_unit_and_time));
        goHeadButton = (TextView) findViewById(R.id.search_result_go_head_button);
        progressbar = (ProgressBar) findViewById(R.id.progressbar);
        goHeadButton.setVisibility(View.INVISIBLE);

        lawsCount = (TextView) findViewById(R.id.laws_count);
        searchListSort1.setOnClickListener(this);
        searchListSort2.setOnClickListener(this);
        goHeadButton.setOnClickListener(this);
        // Must be non-null before getdata or the adapter read it.
        data = new ArrayList<Map<String, String>>();
    }


    /**
     * 添加结果数据，并在列表底部加上"加载中"的布局
     *
     * @param list 本次获取的法规列表
     */

    private void addView(List<LawBean> list) {
        // Rows are appended before the footer is rebuilt; on later batches getdata also removes
        // the previous footer, so only the new one stays.
        getdata(list); /* 获取数据 */
        // A new footer is built for every batch: a spinner and a "loading" label, centered in a
        // wrapper, stored in loadingLayout so that it can be removed later.
        LinearLayout loadLayout = new LinearLayout(this);
        loadLayout.setOrientation(LinearLayout.HORIZONTAL);
        progressBar = new ProgressBar(this);
        loadLayout.addView(progressBar, mLayoutParams);
        TextView loadText = new TextView(this);
        loadText.setText("加载中...");
        loadText.setGravity(Gravity.CENTER_VERTICAL);
        loadLayout.addView(loadText, ffLayoutParams);
        loadLayout.setGravity(Gravity.CENTER);
        loadingLayout = new LinearLayout(this);
        loadingLayout.addView(loadLayout, mLayoutParams);
        loadingLayout.setGravity(Gravity.CENTER);
        // The first time, the footer is added before setAdapter, and the adapter is created only
        // now, with count 10. During this first call getdata saw mListView as null and did not
        // change adapter.count, so the first page shows 10 rows.
        if (isFirst) {
            mListView = (ListView) findViewById(R.id.lawsListView);
            mListView.addFooterView(loadingLayout);
            /* 当已测试到ListView的对象已经获取到，就要新建一个适配器，并且将它加到ListView */
            adapter = new com.ralmeren.lawsearch.ResultList3Activity.ListViewAdapter();
            mListView.setAdapter(adapter);
            mListView.setOnScrollListener(this);
            mListView.setTextFilterEnabled(true);
            mListView.setDivider(null);// 去掉每个list条目的分割线
            isFirst = false;
        } else {
            // Later batches only add the new footer; the adapter and scroll listener are already
            // in place.
            mListView.addFooterView(loadingLayout);
        }
    }

    /**
     * 请求法规列表
     */

    public void getLaws() {
        progressbar.setVisibility(View.VISIBLE);
        HttpClintGet hcg = new HttpClintGet(handler);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("username", username);
        map.put("court", court);
        // The key is spelled "keyWrod", as the request uses it.
        map.put("keyWrod", keyword);
        map.put("page", page);
        map.put("pagesize", "10");
        map.put("dbn", "lar");

        // "time" maps to sort "2"; every other value maps to sort "1".
        if("time".equals(sortMethod)){

            map.put("sort", "2");
        }else{

            map.put("sort", "1");
        }
        hcg.getLawsList(map);
    }

    /**
     * Same request as getLaws, used for follow-up pages from onScroll; it does not show the top
     * progress bar, because the list footer already shows that loading is in progress.
     */
    private void getLawsListAgain() {
        HttpClintGet hcg = new HttpClintGet(handler);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("username", username);
        map.put("court", court);
        map.put("keyWrod", keyword);
        map.put("page", page);
        map.put("pagesize", "10");
        map.put("dbn", "lar");

        if("time".equals(sortMethod)){

            map.put("sort", "2");
        }else{

            map.put("sort", "1");
        }
        System.out.println("------map===>"+map);
        hcg.getLawsList(map);
    }

    /**
     * 将法规列表转换为列表数据
     *
     * @param list
     * @return List<Map<String,String>> data
     */

    private List<Map<String, String>> getdata(List<LawBean> list) {
        if (list == null)
            return null;
        for (LawBean lawBean : list) {
            dataCount++;
            Map<String, String> map = new HashMap<String, String>();
            map.put("id", lawBean.getId());
            // The "N." prefix is removed again in the click handlers by cutting at the first ".".
            map.put("title", dataCount + "." + lawBean.getTitle());
            map.put("releaseUnit", lawBean.getReleaseUnit());
            map.put("releaseTime", lawBean.getReleaseTime());
            map.put("abolishState", lawBean.getAbolishState());
            map.put("textPath", lawBean.getTextPath());
            map.put("iscollect", lawBean.getIscollect());
            data.add(map);
        }
        // Skipped for the first batch, because the list view is not bound yet. For later batches
        // it sets adapter.count to page times 10, which is how the adapter grows: 10 after page 1,
        // 20 after page 2, and so on.
        if (mListView != null) {
            startIndex += size;
            Log.v("startindex", startIndex + "");
            adapter.count = page * size;
            adapter.notifyDataSetChanged();
            mListView.removeFooterView(loadingLayout);
        }
        // Allows onScroll to ask for the next page again.
        refreshItem = true;
        // The "go to top" button appears only once there are more than 10 rows, that is, after the
        // second page.
        if(data.size()>10){
            goHeadButton.setVisibility(View.VISIBLE);
        }

        return data;
    }

    /**
     * Reports count rows rather than data.size(); getdata sets count from the page number, so a
     * new search starts again at 10. Positions at or beyond data.size() get an empty LinearLayout,
     * so the list never reads a row that does not exist.
     */
    class ListViewAdapter extends BaseAdapter {
        int count = 10;



        public int getCount() {
            return count;
        }

        public Object getItem(int position) {
            // Item and id are just the position; rows are looked up in data directly.
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * A new row view is inflated on every call and convertView is ignored, so no old click
         * listener or text can carry over into a reused row.
         */
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            if (position < data.size()) {
                View view = LayoutInflater.from(getApplicationContext())
                        .inflate(R.layout.law_search_result_list, null);
                TextView lawTitle = (TextView) view.findViewById(R.id.law_title_s);
                TextView lawReleaseUnit = (TextView) view
                        .findViewById(R.id.law_release_unit);
                TextView law_ReleaseTime = (TextView) view
                        .findViewById(R.id.law_release_time);
                TextView lawId = ((TextView) view.findViewById(R.id.law_id));
                TextView lawAbolishState = (TextView) view
                        .findViewById(R.id.law_abolishState);
                TextView lawTextPath = (TextView) view
                        .findViewById(R.id.law_textPath);
                TextView lawStateTextPath = (TextView) view
                        .findViewById(R.id.law_state_textPath);
                final LinearLayout layInfoLayout = (LinearLayout) view
                        .findViewById(R.id.law_info_layout);
                final LinearLayout layButout = (LinearLayout) view
                        .findViewById(R.id.law_but_layout);
                final TextView textView1 = (TextView) view
                        .findViewById(R.id.textView1);
                final LinearLayout layout = (LinearLayout) view
                        .findViewById(R.id.lawlayout);
                TextView lawButTitle = (TextView) view.findViewById(R.id.law_but_title);
                TextView lawButReleaseUnit = (TextView) view
                        .findViewById(R.id.law_but_release_unit);
                TextView lawButReleaseTime = (TextView) view
                        .findViewById(R.id.law_but_release_time);
                TextView lawButId = ((TextView) view.findViewById(R.id.law_but_id));
                TextView lawButAbolishState = (TextView) view
                        .findViewById(R.id.law_but_abolishState);
                TextView lawButTextPath = (TextView) view
                        .findViewById(R.id.law_but_textPath);
                TextView lawReleaseunitAndTime = (TextView) view
                        .findViewById(R.id.law_release_unit_and_time);
                TextView feizhiState = (TextView) view
                        .findViewById(R.id.law_feizhi_state);

                // The title may contain HTML. The first fromHtml turns escaped markup into plain
                // text, and the second one then renders the tags in that text. The hidden copy
                // used by the collection button gets only the first pass.
                final String titleHtml = data.get(position).get("title");
                CharSequence htmlTitle = Html.fromHtml(titleHtml);
                lawTitle.setText(Html.fromHtml(htmlTitle.toString()));
                lawReleaseUnit.setText(data.get(position).get("releaseUnit"));
                law_ReleaseTime.setText(data.get(position).get("releaseTime"));
                lawId.setText(data.get(position).get("id"));
                lawAbolishState.setText(data.get(position).get("abolishState"));
                lawTextPath.setText(data.get(position).get("textPath"));
                // The law_but_* views repeat the row's values so that the collection listener can
                // read them from layButout.
                lawButTitle.setText(htmlTitle);
                lawButReleaseUnit.setText(data.get(position).get("releaseUnit"));
                lawButReleaseTime.setText(data.get(position).get("releaseTime"));
                lawButId.setText(data.get(position).get("id"));
                lawButAbolishState.setText(data.get(position).get(
                        "abolishState"));
                lawButTextPath.setText(data.get(position).get("textPath"));
                String abolishState = data.get(position).get("abolishState");
                // "0" means the law is not collected, and the row shows the add icon; any other
                // value shows the remove icon and is used as the record id for removal.
                final String iscollect = data.get(position).get("iscollect");
                if (iscollect.equals("0")) {
                    textView1
                            .setBackgroundResource(R.drawable.law_search_list_page_result_list_add);
                } else {
                    textView1
                            .setBackgroundResource(R.drawable.law_del_collection);
                }

                // With no abolishState, only the unit and time are shown. Otherwise a colored
                // label is added, and lawStateTextPath is filled in, which the info-area click
                // needs.
                if (abolishState == null || "".equals(abolishState.trim())) {
                    lawReleaseunitAndTime.setText(data.get(position).get(
                            "releaseUnit")
                            + "    " + data.get(position).get("releaseTime"));
                } else {
                    String unitAnTime = "";
                    unitAnTime = data.get(position).get("releaseUnit")
                            + "    " + data.get(position).get("releaseTime");
                    // A leading "4" means partly abolished: for example, "4xyz" shows the partial
                    // label and puts "xyz" into lawStateTextPath. Any other non-empty value shows
                    // the fully abolished label and keeps the whole string.
                    if ("4".equals(abolishState.subSequence(0, 1))) {
                        unitAnTime += "    <font color=#87A3CC>部分废止</font>";
                        lawStateTextPath.setText(abolishState.subSequence(1,
                                abolishState.length()));
                    } else {
                        unitAnTime += "    <font color=#87A3CC>已废止</font>";
                        lawStateTextPath.setText(abolishState);
                    }
                    lawReleaseunitAndTime.setText(Html.fromHtml(unitAnTime));
                }

                // One listener is shared by the title, the info area, the whole row and the button
                // area, and it branches on which view was clicked. A click on the row layout
                // itself matches none of the branches and does nothing.
                View.OnClickListener lstener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String title = "";
                        String releaseUnit = "";
                        String releaseTime = "";
                        String id = "";
                        String abolishState = "";
                        String textPath = "";
                        // Title click: collects the values by walking the row's child views,
                        // looking them up by id, and always opens the detail screen.
                        if (v == lawTitle) {
                            TextView titleView;
                            for (int i = 0; i < layout.getChildCount(); i++) {
                                if (layout.getChildAt(i).getId() == R.id.law_title_s) {
                                    titleView = (TextView) layout.getChildAt(i);
                                    title = titleView.getText().toString();
                                } else if (layout.getChildAt(i).getId() == R.id.law_info_layout) {
                                    LinearLayout layInfoLayout = (LinearLayout) layout
                                            .getChildAt(i);
                                    TextView infoView;
                                    for (int j = 0; j < layInfoLayout
                                            .getChildCount(); j++) {
                                        if (layInfoLayout.getChildAt(j).getId() == R.id.law_id) {
                                            infoView = (TextView) layInfoLayout
                                                    .getChildAt(j);
                                            id = infoView.getText().toString();
                                        } else if (layInfoLayout.getChildAt(j)
                                                .getId() == R.id.law_release_unit) {
                                            infoView = (TextView) layInfoLayout
                                                    .getChildAt(j);
                                            releaseUnit = infoView.getText()
                                                    .toString();
                                        } else if (layInfoLayout.getChildAt(j)
                                                .getId() == R.id.law_release_time) {
                                            infoView = (TextView) layInfoLayout
                                                    .getChildAt(j);
                                            releaseTime = infoView.getText()
                                                    .toString();
                                        } else if (layInfoLayout.getChildAt(j)
                                                .getId() == R.id.law_abolishState) {
                                            infoView = (TextView) layInfoLayout
                                                    .getChildAt(j);
                                            abolishState = infoView.getText()
                                                    .toString();
                                        } else if (layInfoLayout.getChildAt(j)
                                                .getId() == R.id.law_textPath) {
                                            infoView = (TextView) layInfoLayout
                                                    .getChildAt(j);
                                            textPath = infoView.getText()
                                                    .toString();
                                        }
                                    }
                                }
                            }

                            // The locals start as "", so these checks always pass. If there is no
                            // "." or ":", indexOf gives -1 and the whole string is kept; "12.Some
                            // Law" becomes "Some Law".
                            if (title != null) {
                                title = title.substring(title.indexOf(".") + 1,
                                        title.length());
                            }
                            if (releaseUnit != null) {
                                releaseUnit = releaseUnit.substring(releaseUnit
                                                .indexOf(":") + 1,
                                        releaseUnit.length());
                            }
                            if (releaseTime != null) {
                                releaseTime = releaseTime.substring(releaseTime
                                        .indexOf(":") + 1, releaseTime.length());
                            }
                            Intent intent = new Intent(
                                    com.ralmeren.lawsearch.ResultList3Activity.this,
                                    SearchListInfoActivity.class);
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
                            bundle.putString("court", court);
                            // An empty "hidAddBut" is passed on every detail launch from this
                            // list.
                            bundle.putString("hidAddBut", "");
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                        // Info-area click: the same walk, but textPath is read from
                        // law_state_textPath, which getView fills only for abolished laws.
                        if (v == layInfoLayout) {
                            TextView titleView;
                            for (int i = 0; i < layout.getChildCount(); i++) {
                                if (layout.getChildAt(i).getId() == R.id.law_title_s) {
                                    titleView = (TextView) layout.getChildAt(i);
                                    title = titleView.getText().toString();
                                } else if (layout.getChildAt(i).getId() == R.id.law_info_layout) {
                                    LinearLayout layInfoLayout = (LinearLayout) layout
                                            .getChildAt(i);
                                    TextView infoView;
                                    for (int j = 0; j < layInfoLayout
                                            .getChildCount(); j++) {
                                        if (layInfoLayout.getChildAt(j).getId() == R.id.law_id) {
                                            infoView = (TextView) layInfoLayout
                                                    .getChildAt(j);
                                            id = infoView.getText().toString();
                                        } else if (layInfoLayout.getChildAt(j)
                                                .getId() == R.id.law_release_unit) {
                                            infoView = (TextView) layInfoLayout
                                                    .getChildAt(j);
                                            releaseUnit = infoView.getText()
                                                    .toString();
                                        } else if (layInfoLayout.getChildAt(j)
                                                .getId() == R.id.law_release_time) {
                                            infoView = (TextView) layInfoLayout
                                                    .getChildAt(j);
                                            releaseTime = infoView.getText()
                                                    .toString();
                                        } else if (layInfoLayout.getChildAt(j)
                                                .getId() == R.id.law_abolishState) {
                                            infoView = (TextView) layInfoLayout
                                                    .getChildAt(j);
                                            abolishState = infoView.getText()
                                                    .toString();
                                        } else if (layInfoLayout.getChildAt(j)
                                                .getId() == R.id.law_state_textPath) {
                                            infoView = (TextView) layInfoLayout
                                                    .getChildAt(j);
                                            textPath = infoView.getText()
                                                    .toString();
                                        }
                                    }
                                }
                            }
                            // Without that state text the click is ignored, so the info area opens
                            // details only for rows with an abolishState.
                            if (textPath == null || "".equals(textPath)) {
                                return;
                            }
                            if (title != null) {
                                title = title.substring(title.indexOf(".") + 1,
                                        title.length());
                            }
                            if (releaseUnit != null) {
                                releaseUnit = releaseUnit.substring(releaseUnit
                                                .indexOf(":") + 1,
                                        releaseUnit.length());
                            }
                            if (releaseTime != null) {
                                releaseTime = releaseTime.substring(releaseTime
                                        .indexOf(":") + 1, releaseTime.length());
                            }
                            Intent intent = new Intent(
                                    com.ralmeren.lawsearch.ResultList3Activity.this,
                                    SearchListInfoActivity.class);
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
                            bundle.putString("court", court);
                            bundle.putString("hidAddBut", "");
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                        // Button-area click: the values come from the hidden law_but_* copies, and
                        // the prefixes are cut the same way as above.
                        if (v == layButout) {
                            TextView butView;
                            for (int i = 0; i < layButout.getChildCount(); i++) {
                                if (layButout.getChildAt(i).getId() == R.id.law_but_title) {
                                    butView = (TextView) layButout.getChildAt(i);
                                    title = butView.getText().toString();
                                } else if (layButout.getChildAt(i).getId() == R.id.law_but_id) {
                                    butView = (TextView) layButout.getChildAt(i);
                                    id = butView.getText().toString();
                                } else if (layButout.getChildAt(i).getId() == R.id.law_but_release_unit) {
                                    butView = (TextView) layButout.getChildAt(i);
                                    releaseUnit = butView.getText().toString();
                                } else if (layButout.getChildAt(i).getId() == R.id.law_but_release_time) {
                                    butView = (TextView) layButout.getChildAt(i);
                                    releaseTime = butView.getText().toString();
                                } else if (layButout.getChildAt(i).getId() == R.id.law_but_abolishState) {
                                    butView = (TextView) layButout.getChildAt(i);
                                    abolishState = butView.getText().toString();
                                } else if (layButout.getChildAt(i).getId() == R.id.law_but_textPath) {
                                    butView = (TextView) layButout.getChildAt(i);
                                    textPath = butView.getText().toString();
                                }
                            }
                            if (title != null) {
                                title = title.substring(title.indexOf(".") + 1,
                                        title.length());
                            }
                            if (releaseUnit != null) {
                                releaseUnit = releaseUnit.substring(releaseUnit
                                                .indexOf(":") + 1,
                                        releaseUnit.length());
                            }
                            if (releaseTime != null) {
                                releaseTime = releaseTime.substring(releaseTime
                                        .indexOf(":") + 1, releaseTime.length());
                            }

                            // For a law that is not collected, an add request is built with the
                            // law id as "rid" and handed to PromptDialog2 together with this
                            // handler. isDel=false makes a later code 105 report an addition.
                            if (iscollect.equals("0")) {
                                Map map = new HashMap();
                                map.put("username", username);
                                map.put("court", court);
                                map.put("rid", id);
                                map.put("title", title);
                                map.put("releaseUnit", releaseUnit);
                                map.put("releaseTime", releaseTime);
                                map.put("textPath", textPath);
                                map.put("abolishState", abolishState);
                                PromptDialog2 p2 = new PromptDialog2(com.ralmeren.lawsearch.ResultList3Activity.this);
                                p2.setText("是否确定添加到我的常用法规？");
                                p2.setMap(map);
                                p2.sethandler(handler);
                                isDel = false;
                            } else {
                                // For a collected law, "rid" is the iscollect value, and the title
                                // and other fields come straight from data, with the title still
                                // unformatted. PromptDialog3 receives them, and isDel=true makes a
                                // later code 105 report a deletion.
                                Map map = new HashMap();
                                map.put("username", username);
                                map.put("court", court);
                                map.put("rid", iscollect);
                                map.put("title", titleHtml);
                                map.put("releaseUnit", data.get(position).get(
                                        "releaseUnit"));
                                map.put("releaseTime", data.get(position).get(
                                        "releaseTime"));
                                map
                                        .put("textPath", data.get(position).get(
                                                "textPath"));
                                map.put("abolishState", data
                                        .get(position)
                                        .get("abolishState"));
                                PromptDialog3 p2 = new PromptDialog3(com.ralmeren.lawsearch.ResultList3Activity.this);
                                p2.setText("是否确定从我的常用法规中删除？");
                                p2.setMap(map);
                                p2.sethandler(handler);
                                isDel = true;
                            }
                        }

                    }
                };
                layInfoLayout.setOnClickListener(lstener);
                lawTitle.setOnClickListener(lstener);
                layout.setOnClickListener(lstener);
                layButout.setOnClickListener(lstener);
                return view;
            }
            return new LinearLayout(
                    com.ralmeren.lawsearch.ResultList3Activity.this);
        }

    }

    /**
     * Scroll state changes are ignored; paging is decided in onScroll.
     */
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * Fires when the last visible item is within one item of the end and the list (rows plus
     * footer) is shorter than count+1. Example: count 25, 10 rows plus the footer makes 11
     * items; once items 0–9 are visible, 10 >= 10 and 11 < 26, so page 2 is requested.
     */
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        if ((firstVisibleItem + visibleItemCount) >= totalItemCount - 1
                && totalItemCount < Integer.parseInt(count) + 1) {
            if (refreshItem) {
                refreshItem = false;
                // The Thread is started with run(), not start(), so page++ and the request execute
                // on the calling thread before onScroll returns. The code 1 message that follows
                // then interrupts mThread.
                if (mThread == null || !mThread.isAlive()) { // 判断类的状态，只有在当没有启动，或都死亡状态
                    mThread = new Thread() {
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

        } else if (totalItemCount > data.size() + 1) {
            if (mListView != null) {
                mListView.removeFooterView(loadingLayout);
            }
        }
    }

    /**
     * 添加法规到我的常用法规
     *
     * @param map 请求参数
     */

    public void addCollectionLaw(Map map) {
        HttpClintGet hcg = new HttpClintGet(handler);
        hcg.addCollectionLaw(map);

    }
}
