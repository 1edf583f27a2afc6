/*
 * Shows one notice's detail screen. It reads flag, rid and title from the launching Intent,
 * inflates the layout and the share dialog, then sends one of two SOAP requests depending on
 * whether flag is empty. A successful response is parsed with Gson into the allNoticeDetail field,
 * and refreshUI fills the title, author, date, HTML body, picture list and attachment list from
 * it. The share buttons read that same field, so initView must run before setListener (it assigns
 * the dialog's TextViews), and sharing only opens once a detail with a non-empty title and
 * contents has loaded.
 */
package com.telvefen.sdls.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.tencent.qzone.QZone;

import com.google.gson.Gson;
import com.telvefen.sdls.LayerApplication;
import com.telvefen.sdls.R;
import com.telvefen.sdls.base.BaseActivity;
import com.telvefen.sdls.base.MBaseAdapter;
import com.telvefen.sdls.model.AllNoticeDetail;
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

/**
 * 展示公告详情
 * 
 */
public class MemberRewardDetail1Activity extends BaseActivity {
	@ViewInject(R.id.tv_titles)
	private TextView tvTitle;
	@ViewInject(R.id.tv_author)
	private TextView mAauthor;
	@ViewInject(R.id.tv_appdate)
	private TextView mAppdate;
	/**
	 * Despite its name this is a WebView; refreshUI loads the notice body into it as HTML.
	 */
	@ViewInject(R.id.tv_content)
	private WebView tvContent;
	@ViewInject(R.id.ll_accessory)
	private LinearLayout llAccessory;
	@ViewInject(R.id.ll_accessory_content)
	private LinearLayout llAccessoryContent;
	/**
	 * Reassigned on every attachment click by clickListener before starting the viewer.
	 */
	private Intent intent;
	/**
	 * Sent both to getDetail and to detailLog when flag is empty.
	 */
	private String rid;// 消息id
	@ViewInject(R.id.iv_right)
	private ImageView iv_right;
	@ViewInject(R.id.ll_right)
	private LinearLayout ll_right;
	@ViewInject(R.id.ll_image_content)
	private LinearLayout ll_image_content;
	@ViewInject(R.id.view_line)
	private View line;
	@ViewInject(R.id.tv_others)
	private TextView others;
	private BitmapUtils bitmapUtils;

	private BottomDialog shareDialog;
	/**
	 * Null until processData parses a response; the share listeners dereference it, so they rely
	 * on ll_right's check that it and its content are present.
	 */
	private AllNoticeDetail allNoticeDetail;
	private TextView tv_dialog_mail;
	private TextView tv_dialog_qq;
	private TextView tv_dialog_weibo;
	private TextView tv_dialog_weixin;
	private TextView tv_dialog_pengyou;
	private TextView tv_dialog_qqzone;
	private PopupWindow popWin;
	private AllNoticeDetailActivity.ShareAdapter mShareAdapter;
	private ListView mPopShareLv;
	/**
	 * Set from the loaded title each time ll_right passes its check, then passed to every share
	 * call.
	 */
	private String share_title;
	private String share_url;
	private String title;// 标题
	/**
	 * Empty or absent selects getDetail plus detailLog by rid; otherwise getNewsByFlag is called
	 * with this value.
	 */
	private String flag; // 消息类型
	private static final String TAG = "AllNoticeDetailActivity";
	/**
	 * These labels must match the keys of mShareIcons exactly, because ShareAdapter unboxes the
	 * looked-up icon id and a missing key would throw a NullPointerException.
	 */
	private static final ArrayList<String> mShares = new ArrayList<String>(Arrays.asList("微博", "微信", "邮件", "QQ空间"));
	/**
	 * Double-brace initialisation: an anonymous HashMap subclass whose instance initialiser fills
	 * the label-to-drawable table once, when the class loads.
	 */
	private static final Map<String, Integer> mShareIcons = new HashMap<String, Integer>(){
		{
			put("微博",R.drawable.weibo);
			put("微信",R.drawable.weixin);
			put("邮件",R.drawable.youjian);
			put("QQ空间",R.drawable.qzone_on);
		}
	};
	
	/**
	 * Reads the Intent extras first, because title is needed for the title bar right after
	 * setContentView and initTitleBar.
	 */
	@Override
	public void initView() {
		flag = getIntent().getStringExtra("flag");
		rid = getIntent().getStringExtra("rid");
		title = getIntent().getStringExtra("title");
		setContentView(R.layout.all_notice_detail_layout);
		initTitleBar();
		setTitleBarTitle(title);
		// Must follow setContentView so the injected ids resolve against the inflated layout.
		ViewUtils.inject(this);
		iv_right.setVisibility(View.VISIBLE);
		iv_right.setImageResource(R.drawable.icon_share);

		// When a non-empty "text" extra is passed, the WebView, the others view and the divider
		// line are hidden, leaving only the header, pictures and attachments.
		if(!TextUtils.isEmpty(getIntent().getStringExtra("text"))){
			tvContent.setVisibility(View.GONE);
			others.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
		}
		
		// The dialog's content view is built here once; its six platform TextViews are looked up
		// from it so setListener can attach handlers.
		shareDialog = new BottomDialog(this).builder(R.layout.dialog_share);
		View contentview = shareDialog.getView();

		tv_dialog_mail = (TextView) contentview.findViewById(R.id.tv_dialog_mail);
		tv_dialog_weibo = (TextView) contentview.findViewById(R.id.tv_dialog_weibo);
		tv_dialog_weixin = (TextView) contentview.findViewById(R.id.tv_dialog_weixin);
		tv_dialog_pengyou = (TextView) contentview.findViewById(R.id.tv_dialog_pengyou);
		tv_dialog_qqzone = (TextView) contentview.findViewById(R.id.tv_dialog_qqzone);
		tv_dialog_qq = (TextView) contentview.findViewById(R.id.tv_dialog_qq);

	}

	@Override
	public void setListener() {
		// Tapping the title-bar share area opens the dialog only when the detail has loaded with
		// both a non-empty title and non-empty contents; otherwise the tap does nothing.
		ll_right.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				if(allNoticeDetail != null && allNoticeDetail.content != null && !TextUtils.isEmpty(allNoticeDetail.content.titles) && !TextUtils.isEmpty(allNoticeDetail.content.contents)){
					final String share_Content = allNoticeDetail.content.contents;
					final String share_Title = allNoticeDetail.content.titles;
					share_url = allNoticeDetail.content.url;
					share_title = share_Title;
				shareDialog.show();
				}
			}
		});

		// The six platform handlers are identical apart from the platform name string; each closes
		// the dialog first and then hands the loaded url and titles to CommonUtil.showShare.
		tv_dialog_mail.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				shareDialog.dismiss();
				CommonUtil.showShare(context, "Email", false, allNoticeDetail.content.url, share_title, null, allNoticeDetail.content.url,
						allNoticeDetail.content.titles, "示例公司", allNoticeDetail.content.url,allNoticeDetail.content.titles);
			}
		});

		tv_dialog_weibo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				shareDialog.dismiss();
				CommonUtil.showShare(context, "SinaWeibo", false, allNoticeDetail.content.url, share_title, null, allNoticeDetail.content.url,
						allNoticeDetail.content.titles, "示例公司", allNoticeDetail.content.url,allNoticeDetail.content.titles);
			}
		});

		tv_dialog_weixin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				shareDialog.dismiss();
				CommonUtil.showShare(context, "Wechat", false, allNoticeDetail.content.url, share_title, null, allNoticeDetail.content.url,
						allNoticeDetail.content.titles, "示例公司", allNoticeDetail.content.url,allNoticeDetail.content.titles);
			}
		});

		tv_dialog_pengyou.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				shareDialog.dismiss();
				CommonUtil.showShare(context, "WechatMoments", false, allNoticeDetail.content.url, share_title, null, allNoticeDetail.content.url,
						allNoticeDetail.content.titles, "示例公司", allNoticeDetail.content.url,allNoticeDetail.content.titles);
			}
		});

		tv_dialog_qqzone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				shareDialog.dismiss();
				CommonUtil.showShare(context, QZone.NAME, false, allNoticeDetail.content.url, share_title, null, allNoticeDetail.content.url,
						allNoticeDetail.content.titles, "示例公司", allNoticeDetail.content.url,allNoticeDetail.content.titles);
			}
		});

		tv_dialog_qq.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				shareDialog.dismiss();
				CommonUtil.showShare(context, "QQ", false, allNoticeDetail.content.url, share_title, null, allNoticeDetail.content.url,
						allNoticeDetail.content.titles, "示例公司", allNoticeDetail.content.url,allNoticeDetail.content.titles);
			}
		});
	}

	@Override
	public void initData() {
		// RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, halving memory for the
		// notice pictures at the cost of alpha.
		bitmapUtils = new BitmapUtils(context);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		// Example: opened with rid "12" and no flag, the screen requests getDetail with rid 12 and
		// also records a view log; opened with a flag, it requests getNewsByFlag only and logs
		// nothing.
		if(TextUtils.isEmpty(flag)) {
		   loadSoapData();
		   detailLog();
		} else
       loadNewsData();
		// Copies the bundled icon to tempImage/icon.png on external storage; an IOException is
		// only printed and the screen continues.
		try {
            // 把assets中的icon.png复制到存储卡
            CommonUtil.assetsDataToSD(this,
                    Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "tempImage" + File.separator
                            + "icon.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
	}
	
	
	
	/**
	 * 消息日志
	 */
	private void detailLog(){
		// Records that this user opened message rid, with OS version and device model; the reply
		// is only logged and a failure is ignored.
		checkNetworkAvailable();
		// LinkedHashMap keeps the parameters in the order they are put.
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("uid", mApplication.mUser.username);
		params.put("parnt", mApplication.mUser.parnt);
		params.put("osv", Build.VERSION.RELEASE);
		params.put("os", Build.MODEL);
		params.put("rid", rid);
		AsyncSoapRequestUtils requestUtils = new AsyncSoapRequestUtils(new SoapHandlerResponseInterface() {

			@Override
			public void onSuccess(String reponse) {
				Log.i("aaa", "" + reponse);
			}

			@Override
			public void onFailure() {
			}
		});
		requestUtils.asyncSoapRequest("detailLog", "LogService", params);
	}

	/**
	 * 访问服务器获取详细数据
	 */
	private void loadNewsData() {
		// Loads the detail by user and flag, with a loading view shown until the reply or failure
		// arrives.
		checkNetworkAvailable();
		showLoadingView();
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("uname", mApplication.mUser.username);
		params.put("parnt", mApplication.mUser.parnt);
		params.put("flag", flag);

		AsyncSoapRequestUtils requestUtils = new AsyncSoapRequestUtils(new SoapHandlerResponseInterface() {

			@Override
			public void onSuccess(String reponse) {
				dismissLoadingView();
				try {
					Log.i("aaa", "" + reponse);
					JSONObject jobj = new JSONObject(reponse);
					String result = jobj.optString("result");
					// This service reports status under "result": "0" renders the whole response,
					// "1" shows a no-data toast, and any other value leaves the screen empty.
					if ("0".equals(result)) {
						processData(reponse);
					} else if ("1".equals(result)) {
						Toast.makeText(context, "暂无数据", Toast.LENGTH_SHORT).show();
					} 
				} catch (JSONException e) {
					// Malformed JSON is only printed; the loading view was already dismissed
					// above.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure() {
			    dismissLoadingView();
			}
		});
		requestUtils.asyncSoapRequest("getNewsByFlag", "RnewsService", params);
	}

	/**
	 * 访问服务器获取详细数据
	 */
	private void loadSoapData() {
		// Loads the detail by rid alone, with the same loading-view handling as loadNewsData.
		checkNetworkAvailable();
		showLoadingView();
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("rid", rid);

		AsyncSoapRequestUtils requestUtils = new AsyncSoapRequestUtils(new SoapHandlerResponseInterface() {

			@Override
			public void onSuccess(String reponse) {
				dismissLoadingView();
				try {
					Log.i("aaa", "" + reponse);
					JSONObject jobj = new JSONObject(reponse);
					String msg = jobj.optString("msg");
					// Unlike getNewsByFlag, this reply carries its status under "msg", with the
					// same "0" and "1" meanings.
					if ("0".equals(msg)) {
						processData(reponse);
					} else if ("1".equals(msg)) {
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
		});
		requestUtils.asyncSoapRequest("getDetail", "RnewsService", params);
	}

	/**
	 * The full response, status field included, is mapped onto AllNoticeDetail; Gson skips JSON
	 * keys the model does not declare.
	 */
	protected void processData(String reponse) {
		// An empty reply hides the others view and shows a no-data toast without touching
		// allNoticeDetail.
		if(TextUtils.isEmpty(reponse)){
			others.setVisibility(View.GONE);
			Toast.makeText(this, "暂无数据", Toast.LENGTH_SHORT).show();
			return;
		}
		Gson gson = new Gson();
		allNoticeDetail = gson.fromJson(reponse, AllNoticeDetail.class);
		refreshUI(allNoticeDetail);
	}

	private void refreshUI(AllNoticeDetail allNoticeDetail) {
		// If content is missing, no header or body fields are set and only the attachment block is
		// hidden below.
		if (allNoticeDetail.content != null) {
			if (allNoticeDetail.content.pics != null && !allNoticeDetail.content.pics.isEmpty()) {
				addPicToContainer(allNoticeDetail.content.pics);
			}
			// A null base URL makes the WebView resolve relative links against about:blank.
			tvContent.loadDataWithBaseURL(null, allNoticeDetail.content.contents, "text/html", "utf-8", null);
			tvTitle.setText(allNoticeDetail.content.titles);

			try {
				// Parsing and reformatting with the same formatter normalises the date text; on
				// ParseException the date view keeps its layout default.
				mAppdate.setText("发布时间:  " + CommonUtil.FORMAT.format(CommonUtil.FORMAT.parse(allNoticeDetail.content.appdate)));
			} catch (ParseException e) {
				e.printStackTrace();
			}

			mAauthor.setText(allNoticeDetail.content.author);
		}
		// Attachment rows are appended only for a non-empty file list; otherwise the whole
		// attachment block is hidden.
		if (allNoticeDetail.content != null && allNoticeDetail.content.files != null && !allNoticeDetail.content.files.isEmpty()) {
			List<FileUrl> files = allNoticeDetail.content.files;
			addToContainer(files);
		} else {
			llAccessory.setVisibility(View.GONE);
		}
	}

	/**
	 * Each row is inflated without attaching to the parent (attachToRoot false) and then added
	 * manually, numbered from 1, e.g. "2、report.pdf" for the second file after trimming its name.
	 */
	private void addToContainer(List<FileUrl> files) {
		for (int i = 0; i < files.size(); i++) {
			FileUrl item = files.get(i);
			TextView tvAccessory = (TextView) getLayoutInflater().inflate(R.layout.accessory_layout, llAccessoryContent, false);
			tvAccessory.setOnClickListener(clickListener);
			tvAccessory.setText(Integer.toString(i + 1) + "、" + item.name.trim());
			// The file path rides in the view tag so the shared clickListener knows which file to
			// open.
			tvAccessory.setTag(item.path);
			llAccessoryContent.addView(tvAccessory);
		}
	}
	
	private void addPicToContainer(List<Pic> pics){
		for (int i = 0; i < pics.size(); i++) {
			Pic pic  = pics.get(i);
			// Each picture gets its own inflated block holding an image and a caption.
			LinearLayout view = (LinearLayout) getLayoutInflater().inflate(R.layout.all_notice_detail_pic_layout, ll_image_content, false);
			ImageView iv_pic = (ImageView) view.findViewById(R.id.iv_pic);
			LayoutParams lp  ;
			int with = getWindowManager().getDefaultDisplay().getWidth();
			// Width is the full display width and height is (width - 68) * 0.625, truncated; e.g.
			// 1080 px wide gives 1012 * 0.625 = 632.5, so 632 px.
			lp = new LayoutParams(with, (int)((with-68)*0.625)) ;
			iv_pic.setLayoutParams(lp);
			TextView tv_pic_name = (TextView) view.findViewById(R.id.tv_pic_name);
			// BitmapUtils loads the picture from its path asynchronously into the view.
			bitmapUtils.display(iv_pic, pic.path);
			// Untitled pictures get a positional caption, e.g. the third picture is captioned
			// "图3".
			if(TextUtils.isEmpty(pic.title)){
				tv_pic_name.setText("图"+(i+1));
			}else{
				tv_pic_name.setText(pic.title);
			}
			ll_image_content.addView(view);
		}
	}

	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag set in addToContainer holds the file path; ACTION_VIEW lets an installed app
			// open it, and with none able to, startActivity throws ActivityNotFoundException.
			String path = (String) v.getTag();
			Uri uri = Uri.parse(path);
			intent = new Intent(Intent.ACTION_VIEW, uri);
			context.startActivity(intent);
		}
	};

	/**
	 * Shows one share label per row with its icon looked up from mShareIcons, and tags the row
	 * with the label.
	 */
	class ShareAdapter extends MBaseAdapter<String, ListView> {

		public ShareAdapter(Context context, List<String> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled row when the list supplies one, inflating a new row only when
			// convertView is null.
			if (convertView == null)
				convertView = View.inflate(context, R.layout.pop_share_item, null);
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
	 * 维权中心调用日志接口
	 */
	private void saveModLogForWeiquan(){
		// Sends a module log of type "5" for this user and device; the reply is only logged and a
		// failure is ignored.
		Log.d(TAG, "维权中心调用日志相关接口");
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("uname", mApplication.mUser.username);
		params.put("parnt", mApplication.mUser.parnt);
		params.put("osv", Build.VERSION.RELEASE);
		params.put("os", Build.MODEL);
		params.put("type", "5");
		AsyncSoapRequestUtils requestUtils = new AsyncSoapRequestUtils(new SoapHandlerResponseInterface() {

			@Override
			public void onSuccess(String reponse) {
				Log.i("aaa", "" + reponse);
			}

			@Override
			public void onFailure() {
			}
		});
		requestUtils.asyncSoapRequest("saveModLog", "LogService", params);
	}
	
	/**
	 * 投诉中心调用日志接口
	 */
	private void saveModLogForTousu(){
		// Same request as saveModLogForWeiquan except the type is "6".
		Log.d(TAG, "投诉中心调用日志相关接口");
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("uname", mApplication.mUser.username);
		params.put("parnt", mApplication.mUser.parnt);
		params.put("osv", Build.VERSION.RELEASE);
		params.put("os", Build.MODEL);
		params.put("type", "6");
		AsyncSoapRequestUtils requestUtils = new AsyncSoapRequestUtils(new SoapHandlerResponseInterface() {

			@Override
			public void onSuccess(String reponse) {
				Log.i("aaa", "" + reponse);
			}

			@Override
			public void onFailure() {
			}
		});
		requestUtils.asyncSoapRequest("saveModLog", "LogService", params);
	}
}
