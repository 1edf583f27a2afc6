/*
 * Hosts the main screen: a side menu that the user drags open, a bottom radio group that swaps
 * four fragments into R.id.main_fragment, and toolbar actions for search and a "more" popup. Login
 * state lives on LayerApplication (isLogin and the static mUser) and is mirrored in the static
 * mLeftMenus list. updateLoginUI, the two logout handlers and initNewsCenterMenu edit that list,
 * MenuAdapter renders it, and the item click handler dispatches on each row's label tag. At
 * startup it registers for push, shows the privacy and tips dialogs, asks for phone-state
 * permission and fires two SOAP requests: one checks for an app update, which can lead to
 * download, signature check and install, and the other fetches unread flags that toggle the red
 * dots. Screens started for a result come back through onActivityResult, where RESULT_OK marks the
 * user logged in and refreshes the menu.
 */
package com.telvefen.sdls;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.blankj.utilcode.util.AppUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralmeren.lawsearch.CodeShareActivity;
import com.telvefen.sdls.activities.AssociationConstituteActivity;
import com.telvefen.sdls.activities.ContactWayActivity;
import com.telvefen.sdls.activities.LawExpressActivity;
import com.telvefen.sdls.activities.MemberLawyerInfoActivity;
import com.telvefen.sdls.activities.MemberLawyerOfficeInfoActivity;
import com.telvefen.sdls.activities.MemberSubscriptionActivity;
import com.telvefen.sdls.activities.MyErCodeActivity;
import com.telvefen.sdls.activities.PersonConstituteActivity;
import com.telvefen.sdls.activities.UpdateInfoActivity;
import com.telvefen.sdls.activities.WebActivity;
import com.telvefen.sdls.base.MBaseAdapter;
import com.telvefen.sdls.fragment.main.IndustryTrendsFragment;
import com.telvefen.sdls.fragment.main.LawyerIntroFragment;
import com.telvefen.sdls.fragment.main.MemberCenterFragment;
import com.telvefen.sdls.fragment.main.PublicServiceFragment;
import com.telvefen.sdls.model.MainHasReadInfo;
import com.telvefen.sdls.model.User;
import com.telvefen.sdls.model.Version;
import com.telvefen.sdls.net.AsyncSoapRequestUtils;
import com.telvefen.sdls.net.SoapHandlerResponseInterface;
import com.telvefen.sdls.utils.CommonUtil;
import com.telvefen.sdls.utils.DataCleanManager;
import com.telvefen.sdls.utils.NoticeDialog;
import com.telvefen.sdls.utils.SharePreUtil;
import com.telvefen.sdls.utils.ToastUtils;
import com.telvefen.sdls.view.DragLayout;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nineoldandroids.view.ViewHelper;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity {
	public static final String TAG = "MainActivity";
	/**
	 * Side-menu labels in display order; each label is also the click-dispatch key and the icon
	 * key. Because the list is static, every instance shares it and it keeps its login edits
	 * across activity recreation. When logged out it holds "登录" at index 0; updateLoginUI removes
	 * it with remove(0), and every insert of it in this class puts it back at index 0.
	 */
	private static final ArrayList<String> mLeftMenus = new ArrayList<String>(Arrays.asList(
			"登录","会员信息","会员订阅","更新检查","更新说明","二维码分享","用户协议", "隐私声明"));
	/**
	 * Icon for each possible menu label, including "我的二维码", which is only inserted for lawyer
	 * accounts. MenuAdapter unboxes the looked-up value, so every label shown in the menu needs an
	 * entry here or getView throws.
	 */
	private final static Map<String, Integer> mLeftMenuIcons = new HashMap<String, Integer>() {
		{
			put("登录", R.drawable.left_menu_login_icon);
			put("会员信息", R.drawable.left_menu_member_info_icon);
			put("会员订阅", R.drawable.left_menu_member_sub_icon);
			put("更新检查", R.drawable.left_menu_update_icon);
			put("更新说明", R.drawable.left_menu_update_explain_icon);
			put("二维码分享", R.drawable.icon_ercode);
			put("我的二维码", R.drawable.icon_my_ercode);
			put("用户协议", R.drawable.yonghuxieyi);
			put("隐私声明", R.drawable.yinsishengming);
		}
	};
	public int newsCenterPosition = 0;
	private FragmentManager mFrManager;
	private IndustryTrendsFragment mTrendsFragment;
	private ImageView iv_menu, iv_bottom;
	private TextView tv_noimg, tv_lawyer_xm, tv_lawyer_parnt, tv_lawyer_office_xm;
	private DragLayout dl;
	private MenuAdapter newsCenterAdapter;
	private BitmapUtils bitmapUtils;
	private ListView lv;
	private LayerApplication mApplication;
	private RadioButton rb_industry_trends;
	private RadioGroup mainRg;
	protected ImageView iv_search;
	protected TextView tv_more;
	private PopupWindow popWin;
	private ArrayAdapter<String> arrayAdapter;
	private ListView mPopMoreLv;
	private ImageView iv_redPoint_industry_trends,iv_redPoint_member_center;
	protected LinearLayout ll_right_search;
	protected LinearLayout ll_right_more;
    /**
     * Entries of the "more" popup. Its click handler sends index 0 and index 6 to their own
     * screens and passes indices 1 to 5 on as a string extra, so reordering or adding entries
     * changes which screen opens.
     */
    private static final String[] POPS = new String[] { "人员组成" , "主要职责" ,"组织结构","专门委员会","专业委员会","秘书处工作机构","联系方式" };
	private LinearLayout ll_setting, ll_lawyer,ll_lawyer_office;
	private Intent intent;
	private String first;
	private TextView tv_lawyer_exit;
	private TextView tv_lawyer_office_exit;
	private TextView tv_position;
	private LawyerIntroFragment mIntroFragment;
	private PublicServiceFragment mPublicService;
	private RadioButton mRbPublicService;
	private MemberCenterFragment mMemberFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mFrManager = getSupportFragmentManager();
		mApplication = (LayerApplication) this.getApplicationContext();
		initView();
		initDragLayout();
		// On a restore the fragment manager brings back the fragment it already had, so the
		// default tab is installed only on a fresh start, which keeps a second copy from being
		// added.
		if (savedInstanceState == null) {
			changeFragment(IndustryTrendsFragment.TAG);
		}
		// initData runs before setListener so that newsCenterAdapter exists before any handler
		// that calls notifyDataSetChanged on it can fire.
		initData();
		setListener();

		// Push registration is on by default: a missing "ToggleOn" preference reads as true.
		boolean push_key = SharePreUtil.getInstance().getBoolean("ToggleOn", true);
		if (push_key) {
			registerXG();
		}

		// The privacy dialog shows until the user accepts it once. Its accept button then chains
		// to showTipsDialog, so the tips check here runs only on launches after acceptance. Both
		// paths skip the tips when the stored "status" int is 1.
		boolean yinsi = SharePreUtil.getInstance().getBoolean("yinsiautoshow");
		if(!yinsi) {
			showYinsi(this);
		} else {
			int status = SharePreUtil.getInstance().getInt("status");
			if(status!=1) {
				showTipsDialog();
			}
		}

		TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		int permission = ActivityCompat.checkSelfPermission(this,
				Manifest.permission.READ_PHONE_STATE);

		if (permission != PackageManager.PERMISSION_GRANTED) {
			// 没有读取手机状态的权限，去申请，会弹出对话框
			ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.READ_PHONE_STATE},10086);
		}
	}

	private void registerXG() {
		// Turns on the push SDK's debug logging, then registers with the application context.
		// Success and failure are only logged, with the token or the error code and message.
		XGPushConfig.enableDebug(this.getApplicationContext(), true);
		// 传递的参数为ApplicationContext
		Context context = getApplicationContext();
		XGPushManager.registerPush(context, new XGIOperateCallback() {
			@Override
			public void onSuccess(Object data, int flag) {
				Log.i("aaa", "+++ register push sucess. token:" + data);
			}
			@Override
			public void onFail(Object data, int errCode, String msg) {
				Log.i("aaa", "+++ register push fail. token:" + data + ", errCode:" + errCode + ",msg:" + msg);
			}
		});
	}

	public void sendLogin() {
		// Public entry point for opening Login. Request code 10 sends the result through
		// onActivityResult, which treats RESULT_OK as a successful login.
		intent = new Intent(MainActivity.this, Login.class);
		startActivityForResult(intent, 10);
	}

	private void setListener() {
		// Dispatches on the row's tag, which MenuAdapter sets to the label string, rather than on
		// position, because positions shift whenever "登录" or "我的二维码" is inserted or removed.
		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				View itemView = view;
				String tag = (String) itemView.getTag();
				if ("登录".equals(tag)) {
					intent = new Intent(MainActivity.this, Login.class);
					startActivityForResult(intent, 10);
				} else if ("会员信息".equals(tag)) {
					// When logged out this opens Login, and the two checks below then fail on
					// isLogin. When logged in, parnt "10" opens the lawyer info screen and "20"
					// the office screen; any other parnt value opens nothing.
					if (!mApplication.isLogin) {
						intent = new Intent(MainActivity.this, Login.class);
						startActivityForResult(intent, 10);
					}

					if (mApplication.isLogin && "10".equals(LayerApplication.mUser.parnt)) { // 会员信息(律师)
						intent = new Intent(MainActivity.this, MemberLawyerInfoActivity.class);
						startActivityForResult(intent, 10);
					}

					if (mApplication.isLogin && "20".equals(LayerApplication.mUser.parnt)) { // 会员信息(律所)
						intent = new Intent(MainActivity.this, MemberLawyerOfficeInfoActivity.class);
						startActivityForResult(intent, 10);
					}
				} else if ("会员订阅".equals(tag)) {
					if (!mApplication.isLogin) {
						intent = new Intent(MainActivity.this, Login.class);
						startActivityForResult(intent, 10);
					} else {
						intent = new Intent(MainActivity.this, MemberSubscriptionActivity.class);
						startActivityForResult(intent, 10);
					}
				} else if ("更新检查".equals(tag)) {
					checkUpdate();
				} else if ("更新说明".equals(tag)) {
					intent = new Intent(MainActivity.this, UpdateInfoActivity.class);
					startActivityForResult(intent, 10);
				} else if ("二维码分享".equals(tag)) {
					intent = new Intent(MainActivity.this, CodeShareActivity.class);
					startActivity(intent);
				} else if ("我的二维码".equals(tag)) {
					// Only lawyer accounts (parnt "10") get through, and updateLoginUI lists this
					// row only for them.
					if(mApplication.isLogin && "10".equals(LayerApplication.mUser.parnt)){
						intent = new Intent(MainActivity.this, MyErCodeActivity.class);
						startActivity(intent);
					}
				} else if ("隐私声明".equals(tag)) {
					// Both legal pages reuse WebActivity with a title extra and a URL extra;
					// showYinsi opens the same two pages from its in-text links.
					Intent intent = new Intent(MainActivity.this, WebActivity.class);
					intent.putExtra("key_title", "隐私声明");
					intent.putExtra("url", "https://assoc-portal.example/appyssm.htm");
					startActivity(intent);
				} else if ("用户协议".equals(tag)) {
					Intent intent = new Intent(MainActivity.this, WebActivity.class);
					intent.putExtra("key_title", "用户协议");
					intent.putExtra("url", "https://assoc-portal.example/appyhxy.htm");
					startActivity(intent);
				}
			}
		});

		// Tapping the toolbar settings area opens the drawer, and opening the drawer refreshes the
		// login UI through the DragLayout onOpen callback.
		ll_setting.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dl.open();
			}
		});

		mainRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The search button shows on every tab except lawyer intro, which shows the "more"
				// button instead. Switching to the trends or member-center tab also re-queries the
				// unread flags so their red dots stay current.
				switch (checkedId) {
				case R.id.rb_lawyer_intro:
					ll_right_more.setVisibility(View.VISIBLE);
					ll_right_search.setVisibility(View.GONE);
					changeFragment(LawyerIntroFragment.TAG);
					break;
				case R.id.rb_public_service:
					ll_right_more.setVisibility(View.GONE);
					ll_right_search.setVisibility(View.VISIBLE);
					changeFragment(PublicServiceFragment.TAG);
					break;
				case R.id.rb_industry_trends:
					ll_right_more.setVisibility(View.GONE);
					ll_right_search.setVisibility(View.VISIBLE);
					changeFragment(IndustryTrendsFragment.TAG);
					checkHasUnread();
					break;
				case R.id.rb_member_center:
					ll_right_more.setVisibility(View.GONE);
					ll_right_search.setVisibility(View.VISIBLE);
					changeFragment(MemberCenterFragment.TAG);
					checkHasUnread();
					break;
				}
			}
		});
		// Because the listener is already attached, checking the button here fires
		// onCheckedChanged if it was not already checked. That runs changeFragment for the default
		// tab and checkHasUnread again.
		rb_industry_trends.setChecked(true);
		ll_right_more.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				View view = LayoutInflater.from(MainActivity.this).inflate(R.layout.pop_more, null);
				mPopMoreLv = (ListView) view.findViewById(R.id.lv_pop_more);
				mPopMoreLv.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Index 0 and index 6 of POPS each open a dedicated screen. Indices 1 to 5
						// share AssociationConstituteActivity, which gets the index as a string
						// extra; for example "组织结构" at index 2 sends "2".
						if (position == 0) {
							Intent intent = new Intent(mApplication, PersonConstituteActivity.class);
							startActivity(intent);
						} else if (position == 6) {
							Intent intent = new Intent(mApplication, ContactWayActivity.class);
							startActivity(intent);
						} else {
							Intent intent = new Intent(mApplication, AssociationConstituteActivity.class);
							intent.putExtra("position", position + "");
							startActivity(intent);
						}
					}
				});
				if (arrayAdapter == null) {
					arrayAdapter = new ArrayAdapter<String>(MainActivity.this, R.layout.pop_more_item, POPS);
					mPopMoreLv.setAdapter(arrayAdapter);
				} else {
					arrayAdapter.notifyDataSetChanged();
				}

				// The window is built once and reused. Being focusable and outside-touchable with
				// a background drawable lets a tap outside it, or back, dismiss it. Its width is
				// 49% of mApplication.mWidth, so 1080 gives 529 pixels.
				if (popWin == null) {
					popWin = new PopupWindow(view);
					popWin.setFocusable(true);
					popWin.setWidth((int)(mApplication.mWidth * 0.49f));
					popWin.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
					popWin.setBackgroundDrawable(MainActivity.this.getResources().getDrawable(R.drawable.pop_more_bg));
					popWin.setOutsideTouchable(true);
				}
				popWin.showAsDropDown(tv_more, 0, 0);
			}
		});

		// Logout for a lawyer account. After the user confirms, it clears the bitmap caches and
		// shared preferences and blanks the stored "user" string. It then restores "登录" at index
		// 0, drops "我的二维码", resets the drawer header to the logged-out view and replaces mUser
		// with an empty User. setCancelable(false) leaves the two buttons as the only way to close
		// the dialog.
		tv_lawyer_exit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
				builder.setTitle("提示");
				builder.setMessage("退出账号将不能使用会员服务功能，确定退出？");
				builder.setPositiveButton("确认退出", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						BitmapUtils bu = new BitmapUtils(MainActivity.this);
						bu.clearCache();
						bu.clearDiskCache();
						bu.clearMemoryCache();
						DataCleanManager.cleanSharedPreference(MainActivity.this);
						SharePreUtil.getInstance().putString("user", "");
						if (!mLeftMenus.contains("登录")) {
							mLeftMenus.add(0, "登录");
						}
						if (mLeftMenus.contains("我的二维码")) {
							mLeftMenus.remove("我的二维码");
						}

						tv_position.setVisibility(View.VISIBLE);
						ll_lawyer.setVisibility(View.GONE);
						ll_lawyer_office.setVisibility(View.GONE);
						mApplication.isLogin = false;
						mApplication.mUser = new User();
						newsCenterAdapter.notifyDataSetChanged();
						dl.close();
						// If another tab was selected, checking the trends tab re-runs
						// changeFragment and checkHasUnread through the tab listener; the
						// member-center dot is hidden directly on the next line.
						rb_industry_trends.setChecked(true);
						iv_redPoint_member_center.setVisibility(View.INVISIBLE);
					}
				});
				builder.setNegativeButton("取消", null);
				builder.setCancelable(false);
				builder.show();
			}
		});

		// Same logout sequence for a law-office account, matched step for step with the lawyer
		// handler above; a change to one should be mirrored in the other.
		tv_lawyer_office_exit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
				builder.setTitle("提示");
				builder.setMessage("退出账号将不能使用会员服务功能，确定退出？");
				builder.setPositiveButton("确认退出", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Log.d(TAG, "确认退出后的处理事件");
						BitmapUtils bu = new BitmapUtils(MainActivity.this);
						bu.clearCache();
						bu.clearDiskCache();
						bu.clearMemoryCache();
						DataCleanManager.cleanSharedPreference(MainActivity.this);
						SharePreUtil.getInstance().putString("user", "");
						if (!mLeftMenus.contains("登录")) {
							mLeftMenus.add(0, "登录");
						}
						if (mLeftMenus.contains("我的二维码")) {
							mLeftMenus.remove("我的二维码");
						}

						tv_position.setVisibility(View.VISIBLE);
						ll_lawyer_office.setVisibility(View.GONE);
						ll_lawyer.setVisibility(View.GONE);
						mApplication.isLogin = false;
						mApplication.mUser = new User();
						newsCenterAdapter.notifyDataSetChanged();
						dl.close();
						rb_industry_trends.setChecked(true);
						iv_redPoint_member_center.setVisibility(View.INVISIBLE);
					}
				});
				builder.setNegativeButton("取消", null);
				builder.setCancelable(false);
				builder.show();
			}
		});

		// Search opens LawExpressActivity from every tab where the search button is visible.
		ll_right_search.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				intent = new Intent(MainActivity.this, LawExpressActivity.class);
				startActivity(intent);
			}
		});

	}


	private void checkUpdate() {
		// 0 无网络
		int isConn = CommonUtil.isNetworkAvailable(this);
		if (isConn == 0) {
			ToastUtils.showCenterBeautifulToast(this, "无网络，请检查网络连接！", Toast.LENGTH_SHORT).show();
		} else {
			// Calls the server's UserService appUpdate operation with flag "0". The callback acts
			// only when the JSON "result" is "0"; any other result, a JSON parse error or a
			// transport failure passes without any message.
			LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
			params.put("flag", "0");
			AsyncSoapRequestUtils asyncSoapRequestUtils = new AsyncSoapRequestUtils(new SoapHandlerResponseInterface() {
				@Override
				public void onSuccess(String reponse) {
					Log.e("######", reponse);
					try {
						JSONObject jsonObject = new JSONObject(reponse);
						String result = jsonObject.optString("result");
						if ("0".equals(result)) {
							Gson gson = new Gson();
							Version version = gson.fromJson(jsonObject.optString("content"), Version.class);
							if (version != null) {
								int localVersion = getVersionCode();
								// Compares this build's versionCode with the server's versionNum.
								// getVersionCode returns 0 when the package lookup fails, so any
								// positive server number then looks newer.
								if (localVersion < version.versionNum) {
									if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { // 如果检测到sdcard
										// A non-null pd means a download is still running. Its
										// background button dismisses the progress dialog without
										// cancelling, and pd is cleared only on finish, failure or
										// cancel. In that case the dialog is shown again instead
										// of starting a second download.
										if (pd != null && !pd.isShowing()) {
											pd.show();
										} else {
											if (!TextUtils.isEmpty(version.path)) {
												// Takes the text after the last slash as the local
												// file name, so a path ending in "/files/app2.apk"
												// gives "app2.apk". If there is no slash,
												// lastIndexOf returns -1 and the whole path is used.
												String filename = version.path.substring(
														version.path.lastIndexOf("/") + 1, version.path.length());
												showUpdataDialog(version.path, filename);
											}
										}
									} else {
										ToastUtils.showCenterBeautifulToast(MainActivity.this, "没有找到sd卡",
												Toast.LENGTH_SHORT).show();
									}
								} else {
									// The "already latest" toast is hidden when the stored status
									// is 1, the same flag that hides the tips dialog. A null
									// Version below always shows the toast.
									if (SharePreUtil.getInstance().getInt("status") != 1) {
										ToastUtils.showCenterBeautifulToast(MainActivity.this, "已经是最新版本",
												Toast.LENGTH_SHORT).show();
									}
								}
							} else {
								ToastUtils.showCenterBeautifulToast(MainActivity.this, "已经是最新版本",
										Toast.LENGTH_SHORT).show();
								return;
							}
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}

				@Override
				public void onFailure() {

				}
			});
			asyncSoapRequestUtils.asyncSoapRequest("appUpdate", "UserService", params);
		}
	}

	private void checkHasUnread() {
		// 0 无网络
		int isConn = CommonUtil.isNetworkAvailable(this);
		if (isConn == 0) {
			ToastUtils.showCenterBeautifulToast(this, "无网络，请检查网络连接！", Toast.LENGTH_SHORT).show();
		} else {
			LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
			// Both values come from mApplication.mUser, which after a logout is a freshly created
			// User.
			params.put("uid", mApplication.mUser.username);
			params.put("parnt", mApplication.mUser.parnt);
			AsyncSoapRequestUtils asyncSoapRequestUtils = new AsyncSoapRequestUtils(new SoapHandlerResponseInterface() {
				@Override
				public void onSuccess(String reponse) {
					Log.i("robin", reponse);
					try {
						JSONObject jsonObject = new JSONObject(reponse);
						String result = jsonObject.optString("result");
						if ("0".equals(result)) {
							Gson gson = new Gson();
							final List<MainHasReadInfo> mainHasReadInfos = gson.fromJson(jsonObject.optString("content"),new TypeToken<List<MainHasReadInfo>>(){}.getType());
							// Gson returns null for a missing or empty "content": then no dot
							// changes. Views are touched through runOnUiThread because this
							// callback may run off the main thread.
							if (mainHasReadInfos == null) {
								return;
							}
							for (final MainHasReadInfo mainHasReadInfo : mainHasReadInfos) {
								// Type "001" drives the industry-trends dot and "002" the
								// member-center dot. A yflag of "1" shows the dot and any other
								// value hides it; entries of other types are ignored.
								if (mainHasReadInfo.getType().equals("001")) {

									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											if (mainHasReadInfo.getYflag().equals("1")) {
												iv_redPoint_industry_trends.setVisibility(View.VISIBLE);
											} else {
												iv_redPoint_industry_trends.setVisibility(View.INVISIBLE);
											}
										}
									});

								} else if (mainHasReadInfo.getType().equals("002")) {

									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											if (mainHasReadInfo.getYflag().equals("1")) {
												iv_redPoint_member_center.setVisibility(View.VISIBLE);
											} else {
												iv_redPoint_member_center.setVisibility(View.INVISIBLE);
											}
										}
									});

								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure() {

				}
			});
			asyncSoapRequestUtils.asyncSoapRequest("getIndexY", "RnewsService", params);
		}
	}


	/**
	 * 返回应用程序版本名称信息
	 * 
	 * @return 当前应用的版本名称
	 */

	private String getVersionName() {
		PackageManager pm = getPackageManager();
		try {
			PackageInfo info = pm.getPackageInfo(getPackageName(), 0);
			return info.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		// An empty string is the result when the package lookup fails.
		return "";
	}

	/**
	 * 返回当前程序版本号
	 * 
	 */

	private int getVersionCode() {
		PackageManager pm = getPackageManager();
		try {
			PackageInfo info = pm.getPackageInfo(getPackageName(), 0);
			return info.versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 向用户提示更新信息
	 */

	protected void showUpdataDialog(final String path, final String filename) {
		// Confirming starts downLoadAndInstallAPK with the server path and the derived file name.
		// "以后再说" has no listener and just closes the dialog.
		AlertDialog.Builder builer = new AlertDialog.Builder(this);
		builer.setTitle("版本更新提示");
		builer.setMessage("有新版本，是否升级新版本?");
		// 当点确定按钮时从服务器上下载新的apk然后安装
		builer.setPositiveButton("立即下载", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Log.i(TAG, "下载apk,更新");
				downLoadAndInstallAPK(path, filename);
			}
		});
		builer.setNegativeButton("以后再说", null);
		AlertDialog dialog = builer.create();
		dialog.show();
	}

	/**
	 * Progress dialog of the APK download that is running, or null when none is. checkUpdate reads
	 * it to show a running download again. Every end of the download (success, failure or cancel)
	 * dismisses it and sets it back to null.
	 */
	private ProgressDialog pd;

	/**
	 * 下载服务器的新版本
	 */
	protected void downLoadAndInstallAPK(String path, final String filename) {
		// Downloads into the app-specific external files directory "lawyerupgrade". Resume is
		// enabled, so deleting any existing file of that name first makes the download start from
		// byte zero rather than continue an old copy.
		String newPath = LayerApplication.getStaticApplication().getExternalFilesDir("lawyerupgrade").toString() + "/" + filename;
		final File file = new File(newPath);
		if (file.exists()) {
			file.delete();// 如果有这个名字的文件就删除
		}
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setTitle("升级新版本");
		pd.setMessage("正在下载新版首都律师...");
		HttpUtils http = new HttpUtils();

		final com.lidroid.xutils.http.HttpHandler<File> handler = http.download(path,// 下载路径
				newPath,// 下载之后的路径
				true,// 是否支持断点续连
				true,// 如果文件名重复时，是否重命名
				new RequestCallBack<File>() {
					@Override
					public void onLoading(long total, long current, boolean isUploading) {
						// Progress uses ints cast from the byte counts. On every progress tick the
						// total size is stored as a preference, keyed by the file name.
						pd.setMax((int) total);
						pd.setProgress((int) current);
						SharePreUtil.getInstance().putLong(filename, total);
					}

					// 失败后的操作
					@Override
					public void onFailure(HttpException error, String msg) {
						ToastUtils.showCenterBeautifulToast(MainActivity.this, "下载失败", Toast.LENGTH_SHORT).show();
						pd.dismiss();
						pd = null;
					}

					// 成功的操作
					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						// The downloaded APK is installed only when its package name and signer
						// set match this installed app; otherwise the file is deleted and the user
						// sees the same failure toast as a failed download.
						if (isSignedAsInstalledApp(newPath)) {
							installAPK(newPath);// 安装
						} else {
							new File(newPath).delete();
							ToastUtils.showCenterBeautifulToast(MainActivity.this, "下载失败", Toast.LENGTH_SHORT).show();
						}
						pd.dismiss();
						pd = null;
					}
				});

		// This button's listener is empty, but the dialog still dismisses itself on the click. The
		// download keeps running with pd non-null, so checkUpdate can show it again.
		pd.setButton(ProgressDialog.BUTTON_POSITIVE, "后台升级", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {

			}
		});

		// Cancel stops the HTTP handler before it dismisses and clears the dialog.
		pd.setButton(ProgressDialog.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				handler.cancel();
				pd.dismiss();
				pd = null;
			}
		});
		pd.show();
	}

	/**
	 * 安装新的apk
	 * 
	 * @param filePath
	 *            是安装包的保存路径
	 */

	private void installAPK(String filePath) {
		// Passes the file path to AppUtils, which starts the system package installer.
		AppUtils.installApp(filePath);
	}

	private boolean isSignedAsInstalledApp(String apkPath) {
		// Reads the archive's signatures and rejects it when they are missing or when its package
		// name differs from this app's. The two containsAll checks together require the same set
		// of signatures on both sides, in any order: an archive with {A} against an installed {A,
		// B} fails the first check and returns false. A failed lookup of the installed package
		// also returns false.
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if (installed.signatures == null || installed.signatures.length == 0) {
				return false;
			}
			return Arrays.asList(archive.signatures).containsAll(Arrays.asList(installed.signatures))
					&& Arrays.asList(installed.signatures).containsAll(Arrays.asList(archive.signatures));
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	protected void onDestroy() {
		// Dismisses the popup while the activity window still exists, because a PopupWindow still
		// showing after onDestroy leaks its window.
		if (popWin != null && popWin.isShowing()) {
			popWin.dismiss();
		}
		mApplication.exit();
		super.onDestroy();
	}

	private void initData() {
		// Refreshes the menu and header for the current login state, creating the menu adapter on
		// the first call. It then starts the update check and the unread-flag query, and both
		// results arrive through async callbacks.
		updateLoginUI();
		checkUpdate();
		checkHasUnread();
	}

	public void updateLoginUI() {
		// Three states: a lawyer account (parnt "10"), a law-office account ("20"), and everything
		// else. The last includes a login with any other parnt value, which gets the logged-out
		// menu and header.
		if (mApplication.isLogin && "10".equals(mApplication.mUser.parnt)) {
			if (mLeftMenus.contains("登录")) {
				// remove(0) relies on "登录" being at index 0, which is where every insert of it in
				// this class puts it.
				mLeftMenus.remove(0);
			}
			if (!mLeftMenus.contains("我的二维码")) {
				// Inserts before the last two entries, so the label sits just above the two legal
				// links. For example, the logged-out list of 8 minus "登录" has 7 items, and the
				// label goes in at index 5, before "用户协议".
				mLeftMenus.add(mLeftMenus.size() - 2 , "我的二维码");
			}

			tv_position.setVisibility(View.GONE);
			ll_lawyer.setVisibility(View.VISIBLE);
			ll_lawyer_office.setVisibility(View.GONE);
			tv_lawyer_xm.setText(mApplication.mUser.xm);
			tv_lawyer_parnt.setText(CommonUtil.getParntName(mApplication.mUser.parnt));
			bitmapUtils = new BitmapUtils(MainActivity.this);
			// With no photo, tapping the avatar shows a NoticeDialog; with a photo, BitmapUtils
			// loads the photo URL into the avatar view.
			if (TextUtils.isEmpty(mApplication.mUser.photo)) {
				iv_bottom.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						NoticeDialog noticeDialog = new NoticeDialog(MainActivity.this);
						noticeDialog.showDialog();
					}
				});
			} else {
				bitmapUtils.display(iv_bottom, mApplication.mUser.photo);
			}
		} else if (mApplication.isLogin && "20".equals(mApplication.mUser.parnt) ) {
			if (mLeftMenus.contains("登录")) {
				mLeftMenus.remove(0);
			}
			if (mLeftMenus.contains("我的二维码")) {
				mLeftMenus.remove("我的二维码");
			}
			tv_position.setVisibility(View.GONE);
			ll_lawyer_office.setVisibility(View.VISIBLE);
			ll_lawyer.setVisibility(View.GONE);
			tv_lawyer_office_xm.setText(mApplication.mUser.xm);
		} else {
			if (!mLeftMenus.contains("登录")) {
				mLeftMenus.add(0, "登录");
			}
			if (mLeftMenus.contains("我的二维码")) {
				mLeftMenus.remove("我的二维码");
			}
			tv_position.setVisibility(View.VISIBLE);
			ll_lawyer_office.setVisibility(View.GONE);
			ll_lawyer.setVisibility(View.GONE);
		}
		// The adapter wraps the same static list object, so the edits above show after
		// notifyDataSetChanged without rebuilding the adapter.
		if (newsCenterAdapter == null) {
			newsCenterAdapter = new MenuAdapter(MainActivity.this, mLeftMenus);
			lv.setAdapter(newsCenterAdapter);
		} else {
			newsCenterAdapter.notifyDataSetChanged();
		}
	}

	private void initDragLayout() {
		dl = (DragLayout) findViewById(R.id.dl);
		// Opening the drawer re-runs updateLoginUI, so the header and menu match the current login
		// state each time it opens.
		dl.setDragListener(new DragLayout.DragListener() {
			@Override
			public void onOpen() {
				updateLoginUI();
			}

			@Override
			public void onClose() {

			}

			@Override
			public void onDrag(float percent) {
				// The menu icon fades as the drawer opens: at percent 0.3 its alpha is 0.7, and
				// when the drawer is fully open the icon is invisible.
				ViewHelper.setAlpha(iv_menu, 1-percent);
			}
		});
	}

	private void initView() {
		// Only binds views; it must run before initDragLayout, initData and setListener, which all
		// read these fields.
		ll_setting = (LinearLayout) findViewById(R.id.ll_setting);
		iv_menu = (ImageView) findViewById(R.id.iv_menu);
		iv_bottom = (ImageView) findViewById(R.id.iv_bottom);
		iv_search = (ImageView) findViewById(R.id.iv_search);
		tv_more = (TextView) findViewById(R.id.tv_more);
		ll_right_search = (LinearLayout) findViewById(R.id.ll_right_search);
		ll_right_more = (LinearLayout) findViewById(R.id.ll_right_more);
		lv = (ListView) findViewById(R.id.lv);
		tv_lawyer_exit = (TextView) findViewById(R.id.tv_lawyer_exit);
		tv_position = (TextView) findViewById(R.id.tv_position);
		ll_lawyer = (LinearLayout) findViewById(R.id.ll_lawyer);
		tv_lawyer_office_exit = (TextView)findViewById(R.id.tv_lawyer_office_exit);
		ll_lawyer_office = (LinearLayout) findViewById(R.id.ll_lawyer_office);
		tv_lawyer_xm = (TextView) findViewById(R.id.tv_lawyer_xm);
		tv_lawyer_parnt = (TextView) findViewById(R.id.tv_lawyer_parnt);
		tv_lawyer_office_xm = (TextView) findViewById(R.id.tv_lawyer_office_xm);
		mainRg = (RadioGroup) findViewById(R.id.main_radio);
		rb_industry_trends = (RadioButton) findViewById(R.id.rb_industry_trends);
		mRbPublicService = (RadioButton) findViewById(R.id.rb_public_service);
		iv_redPoint_industry_trends = (ImageView) findViewById(R.id.iv_redPoint_industry_trends);
		iv_redPoint_member_center = (ImageView) findViewById(R.id.iv_redPoint_member_center);
	}

	public void initNewsCenterMenu(ArrayList<String> menuList) {
		// Replaces the static menu contents in place rather than swapping in a new list, so the
		// existing adapter keeps pointing at it. Any new label still needs an icon in
		// mLeftMenuIcons.
		mLeftMenus.clear();
		mLeftMenus.addAll(menuList);
		if (newsCenterAdapter == null) {
			newsCenterAdapter = new MenuAdapter(MainActivity.this, mLeftMenus);
			lv.setAdapter(newsCenterAdapter);
		} else {
			newsCenterAdapter.notifyDataSetChanged();
		}
	}

	private void changeFragment(String fragemtTag) {
		// Reuses the fragment the manager already holds under the tag, or else the cached instance
		// from getFragmentFromFactory. It returns early when that fragment is already visible, so
		// selecting the same tab again does not replace it with itself. The tag passed to replace
		// is what later findFragmentByTag calls match.
		FragmentTransaction ft = mFrManager.beginTransaction();
		Fragment fragment = mFrManager.findFragmentByTag(fragemtTag);
		if (fragment == null) {
			fragment = getFragmentFromFactory(fragemtTag);
		} else {
			if (fragment.isVisible())
				return;
		}
		ft.replace(R.id.main_fragment, fragment, fragemtTag)
				.setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
				.commit();
	}

	private Fragment getFragmentFromFactory(String fragemtTag) {
		// Keeps one instance per tab for the life of this activity. Only the four tab tags are
		// recognised, and any other tag gives null.
		if (LawyerIntroFragment.TAG.equals(fragemtTag)) {
			if (mIntroFragment == null) {
				mIntroFragment = LawyerIntroFragment.newInstance();
			}
			return mIntroFragment;
		} else if (IndustryTrendsFragment.TAG.equals(fragemtTag)) {
			if (mTrendsFragment == null) {
				mTrendsFragment = IndustryTrendsFragment.newInstance();
			}
			return mTrendsFragment;
		} else if (MemberCenterFragment.TAG.equals(fragemtTag)) {
			if (mMemberFragment == null) {
				mMemberFragment = MemberCenterFragment.newInstance();
			}
			return mMemberFragment;
		} else if (PublicServiceFragment.TAG.equals(fragemtTag)) {
			if (mPublicService == null) {
				mPublicService = PublicServiceFragment.newInstance();
			}
			return mPublicService;
		}
		return null;
	}

	private void showTipsDialog() {
		// Skipped once the user has confirmed with the checkbox ticked. Confirming stores the box
		// state, so confirming without the tick shows the dialog again next time.
		boolean has = SharePreUtil.getInstance().getBoolean("index_tips");
		if(has) {
			return;
		}
		final Dialog dialog = new Dialog(this, R.style.prompt_progress_dailog);
		dialog.setContentView(R.layout.index_dialog_layout);
		TextView content = dialog.getWindow().getDecorView().findViewById(R.id.tv_content);
		content.setText(getString(R.string.dialog_content));
		final CheckBox box = (CheckBox)dialog.getWindow().getDecorView().findViewById(R.id.index_cbk_no_more);
		TextView sure = (TextView)dialog.getWindow().getDecorView().findViewById(R.id.index_sure);
		sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				SharePreUtil.getInstance().putBoolean("index_tips", box.isChecked());
				dialog.dismiss();
			}
		});
		dialog.show();
	}

    public void showYinsi(final Activity activity) {
		// Builds the privacy notice from spans: the two titles in part2 are coloured and
		// clickable, and each opens its legal page in WebActivity.
		final Dialog dialog = new Dialog(activity, R.style.prompt_progress_dailog);
		dialog.setContentView(R.layout.index_dialog_yinsi_layout);

		TextView content = dialog.getWindow().getDecorView().findViewById(R.id.tv_content);

		ClickableSpan span1=new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				//此处设置点击后的动作
				Intent intent = new Intent(activity, WebActivity.class);
				intent.putExtra("key_title", "用户协议");
				intent.putExtra("url", "https://assoc-portal.example/appyhxy.htm");
				activity.startActivity(intent);
			}

			// ClickableSpan's default drawing adds an underline and the link colour. This override
			// sets only the underline off, so the colour comes from the ForegroundColorSpan on the
			// same range.
			@Override
			public void updateDrawState(TextPaint ds) {
				//此处设置文字样式（如颜色，字体大小等）
				ds.setUnderlineText(false);
			}
		};
		ClickableSpan span2=new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				//此处设置点击后的动作
				Intent intent = new Intent(activity, WebActivity.class);
				intent.putExtra("key_title", "隐私声明");
				intent.putExtra("url", "https://assoc-portal.example/appyssm.htm");
				activity.startActivity(intent);
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				//此处设置文字样式（如颜色，字体大小等）
				ds.setUnderlineText(false);
			}
		};

		SpannableString part1 = new SpannableString("尊敬的用户您好，欢迎使用首都律师APP!");
		content.append(part1);
		content.append("\n");
		SpannableString part2 = new SpannableString("我们依据相关法律法规要求制定了《首都律师用户服务协议》和《首都律师隐私权政策》，请您在点击同意前仔细阅读并充分理解相关条款，尤其是以颜色或加粗进行标识的重要条款。为方便您了解自己的权利，特向您简单说明如下：");

		ForegroundColorSpan colorSpan1 = new ForegroundColorSpan(activity.getResources().getColor(R.color.sd_346DBD));
		// Offsets count characters of part2. 15 to 27 (end exclusive) is the first 《…》 title with
		// both brackets, and 28 to 39 is the second, after the "和" at 27. Any change to the text
		// must shift these ranges.
		part2.setSpan(colorSpan1, 15, 27, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		part2.setSpan(span1, 15, 27, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

		ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(activity.getResources().getColor(R.color.sd_346DBD));
		part2.setSpan(colorSpan2, 28, 39, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		part2.setSpan(span2, 28, 39, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		content.append(part2);
		content.append("\n");
		SpannableString part3 = new SpannableString("1.为向您提供修改用户信息等服务,我们可能会申请手机存储权限、摄像头权限等权限,您有权拒绝或取消授权;");
		content.append(part3);
		content.append("\n");
		SpannableString part4 = new SpannableString("2.基于您的明示授权,我们可能会获取您的设备号信息(以保障您账号与交易安全)等信息,您有权拒绝或取消授权；");
		content.append(part4);
		content.append("\n");
		SpannableString part5 = new SpannableString("3.我们会采取业界先进的安全措施保护您的信息安全；");
		content.append(part5);
		content.append("\n");
		SpannableString part6 = new SpannableString("4.您可以查询、更正、删除您的个人信息或注销您的账号：");
		content.append(part6);
		content.append("\n");
		SpannableString part7 = new SpannableString("5.如您对以上协议有任何疑问,您可以通过以上协议中披露的联系方式与我们取得联系。如您同意以上协议内容,请点击“同意”并开始使用我们的产品和服务!");
		content.append(part7);
		// LinkMovementMethod lets the TextView pass taps to the ClickableSpans; without it the
		// titles are coloured but do nothing when tapped.
		content.setMovementMethod(LinkMovementMethod.getInstance());

		TextView sure = (TextView)dialog.getWindow().getDecorView().findViewById(R.id.index_sure);
		sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Stores acceptance so onCreate skips this dialog on later launches, then applies
				// the same status check as onCreate before showing the tips dialog.
				SharePreUtil.getInstance().putBoolean("yinsiautoshow", true);
				dialog.dismiss();
				int status = SharePreUtil.getInstance().getInt("status");
				if(status!=1) {
					showTipsDialog();
				}

			}
		});
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Switches on resultCode only. Any screen started for a result that returns RESULT_OK
		// marks the user logged in, whatever its request code; every such call in this class uses
		// 10.
		switch (resultCode) {
		case RESULT_OK:
			mApplication.isLogin = true;
			updateLoginUI();
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Returns the drawer layout so callers can open or close the side menu.
	 */
	public DragLayout getLeftMenu(){
		return dl;
	}

	/**
	 * Times of the last two back presses, from SystemClock.uptimeMillis, oldest first.
	 */
	public long[] mHits = new long[2];
	@Override
	public void onBackPressed() {
		// Shifts the older time out and records the new press. The app exits when the older press
		// is within 2000 ms: presses at 1000 and 2500 give 1000 >= 500 and exit, while presses at
		// 1000 and 3500 give 1000 < 1500 and only show the toast.
		System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
		mHits[mHits.length - 1] = SystemClock.uptimeMillis();
		if (mHits[0] >= (SystemClock.uptimeMillis() - 2000)) {
			mApplication.exit();
			super.onBackPressed();
		}else {
			ToastUtils
					.showCenterBeautifulToast(this, "再按一次退出首都律师",
							Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-queries the unread flags on every return to this screen, in addition to the query
		// that initData makes at creation.
		checkHasUnread();
	}

	/**
	 * Renders each menu label with its icon and tags the row with the label, which the list click
	 * handler dispatches on.
	 */
	class MenuAdapter extends MBaseAdapter<String, ListView> {

		public MenuAdapter(Context context, List<String> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.layout_item_menu, null);
				// New rows are sized to 75% of the drawer's first child's measured width, so 800
				// pixels gives 600. Recycled rows keep the size set when they were inflated.
				int measueredWidth = dl.getChildAt(0).getMeasuredWidth();
				LayoutParams params = new AbsListView.LayoutParams((int)(measueredWidth * 0.75f),LayoutParams.WRAP_CONTENT);
				convertView.setLayoutParams(params);
			}
			TextView tv = (TextView) convertView.findViewById(R.id.tv_menu_item);
			ImageView iv = (ImageView) convertView.findViewById(R.id.iv_menu_item);
			String item = (String) getItem(position);
			tv.setText(item);
			// Unboxes the mapped icon id, so a label with no entry in mLeftMenuIcons throws a
			// NullPointerException here.
			iv.setImageResource(mLeftMenuIcons.get(item));

			convertView.setTag(item);

			return convertView;
		}
	}
}
