/*
 * Shows one law text in a WebView with search terms highlighted, fetched by a search request built
 * from the Intent extras. onCreate reads the extras into fields, starts the request through
 * HttpClintGet with the handler, and the handler's case 101 parses the reply, overwrites those
 * fields and calls initText to render. The keyword search button, the add-to-collection dialog and
 * the share dialog read those shared fields, so once the reply is in they act on the server's
 * values. A counter, fontSize, tracks the WebView's text size from 1 to 5 as the plus and minus
 * buttons step it.
 */
package com.ralmeren.lawsearch;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.tencent.qzone.QZone;

import com.ralmeren.lawsearch.util.HttpClintGet;
import com.ralmeren.lawsearch.util.PromptDialog2;
import com.ralmeren.lawsearch.util.Util;
import com.telvefen.sdls.R;
import com.telvefen.sdls.base.MBaseAdapter;
import com.telvefen.sdls.utils.CommonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener, so one onClick dispatches on view id for every button
 * registered in onCreate.
 */
public class SearchListInfoActivity extends BaseActivity implements View.OnClickListener {

    private EditText searchListKeyWord;//关键词
    private TextView searchListBackButton;//返回按钮
    private TextView searchListSearchButton;//检索按钮
    private TextView addToMyCollection;//添加到我的常用法规按钮
    private ImageView addToMyCollectionImage;//添加到我的常用法规按钮
    private TextView goHeadButton;//返回顶部
    private WebView lawTextView;//法律内容显示区
    private TextView shareButton;//分享按钮
    private LinearLayout changeTextSizeLayout;//改变字体大小的那一行
    private TextView changeTextSizeButton;//改变字体大小按钮
    private TextView addTextSizeButton;//增加字体大小按钮
    private TextView jianTextSizeButton;//减少字体大小按钮
    private ProgressBar progressbar;//等待loading。。。
    /**
     * keyword is what the search box shows and decides whether initText highlights at all.
     * reskeyword is sent as the request keyword, is replaced by the reply's "keyword", and its
     * terms are the ones initText highlights.
     */
    private String keyword;
    private String reskeyword;
    private String username;
    private String court;
    private String id;
    private String title;//标题
    private String textPath;//文件名
    private String releaseUnit;//发布单位
    private String releaseTime;//发布时间
    private String abolishState;//时效性
    private String hidAddBut;           // 显示还是隐藏添加到常用法规按钮
    /**
     * Values 1 to 5 stand for SMALLEST to LARGEST. It stays 0 if the WebView's size at startup
     * matches none of them.
     */
    private int fontSize = 0;

    /**
     * Toggled between "hid" and "show" by the change-size button. Any value other than "hid"
     * counts as shown.
     */
    private String isShowChangeTextSize = "";
    private String lawText;//内容
    /**
     * Plain text made from lawText by Html.fromHtml. It stays null until initText runs, and
     * textSearch does nothing while it is null.
     */
    private String lawTextViewText;
    /**
     * Used by every loadDataWithBaseURL call in this class.
     */
    final String mimeType = "text/html";
    final String encoding = "utf-8";
    /**
     * Both are set only by the share button. The dialog listeners read them when tapped, so they
     * are null if the dialog opens any other way.
     */
    private String share_title;//分享标题
    private String share_url;//分享链接
    private FrameLayout go_detail;//跳转到详情页

    // 弹窗分享
    private ListView mPopShareLv;
    private static final ArrayList<String> mShares = new ArrayList<String>(Arrays.asList("微博", "微信", "邮件", "QQ空间"));
    /**
     * Maps a share label to its icon; ShareAdapter looks each row's label up here.
     */
    private static final Map<String, Integer> mShareIcons = new HashMap<String, Integer>() {
        {
            put("微博", R.drawable.weibo);
            put("微信", R.drawable.weixin);
            put("邮件", R.drawable.youjian);
            put("QQ空间", R.drawable.qzone_on);
        }
    };
    private PopupWindow popWin;
    private ShareAdapter mShareAdapter;
    private LinearLayout gg;

    private TextView tv_dialog_mail, tv_dialog_weibo, tv_dialog_weixin, tv_dialog_pengyou, tv_dialog_qqzone, tv_dialog_qq;
    /**
     * Built in onCreate from the dialog_share layout; initShare wires its six targets.
     */
    private com.telvefen.sdls.view.BottomDialog shareDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Starts at "hid" so that the first press of the change-size button shows the row.
        isShowChangeTextSize = "hid";
        Intent intent = getIntent();
        keyword = intent.getStringExtra("keyword");
        reskeyword = intent.getStringExtra("reskeyword");
        username = intent.getStringExtra("username");
        court = intent.getStringExtra("court");
        id = intent.getStringExtra("id");
        title = intent.getStringExtra("title");
        releaseUnit = intent.getStringExtra("releaseUnit");
        releaseTime = intent.getStringExtra("releaseTime");
        abolishState = intent.getStringExtra("abolishState");
        textPath = intent.getStringExtra("textPath");
        hidAddBut = intent.getStringExtra("hidAddBut");
        setContentView(R.layout.law_activity_search_info);

        searchListKeyWord = (EditText) findViewById(R.id.search_list_key_word);
        searchListBackButton = (TextView) findViewById(R.id.search_list_backButton);
        searchListSearchButton = (TextView) findViewById(R.id.search_list_searchButton);
        addToMyCollection = (TextView) findViewById(R.id.add_to_my_collection);
        addToMyCollectionImage = (ImageView) findViewById(R.id.add_to_my_collection_img);
        goHeadButton = (TextView) findViewById(R.id.go_head_button);
        lawTextView = (WebView) findViewById(R.id.law_text);
        lawTextView.getSettings().setDefaultTextEncodingName("utf-8");
        shareButton = (TextView) findViewById(R.id.share_button);
        changeTextSizeLayout = (LinearLayout) findViewById(R.id.change_text_size_layout);
        changeTextSizeButton = (TextView) findViewById(R.id.change_textsize_button);
        addTextSizeButton = (TextView) findViewById(R.id.add_text_size_button);
        jianTextSizeButton = (TextView) findViewById(R.id.jian_text_size_button);
        progressbar = (ProgressBar) findViewById(R.id.progressbar);
        go_detail = (FrameLayout) findViewById(R.id.go_detail);


        searchListBackButton.setOnClickListener(this);
        searchListSearchButton.setOnClickListener(this);
        addToMyCollection.setOnClickListener(this);
        addToMyCollectionImage.setOnClickListener(this);
        goHeadButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        changeTextSizeButton.setOnClickListener(this);
        addTextSizeButton.setOnClickListener(this);
        jianTextSizeButton.setOnClickListener(this);
        go_detail.setOnClickListener(this);
        // Seeds the counter from the WebView's current text size, so the first plus or minus step
        // starts from it.
        if (lawTextView.getSettings().getTextSize() == WebSettings.TextSize.SMALLEST) {
            fontSize = 1;
        } else if (lawTextView.getSettings().getTextSize() == WebSettings.TextSize.SMALLER) {
            fontSize = 2;
        } else if (lawTextView.getSettings().getTextSize() == WebSettings.TextSize.NORMAL) {
            fontSize = 3;
        } else if (lawTextView.getSettings().getTextSize() == WebSettings.TextSize.LARGER) {
            fontSize = 4;
        } else if (lawTextView.getSettings().getTextSize() == WebSettings.TextSize.LARGEST) {
            fontSize = 5;
        }

        // Only the exact extra "hid" hides both add controls, and a missing extra shows them.
        // INVISIBLE keeps their space in the layout.
        if ("hid".equals(hidAddBut)) {
            addToMyCollection.setVisibility(View.INVISIBLE);
            addToMyCollectionImage.setVisibility(View.INVISIBLE);
        } else {
            addToMyCollection.setVisibility(View.VISIBLE);
            addToMyCollectionImage.setVisibility(View.VISIBLE);
        }


        // The reply is parsed in the handler's case 101, which replaces the values put in this
        // map.
        HttpClintGet httpGet = new HttpClintGet(handler);
        Map<String, String> map = new HashMap<String, String>();
        map.put("username", username);
        map.put("court", court);
        // The request carries reskeyword, not the keyword shown in the search box.
        map.put("keyword", reskeyword);
        map.put("id", id);
        map.put("title", title);
        map.put("releaseUnit", releaseUnit);
        map.put("releaseTime", releaseTime);
        map.put("abolishState", abolishState);
        map.put("textPath", textPath);
        /** 根据  keyword  获取  相关法规  列表  和  详情*/
        httpGet.getLowText(map);
        // The loading bar stays up until initText runs. A failed parse in case 101 hides it
        // as well.
        progressbar.setVisibility(View.VISIBLE);

        gg = (LinearLayout) findViewById(R.id.gg);
        // The thread only queues a message. The handler delivers case 666 on its own looper about
        // two seconds later, and that hides gg.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message message = Message.obtain();
                message.what = 666;
               handler.sendMessageDelayed(message, 2000);
            }
        }).start();

        // 弹窗分享
        shareDialog = new com.telvefen.sdls.view.BottomDialog(this).builder(R.layout.dialog_share);
        // These views come from the dialog's own view, not the activity layout. initShare needs
        // these fields set before it runs.
        View dialogView = shareDialog.getView();
        tv_dialog_mail = (TextView) dialogView.findViewById(R.id.tv_dialog_mail);
        tv_dialog_weibo = (TextView) dialogView.findViewById(R.id.tv_dialog_weibo);
        tv_dialog_weixin = (TextView) dialogView.findViewById(R.id.tv_dialog_weixin);
        tv_dialog_pengyou = (TextView) dialogView.findViewById(R.id.tv_dialog_pengyou);
        tv_dialog_qqzone = (TextView) dialogView.findViewById(R.id.tv_dialog_qqzone);
        tv_dialog_qq = (TextView) dialogView.findViewById(R.id.tv_dialog_qq);

        initShare();
    }

    /**
     * 隐藏键盘
     */
    private void closeInputMethod() {
        // With no arguments, isActive() reports whether the input method is active at all. The
        // hide call uses the keyword field's window token.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        boolean isOpen = imm.isActive();
        if (isOpen) {
            imm.hideSoftInputFromWindow(searchListKeyWord.getWindowToken(), 0);
        }
    }

    /**
     * 关键词查询
     */
    private void textSearch() {
        // Reads the box afresh, so highlighting follows what the user typed rather than
        // reskeyword. Terms are split on single spaces, and blank pieces from repeated spaces are
        // skipped. Example: "合同 违约" wraps each literal occurrence of 合同 and of 违约 in a red font
        // tag. Each search starts from the unmarked lawTextViewText, so earlier highlights are
        // cleared. An empty box, or the text "null", leaves the view as it is.
        keyword = searchListKeyWord.getText().toString();
        /*
         * 把text中的关键词替换
		 */
        if (lawTextViewText != null && keyword != null && !"null".equals(keyword) && !"".equals(keyword)) {
            String htmlStr = lawTextViewText;
            String[] keywords = keyword.split(" ");
            for (int i = 0; i < keywords.length; i++) {
                if (!"".equals(keywords[i].trim())) {
                    htmlStr = htmlStr.replace(keywords[i], "<font color=#CC0000>" + keywords[i] + "</font>");
                }
            }
            lawTextView.loadDataWithBaseURL(null, htmlStr, mimeType, encoding, null);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.search_list_backButton://返回
                finish();
                break;
            case R.id.search_list_searchButton://关键词查询按钮
                closeInputMethod();
                textSearch();
                break;
            case R.id.add_to_my_collection:
            case R.id.add_to_my_collection_img://添加到我的常用法规
                // Uses the key "rid" for the law id, where the load request used "id". The dialog
                // gets the handler, and the handler's cases 105 and 106 hide the add button.
                Map<String, String> map = new HashMap<String, String>();
                map.put("username", username);
                map.put("court", court);
                map.put("rid", id);
                map.put("title", title);
                map.put("releaseUnit", releaseUnit);
                map.put("releaseTime", releaseTime);
                map.put("textPath", textPath);
                map.put("abolishState", abolishState);
                PromptDialog2 dialog = new PromptDialog2(this);
                dialog.setText("是否确定添加到我的常用法规？");
                dialog.setMap(map);
                dialog.sethandler(handler);
                break;
            case R.id.go_head_button:// 返回顶部
                int position = 0;
                // Scrolls the WebView itself back to its top.
                lawTextView.scrollTo(0, position);
                break;
            case R.id.share_button:// 分享按钮
                // The link is built from the current textPath, which case 101 may already have
                // replaced with the server's value.
                share_url = "http://m.legal-search.example/bjc/SearchActionshare.do?filename=" + textPath;
                share_title = title;
                shareDialog.show();
                break;
            case R.id.change_textsize_button:// 改变字体大小
                if ("hid".equals(isShowChangeTextSize)) {
                    changeTextSizeLayout.setVisibility(View.VISIBLE);
                    isShowChangeTextSize = "show";
                } else {
                    changeTextSizeLayout.setVisibility(View.INVISIBLE);
                    isShowChangeTextSize = "hid";
                }
                break;
            case R.id.add_text_size_button:
                // Steps up. Values 1 to 4 set the matching size, and anything past 4 is pulled
                // back to 4 with no size change (4 → 5 → 4). So this button never selects LARGEST,
                // and from 0 the first press gives SMALLEST.
                fontSize = fontSize + 1;
                if (fontSize == 1) {
                    lawTextView.getSettings().setTextSize(WebSettings.TextSize.SMALLEST);
                } else if (fontSize == 2) {
                    lawTextView.getSettings().setTextSize(WebSettings.TextSize.SMALLER);
                } else if (fontSize == 3) {
                    lawTextView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
                } else if (fontSize == 4) {
                    lawTextView.getSettings().setTextSize(WebSettings.TextSize.LARGER);
                } else if (fontSize > 4) {
                    fontSize = 4;
                }
                break;
            case R.id.jian_text_size_button:
                // Steps down. Values 2 to 5 set the matching size, and anything below 2 is pulled
                // back to 2 with no size change (2 → 1 → 2). So this button never selects
                // SMALLEST.
                fontSize = fontSize - 1;
                if (fontSize == 2) {
                    lawTextView.getSettings().setTextSize(WebSettings.TextSize.SMALLER);
                } else if (fontSize == 3) {
                    lawTextView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
                } else if (fontSize == 4) {
                    lawTextView.getSettings().setTextSize(WebSettings.TextSize.LARGER);
                } else if (fontSize == 5) {
                    lawTextView.getSettings().setTextSize(WebSettings.TextSize.LARGEST);
                } else if (fontSize < 2) {
                    fontSize = 2;
                }
                break;
            case R.id.go_detail:// 跳转到详情页面
                intent = new Intent(this, DetailActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Each target first dismisses the dialog, then hands CommonUtil.showShare its platform name
     * along with the share_url and titles current at tap time. Those values are set when the share
     * button is pressed.
     */
    void initShare() {
        tv_dialog_mail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog.dismiss();
                CommonUtil.showShare(SearchListInfoActivity.this, "Email", false, share_url, title, null,
                        share_url, title, "示例科技", share_url, title);
            }
        });
        tv_dialog_weibo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog.dismiss();
                CommonUtil.showShare(SearchListInfoActivity.this, "SinaWeibo", false, share_url, share_title,
                        null, share_url, title, "示例科技", share_url, title);
            }
        });
        tv_dialog_weixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog.dismiss();
                CommonUtil.showShare(SearchListInfoActivity.this, "Wechat", false, share_url, share_title,
                        null, share_url, title, "示例科技", share_url, title);

            }
        });
        tv_dialog_pengyou.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog.dismiss();
                CommonUtil.showShare(SearchListInfoActivity.this, "WechatMoments", false, share_url, share_title,
                        null, share_url, title, "示例科技", share_url, title);
            }
        });
        tv_dialog_qqzone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog.dismiss();
                CommonUtil.showShare(SearchListInfoActivity.this, QZone.NAME, false, share_url, share_title,
                        null, share_url, title, "示例科技", share_url, title);
            }
        });
        tv_dialog_qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog.dismiss();
                CommonUtil.showShare(SearchListInfoActivity.this, "QQ", false, share_url, share_title,
                        null, share_url, title, "示例科技", share_url, title);
            }
        });

    }

    private void showShare(boolean silent, String platform, boolean captureView) {
        // Builds the share from the current textPath and title, with the app icon as image data.
        final OnekeyShare oks = new OnekeyShare();
		oks.setTitle(getString(R.string.share_title));
        oks.setTitleUrl("http://m.legal-search.example/bjc/SearchActionshare.do?filename="+textPath);
        oks.setText(title+"http://m.legal-search.example/bjc/SearchActionshare.do?filename="+textPath);
        Bitmap iconshare = BitmapFactory.decodeResource(getResources(), R.drawable.iconshare);
        oks.setImageData(iconshare);

        oks.setUrl("http://m.legal-search.example/bjc/SearchActionshare.do?filename="+textPath);
        oks.setSite(getString(R.string.app_name));
        oks.setSiteUrl("http://m.legal-search.example/bjc/SearchActionopenFileDate.do?filename="+textPath);

        // A null platform leaves the platform unset on the share.
        if (platform != null) {
            oks.setPlatform(platform);
        }

        oks.setDialogMode(true);

        oks.show(this);
    }

    /**
     * Created as a field while the activity is built on the main thread, so messages run on the
     * main looper. It is handed to HttpClintGet and PromptDialog2. Codes handled: 101 parses the
     * reply, 104 shows a failure alert, 105 means added, 106 means already added, and 666 hides
     * gg.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String resStr = "";
            switch (msg.what) {
                case 101:
                    resStr = (String) msg.obj;
                    JSONObject obj;
                    try {
                        obj = new JSONObject(resStr);
                        // Replaces the request keyword with the one in the reply; initText splits
                        // this value to highlight.
                        reskeyword = obj.getString("keyword");
                        // Only the first entry of the "meassage" array is used. If the array is
                        // absent or empty, the get calls throw JSONException.
                        JSONObject newsObj = obj.getJSONArray("meassage").getJSONObject(0).getJSONObject("news");
                        // These overwrite the Intent values, so later share links and collection
                        // adds use the server's textPath, id and title.
                        textPath = newsObj.getString("rjs8");
                        id = newsObj.getString("rid");
                        title = newsObj.getString("rjs0");
                        releaseUnit = newsObj.getString("rjs10");
                        releaseTime = newsObj.getString("rjs5");
                        abolishState = newsObj.getString("rjs11");
                        iscollect = newsObj.getString("iscollect");
                        lawText = newsObj.getString("data");
                        initText();

                    } catch (JSONException e) {
                        e.printStackTrace();
                        progressbar.setVisibility(View.GONE);
                        Util.alertResult("操作失败，请稍后重试！", SearchListInfoActivity.this);
                    }
                    break;
                case 104:
                    Util.alertResult("操作失败，请稍后重试！", SearchListInfoActivity.this);
                    break;
                case 105:
                    Util.alertResult("添加成功！", SearchListInfoActivity.this);
                    // Hides only the text button. Main and MyCollectionListActivity are refreshed
                    // through their static self references, the latter only when
                    // AppConstants.IS_OPEN is true.
                    addToMyCollection.setVisibility(View.INVISIBLE);
                    Main.self.initMyCollection();
                    if (AppConstants.IS_OPEN) {
                        MyCollectionListActivity.self.refreshLaws();
                    }
                    break;
                case 666:
                    gg.setVisibility(View.GONE);
                    break;
                case 106:
                    Util.alertResult("本篇法规已经添加！", SearchListInfoActivity.this);
                    addToMyCollection.setVisibility(View.INVISIBLE);
                    break;
            }
        }
    };
    private String iscollect;
	/*
	关键词处理
	*/

    private void initText() {
        // Runs only from case 101. Turns lawText into plain text, then highlights the reskeyword
        // terms, provided the search box keyword is non-empty and not "null". Example: reskeyword
        // "合同" turns "合同法" into "<font color=#CC0000>合同</font>法".
        searchListKeyWord.setText(keyword);
        Spanned s = Html.fromHtml(lawText);
        lawTextViewText = s.toString();
        // This first load shows the plain text, and both branches below reload it.
        lawTextView.loadDataWithBaseURL(null, lawTextViewText, mimeType, encoding, null);
        if (keyword != null && !"null".equals(keyword) && !"".equals(keyword)) {
            String htmlStr = lawTextViewText;
            String[] keywords = reskeyword.split(" ");
            for (int i = 0; i < keywords.length; i++) {
                if (!"".equals(keywords[i].trim())) {
                    htmlStr = htmlStr.replace(keywords[i], "<font color=#CC0000>" + keywords[i] + "</font>");
                }
            }
            lawTextView.loadDataWithBaseURL(null, htmlStr, mimeType, encoding, null);
        } else {
            lawTextView.loadDataWithBaseURL(null, lawTextViewText, mimeType, encoding, null);
        }
        // On success the loading bar is hidden here; on a failed parse, case 101 hides it.
        progressbar.setVisibility(View.GONE);
    }
    /**
     * Lists share labels with their icons. Rows are reused through convertView, and each row is
     * tagged with its label.
     */
    class ShareAdapter extends MBaseAdapter<String, ListView> {


        public ShareAdapter(Context context, List<String> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row only when no recycled one is passed in.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.pop_share_item, null);
            }
            TextView tv = (TextView) convertView.findViewById(R.id.tv_text);
            ImageView iv = (ImageView) convertView.findViewById(R.id.iv_icon);
            String classified = (String) getItem(position);
            tv.setText(classified);
            // The label needs an entry in mShareIcons to supply the int icon id.
            iv.setImageResource(mShareIcons.get(classified));
            convertView.setTag(classified);
            return convertView;
        }
    }
}
