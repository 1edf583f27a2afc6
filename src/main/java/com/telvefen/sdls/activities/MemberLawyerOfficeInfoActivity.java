/*
 * Shows a law firm's member record and lets the user edit it one field at a time. initData sends a
 * getUserInfo SOAP request, parses the JSON reply into firmInfo and passes it to updateUI.
 * updateUI fills the text rows and rebuilds the branch-office and branch-member lists inside their
 * containers. Tapping a row starts an editor activity for a result, with a request code from 29 to
 * 49, and onActivityResult uses the same code to write the returned value back into the row and,
 * for some fields, into firmInfo. Leaving through the back row or the back key first asks
 * isWanshan whether the record is complete, and only then exits or shows a warning.
 */
package com.telvefen.sdls.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.telvefen.sdls.LayerApplication;
import com.telvefen.sdls.R;
import com.telvefen.sdls.base.BaseActivity;
import com.telvefen.sdls.model.BranchPerson;
import com.telvefen.sdls.model.LawFirmInfo;
import com.telvefen.sdls.model.Substation;
import com.telvefen.sdls.net.AsyncSoapRequestUtils;
import com.telvefen.sdls.net.SoapHandlerResponseInterface;
import com.telvefen.sdls.utils.CommonUtil;
import com.telvefen.sdls.utils.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 会员律师所信息
 */
public class MemberLawyerOfficeInfoActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Reused by every launch in onClick and sendIntent. Each launch replaces the previous Intent,
	 * so it only holds the latest request.
	 */
	private Intent intent;
	/**
	 * Server model, set only when getUserInfo returns result "0". Until then it is null, and the
	 * onClick and onActivityResult cases that read or write it depend on that load having
	 * finished.
	 */
	private LawFirmInfo firmInfo;
	/**
	 * Display list built from firmInfo.wdfs by updateUI and handed to SubstationActivity. It is
	 * replaced by the list that editor returns on request 45.
	 */
	private List<Substation> substations;
	/**
	 * Built from firmInfo.zbcy by updateUI and handed to BranchPersonsActivity. It is replaced by
	 * the list that editor returns on request 49.
	 */
	private List<BranchPerson> branchPersons;

	@ViewInject(R.id.tv_xb)
	private TextView tv_xb;

	@ViewInject(R.id.tv_xm)
	private TextView tv_xm; /* 律所名称 */

	@ViewInject(R.id.tv_city)
	private TextView tv_city; /* 城市 */

	@ViewInject(R.id.tv_zzxs)
	private TextView tv_zzxs; /* 组织形式 */

	@ViewInject(R.id.tv_manager)
	private TextView tv_manager; /* 主任 */

	@ViewInject(R.id.tv_yb)
	private TextView tv_yb; /* 邮政编码 */

	@ViewInject(R.id.tv_zczj)
	private TextView tv_zczj; /* 注册资金 */

	@ViewInject(R.id.tv_bgmj)
	private TextView tv_bgmj; /* 办公面积 */

	@ViewInject(R.id.tv_csxz)
	private TextView tv_csxz; /* 场所性质 */

	@ViewInject(R.id.tv_zremail)
	private TextView tv_zremail; /* 主任邮箱 */

	@ViewInject(R.id.tv_zrsj)
	private TextView tv_zrsj; /* 主任手机 */

	@ViewInject(R.id.tv_ywfs)
	private TextView tv_ywfs; /* 业务分所 */

	@ViewInject(R.id.tv_tel)
	private TextView tv_tel; /* 办公电话 */

	@ViewInject(R.id.tv_fax)
	private TextView tv_fax; /* 办公传真 */

	@ViewInject(R.id.tv_xzemail)
	private TextView tv_xzemail; /* 行政主管邮箱 */

	@ViewInject(R.id.tv_xzsj)
	private TextView tv_xzsj; /* 行政主管手机 */

	@ViewInject(R.id.tv_zxry)
	private TextView tv_zxry; /* 行政主管 */

	@ViewInject(R.id.tv_ywmc)
	private TextView tv_ywmc; /* 专业特长 */

	@ViewInject(R.id.tv_jidno)
	private TextView tv_jidno;

	@ViewInject(R.id.tv_jdate)
	private TextView tv_jdate; /* 批准日期 */

	@ViewInject(R.id.tv_dzzxx)
	private TextView tv_dzzxx; /* 党组织形式 */

	@ViewInject(R.id.tv_zbmc)
	private TextView tv_zbmc; /* 支部名称 */

	@ViewInject(R.id.tv_zbdate)
	private TextView tv_zbdate; /* 支部日期 */

	@ViewInject(R.id.ll_back)
	private LinearLayout ll_back; /* 返回 */

	@ViewInject(R.id.rl_yb)
	private RelativeLayout rl_yb; /* 邮政编码 */

	@ViewInject(R.id.rl_zczj)
	private RelativeLayout rl_zczj; /* 注册资金 */

	@ViewInject(R.id.rl_bgmj)
	private RelativeLayout rl_bgmj; /* 办公面积 */

	@ViewInject(R.id.rl_csxz)
	private RelativeLayout rl_csxz; /* 场所性质 */

	@ViewInject(R.id.ll_zremail)
	private LinearLayout ll_zremail; /* 主任邮箱 */

	@ViewInject(R.id.rl_zrsj)
	private RelativeLayout rl_zrsj; /* 主任手机 */

	@ViewInject(R.id.rl_ywfs)
	private RelativeLayout rl_ywfs; /* 业务分所 */

	@ViewInject(R.id.rl_tel)
	private RelativeLayout rl_tel; /* 办公电话 */

	@ViewInject(R.id.rl_fax)
	private RelativeLayout rl_fax; /* 办公传真 */

	@ViewInject(R.id.rl_zxry)
	private RelativeLayout rl_zxry; /* 行政主管 */

	@ViewInject(R.id.rl_xzsj)
	private RelativeLayout rl_xzsj; /* 行政主管手机 */

	@ViewInject(R.id.ll_xzemail)
	private LinearLayout ll_xzemail; /* 行政邮箱 */

	@ViewInject(R.id.ll_ywmc)
	private LinearLayout ll_ywmc; /* 业务名称 */

	@ViewInject(R.id.rl_jdate)
	private RelativeLayout rl_jdate; /* 批准日期 */
	
	@ViewInject(R.id.rl_dzzxx)
	private RelativeLayout rl_dzzxx; /* 党组织形式 */

	@ViewInject(R.id.ll_zbmc)
	private LinearLayout ll_zbmc; /* 支部名称 */

	@ViewInject(R.id.rl_zbdate)
	private RelativeLayout rl_zbdate; /* 支部成立日期 */
	
	@ViewInject(R.id.rl_zbcy)
	private RelativeLayout rl_zbcy; /* 支部成员*/
	
	/**
	 * Holds one inflated substation_child_layout row per entry of substations. It is cleared
	 * before every rebuild.
	 */
	@ViewInject(R.id.ll_substation_parent)
	private LinearLayout mSubstationContanier; /* 分所容器 */
	
	/**
	 * Holds one inflated branch_person_child_layout row per entry of branchPersons. It is cleared
	 * before every rebuild.
	 */
	@ViewInject(R.id.ll_branch_persons_parent)
	private LinearLayout mPersonContanier; /* 支部成员容器 */


	@Override
	public void initView() {
		// The layout must be set before ViewUtils.inject, because injection looks up the annotated
		// view ids in the inflated content. Any field used before inject is still null.
		setContentView(R.layout.member_lawyer_office_info);
		initTitleBar();
		setTitleBarTitle("会员信息");
		ViewUtils.inject(this);
	}

	@Override
	public void setListener() {
		ll_ywmc.setOnClickListener(this);
		rl_ywfs.setOnClickListener(this);
		rl_zbcy.setOnClickListener(this);
		rl_yb.setOnClickListener(this);
		rl_zczj.setOnClickListener(this);
		rl_bgmj.setOnClickListener(this);
		ll_zremail.setOnClickListener(this);
		rl_zrsj.setOnClickListener(this);
		rl_tel.setOnClickListener(this);
		rl_fax.setOnClickListener(this);
		rl_zxry.setOnClickListener(this);
		rl_xzsj.setOnClickListener(this);
		ll_xzemail.setOnClickListener(this);
		rl_jdate.setOnClickListener(this);
		rl_csxz.setOnClickListener(this);
		rl_dzzxx.setOnClickListener(this);
		ll_zbmc.setOnClickListener(this);
		rl_zbdate.setOnClickListener(this);
		ll_back.setOnClickListener(this);

		// The party-organization rows are hidden even though their listeners are registered above.
		// Their cases in onClick and onActivityResult therefore run only if these rows are shown
		// again.
		rl_dzzxx.setVisibility(View.GONE);
		ll_zbmc.setVisibility(View.GONE);
		rl_zbdate.setVisibility(View.GONE);
		rl_zbcy.setVisibility(View.GONE);
	}

	@Override
	public void initData() {
		// Both requests are asynchronous and independent. saveModLog fires without waiting for the
		// profile load, and its reply is only logged.
		loadSoapData();
		saveModLog();
	}

	/**
	 * @Description 日志收集接口(会员信息查看时调用)
	 */
	private void saveModLog() {
		checkNetworkAvailable();
		// Records a view event with type "1" plus the device's OS release and model. The reply is
		// written to the log and a failure is ignored, so this request never changes the screen.
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("uid", LayerApplication.getInstance().mUser.id);
		params.put("parnt", LayerApplication.getInstance().mUser.parnt);
		params.put("osv", Build.VERSION.RELEASE);
		params.put("os", Build.MODEL);
		params.put("type", "1");

		new AsyncSoapRequestUtils(new SoapHandlerResponseInterface() {
			@Override
			public void onSuccess(String reponse) {
				Log.i("aaa", reponse + "");
			}

			@Override
			public void onFailure() {

			}
		}).asyncSoapRequest("saveModLog",
				"LogService", params);
	}

	/**
	 * Fills every text row from the model, then converts wdfs and zbcy into the display lists and
	 * rebuilds both containers. The ywfs text set here is always overwritten by addSubToContainer
	 * with 有 or 无, depending on whether any substations exist.
	 */
	protected void updateUI(final LawFirmInfo firmInfo) {
		tv_xm.setText(firmInfo.xm);
		tv_jidno.setText(firmInfo.jidno);
		tv_city.setText(firmInfo.city);
		tv_zzxs.setText(firmInfo.zsx);
		tv_xb.setText(firmInfo.xb);
		tv_manager.setText(firmInfo.manager);
		tv_yb.setText(firmInfo.yb);
		// zczj and bgmj are shown with a unit suffix. That is why onClick passes the raw firmInfo
		// values, not the view text, when these fields are edited.
		tv_zczj.setText(firmInfo.zczj + "万元");
		tv_bgmj.setText(firmInfo.bgmj + "平方米");
		// csxz, ywfs and dzzxx hold codes that CommonUtil maps to labels. The raw code stays in
		// firmInfo and is what the editors receive.
		tv_csxz.setText(CommonUtil.getCsxz(firmInfo.csxz));
		tv_zremail.setText(firmInfo.zremail);
		tv_zrsj.setText(firmInfo.zrsj);
		tv_ywfs.setText(CommonUtil.getYwfs(firmInfo.ywfs));
		tv_tel.setText(firmInfo.tel);
		tv_fax.setText(firmInfo.fax);
		tv_zxry.setText(firmInfo.zxry);
		tv_xzsj.setText(firmInfo.xzsj);
		tv_xzemail.setText(firmInfo.xzemail);
		tv_ywmc.setText(firmInfo.ywzc);
		tv_jdate.setText(firmInfo.jdate);
		tv_dzzxx.setText(CommonUtil.getDzzxx(firmInfo.dzzxx));
		tv_zbmc.setText(firmInfo.zbmc);
		tv_zbdate.setText(firmInfo.zbdate);
		
		List<LawFirmInfo.Zbcy> zbcys = firmInfo.zbcy;
		List<LawFirmInfo.Wdf> wdfs = firmInfo.wdfs;
		// A fresh list is created even when wdfs is null or empty. addSubToContainer then gets an
		// empty list, clears the old rows and shows 无.
		substations = new ArrayList<Substation>();
		if (wdfs != null && wdfs.size() > 0) {
			for (int i = 0; i < wdfs.size(); i++) {
				Substation substation = new Substation();
				LawFirmInfo.Wdf wdf = wdfs.get(i);
				// Field mapping for each row: wdf.xm becomes the firm name, wdf.fbr the
				// organization and wdf.bgxx the lawyer name.
				substation.id = wdf.id;
				substation.LawFirmName = wdf.xm;
				substation.organization = wdf.fbr;
				substation.LawyerName = wdf.bgxx;
				substations.add(substation);
			}
		}
		addSubToContainer(substations);
		
		branchPersons = new ArrayList<BranchPerson>();
		if (zbcys != null && zbcys.size() > 0) {
			for (LawFirmInfo.Zbcy zbcy : zbcys) {
				BranchPerson branchPerson = new BranchPerson();
				/* 格式: 姓名#%职务#%备注 */
				String[] split = zbcy.bgxx.split("#%");
				branchPerson.id = zbcy.id;
				for (int i = 0; i < split.length; i++) {
					if (i == 0) {
						branchPerson.name = split[i];
					}
					if (i == 1) {
						branchPerson.post = split[i];
					}
					if (i == 2) {
						branchPerson.reamrk = split[i];
					}
				}	
				branchPersons.add(branchPerson);	
			}
		}
		addPersonToContainer(branchPersons);
	}
	
	
	/**
	 * Clears the member container, then inflates one row per person showing name, post and remark.
	 * Inflating with attachToRoot false and then calling addView keeps each row's layout params
	 * and adds the row only once.
	 */
	private void addPersonToContainer(List<BranchPerson> branchPersons) {
		mPersonContanier.removeAllViews();
		for (int i = 0; i < branchPersons.size(); i++) {
			BranchPerson item = branchPersons.get(i);
			View view = getLayoutInflater().inflate(
					R.layout.branch_person_child_layout, mPersonContanier, false);
			
			TextView tv_name = (TextView)view.findViewById(R.id.tv_name);
			TextView tv_post = (TextView)view.findViewById(R.id.tv_post);
			TextView tv_remark = (TextView)view.findViewById(R.id.tv_remark);
			tv_name.setText(item.name);
			tv_post.setText(item.post);
			tv_remark.setText(item.reamrk);

			mPersonContanier.addView(view);
		}
	}
	
	/**
	 * A null list, from a result Intent without the extra, shows 无 and clears the rows. Otherwise
	 * rows are numbered from 1: with two substations the labels are 分所1 and 分所2, and the summary
	 * reads 有.
	 */
	private void addSubToContainer(List<Substation> mSubstations) {
		if (mSubstations == null) {
			tv_ywfs.setText("无");
			mSubstationContanier.removeAllViews();
			return;
		}
		if (mSubstations.size() > 0) {
			tv_ywfs.setText("有");
		} else {
			tv_ywfs.setText("无");
		}
		

		mSubstationContanier.removeAllViews();
		for (int i = 0; i < mSubstations.size(); i++) {
			Substation item = mSubstations.get(i);
			View view = getLayoutInflater().inflate(
					R.layout.substation_child_layout, mSubstationContanier,
					false);
			
			TextView tv_sub_num = (TextView)view.findViewById(R.id.tv_sub_num);
			TextView tv_lawfirm_name = (TextView)view.findViewById(R.id.tv_lawfirm_name);
			TextView tv_organization = (TextView)view.findViewById(R.id.tv_organization);
			TextView tv_lawyer_name = (TextView)view.findViewById(R.id.tv_lawyer_name);
			
			tv_sub_num.setText("分所"+(i+1));
			tv_lawfirm_name.setText(item.LawFirmName);
			tv_organization.setText(item.organization);
			tv_lawyer_name.setText(item.LawyerName);
			
			mSubstationContanier.addView(view);
		}
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_xzemail: /* 行政主管邮箱 */
			sendIntent("行政主管邮箱", "xzemail", tv_xzemail
					.getText().toString().trim(), 38);
			break;
		case R.id.ll_ywmc:/* 业务名称(专业特长) */
			if (firmInfo == null) break;
			intent = new Intent(context, SpecialityFirmActivity.class);
			intent.putExtra("attrName", "ywzc");
			intent.putExtra("value", firmInfo.ywzc);/* 业务名称(专业特长) */
			startActivityForResult(intent,
					42);
			break;
		case R.id.ll_zbmc:/* 支部名称 */
			sendIntent("支部名称", "zbmc", tv_zbmc
					.getText().toString().trim(), 46);
			break;
		case R.id.ll_zremail:/* 主任邮箱 */
			sendIntent("主任邮箱", "zremail", tv_zremail
					.getText().toString().trim(), 32);
			break;
		case R.id.ll_back:/* 判断信息是否完善后返回 */
			// The screen does not close right away: the server is first asked whether the record
			// is complete.
			loadIsWanshanSoapData();
			break;
		case R.id.rl_bgmj:/* 办公面积 */
			// Uses the raw value from firmInfo rather than the view text, so the 平方米 suffix is not
			// sent to the editor.
			if (firmInfo == null) break;
			sendIntent("办公面积", "bgmj", firmInfo.bgmj,
					31);
			break;
		case R.id.rl_csxz:/* 场所性质 */
			// Passes the stored code rather than the mapped label that the row displays; the same
			// applies to dzzxx below.
			if (firmInfo == null) break;
			sendIntent("场所性质", "csxz", firmInfo.csxz,
					40);
			break;
		case R.id.rl_dzzxx:/*党组织形式 */
			sendIntent("党组织形式", "dzzxx", firmInfo.dzzxx,
					41);
			break;
		case R.id.rl_fax:/* 办公传真 */
			sendIntent("办公传真", "fax", tv_fax
					.getText().toString().trim(), 35);
			break;
		case R.id.rl_jdate:/* 批准日期 */
			sendIntent("批准日期", "jdate", tv_jdate
					.getText().toString().trim(),
					39);
			break;
		case R.id.rl_tel:/* 办公电话 */
			sendIntent("办公电话", "tel", tv_tel.getText().toString().trim(),
					34);
			break;
		case R.id.rl_xzsj:/* 行政主管手机 */
			sendIntent("行政主管手机", "xzsj", tv_xzsj.getText().toString().trim(),
					37);
			break;
		case R.id.rl_yb:/* 邮政编码 */
			sendIntent("邮编", "yb", tv_yb.getText().toString().trim(),
					29);
			break;
		case R.id.rl_ywfs:/* 业务分所 */
			intent = new Intent(context, SubstationActivity.class);
			// The list travels as a Serializable extra, and any changes come back only through the
			// result on request 45.
			intent.putExtra("substations", (Serializable)substations);
			startActivityForResult(intent,
					45);
			break;
		case R.id.rl_zbcy:/* 支部成员*/
			intent = new Intent(context, BranchPersonsActivity.class);
			intent.putExtra("branchPersons", (Serializable)branchPersons);
			startActivityForResult(intent,
					49);
			break;
		case R.id.rl_zbdate:/* 支部批准成立时间 */
			sendIntent("支部批准成立时间", "zbdate", tv_zbdate.getText().toString().trim(),
					47);
			break;
		case R.id.rl_zczj:/* 注册资金 */
			if (firmInfo == null) break;
			sendIntent("注册资金", "zczj", firmInfo.zczj,
					30);
			break;
		case R.id.rl_zrsj:/* 主任手机 */
			sendIntent("主任手机", "zrsj", tv_zrsj.getText().toString().trim(),
					33);
			break;
		case R.id.rl_zxry:/* 行政主管 */
			sendIntent("行政主管", "zxry", tv_zxry.getText().toString().trim(),
					36);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 29:
			if (Activity.RESULT_OK == resultCode) {
				String value = data.getStringExtra("value");
				tv_yb.setText(value);
			}
			break;
		case 30:
			if (Activity.RESULT_OK == resultCode) {
				String value = data.getStringExtra("value");
				firmInfo.zczj = value;
				// The suffix is added again because the editor returns the bare number. For
				// example, 50 is shown as 50万元.
				tv_zczj.setText(value + "万元");
			}
			break;
		case 31:
			if (Activity.RESULT_OK == resultCode) {
				String value = data.getStringExtra("value");
				firmInfo.bgmj = value;
				tv_bgmj.setText(value + "平方米");
			}
			break;
		case 32:
			if (Activity.RESULT_OK == resultCode) {
				String value = data.getStringExtra("value");
				tv_zremail.setText(value);
			}
			break;
		case 33:
			if (Activity.RESULT_OK == resultCode) {
				String value = data.getStringExtra("value");
				tv_zrsj.setText(value);
			}
			break;
		case 34:
			if (Activity.RESULT_OK == resultCode) {
				String value = data.getStringExtra("value");
				tv_tel.setText(value);
			}
			break;
		case 35:
			if (Activity.RESULT_OK == resultCode) {
				String value = data.getStringExtra("value");
				tv_fax.setText(value);
			}
			break;
		case 36:
			if (Activity.RESULT_OK == resultCode) {
				String value = data.getStringExtra("value");
				tv_zxry.setText(value);
			}
			break;
		case 37:
			if (Activity.RESULT_OK == resultCode) {
				String value = data.getStringExtra("value");
				tv_xzsj.setText(value);
			}
			break;
		case 38:
			if (Activity.RESULT_OK == resultCode) {
				String value = data.getStringExtra("value");
				tv_xzemail.setText(value);
			}
			break;
		case 39:
			if (Activity.RESULT_OK == resultCode) {
				String value = data.getStringExtra("value");
				tv_jdate.setText(value);
			}
			break;
		case 40:
			if (Activity.RESULT_OK == resultCode) {
				String value = data.getStringExtra("value");
				tv_csxz.setText(CommonUtil.getCsxz(value));
				firmInfo.csxz = value;
			}
			break;
		case 41:
			if (Activity.RESULT_OK == resultCode) {
				String value = data.getStringExtra("value");
				tv_dzzxx.setText(CommonUtil.getDzzxx(value));
				firmInfo.dzzxx = value;
				// Re-renders the whole screen from firmInfo, which also rebuilds both lists from
				// firmInfo.wdfs and firmInfo.zbcy.
				updateUI(firmInfo);
			}
			break;
		case 46:
			if (Activity.RESULT_OK == resultCode) {
				String value = data.getStringExtra("value");
				tv_zbmc.setText(value);
			}
			break;
		case 47:
			if (Activity.RESULT_OK == resultCode) {
				String value = data.getStringExtra("value");
				tv_zbdate.setText(value);
			}
			break;
		case 45:/* 业务分所 */
			if (Activity.RESULT_OK == resultCode) {
				List<Substation> mSubstations = (List<Substation>) data.getSerializableExtra("substations");
				// The container is rebuilt first and the field replaced after. A null list is
				// handled inside addSubToContainer.
				addSubToContainer(mSubstations);
				substations = mSubstations;
			}
			break;
		case 49:/* 支部成员 */
			if (Activity.RESULT_OK == resultCode) {
				List<BranchPerson> mPersons = (List<BranchPerson>) data.getSerializableExtra("branchPersons");
				addPersonToContainer(mPersons);
				branchPersons = mPersons;
			}
			break;
		case 42:/* 专业特长 */
			if (Activity.RESULT_OK == resultCode) {
				String value = data.getStringExtra("value");
				tv_ywmc.setText(value);
				firmInfo.ywzc = value;
			}
			break;
		}
		// Passed on to the superclass for every request code, whether handled above or not.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * @Description 启动意图
	 */
	public void sendIntent(String title, String attrName, String value,int requestCode) {
		// Every simple field uses the same editor, which tells fields apart by attrName. The
		// edited text must come back as the "value" extra, because that is what onActivityResult
		// reads.
		intent = new Intent(context, LawyerFirmInfoModifyActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("attrName", attrName);
		intent.putExtra("value", value);
		startActivityForResult(intent, requestCode);
	}
	

	/**
	 * @Description 加载网络数据
	 */
	private void loadSoapData() {
		// The loading view is dismissed in onSuccess before the reply is parsed.
		checkNetworkAvailable();
		showLoadingView();
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("uid", mApplication.mUser.id);
		params.put("parnt", mApplication.mUser.parnt);

		new AsyncSoapRequestUtils(new SoapHandlerResponseInterface() {
			@Override
			public void onSuccess(String reponse) {
				dismissLoadingView();
				try {
					JSONObject jsonObj = new JSONObject(reponse);
					String result = jsonObj.optString("result");
					// Result "0" means data: Gson maps the whole reply onto LawFirmInfo and it is
					// rendered. Result "1" shows a not-found toast. Any other value, including
					// "3", changes nothing.
					if ("0".equals(result)) {
						Gson gson = new Gson();
						firmInfo = gson.fromJson(reponse, LawFirmInfo.class);
						updateUI(firmInfo);
					} else if ("1".equals(result)) {
						ToastUtils.showCenterBeautifulToast(context,
								"未查到此rid的信息!", Toast.LENGTH_SHORT).show();
					} else if ("3".equals(result)) {

					}
				} catch (JSONException e) {
					// A reply that is not valid JSON is only logged, so the screen stays empty and
					// firmInfo stays unset.
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure() {

				dismissLoadingView();
				ToastUtils.showCenterBeautifulToast(context,
						"网络请求失败!", Toast.LENGTH_SHORT).show();
			}
		}).asyncSoapRequest("getUserInfo", "UserService", params);
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here and other keys go to the default handling. The back key
		// leaves the screen only through the completeness check.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			loadIsWanshanSoapData();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * @Description 判断当前用户信息是否完善
	 */
	private void loadIsWanshanSoapData() {
		checkNetworkAvailable();
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("uid", mApplication.mUser.id);
		params.put("parnt", mApplication.mUser.parnt);

		new AsyncSoapRequestUtils(new SoapHandlerResponseInterface() {
			@Override
			public void onSuccess(String reponse) {
				try {
					JSONObject jsonObj = new JSONObject(reponse);
					// isws "0" means the record is complete and the screen closes. Any other
					// value, including a missing field, shows the warning dialog. A failed request
					// closes the screen without the check.
					String isws = jsonObj.optString("isws");
					if ("0".equals(isws)) {
						onBackPressed();
					} else {
						alertDialog();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure() {
				
				onBackPressed();
			}
		}).asyncSoapRequest("isWanshan", "UserService", params);
	}
	
	/**
	 * Offers two choices: continue editing, which only dismisses the dialog, or leave anyway
	 * through onBackPressed.
	 */
	public void alertDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("提示");
		builder.setMessage("所有会员信息均为必填项，如果信息填写不全，则会影响您正常使用部分会员服务功能!");
		builder.setPositiveButton("继续填写", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.setNegativeButton("暂不填写", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				onBackPressed();
			}
		});
		builder.setCancelable(false);/*不可取消，必须选择一项*/
		builder.show();
	}
}
