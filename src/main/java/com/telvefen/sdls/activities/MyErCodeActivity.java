/*
 * Shows the signed-in user's QR code image. initData first requests the user's profile and takes
 * its jno. Only then does it ask for the code image path, which BitmapUtils loads into iv_erCode
 * while the "no code" tip is hidden. initView also sends a log record with type "9" as soon as the
 * view is set up, and long-pressing the image only shows a hint toast.
 */
package com.telvefen.sdls.activities;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.telvefen.sdls.R;
import com.telvefen.sdls.base.BaseActivity;
import com.telvefen.sdls.model.LawyerInfo;
import com.telvefen.sdls.net.AsyncSoapRequestUtils;
import com.telvefen.sdls.net.SoapHandlerResponseInterface;
import com.telvefen.sdls.utils.ToastUtils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 律动个人信息二维码扫码页面
 * 
 */
public class MyErCodeActivity extends BaseActivity {

	/**
	 * Stays visible until a non-empty image path arrives.
	 */
	@ViewInject(R.id.tv_noCodeTipText)
	private TextView tv_noCodeTipText;

	private BitmapUtils bitmapUtils;

	private static final String TAG = "erCode";

	@ViewInject(R.id.iv_erCode)
	private ImageView iv_erCode;
	@ViewInject(R.id.ll_back)
	private LinearLayout ll_back;

	@Override
	public void initView() {
		setContentView(R.layout.activity_my_er_code);
		ViewUtils.inject(this);
		// 初始化BitmapUtils
		bitmapUtils = new BitmapUtils(context);
		/**
		 * 进入我的二维码页面，我的二维码 type=9
		 */
		saveModLog();

	}

	@Override
	public void setListener() {
		ll_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 关闭当前页面
				MyErCodeActivity.this.finish();
			}
		});
		iv_erCode.setOnLongClickListener(new View.OnLongClickListener() {

			public boolean onLongClick(View v) {

				ToastUtils.showBottomToast(MyErCodeActivity.this, "扫描二维码获取律师个人信息");
				// Returning true consumes the long press, so no click is delivered after it.
				return true;
			}
		});

	}

	@Override
	public void initData() {
		// 获取当前用户的信息，先获取当前用户的jno（社团您会号），然后根据jno获取二维码图片
		getCurrentLawyerInfo();
	}

	/**
	 * 获取当前用户的信息
	 */
	private void getCurrentLawyerInfo() {
		checkNetworkAvailable();
		showLoadingView();
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("uid", mApplication.mUser.id);
		params.put("parnt", mApplication.mUser.parnt);
		new AsyncSoapRequestUtils(new SoapHandlerResponseInterface() {
			public void onSuccess(String result) {
				// Dismissed before parsing, so the loading view clears whatever the result code
				// turns out to be.
				dismissLoadingView();
				try {
					JSONObject jsonObject = new JSONObject(result);
					// Status comes from "result" here, not "msg"; a missing key gives "", and like
					// "3" it does nothing.
					String result_result = jsonObject.optString("result");
					if ("0".equals(result_result)) {
						Gson gson = new Gson();
						LawyerInfo lawyerInfo = gson.fromJson(result, LawyerInfo.class);
						Log.w("LawyerInfo", "jType is " + lawyerInfo.jtype);
						// The code request starts only from here, so it never runs when the
						// profile lookup fails or returns a non-"0" result.
						getCurrentLawyerErcode(lawyerInfo);
					} else if ("1".equals(result_result)) {
						ToastUtils.showCenterBeautifulToast(context, "未查到此rid的信息!", Toast.LENGTH_SHORT).show();
					} else if ("3".equals(result_result)) {

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			};

			@Override
			public void onFailure() {
				dismissLoadingView();
			};
		}).asyncSoapRequest("getUserInfo", "UserService", params);
	}

	/**
	 * 获取当前用户律动的二维码内容
	 */
	private void getCurrentLawyerErcode(LawyerInfo lawyerInfo) {

		String jno = lawyerInfo.jno;

		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		// This request identifies the user by username, while getUserInfo used mUser.id.
		params.put("uname", mApplication.mUser.username);
		params.put("parnt", mApplication.mUser.parnt);
		params.put("jno", jno);

		new AsyncSoapRequestUtils(new SoapHandlerResponseInterface() {
			public void onSuccess(String result) {

				Log.d(TAG, "获取用户个人二维码的回文是 " + result);

				try {
					JSONObject jsonObject = new JSONObject(result);
					String result_result = jsonObject.optString("result");
					if ("0".equals(result_result)) {

						String cPath = jsonObject.optString("cPath");

						// An empty path, which is also what optString returns for a missing key,
						// loads nothing and leaves the tip text showing.
						if (!(cPath == null || TextUtils.isEmpty(cPath))) {
							bitmapUtils.display(iv_erCode, cPath);
							tv_noCodeTipText.setVisibility(View.GONE);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			};

			@Override
			public void onFailure() {

			};
		}).asyncSoapRequest("getUERcodeByJno", "UserService", params);
	}

	// ========================================================以下是日志相关接口=================================================================

	/**
	 * 操作日志接口,进入我的二维码页面，我的二维码 type=9
	 */
	private void saveModLog() {
		Log.d(TAG, "调用日志相关接口");
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		// Sends username, whereas the subscription screen's log call sends uid.
		params.put("uname", mApplication.mUser.username);
		params.put("parnt", mApplication.mUser.parnt);
		params.put("osv", android.os.Build.VERSION.RELEASE);
		params.put("os", android.os.Build.MODEL);
		params.put("type", "9");
		new AsyncSoapRequestUtils(new SoapHandlerResponseInterface() {

			@Override
			public void onSuccess(String reponse) {
				Log.i("aaa", reponse + "");

			}

			@Override
			public void onFailure() {

			}
		}).asyncSoapRequest("saveModLog", "LogService", params);
	}

}
