/*
 * Shows one notice in detail. It reads "rid" and "title" from the launching intent, requests the
 * notice with the SOAP method "getDetail" on "RnewsService", and parses a reply whose msg is "0"
 * into the allNoticeDetail field with Gson. refreshUI then puts the picture HTML in front of the
 * body text, loads it into the WebView and fills the title, date, author and attachment rows. The
 * share click handler reads that same field, so sharing does nothing until a load has succeeded.
 * Each attachment row keeps its path as the view tag, and tapping the row opens that path with
 * ACTION_VIEW.
 */
package com.telvefen.sdls.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telvefen.sdls.R;
import com.telvefen.sdls.base.BaseActivity;
import com.telvefen.sdls.base.MBaseAdapter;
import com.telvefen.sdls.model.AllNoticeDetail;
import com.telvefen.sdls.net.AsyncSoapRequestUtils;
import com.telvefen.sdls.net.SoapHandlerResponseInterface;
import com.telvefen.sdls.utils.CommonUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OldAllNoticeDetailActivity extends BaseActivity {

	@ViewInject(R.id.tv_titles)
	private TextView tvTitle;
	@ViewInject(R.id.news_detail_wv)
	private WebView mWebView;
	@ViewInject(R.id.iv_right)
	private ImageView iv_right;
	@ViewInject(R.id.ll_right)
	private LinearLayout ll_right;

	@ViewInject(R.id.tv_author)
	private TextView mAauthor;// 作者
	@ViewInject(R.id.tv_appdate)
	private TextView mAppdate;// 添加时间

	@ViewInject(R.id.ll_accessory)
	private LinearLayout llAccessory;
	@ViewInject(R.id.ll_accessory_content)
	private LinearLayout llAccessoryContent;

	private PopupWindow popWin;
	private String rid;
	private WebSettings settings;

	/**
	 * Format for one picture: %s takes the picture path, and %% yields a literal %, so the path
	 * "a.jpg" becomes <img  src=" a.jpg " width="100%"/><br><br>, with the spaces around the path
	 * kept.
	 */
	private String img = "<img " + " src=\" %s \" width=\"100%%\"/><br><br>";// 图片语句
	/**
	 * Centred caption placed under each picture; %% again escapes the percent sign of the width.
	 */
	private String img_title = "<div align=\"center\" width=\"100%%\">%s</div><br>";// 图片语句

	private Intent intent;
	private AllNoticeDetail allNoticeDetail;
	private String title;
	private ListView mPopShareLv;// 显示分享方式的ListView
	private ShareAdapter mShareAdapter;// 显示分享方式的ListView适配器
	private static final ArrayList<String> mShares = new ArrayList<String>(Arrays.asList("微博", "微信", "邮件", "QQ空间"));// 分享的item
	private static final Map<String, Integer> mShareIcons = new HashMap<String, Integer>() {
		{
			put("微博", R.drawable.weibo);
			put("微信", R.drawable.weixin);
			put("邮件", R.drawable.youjian);
			put("QQ空间", R.drawable.qzone_on);
		}
	};

	@Override
	public void initView() {
		// rid is the only parameter sent by loadSoapData, and title fills the title bar before any
		// data arrives.
		rid = getIntent().getStringExtra("rid");
		title = getIntent().getStringExtra("title");
		setContentView(R.layout.old_all_notice_detail_layout);
		initTitleBar();
		setTitleBarTitle(title);
		// Injection looks up the annotated views in the content view, so it must come after
		// setContentView and before iv_right and mWebView are used below.
		ViewUtils.inject(this);// 注解方式

		iv_right.setVisibility(View.VISIBLE);
		iv_right.setImageResource(R.drawable.icon_share);

		settings = mWebView.getSettings();
		settings.setUseWideViewPort(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		settings.setDefaultFontSize(18);
	}

	@Override
	public void setListener() {
		/**
		 * 分享
		 */
		ll_right.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Sharing proceeds only once a notice has loaded with a non-empty title and body,
				// so a tap before that does nothing.
				if (allNoticeDetail != null && allNoticeDetail.content != null && !TextUtils.isEmpty(allNoticeDetail.content.titles)
						&& !TextUtils.isEmpty(allNoticeDetail.content.contents)) {
					// 分享代码
					String content = allNoticeDetail.content.contents;
					// A body of 600 or more characters is cut to its first 599, so 650 becomes 599
					// and 599 stays as it is; the body already holds the picture HTML that
					// refreshUI prepended.
					if (content.length() >= 600) {
						content = content.substring(0, 599);
					}
					String titles = allNoticeDetail.content.titles;
					// Titles are capped the same way: 200 or more characters become the first 199.
					if (titles.length() >= 200) {
						titles = titles.substring(0, 199);
					}
					// The cut title is joined to the url for one argument, while the last argument
					// gets the full, uncut title.
					CommonUtil.showShare(context, allNoticeDetail.content.url, titles + allNoticeDetail.content.url, null, allNoticeDetail.content.url, content, "示例科技", allNoticeDetail.content.url,
							allNoticeDetail.content.titles);
				}
			}
		});
	}

	@Override
	public void initData() {
		loadSoapData();
	}

	/**
	 * 请求数据
	 */
	private void loadSoapData() {
		checkNetworkAvailable();
		// The loading view is dismissed on both success and failure.
		showLoadingView();
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		// LinkedHashMap keeps the parameters in insertion order for the request.
		params.put("rid", rid);

		AsyncSoapRequestUtils soapRequestUtils = new AsyncSoapRequestUtils(new SoapHandlerResponseInterface() {

			@Override
			public void onSuccess(String reponse) {
				dismissLoadingView();
				JSONObject jo;
				try {
					jo = new JSONObject(reponse);
					String msg = jo.optString("msg");// 判断是否成功
					// Only msg "0" updates the screen; any other msg, or a reply that is not JSON,
					// leaves the page as it was.
					if ("0".equals(msg)) {
						processData(reponse);
					} else if ("1".equals(msg)) {
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure() {
				dismissLoadingView();
			}
		});
		soapRequestUtils.asyncSoapRequest("getDetail", "RnewsService", params);
	}

	/**
	 * 解析json
	 * 
	 * @param reponse
	 */
	protected void processData(String reponse) {
		Gson gson = new Gson();
		// Stored in the field rather than a local so the share handler can read the loaded notice
		// later.
		allNoticeDetail = gson.fromJson(reponse, AllNoticeDetail.class);

		refreshUI(allNoticeDetail);
	}

	/**
	 * 刷新UI
	 * 
	 * @param allNoticeDetail
	 */
	private void refreshUI(AllNoticeDetail allNoticeDetail) {
		// With two pictures, the first untitled and the second titled "X", the builder yields
		// picture 1, caption "图1", picture 2, caption "X", then the body text.
		if (allNoticeDetail.content != null) {
			StringBuilder builder = new StringBuilder();
			for (int i = 0; i < allNoticeDetail.content.pics.size(); i++) {
				AllNoticeDetail.NoticeDetail.Pic pic = allNoticeDetail.content.pics.get(i);
				builder.append(String.format(img, pic.path));// 拼接img
				if (!TextUtils.isEmpty(pic.title)) {
					builder.append(String.format(img_title, pic.title));// 添加标题
				} else {
					builder.append(String.format(img_title, "图" + (i + 1)));// 添加标题
				}
			}
			builder.append(allNoticeDetail.content.contents);// 再拼接
			// The combined HTML is written back into the model, so a later share sends it rather
			// than the bare body.
			allNoticeDetail.content.contents = builder.toString();
			// A null base URL with text/html makes the WebView render the string itself as a page.
			mWebView.loadDataWithBaseURL(null, allNoticeDetail.content.contents, "text/html", "utf-8", null);
			tvTitle.setText(allNoticeDetail.content.titles);

			try {
				// The date is parsed and then reformatted with the same CommonUtil.FORMAT; if
				// parsing fails the label keeps its layout text.
				mAppdate.setText("发布时间:  " + CommonUtil.FORMAT.format(CommonUtil.FORMAT.parse(allNoticeDetail.content.appdate)));
			} catch (ParseException e) {
				e.printStackTrace();
			}

			mAauthor.setText(allNoticeDetail.content.author);
		}

		// The attachment section is hidden when there is no content or the file list is null or
		// empty.
		if (allNoticeDetail.content != null && allNoticeDetail.content.files != null && !allNoticeDetail.content.files.isEmpty()) {
			List<AllNoticeDetail.NoticeDetail.FileUrl> files = allNoticeDetail.content.files;
			addToContainer(files);
		} else {
			llAccessory.setVisibility(View.GONE);
		}

	}

	/**
	 * 添加文件附件添加到容器
	 * 
	 * @param files
	 */
	private void addToContainer(List<AllNoticeDetail.NoticeDetail.FileUrl> files) {
		for (int i = 0; i < files.size(); i++) {
			AllNoticeDetail.NoticeDetail.FileUrl item = files.get(i);
			// Inflating against the container with attachToRoot false applies its layout params,
			// and addView below does the attaching.
			TextView tvAccessory = (TextView) getLayoutInflater().inflate(R.layout.accessory_layout, llAccessoryContent, false);
			tvAccessory.setOnClickListener(clickListener);
			// Rows are numbered from 1, so the first file named " a.doc " shows as "1、a.doc".
			tvAccessory.setText(Integer.toString(i + 1) + "、" + item.name.trim());
			// clickListener reads this path back from the tag.
			tvAccessory.setTag(item.path);
			llAccessoryContent.addView(tvAccessory);
		}
	}

	/**
	 * 点击附件跳转到浏览器
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag was set to the file path in addToContainer.
			String path = (String) v.getTag();
			Uri uri = Uri.parse(path);
			intent = new Intent(Intent.ACTION_VIEW, uri);
			context.startActivity(intent);
		}
	};

	/**
	 * 适配器
	 * 
	 */
	class ShareAdapter extends MBaseAdapter<String, ListView> {

		public ShareAdapter(Context context, List<String> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.pop_share_item, null);
			}
			TextView tv = (TextView) convertView.findViewById(R.id.tv_text);
			ImageView iv = (ImageView) convertView.findViewById(R.id.iv_icon);
			String text = (String) getItem(position);
			tv.setText(text);
			iv.setImageResource(mShareIcons.get(text));
			convertView.setTag(text);
			return convertView;
		}
	}
}
