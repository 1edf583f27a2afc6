package com.telvefen.sdls.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.telvefen.sdls.LayerApplication;
import com.telvefen.sdls.utils.CommonUtil;
import com.telvefen.sdls.utils.ToastUtils;

/**
 * Fragment 基类：onCreateView 中 initView 生成界面，onViewCreated 中依次 setListener、initData。
 * 提供加载框和网络检查
 */
public abstract class BaseFragment extends Fragment {

	protected Context context;
	protected LayerApplication mApplication;

	private ProgressDialog loadingDialog;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
		mApplication = (LayerApplication) context.getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return initView(inflater);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setListener(view, savedInstanceState);
		initData(savedInstanceState);
	}

	/** 生成界面 */
	public abstract View initView(LayoutInflater inflater);

	/** 设置监听 */
	public abstract void setListener(View view, Bundle savedInstanceState);

	/** 加载数据 */
	public abstract void initData(Bundle savedInstanceState);

	/** 无网络时提示，返回是否有网络 */
	public boolean checkNetworkAvailable() {
		if (CommonUtil.isNetworkAvailable(context) == 0) {
			ToastUtils.showCenterBeautifulToast(context, "无网络，请检查网络连接！", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	public void showLoadingView() {
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}
		if (loadingDialog == null) {
			loadingDialog = new ProgressDialog(getActivity());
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
	public void onDestroyView() {
		dismissLoadingView();
		super.onDestroyView();
	}
}
