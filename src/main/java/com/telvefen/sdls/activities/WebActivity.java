package com.telvefen.sdls.activities;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telvefen.sdls.R;
import com.telvefen.sdls.base.BaseActivity;

/**
 * 网页：标题取 Intent 的 "key_title"，WebView 打开 "url"(用户协议、隐私声明、律师信息、培训视频)
 */
public class WebActivity extends BaseActivity {

	private WebView mWebView;

	@Override
	public void initView() {
		setContentView(R.layout.activity_web);
		initTitleBar();
		setTitleBarTitle(getIntent().getStringExtra("key_title"));
		showOrDismissRightIcon(View.INVISIBLE);
		mWebView = (WebView) findViewById(R.id.wv_web);
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);// 视频播放页需要脚本
		settings.setDomStorageEnabled(true);
		// 页面内的链接仍在本界面打开
		mWebView.setWebViewClient(new WebViewClient());
	}

	@Override
	public void setListener() {
	}

	@Override
	public void initData() {
		String url = getIntent().getStringExtra("url");
		if (url != null) {
			mWebView.loadUrl(url);
		}
	}

	@Override
	public void onBackPressed() {
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		mWebView.destroy();
		super.onDestroy();
	}
}
