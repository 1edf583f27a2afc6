/*
 * Test screen whose six buttons each share through ShareSDK when clicked. Five of them look up a
 * platform by its registered name and pass it the ShareParams object built in initView. The
 * remaining one calls showShare, which fills a OnekeyShare with fixed title, text, image and links
 * and shows it for one named platform without an edit page.
 */
package com.telvefen.sdls.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.Button;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;
import cn.sharesdk.tencent.qzone.QZone;

import com.telvefen.sdls.R;
import com.telvefen.sdls.base.BaseActivity;

public class ShareTestActivity extends BaseActivity implements View.OnClickListener {

	private Button bt_wechart;
	private Button bt_pengyou;
	private Button bt_qq;
	private Button bt_qqZone;
	private Button bt_weibo;
	private Button bt_mail;

	/**
	 * Built once in initView and passed unchanged to every direct platform.share call in onClick,
	 * so whatever it holds is what each of those platforms receives.
	 */
	private Platform.ShareParams sp;
	private Platform.ShareParams sp1;

	/**
	 * Every button must be found and given this activity as its click listener here; onClick tells
	 * them apart only by view id.
	 */
	@Override
	public void initView() {
		setContentView(R.layout.activity_test_share);
		bt_mail = (Button) findViewById(R.id.bt_mail);
		bt_mail.setOnClickListener(this);

		bt_qq = (Button) findViewById(R.id.bt_qq);
		bt_qq.setOnClickListener(this);

		bt_qqZone = (Button) findViewById(R.id.bt_qqZone);
		bt_qqZone.setOnClickListener(this);

		bt_wechart = (Button) findViewById(R.id.bt_wechart);
		bt_wechart.setOnClickListener(this);

		bt_pengyou = (Button) findViewById(R.id.bt_pengyou);
		bt_pengyou.setOnClickListener(this);

		bt_weibo = (Button) findViewById(R.id.bt_weibo);
		bt_weibo.setOnClickListener(this);

		// 初始化sp
		sp = new Platform.ShareParams();
		sp1 = new Platform.ShareParams();

	}

	@Override
	public void setListener() {
	}

	@Override
	public void initData() {
	}

	/**
	 * ShareSDK.getPlatform resolves each platform from a name string; only the bt_wechart button
	 * differs, going through showShare with showContentEdit false so OnekeyShare shares silently.
	 */
	@Override
	public void onClick(View view) {
		Platform platform;
		switch (view.getId()) {
		case R.id.bt_mail:
			platform = ShareSDK.getPlatform("Email");
			platform.share(sp);
			break;
		case R.id.bt_qq:
			platform = ShareSDK.getPlatform("QQ");
			platform.share(sp);

			break;
		case R.id.bt_qqZone:
			platform = ShareSDK.getPlatform(QZone.NAME);
			platform.share(sp);
			break;
		case R.id.bt_weibo:
			platform = ShareSDK.getPlatform("SinaWeibo");
			platform.share(sp);
			break;
		case R.id.bt_wechart:
			showShare(this, "Wechat", false);
			break;
		case R.id.bt_pengyou:
			platform = ShareSDK.getPlatform("WechatMoments");
			platform.share(sp);
			break;

		default:
			break;
		}

	}

	/**
	 * 说明：调用ShareSDK的一键分享
	 * 
	 * @param context
	 * @param platformToShare
	 *            指定直接分享的平台名称，为null时不指定平台
	 * @param showContentEdit
	 *            是否显示编辑页
	 */
	public static void showShare(Context context, String platformToShare, boolean showContentEdit) {
		// A new OnekeyShare is configured on each call; setSilent takes the inverse of
		// showContentEdit, so false shares straight away and true shows the editor first.
		OnekeyShare oks = new OnekeyShare();
		// 不显示编辑页时直接分享
		oks.setSilent(!showContentEdit);

		// Only a non-null name is passed on; with null no target platform is set on oks.
		if (platformToShare != null) {
			oks.setPlatform(platformToShare);
		}
		oks.setTheme(OnekeyShareTheme.CLASSIC);
		oks.setDialogMode(true);
		// 授权时禁用SSO方式
		oks.disableSSOWhenAuthorize();
		// title标题
		oks.setTitle("ShareSDK--Title");
		// titleUrl是标题的网络链接
		oks.setTitleUrl("http://mob.com");
		// text是分享文本
		oks.setText("ShareSDK--文本");

		// The share image is decoded from the app's drawable on every call and handed over as
		// Bitmap data rather than as a path or URL.
		Bitmap decodeResource = BitmapFactory.decodeResource(context.getResources(), R.drawable.iconshare);
		oks.setImageData(decodeResource);

		oks.setUrl("http://www.mob.com");

		// comment是对这条分享的评论
		oks.setComment("分享");
		// 站点名称
		oks.setSite("ShareSDK");
		// 站点url
		oks.setSiteUrl("http://mob.com");
		// venueName是分享的地址名
		oks.setVenueName("ShareSDK");
		// venueDescription是分享的详细描述
		oks.setVenueDescription("This is a beautiful place!");
		// show comes last because the setters above only record settings on oks, which are used
		// once it is shown with this context.
		oks.show(context);
	}

}
