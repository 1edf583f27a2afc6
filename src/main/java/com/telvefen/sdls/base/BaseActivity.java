package com.telvefen.sdls.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.telvefen.sdls.LayerApplication;
import com.telvefen.sdls.R;
import com.telvefen.sdls.utils.CommonUtil;
import com.telvefen.sdls.utils.ToastUtils;

/**
 * 界面基类：onCreate 中依次调用 initView（setContentView 等）、setListener、initData。
 * 提供标题栏（布局中的 ll_back、tv_title、ll_right、iv_right）、加载框和网络检查
 */
public abstract class BaseActivity extends FragmentActivity {

	protected Context context;
	protected LayerApplication mApplication;
	protected Gson mGson = new Gson();

	private TextView tvTitle;
	private View llRight;
	private ImageView ivRight;
	private ProgressDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		mApplication = (LayerApplication) getApplicationContext();
		initView();
		setListener();
		initData();
	}

	/** 设置布局、查找控件 */
	public abstract void initView();

	/** 设置监听 */
	public abstract void setListener();

	/** 加载数据 */
	public abstract void initData();

	/** 标题栏：返回键关闭界面（在 setContentView 之后调用） */
	public void initTitleBar() {
		View back = findViewById(R.id.ll_back);
		if (back != null) {
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		tvTitle = (TextView) findViewById(R.id.tv_title);
		llRight = findViewById(R.id.ll_right);
		ivRight = (ImageView) findViewById(R.id.iv_right);
	}

	public void setTitleBarTitle(String title) {
		if (tvTitle == null) {
			tvTitle = (TextView) findViewById(R.id.tv_title);
		}
		if (tvTitle != null) {
			tvTitle.setText(title);
		}
	}

	/** 标题栏右侧按钮：View.VISIBLE / INVISIBLE / GONE */
	public void showOrDismissRightIcon(int visibility) {
		if (llRight == null) {
			llRight = findViewById(R.id.ll_right);
		}
		if (llRight != null) {
			llRight.setVisibility(visibility);
		}
	}

	public void setRightIcon(int resId) {
		if (ivRight == null) {
			ivRight = (ImageView) findViewById(R.id.iv_right);
		}
		if (ivRight != null) {
			ivRight.setImageResource(resId);
		}
	}

	public void showToast(String text) {
		ToastUtils.showCenterBeautifulToast(this, text, Toast.LENGTH_SHORT).show();
	}

	/** 无网络时提示，返回是否有网络 */
	public boolean checkNetworkAvailable() {
		if (CommonUtil.isNetworkAvailable(this) == 0) {
			showToast("无网络，请检查网络连接！");
			return false;
		}
		return true;
	}

	public void showLoadingView() {
		if (isFinishing()) {
			return;
		}
		if (loadingDialog == null) {
			loadingDialog = new ProgressDialog(this);
			loadingDialog.setMessage("正在加载...");
			loadingDialog.setCanceledOnTouchOutside(false);
		}
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}

	public void dismissLoadingView() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			try {
				loadingDialog.dismiss();
			} catch (IllegalArgumentException e) {
				// 界面已关闭，窗口不在了
			}
		}
	}

	@Override
	protected void onDestroy() {
		dismissLoadingView();
		super.onDestroy();
	}
}
