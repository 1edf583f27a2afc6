/*
 * Shows one article fetched over SOAP. initData requests it either by the rid extra or by the flag
 * extra, and the success callback hands the JSON string to processData. processData parses it with
 * Gson into allNoticeDetail, and refreshUI fills the title, date, author, a WebView body, picture
 * rows and numbered attachment links. The share icon opens a bottom dialog whose six entries pass
 * the parsed article to CommonUtil.showShare; initView must run before setListener, because the
 * dialog views it wires are looked up there. Separate requests, whose replies are only logged,
 * record a read log and, for two specific titles, a module log.
 */
package com.telvefen.sdls.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.tencent.qzone.QZone;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.telvefen.sdls.LayerApplication;
import com.telvefen.sdls.R;
import com.telvefen.sdls.base.BaseActivity;
import com.telvefen.sdls.base.MBaseAdapter;
import com.telvefen.sdls.model.AllNoticeDetail;
import com.telvefen.sdls.model.AllNoticeDetail.NoticeDetail;
import com.telvefen.sdls.model.AllNoticeDetail.NoticeDetail.FileUrl;
import com.telvefen.sdls.model.AllNoticeDetail.NoticeDetail.Pic;
import com.telvefen.sdls.net.AsyncSoapRequestUtils;
import com.telvefen.sdls.net.SoapHandlerResponseInterface;
import com.telvefen.sdls.utils.CommonUtil;
import com.telvefen.sdls.view.BottomDialog;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AllNoticeDetailActivity extends BaseActivity {
	private static final String TAG = "AllNoticeDetailActivity";

	@ViewInject(R.id.tv_titles)
	private TextView tvTitle;

	/**
	 * This is a WebView, not a text view: refreshUI loads the HTML-wrapped article body into it,
	 * and initView hides it when a text extra is present.
	 */
	@ViewInject(R.id.tv_content)
	private WebView tvContent;

	@ViewInject(R.id.tv_appdate)
	private TextView mAppdate;

	@ViewInject(R.id.tv_author)
	private TextView mAauthor;
	
	@ViewInject(R.id.iv_right)
	private ImageView iv_right;
	
	@ViewInject(R.id.ll_right)
	private LinearLayout ll_right;
	
	private PopupWindow popWin;
	@ViewInject(R.id.ll_accessory)
	private LinearLayout llAccessory;

	@ViewInject(R.id.ll_accessory_content)
	private LinearLayout llAccessoryContent;

	@ViewInject(R.id.ll_image_content)
	private LinearLayout ll_image_content;
	
	@ViewInject(R.id.tv_others)
	private TextView others;
	
	@ViewInject(R.id.view_line)
    private View line;
	
	/**
	 * Null until a response has been parsed; the share listener ignores taps while it is null, and
	 * the dialog handlers dereference its content relying on that check having passed.
	 */
	private AllNoticeDetail allNoticeDetail;
	private BitmapUtils bitmapUtils;
	private Intent intent;
	/**
	 * Chooses the fetch path in initData: empty means fetch by rid and log the read, otherwise
	 * fetch by flag with the user's credentials.
	 */
	private String flag;
	private String rid;
	
	private static final ArrayList<String> mShares = new ArrayList<String>(Arrays.asList("微博", "微信", "邮件", "QQ空间"));
	/**
	 * Maps each label in mShares to its icon; ShareAdapter unboxes the looked-up value, so an item
	 * that is not one of these four keys would throw a NullPointerException.
	 */
	private static final Map<String, Integer> mShareIcons = new HashMap<String, Integer>() {{ put("微博", R.drawable.weibo); put("微信", R.drawable.weixin); put("邮件", R.drawable.youjian); put("QQ空间", R.drawable.qzone_on); }};
	
	private ShareAdapter mShareAdapter;
	private ListView mPopShareLv;
	private BottomDialog shareDialog;
	private String title;
	/**
	 * Written when the share icon is tapped and passed as the title argument of every showShare
	 * call.
	 */
	private String share_title;
	private String share_url;
	
	@Override
	public void initView() {
		// The title extra is later compared against two fixed strings, so it must be present when
		// this activity starts.
		flag = getIntent().getStringExtra("flag");
		rid = getIntent().getStringExtra("rid");
		title=getIntent().getStringExtra("title");
		setContentView(R.layout.all_notice_detail_layout);
		initTitleBar();
		setTitleBarTitle(title);
		// Injection must follow setContentView, since the annotated fields are resolved against
		// the layout just inflated; before this line they are all null.
		ViewUtils.inject(this);
		iv_right.setVisibility(View.VISIBLE);
		iv_right.setImageResource(R.drawable.icon_share);
		// A non-empty text extra hides the WebView body, the others view and the divider, leaving
		// the title, date, author, picture and attachment areas.
		if(!TextUtils.isEmpty(getIntent().getStringExtra("text"))){
		    tvContent.setVisibility(View.GONE);
			others.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
		}
		
		// The dialog is built once and reused for every share tap; its six entries are looked up
		// from its inflated view so setListener can attach handlers.
		shareDialog=new BottomDialog(this).builder(R.layout.dialog_share);
		View view = shareDialog.getView();
		tv_dialog_mail=(TextView) view.findViewById(R.id.tv_dialog_mail);
		tv_dialog_weibo=(TextView) view.findViewById(R.id.tv_dialog_weibo);
		tv_dialog_weixin=(TextView) view.findViewById(R.id.tv_dialog_weixin);
		tv_dialog_pengyou=(TextView) view.findViewById(R.id.tv_dialog_pengyou);
		tv_dialog_qqzone=(TextView) view.findViewById(R.id.tv_dialog_qqzone);
		tv_dialog_qq=(TextView) view.findViewById(R.id.tv_dialog_qq);
		
		
		//维权中心切换日志查询接口
		if(title.equals("维权中心")){
			// Entering with title 维权中心 records module log type 5 and 投诉中心 records type 6; any
			// other title sends nothing.
			saveModLogForWeiquan();
		}else if(title.equals("投诉中心")){
			//投诉中心切换日志查询接口
			saveModLogForTousu();
		}
	}

	@Override
	public void setListener() {
		// Opens the dialog only when the article has loaded with a non-empty title and body, so a
		// tap before the response arrives, or on an article missing either, does nothing.
		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {

				if (allNoticeDetail != null){
					if(allNoticeDetail.content == null){
						return;
					}
					if(TextUtils.isEmpty(allNoticeDetail.content.titles) || TextUtils.isEmpty(allNoticeDetail.content.contents)){
						return;
					}
					String share_content = allNoticeDetail.content.contents;
					String share_title = allNoticeDetail.content.titles;
					share_url = allNoticeDetail.content.url;
					// The local share_title shadows the field, so the field is written through the
					// outer instance; the dialog handlers read the field.
					AllNoticeDetailActivity.this.share_title = share_title;
					shareDialog.show();
				}
			}
		};
		ll_right.setOnClickListener(listener);
		tv_dialog_mail.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				shareDialog.dismiss();
				// The six dialog handlers differ only in the platform name string; each closes the
				// dialog first, then passes the article url and titles, which is safe only because
				// the dialog is shown after content was checked.
				CommonUtil.showShare(context, "Email", false, allNoticeDetail.content.url, share_title, null, allNoticeDetail.content.url, allNoticeDetail.content.titles, "示例站点", allNoticeDetail.content.url, allNoticeDetail.content.titles);
			}
		});
		tv_dialog_weibo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				shareDialog.dismiss();
				CommonUtil.showShare(context, "SinaWeibo", false, allNoticeDetail.content.url, share_title, null, allNoticeDetail.content.url, allNoticeDetail.content.titles, "示例站点", allNoticeDetail.content.url, allNoticeDetail.content.titles);
			}
		});
		tv_dialog_weixin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				shareDialog.dismiss();
				CommonUtil.showShare(context, "Wechat", false, allNoticeDetail.content.url, share_title, null, allNoticeDetail.content.url, allNoticeDetail.content.titles, "示例站点", allNoticeDetail.content.url, allNoticeDetail.content.titles);
			}
		});
		tv_dialog_pengyou.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				shareDialog.dismiss();
				CommonUtil.showShare(context, "WechatMoments", false, allNoticeDetail.content.url, share_title, null, allNoticeDetail.content.url, allNoticeDetail.content.titles, "示例站点", allNoticeDetail.content.url, allNoticeDetail.content.titles);
			}
		});
		tv_dialog_qqzone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				shareDialog.dismiss();
				CommonUtil.showShare(context, QZone.NAME, false, allNoticeDetail.content.url, share_title, null, allNoticeDetail.content.url, allNoticeDetail.content.titles, "示例站点", allNoticeDetail.content.url, allNoticeDetail.content.titles);
			}
		});
		tv_dialog_qq.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				shareDialog.dismiss();
				CommonUtil.showShare(context, "QQ", false, allNoticeDetail.content.url, share_title, null, allNoticeDetail.content.url, allNoticeDetail.content.titles, "示例站点", allNoticeDetail.content.url, allNoticeDetail.content.titles);
			}
		});
	}

	@Override
	public void initData() {
		bitmapUtils = new BitmapUtils(context);
		// RGB_565 stores two bytes per pixel instead of the four of ARGB_8888.
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		/**
		 * flag为空时按rid获取详情并记录阅读日志，否则按flag获取详情
		 */
		if (TextUtils.isEmpty(flag)) {
			// Both requests run asynchronously, so the read log is sent without waiting for the
			// detail response.
			loadSoapData();
			detailLog();
		} else {
			loadNewsData();
		}
		
		try {
			// The target is tempImage/icon.png under external storage; an IOException is only
			// printed, so the screen still loads.
			CommonUtil.assetsDataToSD(this,Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+
					"tempImage"+File.separator+"icon.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 文章阅读日志接口
	 */
	private void detailLog() {

		// Sends rid with the user's identity and device details to LogService.detailLog; the reply
		// is only logged and failure is ignored, so this never changes the screen.
		checkNetworkAvailable();
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		LayerApplication.getInstance();
		params.put("uid", LayerApplication.mUser.username);
		LayerApplication.getInstance();
		params.put("parnt", LayerApplication.mUser.parnt);
		params.put("osv", android.os.Build.VERSION.RELEASE);
		params.put("os", android.os.Build.MODEL);
		params.put("rid", rid);
		
		new AsyncSoapRequestUtils(new SoapHandlerResponseInterface() {
			@Override
			public void onSuccess(String reponse) {
				Log.i("aaa", "" + reponse);
			}

			@Override
			public void onFailure() {

			}
		}).asyncSoapRequest("detailLog", "LogService", params);
	}

	/**
	 * 按flag获取新闻详情
	 */
	private void loadNewsData() {

		checkNetworkAvailable();
		showLoadingView();
		
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		// Unlike detailLog, the user name goes under the key uname; the flag then selects the
		// article.
		params.put("uname", mApplication.mUser.username);
		params.put("parnt", mApplication.mUser.parnt);
		params.put("flag", flag);

		new AsyncSoapRequestUtils(new SoapHandlerResponseInterface() {
			@Override
			public void onSuccess(String reponse) {
				dismissLoadingView();
				try {
					Log.i("aaa", "" + reponse);
					JSONObject jsobj = new JSONObject(reponse);
					String result = jsobj.optString("result");
					// This service reports status in result, whereas getDetail uses msg: 0 parses
					// the body and 1 shows a no-data toast. Any other value, or JSON that fails to
					// parse, leaves the screen empty after the loading view is hidden.
					if ("0".equals(result)) {
						processData(reponse);
					} else if ("1".equals(result)) {
						Toast.makeText(context, "暂无数据", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure() {
				dismissLoadingView();
			}
		}).asyncSoapRequest("getNewsByFlag", "RnewsService", params);
	}

	/**
	 * 按rid获取新闻详情
	 */
	private void loadSoapData() {

		checkNetworkAvailable();
		showLoadingView();
		
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("rid", rid);

		new AsyncSoapRequestUtils(new SoapHandlerResponseInterface() {
			@Override
			public void onSuccess(String reponse) {
				dismissLoadingView();
				try {
					Log.i("aaa", "" + reponse);
					JSONObject jsobj = new JSONObject(reponse);
					String msg = jsobj.optString("msg");
					// Status is read from msg here, with the same 0 and 1 handling as
					// loadNewsData.
					if ("0".equals(msg)) {
						processData(reponse);
					} else if ("1".equals(msg)) {
						Toast.makeText(context, "暂无数据", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// As in loadNewsData, failure here dismisses the loading view.
			@Override
			public void onFailure() {
				dismissLoadingView();
			}
		}).asyncSoapRequest("getDetail", "RnewsService", params);
	}

	/**
	 * Expects the whole service response, status key included, as JSON matching AllNoticeDetail;
	 * an empty string hides the others view and shows the no-data toast instead.
	 */
	protected void processData(String reponse) {
		if (TextUtils.isEmpty(reponse)) {
			others.setVisibility(View.GONE);
			Toast.makeText(this, "暂无数据", Toast.LENGTH_SHORT).show();
			return;
		}
		Gson gson = new Gson();
		allNoticeDetail = gson.fromJson(reponse, AllNoticeDetail.class);
		refreshUI(allNoticeDetail);
	}

	private void refreshUI(AllNoticeDetail allNoticeDetail) {
		// Everything except the attachment section needs content; when content is null only the
		// attachment area is hidden.
		if (allNoticeDetail.content != null) {
			/**
			 * 1、添加pic
			 */
			if (allNoticeDetail.content.pics != null && !allNoticeDetail.content.pics.isEmpty()) {
				addPicToContainer(allNoticeDetail.content.pics);
			}

			// Html.fromHtml is applied only for this debug log; the WebView receives the raw
			// markup.
			Log.d("aaa","Html后的文字是 " + (allNoticeDetail.content.contents == null ? "" : Html.fromHtml(allNoticeDetail.content.contents)));

			// webView 加载 带HTML标签的文本

			 String unkonggestr = allNoticeDetail.content.contents == null ? "" : allNoticeDetail.content.contents;
			 // 去掉连续十个全角空格
			 if (unkonggestr.contains("\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000")){
				 // replace removes every non-overlapping run of ten, left to right: a run of 12
				 // full-width spaces leaves 2, a run of 20 leaves none, and shorter runs are
				 // untouched.
				 unkonggestr =unkonggestr.replace("\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000", "");
			 }

			// Wraps the body in a page with a device-width viewport, 17px text at 23px line
			// height, and a line break plus a light 98%-wide rule above the content.
			String content = "<!DOCTYPE html>\n" +
					"<html lang=\"cn\">\n" +
					"                 <head>\n" +
						"                   <meta charset=\"utf-8\">\n" +
						"                   <meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge\">\n" +
						"                   <meta name=\"viewport\" content=\"width=device-width, initial-scale=1, maximum-scale=1, user-scalable=no\">\n" +
						"                </head>\n" +
					    "                <body style=\"line-height:23px; font-size: 17px;\" >\n"+
						"                </br>\n" +
					
				   "                <div align=\"center\">\n" 
				   +"                    <hr width=\"98%\" color=\"#E8E8E8\" size=\"1\">\n" 
			      	+"                    </div>"
					+ unkonggestr + " </body>\n" 
					+"            </html>";

			     // With a null base URL the markup loads as about:blank, so relative links in the
			     // body have no real base to resolve against.
			     tvContent.loadDataWithBaseURL(null,content, "text/html", "utf-8", null);
			     WebSettings webSettings = tvContent.getSettings();
			     webSettings.setBuiltInZoomControls(true); //显示放大缩小
			     webSettings.setSupportZoom(true); //可以缩放
			     webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
			     webSettings.setUseWideViewPort(true);//与下面的联合才可以缩放
			     // The argument is a percentage, so 25 opens the page at quarter scale; the
			     // built-in zoom controls let the user enlarge it.
			     tvContent.setInitialScale(25);
			tvTitle.setText(allNoticeDetail.content.titles);

			try {
				// Parsing and formatting with the same CommonUtil.FORMAT normalises the appdate
				// string; if it fails to parse, the date label keeps its previous text.
				mAppdate.setText("发布时间:  "+ CommonUtil.FORMAT.format(CommonUtil.FORMAT.parse(allNoticeDetail.content.appdate)));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			mAauthor.setText(allNoticeDetail.content.author);
		}		
		// Attachments are listed only when present; otherwise the whole accessory block is hidden.
		if (allNoticeDetail.content != null && allNoticeDetail.content.files != null && !allNoticeDetail.content.files.isEmpty()) {
			List<FileUrl> files = allNoticeDetail.content.files;
			addToContainer(files);
		} else {
			llAccessory.setVisibility(View.GONE);
		}
	}

	/**
	 * Shared by every attachment row: the tag holds the path set in addToContainer, which is
	 * parsed as a URI and offered to any activity that views text/html.
	 */
	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			String path = (String) v.getTag();
			Uri uri = Uri.parse(path);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(uri, "text/html");
			context.startActivity(intent);
		}
	};

	/**
	 * 动态添加附录布局，添加附录内容
	 */
	private void addToContainer(List<FileUrl> files) {
		// Rows are appended to whatever llAccessoryContent already holds and numbered from 1, so
		// the second file reads 2、name.
		for (int i = 0; i < files.size(); i++) {
			FileUrl item = files.get(i);
			// Inflating with the parent but attachToRoot false applies the container's layout
			// params without attaching, so addView below adds each row exactly once.
			TextView tvAccessory = (TextView) getLayoutInflater().inflate(R.layout.accessory_layout, llAccessoryContent, false);
			tvAccessory.setOnClickListener(clickListener);
			tvAccessory.setText(Integer.toString(i + 1) + "、" + item.name.trim());
			tvAccessory.setTag(item.path);
			llAccessoryContent.addView(tvAccessory);
		}
	}

	/**
	 * 动态添加 pic 布局
	 */
	private void addPicToContainer(List<NoticeDetail.Pic> pics) {
		for (int i = 0; i < pics.size(); i++) {
			Pic pic = pics.get(i);
			// 使用填充器填充View
			LinearLayout view = (LinearLayout) getLayoutInflater().inflate(R.layout.all_notice_detail_pic_layout, ll_image_content, false);
			// 找到liner_picture下面的imageview控件
			ImageView iv_pic = (ImageView) view.findViewById(R.id.iv_pic);
			// Glide loads the image asynchronously into the row's view; dontAnimate skips the
			// fade-in.
			Glide.with(context).load(pic.path).dontAnimate().into(iv_pic);

			// 找到liner_picture下面的tv_pic_name控件
			TextView tv_pic_name = (TextView) view.findViewById(R.id.tv_pic_name);
			// Untitled pictures are captioned by their 1-based position, so the third picture, if
			// untitled, shows 图3.
			if (TextUtils.isEmpty(pic.title)) {
				tv_pic_name.setText("图" + (i + 1));
			} else {
				tv_pic_name.setText(pic.title);
			}
			ll_image_content.addView(view);
		}
	}
	
	/**
	 * Each row shows one label with its icon from mShareIcons and stores the label as the row's
	 * tag.
	 */
	class ShareAdapter extends MBaseAdapter<String, ListView> {
		public ShareAdapter(Context context, List<String> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are only rebound, so text, icon and tag are reset on every call.
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.pop_share_item, null);
			}
			TextView tv = (TextView) convertView.findViewById(R.id.tv_text);
			ImageView iv = (ImageView) convertView.findViewById(R.id.iv_icon);
			String item = (String) getItem(position);
			tv.setText(item);
			iv.setImageResource(mShareIcons.get(item));
			convertView.setTag(item);
			return convertView;
		}
	}
	/**
	 * Assigned in initView from the share dialog's layout; setListener attaches the click
	 * handlers.
	 */
	private TextView tv_dialog_mail;
	private TextView tv_dialog_weibo;
	private TextView tv_dialog_weixin;
	private TextView tv_dialog_pengyou;
	private TextView tv_dialog_qqzone;
	private TextView tv_dialog_qq;
	
	/**
	 * 维权中心切换日志查询接口
	 */
	private void saveModLogForWeiquan() {
		Log.d(TAG, "维权中心调用日志相关接口");
		// Sends type 5 to LogService.saveModLog with the user and device details; the reply is
		// only logged and failures are ignored.
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("uname", mApplication.mUser.username);
		params.put("parnt", mApplication.mUser.parnt);
		params.put("osv", android.os.Build.VERSION.RELEASE);
		params.put("os", android.os.Build.MODEL);
		params.put("type", "5");

		new AsyncSoapRequestUtils(new SoapHandlerResponseInterface() {
			@Override
			public void onSuccess(String reponse) {
				Log.i("aaa", "" + reponse);
			}

			@Override
			public void onFailure() {

			}
		}).asyncSoapRequest("saveModLog", "LogService", params);
		
	}
	
	/**
	 * Identical to saveModLogForWeiquan except that the type sent is 6.
	 */
	private void saveModLogForTousu() {
		Log.d(TAG, "投诉中心调用日志相关接口");
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("uname", mApplication.mUser.username);
		params.put("parnt", mApplication.mUser.parnt);
		params.put("osv", android.os.Build.VERSION.RELEASE);
		params.put("os", android.os.Build.MODEL);
		params.put("type", "6");

		new AsyncSoapRequestUtils(new SoapHandlerResponseInterface() {
			@Override
			public void onSuccess(String reponse) {
				Log.i("aaa", "" + reponse);
			}

			@Override
			public void onFailure() {

			}
		}).asyncSoapRequest("saveModLog", "LogService", params);
	}
}
