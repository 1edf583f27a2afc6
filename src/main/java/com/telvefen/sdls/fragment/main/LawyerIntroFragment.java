/*
 * Shows one block of text fetched once through the SOAP method XhjjInfo with type "00". initView
 * inflates and injects the view only once, and initData sends the request only while no content
 * has been loaded. A response with msg "0" is parsed with Gson into LawyerAssociation, kept in a
 * field, and its content.contents text is shown in tvTitle.
 */
package com.telvefen.sdls.fragment.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telvefen.sdls.R;
import com.telvefen.sdls.base.BaseFragment;
import com.telvefen.sdls.model.LawyerAssociation;
import com.telvefen.sdls.net.AsyncSoapRequestUtils;
import com.telvefen.sdls.net.SoapHandlerResponseInterface;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 协会简介
 */
public class LawyerIntroFragment extends BaseFragment {
	public static final String TAG = LawyerIntroFragment.class.getName();
	private View view;
	@ViewInject(R.id.tv_titles)
	private TextView tvTitle;

	private LawyerAssociation lawyerAssociation;

	public static LawyerIntroFragment newInstance() {
		return new LawyerIntroFragment();
	}

	@Override
	public View initView(LayoutInflater inflater) {
		if (view == null) {
			view = inflater.inflate(R.layout.frag_lawyer_intro, null);
			ViewUtils.inject(this, view);
		}
		// A reused view may still belong to its old container and must be detached before it is
		// returned again.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	@Override
	public void setListener(View view, Bundle savedInstanceState) {
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// Once content is stored, re-created views show it again without a new request.
		if (lawyerAssociation == null || lawyerAssociation.content == null) {
			loadSoapData();
		}
	}

	private void loadSoapData() {
		// The loading view is dismissed in both callbacks, so it never stays up after an answer.
		showLoadingView();
		checkNetworkAvailable();
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("type", "00");
		AsyncSoapRequestUtils request = new AsyncSoapRequestUtils(
				new SoapHandlerResponseInterface() {
					@Override
					public void onSuccess(String reponse) {
						dismissLoadingView();
						try {
							JSONObject jsonObject = new JSONObject(reponse);
							String msg = jsonObject.optString("msg");
							// Only msg "0" leads to parsing; other values only dismiss the loading
							// view.
							if ("0".equals(msg)) {
								processData(reponse);
							} else if ("1".equals(msg)) {
							} else if ("2".equals(msg)) {
							} else if ("3".equals(msg)) {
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
		request.asyncSoapRequest("XhjjInfo", "RnewsService", params);
	}

	protected void processData(String reponse) {
		Gson gson = new Gson();
		// Kept in the field so that initData can skip later requests.
		lawyerAssociation = gson.fromJson(reponse, LawyerAssociation.class);
		refreshUI(lawyerAssociation);
	}

	private void refreshUI(LawyerAssociation lawyerAssociation) {
		// A response without content leaves the text as it was.
		if (lawyerAssociation.content != null) {
			tvTitle.setText(lawyerAssociation.content.contents);
		}
	}
}
