/*
 * Shows the signed-in member's profile, fetched by the getUserInfo SOAP call on UserService, and
 * lets the user edit single fields in separate screens. initData starts the profile load and a
 * saveModLog record. The profile reply is parsed with Gson into lawyerInfo, and updateUI copies it
 * into the text views and the work-experience rows. Each tappable row starts an editor with a
 * fixed request code, and onActivityResult uses that same code to write the returned value back.
 * Leaving, by the back key or ll_back, first asks isWanshan and closes only when the reply's isws
 * is "0"; otherwise it asks the user whether to keep filling in.
 */
package com.telvefen.sdls.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.telvefen.sdls.LayerApplication;
import com.telvefen.sdls.R;
import com.telvefen.sdls.base.BaseActivity;
import com.telvefen.sdls.model.LawyerInfo;
import com.telvefen.sdls.model.WorkExperience;
import com.telvefen.sdls.net.AsyncSoapRequestUtils;
import com.telvefen.sdls.net.SoapHandlerResponseInterface;
import com.telvefen.sdls.utils.CommonUtil;
import com.telvefen.sdls.utils.NoticeDialog;
import com.telvefen.sdls.utils.ToastUtils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberLawyerInfoActivity extends BaseActivity implements
		View.OnClickListener {

	@ViewInject(R.id.tv_jiguan)
	private TextView tv_jiguan;

	@ViewInject(R.id.tv_hk)
	private TextView tv_hk;

	@ViewInject(R.id.tv_address)
	private TextView tv_address;

	@ViewInject(R.id.tv_mobile)
	private TextView tv_mobile;

	@ViewInject(R.id.tv_email)
	private TextView tv_email;

	@ViewInject(R.id.tv_zzmm)
	private TextView tv_zzmm;

	@ViewInject(R.id.tv_xl)
	private TextView tv_xl;

	@ViewInject(R.id.tv_jno)
	private TextView tv_jno;

	@ViewInject(R.id.tv_zgzdate)
	private TextView tv_zgzdate;

	@ViewInject(R.id.tv_edu)
	private TextView tv_edu;

	@ViewInject(R.id.tv_zy)
	private TextView tv_zy;

	@ViewInject(R.id.tv_ywzc)
	private TextView tv_ywzc;

	@ViewInject(R.id.tv_lawfirm)
	private TextView tv_lawfirm;

	@ViewInject(R.id.tv_jaddress)
	private TextView tv_jaddress;

	@ViewInject(R.id.tv_xm)
	private TextView tv_xm;

	@ViewInject(R.id.tv_partner)
	private TextView tv_partner;

	@ViewInject(R.id.tv_partnerdate)
	private TextView tv_partnerdate;

	/**
	 * Null until getUserInfo answers with result "0". onClick reads jtype, xl, zzmm and ywzc from
	 * it, so those rows need the load to have finished. It also keeps the raw codes that the views
	 * show only as labels.
	 */
	private LawyerInfo lawyerInfo;

	private Intent intent;

	private String value;

	private String attrName;

	@ViewInject(R.id.rl_partner)
	private RelativeLayout rl_partner;

	@ViewInject(R.id.rl_partnerdate)
	private RelativeLayout rl_partnerdate;

	@ViewInject(R.id.iv_picture)
	private ImageView iv_picture;

	@ViewInject(R.id.ll_jiguan)
	private LinearLayout ll_jiguan;

	@ViewInject(R.id.ll_back)
	private LinearLayout ll_back;

	@ViewInject(R.id.ll_hk)
	private LinearLayout ll_hk;

	@ViewInject(R.id.ll_address)
	private LinearLayout ll_address;

	@ViewInject(R.id.ll_mobile)
	private LinearLayout ll_mobile;

	@ViewInject(R.id.ll_email)
	private LinearLayout ll_email;

	@ViewInject(R.id.ll_jaddress)
	private LinearLayout ll_jaddress;

	@ViewInject(R.id.ll_edu)
	private LinearLayout ll_edu;

	@ViewInject(R.id.ll_zy)
	private LinearLayout ll_zy;

	@ViewInject(R.id.ll_ywzc)
	private LinearLayout ll_ywzc;

	@ViewInject(R.id.rl_xl)
	private RelativeLayout rl_xl;

	@ViewInject(R.id.rl_zgzdate)
	private RelativeLayout rl_zgzdate;

	@ViewInject(R.id.rl_zzmm)
	private RelativeLayout rl_zzmm;

	@ViewInject(R.id.rl_jno)
	private RelativeLayout rl_jno;

	@ViewInject(R.id.rl_picture)
	private RelativeLayout rl_picture;

	@ViewInject(R.id.rl_jlist)
	private RelativeLayout rl_jlist;

	@ViewInject(R.id.rl_xm)
	private RelativeLayout rl_xm;

	@ViewInject(R.id.ll_lawfirm)
	private LinearLayout ll_lawfirm;

	private BitmapUtils bitmapUtils;

	/**
	 * Holds one inflated row per work experience; addToContainer rebuilds it.
	 */
	@ViewInject(R.id.ll_work_experience)
	private LinearLayout mContanier;

	/**
	 * Built from jnotes, or replaced by the list returned from WorkExperienceActivity. It is sent
	 * as a Serializable extra, and the ArrayList built in updateUI satisfies that cast.
	 */
	private List<WorkExperience> workExperiences;

	@Override
	public void initView() {
		setContentView(R.layout.member_lawyer_info);
		initTitleBar();
		setTitleBarTitle("会员信息");
		// Binds every @ViewInject field from the layout just set, so it must follow
		// setContentView; setListener relies on these fields being bound.
		ViewUtils.inject(this);
	}

	@Override
	public void setListener() {
		ll_ywzc.setOnClickListener(this);
		rl_jlist.setOnClickListener(this);
		ll_jiguan.setOnClickListener(this);
		ll_hk.setOnClickListener(this);
		ll_address.setOnClickListener(this);
		ll_mobile.setOnClickListener(this);
		ll_email.setOnClickListener(this);
		ll_jaddress.setOnClickListener(this);
		ll_edu.setOnClickListener(this);
		ll_zy.setOnClickListener(this);
		rl_zgzdate.setOnClickListener(this);
		rl_partnerdate.setOnClickListener(this);
		rl_zzmm.setOnClickListener(this);
		rl_xl.setOnClickListener(this);
		ll_back.setOnClickListener(this);
		rl_picture.setOnClickListener(this);
	}

	@Override
	public void initData() {
		// The two requests run independently; saveModLog does not wait for the profile.
		loadSoapData();
		saveModLog();
	}

	private void saveModLog() {
		this.checkNetworkAvailable();
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		// Unlike the other calls, uid here comes from LayerApplication's uid field, not mUser.id.
		params.put("uid", LayerApplication.getInstance().uid);
		params.put("parnt", LayerApplication.getInstance().mUser.parnt);
		params.put("osv", Build.VERSION.RELEASE);
		params.put("os", Build.MODEL);
		params.put("type", "1");
		AsyncSoapRequestUtils utils = new AsyncSoapRequestUtils(
				new SoapHandlerResponseInterface() {
					@Override
					public void onFailure() {
					}

					@Override
					public void onSuccess(String reponse) {
						// The reply is only logged; nothing on screen depends on it.
						Log.i("aaa", "" + reponse);
					}
				});
		utils.asyncSoapRequest("saveModLog", "LogService", params);
	}

	private void loadSoapData() {
		this.checkNetworkAvailable();
		// The loading view is dismissed at the start of onSuccess.
		this.showLoadingView();
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("uid", mApplication.mUser.id);
		params.put("parnt", mApplication.mUser.parnt);
		AsyncSoapRequestUtils utils = new AsyncSoapRequestUtils(
				new SoapHandlerResponseInterface() {
					@Override
					public void onFailure() {
						dismissLoadingView();
					}

					@Override
					public void onSuccess(String reponse) {
						dismissLoadingView();
						try {
							// The reply is read twice: once as a JSONObject to get result, then
							// with Gson for the fields.
							JSONObject jsonObject = new JSONObject(reponse);
							String result = jsonObject.optString("result");
							// Only "0" fills the screen and "1" shows a toast; "3" and any other
							// value leave the screen unchanged.
							if ("0".equals(result)) {
								Gson gson = new Gson();
								lawyerInfo = gson.fromJson(reponse,
										LawyerInfo.class);

								Log.w("LawyerInfo", "jType is "
										+ lawyerInfo.jtype);

								updateUI(lawyerInfo);
							} else if ("1".equals(result)) {
								ToastUtils.showCenterBeautifulToast(context,
										"未查到此rid的信息!", Toast.LENGTH_SHORT).show();
							} else if ("3".equals(result)) {

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
		utils.asyncSoapRequest("getUserInfo", "UserService", params);
	}

	protected void updateUI(LawyerInfo lawyerInfo) {

		// 加载头像
		bitmapUtils = new BitmapUtils(this);
		// The photo comes from the app's cached mUser.photo, not from the reply.
		bitmapUtils.display(iv_picture, LayerApplication.getInstance().mUser.photo);

		tv_xm.setText(lawyerInfo.xm); // 姓名

		tv_jno.setText(lawyerInfo.jno); // 执业证号

		tv_lawfirm.setText(lawyerInfo.lawfirm);

		// "-1" marks an empty field and is shown as 暂无. Only jiguan, hk, address and zzmm are
		// checked this way; other fields are shown as given.
		if ("-1".equals(lawyerInfo.jiguan)) {
			tv_jiguan.setText("暂无");
		} else {
			tv_jiguan.setText(lawyerInfo.jiguan);
		}

		if ("-1".equals(lawyerInfo.hk)) {
			tv_hk.setText("暂无");
		} else {
			tv_hk.setText(lawyerInfo.hk);
		}

		if ("-1".equals(lawyerInfo.address)) {
			tv_address.setText("暂无");
		} else {
			tv_address.setText(lawyerInfo.address);
		}

		if ("-1".equals(lawyerInfo.zzmm)) {
			tv_zzmm.setText("暂无");
		} else {
			// zzmm and xl are codes that CommonUtil maps to display text, so the raw codes stay in
			// lawyerInfo for the editors.
			tv_zzmm.setText(CommonUtil.getZzmm(lawyerInfo.zzmm));
		}

		tv_mobile.setText(lawyerInfo.mobile);

		tv_email.setText(lawyerInfo.email);

		tv_zgzdate.setText(lawyerInfo.cdate);

		tv_jaddress.setText(lawyerInfo.jaddress);

		// 如果是合伙人 显示合伙人时间;
		if ("0".equals(lawyerInfo.partner)) {
			tv_partner.setText("不是");
			rl_partnerdate.setVisibility(View.GONE);
		} else if ("1".equals(lawyerInfo.partner)) {
			tv_partner.setText("是");
			tv_partnerdate.setText(lawyerInfo.partnerdate);
			rl_partnerdate.setVisibility(View.VISIBLE);
		}

		tv_ywzc.setText(lawyerInfo.ywzc); // 业务专长

		tv_edu.setText(lawyerInfo.edu); // 毕业学校

		tv_zy.setText(lawyerInfo.zy); // 专业

		tv_xl.setText(CommonUtil.getXl(lawyerInfo.xl)); // 学历

		List<LawyerInfo.Jnote> jnotes = lawyerInfo.jnotes;

		// Rebuilt on each call, so a null or empty jnotes gives an empty list and an empty
		// container.
		workExperiences = new ArrayList<WorkExperience>();
		if (jnotes != null && jnotes.size() > 0) {
			for (LawyerInfo.Jnote jnote : jnotes) {
				WorkExperience e = new WorkExperience();
				// Each bgxx must hold at least three parts joined by "#%", in the order date,
				// firm, post. For example, "2010-2015#%A firm#%Partner" gives date "2010-2015",
				// lawyerOffice "A firm" and post "Partner"; any further parts are ignored.
				String[] bgxxs = jnote.bgxx.split("#%", -1);
				e.id = jnote.id;
				e.date = bgxxs[0];
				e.lawyerOffice = bgxxs[1];
				e.post = bgxxs[2];
				workExperiences.add(e);
			}
		}
		addToContainer(workExperiences);
	}

	private void addToContainer(List<WorkExperience> workExperiences) {
		// Old rows are cleared first, so repeated calls, such as after the list editor returns,
		// don't duplicate entries.
		mContanier.removeAllViews();
		for (int i = 0; i < workExperiences.size(); i++) {
			WorkExperience item = workExperiences.get(i);
			// Inflating with attachToRoot false applies the container's layout params without
			// attaching; addView then attaches the row.
			View view = getLayoutInflater().inflate(
					R.layout.work_experience_child_layout, mContanier, false);
			TextView tv_date = (TextView) view.findViewById(R.id.tv_date);
			TextView tv_law_firm = (TextView) view
					.findViewById(R.id.tv_law_firm);
			TextView tv_post = (TextView) view.findViewById(R.id.tv_post);
			tv_date.setText(item.date);
			tv_law_firm.setText(item.lawyerOffice);
			tv_post.setText(item.post);
			mContanier.addView(view);
		}
	}

	/**
	 * Opens LawyerInfoModifyActivity with a title, the server attribute name and the current
	 * value. The request code alone decides which view onActivityResult updates, so each field
	 * needs a unique code shared by both methods.
	 */
	public void sendIntent(String title, String attrName, String value,
			int requestCode) {
		intent = new Intent(context, LawyerInfoModifyActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("attrName", attrName);
		intent.putExtra("value", value);
		startActivityForResult(intent, requestCode);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (lawyerInfo == null && (id == R.id.ll_hk || id == R.id.ll_address
				|| id == R.id.ll_ywzc || id == R.id.rl_xl || id == R.id.rl_zzmm
				|| id == R.id.rl_picture || id == R.id.rl_jlist)) {
			return;
		}
		switch (v.getId()) {
		case R.id.ll_jiguan:
			// Text fields pass the trimmed displayed text as the current value. Because "-1" is
			// shown as 暂无, that placeholder is what the editor receives for an empty field.
			sendIntent("籍贯", "jiguan", tv_jiguan.getText().toString().trim(),14);
			break;

		case R.id.ll_hk:
			// hk and address can be edited only when jtype is "8" or "9"; any other type gets the
			// NoticeDialog instead.
			if (lawyerInfo.jtype.equals("8") || lawyerInfo.jtype.equals("9")) {
				sendIntent("户籍所在地", "hk", tv_hk.getText().toString().trim(),15);
			} else {
				showNotice();
			}
			break;

		case R.id.ll_address:
			if (lawyerInfo.jtype.equals("8") || lawyerInfo.jtype.equals("9")) {
				sendIntent("现居住地", "address", tv_address.getText().toString()
						.trim(), 16);
			} else {
				showNotice();
			}
			break;

		case R.id.ll_mobile:
			sendIntent("常用手机", "mobile", tv_mobile.getText().toString().trim(),17);
			break;

		case R.id.ll_email:
			sendIntent("常用邮箱", "email", tv_email.getText().toString().trim(),18);
			break;

		case R.id.ll_jaddress:
			sendIntent("首次执业地", "jaddress", tv_jaddress.getText().toString()
					.trim(), 19);
			break;

		case R.id.ll_edu:
			sendIntent("毕业院校", "edu", tv_edu.getText().toString().trim(),20);
			break;

		case R.id.ll_zy:
			sendIntent("专业", "zy", tv_zy.getText().toString().trim(),21);
			break;

		case R.id.ll_ywzc:
			// Speciality has its own screen and request code 25, and takes its value from
			// lawyerInfo rather than the view.
			intent = new Intent(context, SpecialityActivity.class);
			intent.putExtra("attrName", "ywzc");
			intent.putExtra("value", lawyerInfo.ywzc);
			startActivityForResult(intent, 25);
			break;

		case R.id.rl_zgzdate:
			sendIntent("发证日期", "cdate", tv_zgzdate.getText().toString().trim(),22);
			break;

		case R.id.rl_partnerdate:
			sendIntent("首次成为合伙人时间", "partnerdate", tv_partnerdate.getText()
					.toString().trim(), 53);
			break;

		case R.id.ll_back:
			// Runs the same completeness check as the back key.
			loadIsWanshanSoapData();

			break;

		case R.id.rl_xl:
			// xl and zzmm pass the raw code from lawyerInfo, not the label shown.
			sendIntent("最高学历", "xl", lawyerInfo.xl,24);
			break;

		case R.id.rl_zzmm:
			sendIntent("政治面貌", "zzmm", lawyerInfo.zzmm,23);
			break;

		case R.id.rl_picture:
			// Here the condition is the reverse of the other rows: jtype "8" or "9" gets the
			// notice, and other types get no response.
			if (lawyerInfo.jtype.equals("8") || lawyerInfo.jtype.equals("9")) {
				showNotice();
			}

			break;

		case R.id.rl_jlist:
			// The current list goes to WorkExperienceActivity, and its result under code 27
			// replaces the rows.
			if (lawyerInfo.jtype.equals("8") || lawyerInfo.jtype.equals("9")) {
				intent = new Intent(context, WorkExperienceActivity.class);
				intent.putExtra("workExperiences",
						(Serializable) workExperiences);
				startActivityForResult(intent, 27);
			} else {
				showNotice();
			}
			break;
		}
	}

	private void showNotice() {
		NoticeDialog mNoticeDialog = new NoticeDialog(this);
		mNoticeDialog.showDialog();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each case matches a request code from onClick. -1 is Activity.RESULT_OK, so a cancelled
		// editor changes nothing.
		switch (requestCode) {
		case 14:
			if (-1 == resultCode) {
				String value = data.getStringExtra("value");
				tv_jiguan.setText(value);
			}
			break;
		case 15:
			if (-1 == resultCode) {
				String value = data.getStringExtra("value");
				tv_hk.setText(value);
			}
			break;
		case 16:
			if (-1 == resultCode) {
				String value = data.getStringExtra("value");
				tv_address.setText(value);
			}
			break;
		case 17:
			if (-1 == resultCode) {
				String value = data.getStringExtra("value");
				tv_mobile.setText(value);
			}
			break;
		case 18:
			if (-1 == resultCode) {
				String value = data.getStringExtra("value");
				tv_email.setText(value);
			}
			break;
		case 19:
			if (-1 == resultCode) {
				String value = data.getStringExtra("value");
				tv_jaddress.setText(value);
			}
			break;
		case 20:
			if (-1 == resultCode) {
				String value = data.getStringExtra("value");
				tv_edu.setText(value);
			}
			break;
		case 21:
			if (-1 == resultCode) {
				String value = data.getStringExtra("value");
				tv_zy.setText(value);
			}
			break;
		case 22:
			if (-1 == resultCode) {
				String value = data.getStringExtra("value");
				tv_zgzdate.setText(value);
			}
			break;
		case 23:
			if (-1 == resultCode) {
				String value = data.getStringExtra("value");
				// Coded fields update both the label and lawyerInfo, so the next edit starts from
				// the new code.
				tv_zzmm.setText(CommonUtil.getZzmm(value));
				lawyerInfo.zzmm = value;
			}
			break;
		case 24:
			if (-1 == resultCode) {
				String value = data.getStringExtra("value");
				tv_xl.setText(CommonUtil.getXl(value));
				lawyerInfo.xl = value;
			}
			break;
		case 25:
			if (-1 == resultCode) {
				String value = data.getStringExtra("value");
				tv_ywzc.setText(value);
				lawyerInfo.ywzc = value;
			}
			break;
		case 27:
			// The returned list replaces both the rows and workExperiences, so reopening the
			// editor passes the edited list.
			if (-1 == resultCode) {
				List<WorkExperience> list = (List<WorkExperience>) data
						.getSerializableExtra("workExperiences");
				this.addToContainer(list);
				workExperiences = list;
			}
			break;
		case 53:
			if (-1 == resultCode) {
				String value = data.getStringExtra("value");
				tv_partnerdate.setText(value);
			}
			break;
		}
		// The base class still receives every result after the local handling.
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 是否提示是否完善数据?
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back never closes the screen directly; onBackPressed runs only from the isWanshan reply
		// or the dialog's negative button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			loadIsWanshanSoapData();
			return true;
		}

		// Other keys go to the default handling.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Asks the server whether the profile is complete. isws "0" calls onBackPressed and any other
	 * value shows alertDialog; a failed request closes the screen without the check, and an
	 * unparsable reply leaves it open.
	 */
	private void loadIsWanshanSoapData() {
		this.checkNetworkAvailable();
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("uid", mApplication.mUser.id);
		params.put("parnt", mApplication.mUser.parnt);
		AsyncSoapRequestUtils utils = new AsyncSoapRequestUtils(
				new SoapHandlerResponseInterface() {
					@Override
					public void onFailure() {
						onBackPressed();
					}

					@Override
					public void onSuccess(String reponse) {
						try {
							JSONObject jsonObject = new JSONObject(reponse);
							String isws = jsonObject.optString("isws");
							if ("0".equals(isws)) {
								onBackPressed();
							} else {
								alertDialog();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
		utils.asyncSoapRequest("isWanshan", "UserService", params);
	}

	public void alertDialog() {
		// Not cancelable, so the user must pick a button. 继续填写 only dismisses the dialog and stays
		// on the screen, while 暂不填写 calls onBackPressed.
		AlertDialog.Builder localBuilder = new AlertDialog.Builder(context);
		localBuilder.setTitle("提示");
		localBuilder
				.setMessage("所有会员信息均为必填项，如果信息填写不全，则会影响您正常使用部分会员服务功能!");
		localBuilder.setPositiveButton("继续填写",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		localBuilder.setNegativeButton("暂不填写",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						onBackPressed();
					}
				});
		localBuilder.setCancelable(false);
		localBuilder.show();
	}
}
