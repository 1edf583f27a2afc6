/*
 * Shows the law search results for one keyword as a paged list that loads more rows as the user
 * scrolls. onCreate reads keyword, username and court from the launching Intent and calls getLaws,
 * whose HTTP request replies on handler. A list reply goes through addView and getdata into the
 * shared data list, which ListViewAdapter draws. Scrolling near the footer asks for the next page
 * through getLawsListAgain, and refreshItem keeps only one such request in flight. Tapping a row
 * opens SearchListInfoActivity with that row's fields, and the row's add button hands a request
 * map and the shared handler to PromptDialog2 for confirmation.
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

public class SearchListActivity extends BaseActivity implements View.OnClickListener,
        AbsListView.OnScrollListener {
    /**
     * Rows the adapter draws, one map per law with keys id, title, releaseUnit, releaseTime,
     * abolishState and textPath; getdata appends one page at a time, and a new search or sort
     * swaps in a fresh list instead of clearing this one.
     */
    List<Map<String, String>> data;//显示在列表上的list
    private ProgressBar progressBar;//进度条
    private TextView lawsCount;//显示满足用户条件的法规的总数
    private ListViewAdapter adapter;
    private List<LawBean> lawsList;
    private String keyword;//查询关键字
    private String username;//用户
    private String reskeyword;//返回的查询关键字
    private String court;
    private TextView searchListSearchButton;//查询按钮
    private TextView searchListBackButton;//返回按钮
    private TextView lawReleaseunitAndTime;
    private LinearLayout listInfo;
    private LinearLayout searchSoutLayout;
    private EditText searchListKeyWord;//查询输入框
    private ProgressBar progressbar;//初始加载进度条
    /**
     * Gate for paging: onScroll sets it false when it asks for the next page, and getdata sets it
     * true again once that page's rows are in data, so further scroll events between request and
     * reply start no second request.
     */
    private boolean refreshItem = true;//可以再次读取数据
    /**
     * Advanced by size each time a page is added to an existing list; the shown code only logs it.
     */
    private int startIndex = 1;//读取数据的起始位置
    /**
     * One-based page number sent with every request; onScroll adds one before each follow-on
     * request, and each new search or sort resets it to 1.
     */
    private int page = 1;
    /**
     * Rows added to the adapter's count per page; it must match the literal "10" sent as pagesize,
     * or the adapter will show more or fewer rows than each reply holds.
     */
    private int size = 10;//每次刷新的数据
    private TextView goHeadButton;//跳到头部
    private int listCount = 0;

    /**
     * Tells addView whether a reply starts a new list (set by getLaws) or extends the current one
     * (cleared by getLawsListAgain).
     */
    boolean isFirst = true;//是否是第一次加载
    private ListView mListView;
    /**
     * Footer with a spinner and loading text; addView builds a new one for every reply, and
     * getdata removes the previous one.
     */
    LinearLayout loadingLayout;
    private int selectedPosition = -1;//选中的位置
    /**
     * Running row number across pages, used as the "n." prefix on titles; resetting it to 0
     * restarts numbering at 1.
     */
    private int dataCount = 0;//添加到data中的数量
    private TextView searchListSort1, //点击排序的按钮
            searchListSort2;
    /**
     * Total number of matches from the last list reply, kept as text; onScroll parses it as an
     * int, so it must hold a number by the time the list is scrolled.
     */
    private String count;
    /**
     * Empty means the default order and sends sort "1"; "time" sends sort "2".
     */
    private String sortMethod = "";//记录排序的方式  time 为时间  其他为法规的自己的顺序
    private Thread mThread;
    /**
     * Wrap-content params for the footer's spinner and for the footer's inner layout.
     */
    private ViewGroup.LayoutParams mLayoutParams = new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    /**
     * Fill-parent params for the footer's loading text.
     */
    private ViewGroup.LayoutParams ffLayoutParams = new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    /**
     * 读取返回结果中的法规列表
     */
    private void setLawsList(Map map) {
        List list = (List) map.get("list");
        String count = "" + map.get("count");
        String keyword = "" + map.get("keyword");

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();

        // These extras come from the launching Intent; keyword also pre-fills the search box, and
        // username and court go with every request and every screen opened from here.
        keyword = intent.getStringExtra("keyword");
        username = intent.getStringExtra("username");
        court = intent.getStringExtra("court");
        setContentView(R.layout.law_activity_search_result);
        searchListKeyWord = (EditText) findViewById(R.id.search_list_key_word);
        searchListSearchButton = (TextView) findViewById(R.id.search_list_searchButton);
        searchListBackButton = (TextView) findViewById(R.id.search_list_backButton);
        searchSoutLayout = (LinearLayout) findViewById(R.id.search_sout_layout);
        searchListSort1 = (TextView) findViewById(R.id.search_list_sort1);
        searchListSort2 = (TextView) findViewById(R.id.search_list_sort2);
        lawReleaseunitAndTime = (TextView) findViewById(R.id.law_release_unit_and_time);
        progressbar = (ProgressBar) findViewById(R.id.progressbar);
        goHeadButton = (TextView) findViewById(R.id.search_result_go_head_button);
        goHeadButton.setVisibility(View.INVISIBLE);
        searchListKeyWord.setText(keyword);
        lawsCount = (TextView) findViewById(R.id.laws_count);
        searchListSearchButton.setOnClickListener(this);
        searchListBackButton.setOnClickListener(this);
        searchListSort1.setOnClickListener(this);
        searchListSort2.setOnClickListener(this);
        goHeadButton.setOnClickListener(this);
        // data must exist before getLaws is called, because the reply's rows are appended to it.
        data = new ArrayList<Map<String, String>>();
        getLaws();
    }

    /**
     * Requests the first page for the current keyword and sort order and shows the initial
     * spinner, which handler hides on any reply. Setting isFirst makes addView build a new
     * adapter, so callers must reset data, dataCount and page before calling this.
     */
    public void getLaws() {

        progressbar.setVisibility(View.VISIBLE);
        isFirst = true;
        HttpClintGet client = new HttpClintGet(handler);
        Map map = new HashMap();
        map.put("username", username);
        map.put("court", court);
        // The keyword goes under the key keyWrod; page goes in as an Integer, while pagesize and
        // sort are strings.
        map.put("keyWrod", keyword);
        map.put("page", page);
        map.put("pagesize", "10");
        if ("time".equals(sortMethod)) {
            map.put("sort", "2");
        } else {
            map.put("sort", "1");
        }
        client.getLawsList(map);
    }

    /**
     * 只用于读取剩下的法规（进入页面时不用）
     */
    private void getLawsListAgain() {
        // Sends the same request as getLaws, but without the spinner and with isFirst cleared, so
        // addView keeps the current adapter and only appends a footer; the caller must already
        // have advanced page.
        isFirst = false;
        HttpClintGet client = new HttpClintGet(handler);
        Map map = new HashMap();
        map.put("username", username);
        map.put("court", court);
        map.put("keyWrod", keyword);
        map.put("page", page);
        map.put("pagesize", "10");
        if ("time".equals(sortMethod)) {
            map.put("sort", "2");
        } else {
            map.put("sort", "1");
        }
        System.out.println("------map===>" + map);
        client.getLawsList(map);
    }

    /**
     * Receives replies from HttpClintGet and from the paging thread. It is built with the
     * no-argument constructor on the activity's thread, so every case runs there and may touch
     * views. The initial spinner is hidden first for every message, whatever its code.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            progressbar.setVisibility(View.GONE);
            switch (msg.what) {
                case 101:
                    Map map = (Map) msg.obj;
                    setLawsList(map);
                    break;
                // A page of results: the total and the keyword echoed by the server are stored,
                // the total is shown, and addView merges the laws into the list. reskeyword is
                // later passed to the detail screen next to the typed keyword.
                case 102:
                    Map reMap = (Map) msg.obj;
                    List<LawBean> list = (List) reMap.get("list");
                    count = reMap.get("count") + "";
                    reskeyword = reMap.get("keyword") + "";
                    lawsCount.setText(count);
                    addView(list);
                    break;
                // No results: the total shows 0. If a list already exists, its row count grows and
                // its footer is removed the same way getdata does it, so a follow-on page that
                // finds nothing still ends the loading footer. An alert is then shown.
                case 103:
                    lawsCount.setText("0");
                    if (mListView != null) {
                        startIndex = startIndex + size;
                        Log.v("startindex", "" + startIndex);
                        adapter.count = adapter.count + size;
                        adapter.notifyDataSetChanged();
                        mListView.removeFooterView(loadingLayout);
                    }
                    Util.alertResult("没有找到相关法规！", SearchListActivity.this);
                    break;
                case 104:
                    Util.alertResult("操作失败，请稍后重试！", SearchListActivity.this);
                    break;
                case 1001:
                    // A failed next-page request gives its page back, so scrolling asks again.
                    if (!refreshItem) {
                        page--;
                        refreshItem = true;
                    }
                    break;
                // Adding to the collection succeeded: an alert is shown, Main's collection is
                // reloaded, and the collection screen is refreshed as well when
                // AppConstants.IS_OPEN is set.
                case 105:
                    Util.alertResult("添加成功！", SearchListActivity.this);
                    Main.self.initMyCollection();
                    if (AppConstants.IS_OPEN) {
                        MyCollectionListActivity.self.refreshLaws();
                    }
                    break;
                // Shows an alert that this law is already in the collection.
                case 106:
                    Util.alertResult("本篇法规已经添加！", SearchListActivity.this);
                    break;
                // Posted by the paging thread after it has issued its request.
                case 1:
                    mThread.interrupt();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * 向listView中添加内容
     */
    private void addView(List<LawBean> list) {
        getdata(list);//获得每条法规的具体信息（即视图中每条要显示的法规具体内容）
        // A new footer is built for each reply. Because getdata has already run, its
        // removeFooterView call removed the previous footer, and this new one stays attached until
        // the next page arrives.
        LinearLayout loading = new LinearLayout(this);
        loading.setOrientation(LinearLayout.HORIZONTAL);
        progressBar = new ProgressBar(this);
        loading.addView(progressBar, mLayoutParams);
        TextView textView = new TextView(this);
        textView.setText("加载中...");
        textView.setGravity(Gravity.CENTER_VERTICAL);
        loading.addView(textView, ffLayoutParams);
        loading.setGravity(Gravity.CENTER);
        loadingLayout = new LinearLayout(this);
        loadingLayout.addView(loading, mLayoutParams);
        loadingLayout.setGravity(Gravity.CENTER);
        // First page: the footer is added before setAdapter, which older Android versions require.
        // A new ListViewAdapter then starts at 10 rows, this activity becomes the scroll listener,
        // and dividers are turned off. Later pages only attach the new footer.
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
    }

    /**
     * 将法规信息加入data
     *
     * @param list 法规信息
     * @return data
     */
    private List<Map<String, String>> getdata(List<LawBean> list) {
        // A null list adds nothing and leaves refreshItem false, so scrolling requests no further
        // page.
        if (list == null) {
            return null;
        } else {
            Iterator<LawBean> lawIt = list.iterator();
            while (lawIt.hasNext()) {
                LawBean law = lawIt.next();

                // Numbering runs across pages: with two pages of 10 already in data, the next law
                // becomes row 21 with the title "21.<title>". The click handlers later strip
                // everything up to the first dot.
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
            // Only when a list already exists (not on the first page, where addView has not yet
            // created it) does the adapter grow by size rows, for example from 10 to 20 on the
            // second page, and the old footer is removed. Growth is by size, not by how many laws
            // arrived, so a short last page leaves rows that getView fills with empty layouts.
            if (mListView != null) {
                startIndex = startIndex + size;
                Log.v("startindex", "" + startIndex);
                adapter.count = adapter.count + size;
                adapter.notifyDataSetChanged();
                mListView.removeFooterView(loadingLayout);
            }
            refreshItem = true;
            // The jump-to-top button appears once more than one page of rows is held, for example
            // at 20 rows after the second page.
            if (data.size() > 10) {
                goHeadButton.setVisibility(View.VISIBLE);
            }
            return data;
        }
    }

    /**
     * 关闭键盘
     */
    private void closeInputMethod() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The hide call runs only when an input method is active, and it uses the search box's
        // window token.
        boolean isOpen = imm.isActive();
        if (isOpen) {
            imm.hideSoftInputFromWindow(searchListKeyWord.getWindowToken(), 0);//隐藏键盘
        }
    }

    /**
     * 设置菜单选项menu的响应事件
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu ids 2, 3 and 4 open the collection screen with the user's username and court, exit
        // the app, and show the about dialog. The superclass handler always runs afterwards.
        switch (item.getItemId()) {
            case 2:
                Intent intent = new Intent(this, MyCollectionListActivity.class);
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
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_list_backButton:
                finish();
                break;
            // A new search reads the box, resets numbering, replaces data and returns to page 1
            // before getLaws rebuilds the adapter; the current sort order is kept.
            case R.id.search_list_searchButton:
                closeInputMethod();
                keyword = searchListKeyWord.getText().toString();
                dataCount = 0;
                data = new ArrayList<Map<String, String>>();
                page = 1;
                getLaws();
                break;
            // Both sort buttons restart from page 1 with the last searched keyword, not with any
            // unsubmitted text in the box. They differ only in sortMethod and in the background
            // that marks which sort is active.
            case R.id.search_list_sort1:
                dataCount = 0;
                data = new ArrayList<Map<String, String>>();
                sortMethod = "";
                page = 1;
                goHeadButton.setVisibility(View.INVISIBLE);
                getLaws();
                searchSoutLayout.setBackgroundResource(R.drawable.law_search_list_page_result_layout_back);
                break;
            case R.id.search_list_sort2:
                dataCount = 0;
                data = new ArrayList<Map<String, String>>();
                sortMethod = "time";
                page = 1;
                goHeadButton.setVisibility(View.INVISIBLE);
                getLaws();
                searchSoutLayout.setBackgroundResource(R.drawable.law_search_list_page_result_layout_back2);
                break;
            case R.id.search_result_go_head_button:
                mListView.setSelection(0);
                break;
            default:
                break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Asks for the next page when the visible window reaches the last row or the footer, as long
     * as fewer rows than the total are loaded. For example, with count "25" and 10
     * rows plus the footer, totalItemCount is 11; showing items 3 to 10 gives 3 + 8 = 11 >= 10,
     * and 11 < 26, so page 2 is requested.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        if (firstVisibleItem + visibleItemCount >= totalItemCount - 1 && totalItemCount < Integer.parseInt(count) + 1) {

            if (refreshItem) {
                refreshItem = false;//使得不能多次获取数据（直到数据加到listView中）
                if (mThread == null || !mThread.isAlive()) {//当线程已经销毁
                    mThread = new Thread() {
                        @Override
                        public void run() {
                            page = page + 1;
                            getLawsListAgain();
                            Message msg = new Message();
                            msg.what = 1;
                            handler.sendMessage(msg);
                        }
                    };
                    mThread.run();
                }
            }
        } else {
            // Away from the end, the footer is dropped when the list reports more rows than data
            // holds plus one footer. For example, 25 laws in data with an adapter count of 30
            // gives 31 > 26, so the spinner goes away.
            if (totalItemCount > data.size() + 1) {
                if (mListView != null) {
                    mListView.removeFooterView(loadingLayout);
                }
            }
        }
    }

    /**
     * 添加到我的常用
     */
    public void addCollectionLaw(Map map) {
        // The client gets the same handler that receives search replies, so the outcome is
        // reported through its message codes.
        HttpClintGet client = new HttpClintGet(handler);
        client.addCollectionLaw(map);
    }

    /**
     * 法规列表的list
     *
     */
    class ListViewAdapter extends BaseAdapter {
        /**
         * Row count the ListView sees. It does not follow data.size(): it starts at one page and
         * grows by size per page, through getdata and through the no-results case.
         */
        int count = 10;

        @Override
        public int getCount() {
            return count;
        }

        /**
         * Items and ids are just row positions; getView reads each row's contents from data.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {//position法规列表的第position+1个
            // Rows past the end of data appear when the count has outgrown the laws received, and
            // they become empty layouts. Each real row is inflated anew, and convertView is not
            // reused.
            if (position < data.size()) {
                LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
                View linearLayout = inflater.inflate(
                        R.layout.law_search_result_list, null);//法规列表中的一个法规
                final TextView lawTitle = (TextView) linearLayout.findViewById(R.id.law_title_s);//法规标题
                final TextView lawReleaseUnit = (TextView) linearLayout.findViewById(R.id.law_release_unit);//法规发布单位
                final TextView law_ReleaseTime = (TextView) linearLayout.findViewById(R.id.law_release_time);//法规发布时间
                final TextView lawId = (TextView) linearLayout.findViewById(R.id.law_id);//法规id
                final TextView lawAbolishState = (TextView) linearLayout.findViewById(R.id.law_abolishState);//法规废止状态
                final TextView lawTextPath = (TextView) linearLayout.findViewById(R.id.law_textPath);//法规paath
                final TextView lawStateTextPath = (TextView) linearLayout.findViewById(R.id.law_state_textPath);//法规状态paath

                final LinearLayout infoLayout = (LinearLayout) linearLayout.findViewById(R.id.law_info_layout);//法规信息布局
                final LinearLayout butLayout = (LinearLayout) linearLayout.findViewById(R.id.law_but_layout);//加到我的常用按钮
                final TextView textView1 = (TextView) linearLayout.findViewById(R.id.textView1);
                final LinearLayout layout = (LinearLayout) linearLayout.findViewById(R.id.lawlayout);//法规列表条目布局
                //加到我的常用按钮的视图
                final TextView lawButTitle = (TextView) linearLayout.findViewById(R.id.law_but_title);//法规标题
                final TextView lawButReleaseUnit = (TextView) linearLayout.findViewById(R.id.law_but_release_unit);//法规发布单位
                final TextView lawButReleaseTime = (TextView) linearLayout.findViewById(R.id.law_but_release_time);//法规发布时间
                final TextView lawButId = (TextView) linearLayout.findViewById(R.id.law_but_id);//法规id
                final TextView lawButAbolishState = (TextView) linearLayout.findViewById(R.id.law_but_abolishState);//法规废止状态
                final TextView lawButTextPath = (TextView) linearLayout.findViewById(R.id.law_but_textPath);//法规paath

                final TextView lawReleaseunitAndTimeView = (TextView) linearLayout.findViewById(R.id.law_release_unit_and_time);//法规发布时间和单位
                final TextView feizhiState = (TextView) linearLayout.findViewById(R.id.law_feizhi_state);


                // The title goes through Html.fromHtml twice. The first pass turns entities into
                // characters and drops tags, the result is flattened to a plain string, and the
                // second pass renders any markup the first pass revealed. The add button's copy
                // keeps the first-pass result instead.
                String html = data.get(position).get("title");
                CharSequence charSequence = Html.fromHtml(html);
                String strs = charSequence.toString();
                lawTitle.setText(Html.fromHtml(strs));

                // Every field is written twice, into the row's info views and into the add
                // button's hidden views, because the click listener reads values back from these
                // views and not from data.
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

                // With an abolish state present, the release line gets a coloured label. A state
                // starting with "4" shows the partly-abolished label and stores the rest of the
                // string in lawStateTextPath; any other non-blank state shows the abolished label
                // and stores the whole state. For example, "4abc" shows the partial label and
                // stores "abc". Without a state, the line is plain unit and time separated by four
                // spaces, and lawStateTextPath is left untouched.
                String lawAbolishStateStr = data.get(position).get("abolishState");

                if (lawAbolishStateStr != null && !"".equals(lawAbolishStateStr.trim())) {
                    String releaseInfo = data.get(position).get("releaseUnit") + "    " + data.get(position).get("releaseTime");
                    if ("4".equals(lawAbolishStateStr.subSequence(0, 1))) {
                        releaseInfo = releaseInfo + "    <font color=#87A3CC>" + "部分废止" + "</font>";
                        lawStateTextPath.setText(lawAbolishStateStr.subSequence(1, lawAbolishStateStr.length()));
                    } else {
                        releaseInfo = releaseInfo + "    <font color=#87A3CC>" + "已废止" + "</font>";
                        lawStateTextPath.setText(lawAbolishStateStr);
                    }
                    lawReleaseunitAndTimeView.setText(Html.fromHtml(releaseInfo));
                } else {
                    lawReleaseunitAndTimeView.setText(data.get(position).get("releaseUnit") + "    " + data.get(position).get("releaseTime"));
                }

                //该部分是为了区分几种点击事件
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the title from lawlayout's direct children and the other fields
                        // from law_info_layout, taking textPath from law_textPath. Any view not
                        // found as such a child leaves its value as an empty string.
                        if (v == lawTitle) {
                            String sIlawTitle = "";
                            String sIlawReleaseUnit = "";
                            String sIlawTime = "";
                            String sIlawId = "";
                            String sIlawAbolishState = "";
                            String sIlawTextPath = "";
                            for (int i = 0; i < layout.getChildCount(); i++) {
                                if (layout.getChildAt(i).getId() == R.id.law_title_s) {
                                    sIlawTitle = ((TextView) layout.getChildAt(i)).getText().toString();

                                } else if (layout.getChildAt(i).getId() == R.id.law_info_layout) {
                                    LinearLayout info = (LinearLayout) layout.getChildAt(i);
                                    for (int j = 0; j < info.getChildCount(); j++) {
                                        if (info.getChildAt(j).getId() == R.id.law_id) {
                                            sIlawId = ((TextView) info.getChildAt(j)).getText().toString();
                                        } else if (info.getChildAt(j).getId() == R.id.law_release_unit) {
                                            sIlawReleaseUnit = ((TextView) info.getChildAt(j)).getText()
                                                    .toString();
                                        } else if (info.getChildAt(j).getId() == R.id.law_release_time) {
                                            sIlawTime = ((TextView) info.getChildAt(j)).getText().toString();
                                        } else if (info.getChildAt(j).getId() == R.id.law_abolishState) {
                                            sIlawAbolishState = ((TextView) info.getChildAt(j)).getText().toString();
                                        } else if (info.getChildAt(j).getId() == R.id.law_textPath) {
                                            sIlawTextPath = ((TextView) info.getChildAt(j)).getText().toString();
                                        }
                                    }
                                }
                            }
                            // Keeps only the part after the first dot of the title and after the
                            // first colon of unit and time, which drops the row number and any
                            // label. For example, "7.Some law" gives "Some law"; a time with no
                            // colon keeps its full text, because indexOf returns -1 and the
                            // substring starts at 0.
                            if (sIlawTitle != null) {
                                sIlawTitle = sIlawTitle.substring(sIlawTitle.indexOf(".") + 1, sIlawTitle.length());
                            }
                            if (sIlawReleaseUnit != null) {
                                sIlawReleaseUnit = sIlawReleaseUnit.substring(sIlawReleaseUnit.indexOf(":") + 1, sIlawReleaseUnit.length());
                            }
                            if (sIlawTime != null) {
                                sIlawTime = sIlawTime.substring(sIlawTime.indexOf(":") + 1, sIlawTime.length());
                            }
                            // The detail screen gets both the server's reskeyword and the typed
                            // keyword, the user's username and court, and an empty hidAddBut.
                            Intent info = new Intent(SearchListActivity.this,
                                    SearchListInfoActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("reskeyword", reskeyword);
                            bundle.putString("keyword", keyword);
                            bundle.putString("id", sIlawId);
                            bundle.putString("title", sIlawTitle);
                            bundle.putString("releaseUnit", sIlawReleaseUnit);
                            bundle.putString("releaseTime", sIlawTime);
                            bundle.putString("abolishState", sIlawAbolishState);
                            bundle.putString("textPath", sIlawTextPath);
                            bundle.putString("username", username);
                            bundle.putString("court", court);
                            bundle.putString("hidAddBut", "");
                            info.putExtras(bundle);
                            startActivity(info);
                        }
                        // Works like the title branch, except that textPath is read from
                        // law_state_textPath, which getView fills only for laws with an abolish
                        // state. The detail screen opens only when that text is non-empty.
                        if (v == infoLayout) {
                            String sIlawTitle = "";
                            String sIlawReleaseUnit = "";
                            String sIlawTime = "";
                            String sIlawId = "";
                            String sIlawAbolishState = "";
                            String sIlawTextPath = "";
                            for (int i = 0; i < layout.getChildCount(); i++) {
                                if (layout.getChildAt(i).getId() == R.id.law_title_s) {
                                    sIlawTitle = ((TextView) layout.getChildAt(i)).getText().toString();

                                } else if (layout.getChildAt(i).getId() == R.id.law_info_layout) {
                                    LinearLayout info = (LinearLayout) layout.getChildAt(i);
                                    for (int j = 0; j < info.getChildCount(); j++) {
                                        if (info.getChildAt(j).getId() == R.id.law_id) {
                                            sIlawId = ((TextView) info.getChildAt(j)).getText().toString();
                                        } else if (info.getChildAt(j).getId() == R.id.law_release_unit) {
                                            sIlawReleaseUnit = ((TextView) info.getChildAt(j)).getText()
                                                    .toString();

                                        } else if (info.getChildAt(j).getId() == R.id.law_release_time) {
                                            sIlawTime = ((TextView) info.getChildAt(j)).getText().toString();

                                        } else if (info.getChildAt(j).getId() == R.id.law_abolishState) {
                                            sIlawAbolishState = ((TextView) info.getChildAt(j)).getText().toString();

                                        } else if (info.getChildAt(j).getId() == R.id.law_state_textPath) {
                                            sIlawTextPath = ((TextView) info.getChildAt(j)).getText().toString();
                                        }
                                    }
                                }
                            }

                            if (sIlawTextPath != null && !"".equals(sIlawTextPath)) {
                                if (sIlawTitle != null) {
                                    sIlawTitle = sIlawTitle.substring(sIlawTitle.indexOf(".") + 1, sIlawTitle.length());
                                }
                                if (sIlawReleaseUnit != null) {
                                    sIlawReleaseUnit = sIlawReleaseUnit.substring(sIlawReleaseUnit.indexOf(":") + 1, sIlawReleaseUnit.length());
                                }
                                if (sIlawTime != null) {
                                    sIlawTime = sIlawTime.substring(sIlawTime.indexOf(":") + 1, sIlawTime.length());
                                }

                                Intent info = new Intent(SearchListActivity.this,
                                        SearchListInfoActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("reskeyword", reskeyword);
                                bundle.putString("keyword", keyword);
                                bundle.putString("id", sIlawId);
                                bundle.putString("title", sIlawTitle);

                                bundle.putString("releaseUnit", sIlawReleaseUnit);
                                bundle.putString("releaseTime", sIlawTime);
                                bundle.putString("abolishState", sIlawAbolishState);
                                bundle.putString("textPath", sIlawTextPath);
                                bundle.putString("username", username);
                                bundle.putString("court", court);
                                bundle.putString("hidAddBut", "");
                                info.putExtras(bundle);
                                startActivity(info);
                            }
                        }
                        // Collects the same fields from the add button's own direct children and
                        // trims them the same way. It then builds a request map whose law id goes
                        // under rid, and hands that map and the handler to PromptDialog2 with a
                        // confirmation question instead of sending it directly.
                        if (v == butLayout) {
                            String sIlawTitle = "";
                            String sIlawId = "";
                            String sIlawReleaseUnit = "";
                            String sIlawTime = "";
                            String sIlawAbolishState = "";
                            String sIlawTextPath = "";
                            for (int i = 0; i < butLayout.getChildCount(); i++) {
                                if (butLayout.getChildAt(i).getId() == R.id.law_but_title) {
                                    sIlawTitle = ((TextView) butLayout.getChildAt(i)).getText().toString();

                                } else if (butLayout.getChildAt(i).getId() == R.id.law_but_id) {
                                    sIlawId = ((TextView) butLayout.getChildAt(i)).getText().toString();

                                } else if (butLayout.getChildAt(i).getId() == R.id.law_but_release_unit) {
                                    sIlawReleaseUnit = ((TextView) butLayout.getChildAt(i)).getText()
                                            .toString();

                                } else if (butLayout.getChildAt(i).getId() == R.id.law_but_release_time) {
                                    sIlawTime = ((TextView) butLayout.getChildAt(i)).getText().toString();

                                } else if (butLayout.getChildAt(i).getId() == R.id.law_but_abolishState) {
                                    sIlawAbolishState = ((TextView) butLayout.getChildAt(i)).getText().toString();

                                } else if (butLayout.getChildAt(i).getId() == R.id.law_but_textPath) {
                                    sIlawTextPath = ((TextView) butLayout.getChildAt(i)).getText().toString();
                                }
                            }
                            if (sIlawTitle != null) {
                                sIlawTitle = sIlawTitle.substring(sIlawTitle.indexOf(".") + 1,
                                        sIlawTitle.length());
                            }
                            if (sIlawReleaseUnit != null) {
                                sIlawReleaseUnit = sIlawReleaseUnit.substring(sIlawReleaseUnit.indexOf(":") + 1, sIlawReleaseUnit.length());
                            }
                            if (sIlawTime != null) {
                                sIlawTime = sIlawTime.substring(sIlawTime.indexOf(":") + 1, sIlawTime.length());
                            }

                            Map map = new HashMap();
                            map.put("username", username);
                            map.put("court", court);
                            map.put("rid", sIlawId);
                            map.put("title", sIlawTitle);
                            map.put("releaseUnit", sIlawReleaseUnit);
                            map.put("releaseTime", sIlawTime);
                            map.put("textPath", sIlawTextPath);
                            map.put("abolishState", sIlawAbolishState);
                            PromptDialog2 pd = new PromptDialog2(SearchListActivity.this);
                            pd.setText("是否确定添加到我的常用法规？");
                            pd.setMap(map);
                            pd.sethandler(handler);
                        }
                    }
                };


                // The same listener goes on the info area, the title, the whole row and the add
                // button; the branches above pick the action by which view was tapped.
                infoLayout.setOnClickListener(listener);
                lawTitle.setOnClickListener(listener);
                layout.setOnClickListener(listener);
                butLayout.setOnClickListener(listener);


                return linearLayout;

            } else {
                return new LinearLayout(SearchListActivity.this);
            }
        }
    }
}
