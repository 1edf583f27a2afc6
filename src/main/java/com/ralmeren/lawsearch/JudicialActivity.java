/*
 * Shows a paged list of judicial-interpretation search results for a keyword passed in the
 * launching intent, loading each page through HttpClintGet, which is given this activity's
 * handler. getLaws starts a fresh query and onScroll asks for the next page through
 * getLawsListAgain. Each page that reaches the handler as code 102 goes through addView and
 * getdata into the shared data list, and ListViewAdapter draws its rows from that list. Tapping a
 * row opens SearchListInfoActivity with that row's fields, and tapping its button block prepares a
 * PromptDialog2 for adding the law to the user's collection. The two sort tabs reset the page and
 * the data, then query again with a different sort value.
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
import java.util.List;
import java.util.Map;

/**
 * 法律检索界面
 */
public class JudicialActivity extends BaseActivity implements
        View.OnClickListener, AbsListView.OnScrollListener {
    /**
     * Prefilled with the incoming keyword; the search button reads it back and launches a new
     * result screen instead of reloading this one.
     */
    private EditText searchListKeyWord;
    private String keyword;
    private LinearLayout searchSoutLayout;
    private TextView searchListSort1;
    private TextView searchListSort2;
    private TextView searchListSearchButton;
    private TextView searchListBackButton;
    private TextView lawReleaseunitAndTime;
    /**
     * Gate for onScroll so only one next-page request is issued at a time; cleared when a load
     * starts and set true again by getdata once a page arrives.
     */
    private boolean refreshItem = true;
    private LinearLayout listInfo;
    private ListView mListView;
    /**
     * Advanced by size on every loaded page and on the no-result reply; it is only logged, never
     * sent with a request.
     */
    private int startIndex = 1;
    /**
     * One-based page number sent as "page"; onScroll increments it before each follow-up request
     * and the sort tabs reset it to 1.
     */
    private int page = 1;
    /**
     * Step added to startIndex and adapter.count per page; requests send the literal pagesize
     * "10", so the adapter's growth matches the page size only while this stays 10.
     */
    private int size = 10;
    private String username;
    private String court;
    private Thread mThread;
    private TextView lawsCount;
    private String count;
    /**
     * Keyword as echoed back in a 102 reply, forwarded to the detail screen as "reskeyword" next
     * to the user's own keyword.
     */
    private String reskeyword;
    private TextView search_list_title;
    private List<LawBean> lawsList;
    private TextView goHeadButton;
    private ListViewAdapter adapter;
    /**
     * Footer showing a spinner and "加载中..."; addView builds a new one for every page, and getdata,
     * the 103 reply and onScroll remove it.
     */
    LinearLayout loadingLayout;
    private int listCount = 0;
    /**
     * Set true by getLaws and false by getLawsListAgain, so addView knows whether to attach a new
     * adapter or only re-add the footer.
     */
    boolean isFirst = true;
    private ProgressBar progressBar;
    private int selectedPosition = -1;
    /**
     * Running row number prefixed to each title, so after a first page of 10 the next page's rows
     * read "11.", "12." and so on; the sort tabs reset it to 0.
     */
    private int dataCount = 0;
    /**
     * "time" sends sort "2" and any other value sends sort "1"; sort1 sets it to "" and sort2 back
     * to "time", which is also the starting value.
     */
    private String sortMethod = "time";
    private ProgressBar progressbar;
    private ViewGroup.LayoutParams mLayoutParams = new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
    // 填充屏幕
    private ViewGroup.LayoutParams ffLayoutParams = new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.FILL_PARENT,
            ViewGroup.LayoutParams.FILL_PARENT);

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    /**
     * Rows as string maps, appended by getdata, read by ListViewAdapter.getView and replaced with
     * an empty list by the sort tabs, so the list goes blank until new results arrive.
     */
    List<Map<String, String>> data;
    /**
     * Built with the no-argument Handler constructor on the main thread, so messages are handled
     * there; every message first hides the progress bar, whatever its code.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            progressbar.setVisibility(View.GONE);
            switch (msg.what) {
                case 101:
                    Map listInfoMap = (Map) msg.obj;// 获取集合数据
                    setLawsList(listInfoMap);
                    break;
                // Sent by the scroll-load thread body right after it queues the next request.
                case 1:
                    mThread.interrupt();
                    break;
                // A result page arrives as a map with "list", "count" and "keyword"; count and
                // keyword are turned into text with + "", so a missing key shows as the text
                // "null".
                case 102:
                    Map reMap = (Map) msg.obj;
                    List<LawBean> list = (List<LawBean>) reMap.get("list");
                    count = reMap.get("count") + "";
                    reskeyword = reMap.get("keyword") + "";
                    lawsCount.setText(count);
                    addView(list);
                    break;
                case 106:
                    Util.alertResult("本篇法规已经添加！", JudicialActivity.this);
                    break;
                // After a successful add, the main screen's collection is reloaded, and the
                // collection list screen is refreshed too when AppConstants.IS_OPEN, through the
                // static self fields of both.
                case 105:
                    Util.alertResult("添加成功！", JudicialActivity.this);
                    Main.self.initMyCollection();
                    if (AppConstants.IS_OPEN) {
                        MyCollectionListActivity.self.refreshLaws();
                    }
                    break;
                case 104:
                    Util.alertResult("操作失败，请稍后重试！", JudicialActivity.this);
                    break;
                case 1001:
                    // A failed next-page request gives its page back, so scrolling asks again.
                    if (!refreshItem) {
                        page--;
                        refreshItem = true;
                    }
                    break;
                // No results: the count shows 0, and if the list already exists startIndex and
                // adapter.count still grow by size as in getdata, so the new positions past
                // data.size() render as empty layouts; the footer is removed.
                case 103:// 无

                    lawsCount.setText("0");
                    if (mListView != null) {
                        startIndex += size;
                        Log.v("startindex", startIndex + "");
                        adapter.count += size;
                        adapter.notifyDataSetChanged();
                        mListView.removeFooterView(loadingLayout);
                    }
                    Util.alertResult("没有找到相关法规！", JudicialActivity.this);
                    break;
            }
        }
    };

    private void setLawsList(Map map) {
        List list = (List) map.get("list");
        String s = "" + map.get("count");
        String s1 = "" + map.get("keyword");
    }

    /**
     * Reads keyword, username and court from the intent before building the view; sort2 gets the
     * back2_04 background, the one each sort tab gives itself when chosen, matching the default
     * sortMethod "time". data must exist before getLaws, because replies append to it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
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
        searchListSort1
                .setBackgroundResource(R.drawable.law_search_list_page_result_layout_back2_05);
        searchListSort2
                .setBackgroundResource(R.drawable.law_search_list_page_result_layout_back2_04);
        lawReleaseunitAndTime = (TextView) findViewById(R.id.law_release_unit_and_time);
        search_list_title = (TextView) findViewById(R.id.search_list_title);
        goHeadButton = (TextView) findViewById(R.id.search_result_go_head_button);
        progressbar = (ProgressBar) findViewById(R.id.progressbar);
        // Hidden until getdata holds more than 10 rows, that is, once a second page has loaded.
        goHeadButton.setVisibility(View.INVISIBLE);
        search_list_title.setText("司法解释");
        searchListKeyWord.setText(keyword);
        lawsCount = (TextView) findViewById(R.id.laws_count);
        searchListSearchButton.setOnClickListener(this);
        searchListBackButton.setOnClickListener(this);
        searchListSort1.setOnClickListener(this);
        searchListSort2.setOnClickListener(this);
        goHeadButton.setOnClickListener(this);
        data = new ArrayList<Map<String, String>>();
        getLaws();
    }

    /**
     * getdata appends the rows first; on later pages that also removes the old footer, then a new
     * footer is built here and attached. On the first page mListView is still null inside getdata,
     * so the adapter keeps its starting count of 10. The footer is added before setAdapter because
     * older Android versions reject addFooterView after an adapter is set. A sort tab calls
     * getLaws, which sets isFirst again, so its reply attaches a new adapter with count 10 in
     * place of the old one.
     */
    private void addView(List<LawBean> list) {
        getdata(list);
        // footer view
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        progressBar = new ProgressBar(this);
        layout.addView(progressBar, mLayoutParams);
        TextView textView = new TextView(this);
        textView.setText("加载中...");
        textView.setGravity(Gravity.CENTER_VERTICAL);
        layout.addView(textView, ffLayoutParams);
        layout.setGravity(Gravity.CENTER);
        loadingLayout = new LinearLayout(this);
        loadingLayout.addView(layout, mLayoutParams);
        loadingLayout.setGravity(Gravity.CENTER);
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
     * count starts at one page (10) and grows by size per page in getdata or the 103 reply,
     * independent of data.size(), so getView must check each position against the real data.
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

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // 该位置是否已有数据
            if (position < data.size()) {
                // 绘view
                View linearLayout;
                linearLayout = LayoutInflater.from(getApplicationContext()).inflate(
                        R.layout.law_search_result_list, null);

                final TextView lawTitleFinal = (TextView) linearLayout.findViewById(R.id.law_title_s);
                TextView lawReleaseUnit = (TextView) linearLayout.findViewById(R.id.law_release_unit);
                TextView law_ReleaseTime = (TextView) linearLayout.findViewById(R.id.law_release_time);
                TextView lawId = (TextView) linearLayout.findViewById(R.id.law_id);
                TextView lawAbolishState = (TextView) linearLayout.findViewById(R.id.law_abolishState);
                TextView lawTextPath = (TextView) linearLayout.findViewById(R.id.law_textPath);

                TextView lawStateTextPath = (TextView) linearLayout.findViewById(R.id.law_state_textPath);

                final LinearLayout lawLayoutFinal = (LinearLayout) linearLayout.findViewById(R.id.law_info_layout);
                final LinearLayout butBlockFinal = (LinearLayout) linearLayout.findViewById(R.id.law_but_layout);
                TextView view = (TextView) linearLayout.findViewById(R.id.textView1);
                final LinearLayout lawLayout = (LinearLayout) linearLayout.findViewById(R.id.lawlayout);
                TextView lawButTitle = (TextView) linearLayout.findViewById(R.id.law_but_title);
                TextView lawButReleaseUnit = (TextView) linearLayout.findViewById(R.id.law_but_release_unit);
                TextView lawButReleaseTime = (TextView) linearLayout.findViewById(R.id.law_but_release_time);
                TextView lawButId = (TextView) linearLayout.findViewById(R.id.law_but_id);
                TextView lawButAbolishState = (TextView) linearLayout.findViewById(R.id.law_but_abolishState);
                final LinearLayout lawInfoLayoutFinal = lawLayoutFinal;
                TextView lawButTextPath = (TextView) linearLayout.findViewById(R.id.law_but_textPath);
                TextView lawReleaseunitAndTimeView = (TextView) linearLayout.findViewById(R.id.law_release_unit_and_time);
                TextView feizhiStateTextView = (TextView) linearLayout.findViewById(R.id.law_feizhi_state);
                // Titles may carry HTML; the shown title is parsed twice, so escaped markup such
                // as "&lt;b&gt;x&lt;/b&gt;" first becomes the text "<b>x</b>" and then renders as
                // bold x. The button-block title uses the single-pass result.
                String html = data.get(position).get("title");
                Spanned htmlSpanned = Html.fromHtml(html);
                lawTitleFinal.setText(Html.fromHtml(htmlSpanned.toString()));
                lawReleaseUnit.setText(data.get(position).get("releaseUnit"));
                law_ReleaseTime.setText(data.get(position).get("releaseTime"));
                lawId.setText(data.get(position).get("id"));
                lawAbolishState.setText(data.get(position).get("abolishState"));
                lawTextPath.setText(data.get(position).get("textPath"));
                lawButTitle.setText(htmlSpanned);
                lawButReleaseUnit.setText(data.get(position).get("releaseUnit"));
                lawButReleaseTime.setText(data.get(position).get("releaseTime"));
                lawButId.setText(data.get(position).get("id"));
                lawButAbolishState.setText(data.get(position).get("abolishState"));
                lawButTextPath.setText((data.get(position).get("textPath")));
                // A null or blank abolishState shows unit and time only; otherwise a coloured
                // label is appended as HTML font markup. A value starting with "4" gets the
                // partial-repeal label "部分废止" and law_state_textPath receives the rest, so "4abc"
                // stores "abc". Any other non-blank value gets "已废止" and is stored whole.
                String feizhi = data.get(position).get("abolishState");
                if (feizhi == null || "".equals(feizhi.trim())) {
                    lawReleaseunitAndTimeView.setText(data.get(position).get("releaseUnit") + "    " + data.get(position).get("releaseTime"));
                } else {
                    String releaseUnitTime = data.get(position).get("releaseUnit") + "    " + data.get(position).get("releaseTime");
                    if ("4".equals(feizhi.subSequence(0, 1))) {
                        releaseUnitTime = releaseUnitTime + "    <font color=#87A3CC>部分废止</font>";
                        lawStateTextPath.setText(feizhi.subSequence(1, feizhi.length()));
                    } else {
                        releaseUnitTime = releaseUnitTime + "    <font color=#87A3CC>已废止</font>";
                        lawStateTextPath.setText(feizhi);
                    }
                    lawReleaseunitAndTimeView.setText(Html.fromHtml(releaseUnitTime));
                }
                final LinearLayout lawLayoutLContainOnClick = lawLayout;
                final LinearLayout buttonLayoutLContainOnClick = butBlockFinal;
                // One listener serves the four views registered below and branches on which view
                // was tapped; lawLayout is registered too, but no branch matches it, so a tap on
                // it does nothing.
                final View.OnClickListener lawInfoOnClick = new View.OnClickListener() {

                    public void onClick(View v) {
                        String title = "";
                        String releaseUnit = "";
                        String abolishState = "";
                        String releaseTime = "";
                        String id = "";
                        String textPath = "";
                        // Reads the title and the info layout's fields by walking children, which
                        // relies on law_title_s and law_info_layout being direct children of
                        // lawlayout and the fields being direct children of law_info_layout; any
                        // field not found this way stays "".
                        if (v == lawTitleFinal) {

                            for (int i = 0; i < lawLayoutLContainOnClick.getChildCount(); i++) {
                                if (lawLayoutLContainOnClick.getChildAt(i).getId() == R.id.law_title_s) {
                                    title = ((TextView) lawLayoutLContainOnClick.getChildAt(i)).getText().toString();
                                } else if (lawLayoutLContainOnClick.getChildAt(i).getId() == R.id.law_info_layout) {
                                    LinearLayout lawInfoLayoutLContainOnClick = (LinearLayout) lawLayoutLContainOnClick.getChildAt(i);
                                    for (int j = 0; j < lawInfoLayoutLContainOnClick.getChildCount(); j++) {
                                        if (lawInfoLayoutLContainOnClick.getChildAt(j).getId() == R.id.law_id) {
                                            id = ((TextView) (lawInfoLayoutLContainOnClick.getChildAt(j))).getText().toString();
                                        } else if (lawInfoLayoutLContainOnClick.getChildAt(j).getId() == R.id.law_release_unit) {
                                            releaseUnit = ((TextView) (lawInfoLayoutLContainOnClick.getChildAt(j))).getText().toString();
                                        } else if (lawInfoLayoutLContainOnClick.getChildAt(j).getId() == R.id.law_release_time) {
                                            releaseTime = ((TextView) (lawInfoLayoutLContainOnClick.getChildAt(j))).getText().toString();
                                        } else if (lawInfoLayoutLContainOnClick.getChildAt(j).getId() == R.id.law_abolishState) {
                                            abolishState = ((TextView) (lawInfoLayoutLContainOnClick.getChildAt(j))).getText().toString();
                                        }else if (lawInfoLayoutLContainOnClick.getChildAt(j).getId() == R.id.law_textPath) {
                                            textPath = ((TextView) lawInfoLayoutLContainOnClick.getChildAt(j)).getText().toString();
                                        }
                                    }
                                }
                            }
                            // Strips the row number up to the first "." and the labels up to the
                            // first ":", so "3.Some law" becomes "Some law"; with no such
                            // character indexOf gives -1 and the whole text is kept.
                            if (title != null) {
                                title = title.substring(
                                        title.indexOf(".") + 1, title.length());
                            }
                            if (releaseUnit != null) {
                                releaseUnit = releaseUnit
                                        .substring(
                                                releaseUnit.indexOf(":") + 1,
                                                releaseUnit.length());
                            }
                            if (releaseTime != null) {
                                releaseTime = releaseTime
                                        .substring(
                                                releaseTime.indexOf(":") + 1,
                                                releaseTime.length());
                            }
                            Intent intent = new Intent(JudicialActivity.this,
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
                        // Same walk as the title branch, but textPath comes from
                        // law_state_textPath, which getView fills only for abolished laws, so this
                        // branch opens the detail screen only for those rows.
                        if (v == lawInfoLayoutFinal) {
                            for (int i = 0; i < lawLayoutLContainOnClick.getChildCount(); i++) {
                                if (lawLayoutLContainOnClick.getChildAt(i).getId() == R.id.law_title_s) {
                                    title = ((TextView) lawLayoutLContainOnClick.getChildAt(i)).getText().toString();
                                } else if (lawLayoutLContainOnClick.getChildAt(i).getId() == R.id.law_info_layout) {
                                    LinearLayout lawInfoLayoutLContainOnClick = (LinearLayout) lawLayoutLContainOnClick.getChildAt(i);
                                    for (int j = 0; j < lawInfoLayoutLContainOnClick.getChildCount(); j++) {
                                        if (lawInfoLayoutLContainOnClick.getChildAt(j).getId() == R.id.law_id) {
                                            id = ((TextView) (lawInfoLayoutLContainOnClick.getChildAt(j))).getText().toString();
                                        } else if (lawInfoLayoutLContainOnClick.getChildAt(j).getId() == R.id.law_release_unit) {
                                            releaseUnit = ((TextView) (lawInfoLayoutLContainOnClick.getChildAt(j))).getText().toString();
                                        } else if (lawInfoLayoutLContainOnClick.getChildAt(j).getId() == R.id.law_release_time) {
                                            releaseTime = ((TextView) (lawInfoLayoutLContainOnClick.getChildAt(j))).getText().toString();
                                        } else if (lawInfoLayoutLContainOnClick.getChildAt(j).getId() == R.id.law_abolishState) {
                                            abolishState = ((TextView) (lawInfoLayoutLContainOnClick.getChildAt(j))).getText().toString();
                                        }else if (lawInfoLayoutLContainOnClick.getChildAt(j).getId() == R.id.law_state_textPath) {
                                            textPath = ((TextView) lawInfoLayoutLContainOnClick.getChildAt(j)).getText().toString();
                                        }
                                    }
                                }
                            }
                            if (textPath != null && !"".equals(textPath)) {

                                if (title != null) {
                                    title = title.substring(
                                            title.indexOf(".") + 1, title.length());
                                }
                                if (releaseUnit != null) {
                                    releaseUnit = releaseUnit
                                            .substring(
                                                    releaseUnit.indexOf(":") + 1,
                                                    releaseUnit.length());
                                }
                                if (releaseTime != null) {
                                    releaseTime = releaseTime
                                            .substring(
                                                    releaseTime.indexOf(":") + 1,
                                                    releaseTime.length());
                                }
                                Intent intent = new Intent(JudicialActivity.this,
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
                        }
                        // The button block keeps its law_but_* views as direct children, so they
                        // are read in one flat loop; the title here is the single-parsed Spanned
                        // text, stripped of its number the same way.
                        if (v == buttonLayoutLContainOnClick) {

                            for (int i = 0; i < buttonLayoutLContainOnClick.getChildCount(); i++) {
                                if (buttonLayoutLContainOnClick.getChildAt(i).getId() == R.id.law_but_title) {
                                    title = (((TextView) (buttonLayoutLContainOnClick
                                            .getChildAt(i))).getText()
                                            .toString());
                                } else if (buttonLayoutLContainOnClick
                                        .getChildAt(i).getId() == R.id.law_but_id) {
                                    id = (((TextView) (buttonLayoutLContainOnClick
                                            .getChildAt(i))).getText()
                                            .toString());
                                } else if (buttonLayoutLContainOnClick
                                        .getChildAt(i).getId() == R.id.law_but_release_unit) {
                                    releaseUnit = (((TextView) (buttonLayoutLContainOnClick
                                            .getChildAt(i))).getText()
                                            .toString());
                                } else if (buttonLayoutLContainOnClick
                                        .getChildAt(i).getId() == R.id.law_but_release_time) {
                                    releaseTime = (((TextView) (buttonLayoutLContainOnClick
                                            .getChildAt(i))).getText()
                                            .toString());
                                } else if (buttonLayoutLContainOnClick
                                        .getChildAt(i).getId() == R.id.law_but_abolishState) {
                                    abolishState = (((TextView) (buttonLayoutLContainOnClick
                                            .getChildAt(i))).getText()
                                            .toString());
                                } else if (buttonLayoutLContainOnClick
                                        .getChildAt(i).getId() == R.id.law_but_textPath) {
                                    textPath = (((TextView) (buttonLayoutLContainOnClick
                                            .getChildAt(i))).getText()
                                            .toString());
                                }
                            }
                            if (title != null) {
                                title = title.substring(
                                        title.indexOf(".") + 1, title.length());
                            }
                            if (releaseUnit != null) {
                                releaseUnit = releaseUnit
                                        .substring(
                                                releaseUnit.indexOf(":") + 1,
                                                releaseUnit.length());
                            }
                            if (releaseTime != null) {
                                releaseTime = releaseTime
                                        .substring(
                                                releaseTime.indexOf(":") + 1,
                                                releaseTime.length());
                            }
                            // The law id is stored under "rid", next to the user and court, for
                            // the add-to-collection request.
                            Map<String, String> lawsInfo = new HashMap<String, String>();
                            lawsInfo.put("username", username);
                            lawsInfo.put("court", court);
                            lawsInfo.put("rid", id);
                            lawsInfo.put("title", title);
                            lawsInfo.put("releaseUnit", releaseUnit);
                            lawsInfo.put("releaseTime", releaseTime);
                            lawsInfo.put("textPath", textPath);
                            lawsInfo.put("abolishState", abolishState);
                            // The dialog receives its prompt, the law map and this activity's
                            // handler; nothing further is called on it here.
                            PromptDialog2 promptDialog = new PromptDialog2(
                                    JudicialActivity.this);
                            // 设置提示内容
                            promptDialog.setText("是否确定添加到我的常用法规？");

                            promptDialog.setMap(lawsInfo);
                            promptDialog.sethandler(handler);

                        }

                    }
                };
                lawInfoLayoutFinal.setOnClickListener(lawInfoOnClick);
                lawTitleFinal.setOnClickListener(lawInfoOnClick);
                lawLayout.setOnClickListener(lawInfoOnClick);
                butBlockFinal.setOnClickListener(lawInfoOnClick);
                return linearLayout;

            } else {
                // Positions the adapter counts but data does not yet hold get an empty placeholder
                // row.
                return new LinearLayout(JudicialActivity.this);
            }
        }
    }

    /**
     * Shows the progress bar and sets isFirst so the reply builds a new adapter. "page" goes in as
     * an Integer while "pagesize" is the literal text "10". "keyWrod" and "dbn" are the keys this
     * request uses.
     */
    public void getLaws() {
        // 显示加载框
        progressbar.setVisibility(View.VISIBLE);
        isFirst = true;
        Map<String, Object> map = new HashMap<String, Object>();
        HttpClintGet getLaws = new HttpClintGet(handler);
        map.put("username", username);
        map.put("court", court);
        map.put("keyWrod", keyword);
        map.put("page", page);
        map.put("pagesize", "10");
        map.put("dbn", "jit");
        if (sortMethod.equals("time")) {
            map.put("sort", "2");
        } else {
            map.put("sort", "1");
        }

        getLaws.getLawsList(map);
    }

    /**
     * Same request as getLaws, except it shows no progress bar and clears isFirst, so addView only
     * re-adds the footer to the existing list.
     */
    private void getLawsListAgain() {
        isFirst = false;
        Map<String, Object> map = new HashMap<String, Object>();
        HttpClintGet getLaws = new HttpClintGet(handler);
        map.put("username", username);
        map.put("court", court);
        map.put("keyWrod", keyword);
        map.put("page", page);
        map.put("pagesize", "10");
        map.put("dbn", "jit");
        if (sortMethod.equals("time")) {
            map.put("sort", "2");
        } else {
            map.put("sort", "1");
        }
        System.out.println("------map===>"+map);
        getLaws.getLawsList(map);
    }

    /**
     * A null list returns null without touching any state, so refreshItem stays false and no
     * further scroll load starts. Otherwise each law becomes a numbered row map. Once the list
     * exists, adapter.count grows by size and the footer is removed, so the next page's footer
     * comes from addView.
     */
    private List<Map<String, String>> getdata(List<LawBean> lawsList) {
        if (lawsList == null) {
            return null;
        } else {
            for (LawBean law : lawsList) {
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
            if (mListView != null) {
                startIndex += size;
                Log.v("startindex", startIndex + "");
                adapter.count += size;
                adapter.notifyDataSetChanged();
                mListView.removeFooterView(loadingLayout);
            }
            refreshItem = true;
            // More than one page of rows is enough to make the go-to-top button worth showing.
            if (data.size() > 10) {
                goHeadButton.setVisibility(View.VISIBLE);
            }
        }
        return data;
    }

    /**
     * isActive() with no view asks whether the input method is in use at all; the keyboard is then
     * hidden using the search box's window token.
     */
    private void closeInputMethod() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        boolean isOpen = imm.isActive();
        if (isOpen) {
            imm.hideSoftInputFromWindow(searchListKeyWord.getWindowToken(), 0);
        }
    }

    /**
     * Item id 2 opens the collection list with the user and court, 3 calls exitApp and 4 shows an
     * AboutDialog; every id still falls through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case 2:
                Intent myCollectionIntent = new Intent(JudicialActivity.this,
                        MyCollectionListActivity.class);
                Bundle myCollectionBundle = new Bundle();
                myCollectionBundle.putString("username", username);
                myCollectionBundle.putString("court", court);
                myCollectionIntent.putExtras(myCollectionBundle);
                startActivity(myCollectionIntent);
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
     * The search button reads the untrimmed text, alerts on blank input, and otherwise
     * opens ResultTabActivity with the trimmed keyword and "index" set to "3". The sort tabs clear
     * the rows, numbering and page before calling getLaws, and swap the two backgrounds so the
     * chosen tab has back2_04.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_list_searchButton:
                closeInputMethod();
                String getKeyWord = searchListKeyWord.getText().toString();
                if ("".equals(getKeyWord.trim())) {
                    Util.alertResult("请输入检索条件！", this);
                } else {
                    Intent listIntent = new Intent(JudicialActivity.this,
                            ResultTabActivity.class);
                    Bundle listIntentBundle = new Bundle();
                    // 要查找的关键词
                    listIntentBundle.putString("keyword", getKeyWord.trim());
                    listIntentBundle.putString("username", username);
                    listIntentBundle.putString("court", court);
                    listIntentBundle.putString("index", "3");
                    listIntent.putExtras(listIntentBundle);
                    startActivity(listIntent);
                }
                break;
            case R.id.search_list_backButton:
                finish();
                break;
            case R.id.search_list_sort1:
                progressbar.setVisibility(View.VISIBLE);
                // 清空数据
                dataCount = 0;
                data = new ArrayList<Map<String, String>>();
                sortMethod = "";
                page = 1;
                goHeadButton.setVisibility(View.INVISIBLE);
                getLaws();
                searchListSort1
                        .setBackgroundResource(R.drawable.law_search_list_page_result_layout_back2_04);
                searchListSort2
                        .setBackgroundResource(R.drawable.law_search_list_page_result_layout_back2_05);
                break;
            case R.id.search_list_sort2:
                progressbar.setVisibility(View.VISIBLE);
                // 清空数据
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
                mListView.setSelection(0);
                break;
        }
    }

    /**
     * Loads the next page when the last visible position reaches the second-to-last item and the
     * total is at most the rows plus the footer. With 10 rows and the footer the total is 11, so
     * first 3 and 7 visible gives 10 >= 10 and 11 <= 11, and a load starts. A total above rows
     * plus one means the adapter counts more than data holds, so the footer is dropped instead.
     */
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        if ((firstVisibleItem + visibleItemCount) >= (totalItemCount - 1)
                && totalItemCount <= data.size() + 1) {
            // refreshItem is cleared at once so later scroll events in the same gesture do not
            // repeat the request.
            if (refreshItem) {
                refreshItem = false;
                if (mThread == null || !mThread.isAlive()) {
                    mThread = new Thread() {

                        @Override
                        public void run() {
                            // page is raised before the request so the next page is fetched, and
                            // message 1 is posted after it so the handler can interrupt mThread.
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

        } else {
            if (totalItemCount > data.size() + 1) {
                if (mListView != null) {
                    mListView.removeFooterView(loadingLayout);
                }
            }
        }
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * Sends an add-to-collection request with the given law map through a new HttpClintGet bound
     * to the handler, whose cases 104 to 106 show the failure, success and already-added alerts.
     */
    public void addCollectionLaw(Map map) {
        HttpClintGet add = new HttpClintGet(handler);
        add.addCollectionLaw(map);
    }
}
