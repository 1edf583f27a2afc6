/*
 * Shows one online training course and lets the user study its PDF courseware. initData and every
 * onRestart fetch the course with the detail SOAP call; its JSON is parsed into detail and
 * displayed by refreshUI. study finds the courseware and downloads it once to a file named after
 * tid. openPdf then passes that name, tid and the displayed status to PDFActivity. When a record
 * extra is present, the study button is hidden.
 */
package com.telvefen.sdls.activities;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.telvefen.sdls.LayerApplication;
import com.telvefen.sdls.R;
import com.telvefen.sdls.base.BaseActivity;
import com.telvefen.sdls.model.SpotTrainingDetail;
import com.telvefen.sdls.net.AsyncSoapRequestUtils;
import com.telvefen.sdls.net.SoapHandlerResponseInterface;
import com.telvefen.sdls.utils.MyConfig;
import com.telvefen.sdls.utils.ToastUtils;

import java.io.File;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络培训详情：TrainService.detail 取课程信息，"开始学习"下载课件 PDF 到 MyConfig.PDFFILEURL 后用 PDFActivity 打开
 * (学完最后一页由 PDFActivity 报 TrainService.WPEnd)。从培训记录打开(record 不为空)时只看详情。
 */
public class NetTrainingActivity extends BaseActivity {

	@ViewInject(R.id.tv_net_title)
	private TextView tv_net_title;
	@ViewInject(R.id.tv_net_teacher)
	private TextView tv_net_teacher;
	@ViewInject(R.id.tv_net_hour)
	private TextView tv_net_hour;
	@ViewInject(R.id.tv_net_time)
	private TextView tv_net_time;
	@ViewInject(R.id.tv_net_status)
	private TextView tv_net_status;
	@ViewInject(R.id.tv_net_note)
	private TextView tv_net_note;
	@ViewInject(R.id.tv_net_study)
	private TextView tv_net_study;

	/**
	 * tid keys the SOAP request, the local PDF file and PDFActivity; record is only tested for
	 * null.
	 */
	private String tid, record;
	/**
	 * Null until a successful detail response, and study ignores taps until then.
	 */
	private SpotTrainingDetail.SpotDetail detail;
	/** 显示的"我的状态"，PDFActivity 以 "已培训" 判断是否还要上报 */
	private String myStatus = "";
	/**
	 * Set while a download runs, so repeated taps on the study button do nothing.
	 */
	private boolean downloading;

	@Override
	public void initView() {
		tid = getIntent().getStringExtra("tid");
		record = getIntent().getStringExtra("record");
		setContentView(R.layout.activity_net_training);
		initTitleBar();
		setTitleBarTitle("网络培训详情");
		showOrDismissRightIcon(View.INVISIBLE);
		ViewUtils.inject(this);
		if (record != null) {
			tv_net_study.setVisibility(View.GONE);
		}
	}

	@Override
	public void setListener() {
		tv_net_study.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				study();
			}
		});
	}

	@Override
	public void initData() {
		loadSoapData();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// 从 PDFActivity 学完返回后刷新"我的状态"
		loadSoapData();
	}

	private void loadSoapData() {
		checkNetworkAvailable();
		showLoadingView();
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("tid", tid);
		// Without a logged-in user, an empty uid is sent.
		params.put("uid", LayerApplication.mUser == null ? "" : LayerApplication.mUser.id);
		new AsyncSoapRequestUtils(new SoapHandlerResponseInterface() {
			@Override
			public void onSuccess(String reponse) {
				dismissLoadingView();
				try {
					// A msg of "0" means success, and any other value shows the not-found toast. A
					// reply that is not JSON is only printed, and the screen keeps its earlier
					// data.
					if ("0".equals(new JSONObject(reponse).optString("msg"))) {
						SpotTrainingDetail d = new Gson().fromJson(reponse, SpotTrainingDetail.class);
						// A missing content object leaves the previous detail on screen.
						if (d != null && d.content != null) {
							detail = d.content;
							refreshUI();
						}
					} else {
						ToastUtils.showCenterBeautifulToast(context, "未查询到信息!", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure() {
				dismissLoadingView();
			}
		}).asyncSoapRequest("detail", "TrainService", params);
	}

	private void refreshUI() {
		// myStatus "3" 已培训、"4" 未培训，与网络培训列表一致
		myStatus = "3".equals(detail.myStatus) ? "已培训" : "4".equals(detail.myStatus) ? "未培训" : "";
		tv_net_title.setText(detail.ttitle);
		tv_net_teacher.setText("主讲: " + detail.tteacher + "(" + detail.tpost + ")");
		tv_net_hour.setText("课时: " + detail.tvalue);
		// etime is optional; without it only the start time is shown.
		tv_net_time.setText("培训时间: " + detail.ttime + (detail.etime == null ? "" : " 至 " + detail.etime));
		tv_net_status.setText("我的状态: " + myStatus);
		tv_net_note.setText(detail.tnote);
	}

	/** 课件为详情附件中的第一个 PDF，下载过的直接打开 */
	private void study() {
		if (detail == null || downloading) {
			return;
		}
		SpotTrainingDetail.SpotDetail.FuJian pdf = null;
		if (detail.fj != null) {
			for (SpotTrainingDetail.SpotDetail.FuJian f : detail.fj) {
				// Name and path are joined, so ".pdf" in either one matches, in any case. E.g.
				// name "Lesson1.PDF" with path "/f/123" matches.
				if (f.path != null && (f.name + f.path).toLowerCase().contains(".pdf")) {
					pdf = f;
					break;
				}
			}
		}
		if (pdf == null) {
			ToastUtils.showCenterBeautifulToast(context, "暂无课件", Toast.LENGTH_SHORT).show();
			return;
		}
		// The file is named after the course, not the attachment, so each course keeps a single
		// cached PDF.
		final String pdfName = tid + ".pdf";
		final File file = new File(MyConfig.PDFFILEURL, pdfName);
		// length() is 0 for a missing file, so only a non-empty file counts as downloaded and
		// opens without the network.
		if (file.length() > 0) {
			openPdf(pdfName);
			return;
		}
		downloading = true;
		tv_net_study.setText("下载中…");
		// The two false arguments turn off xUtils' resume and automatic renaming, so the file
		// lands exactly at the path the length check reads.
		new HttpUtils().download(pdf.path, file.getAbsolutePath(), false, false, new RequestCallBack<File>() {
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				if (total > 0) {
					// Whole percent using long arithmetic. E.g. 3,000,000 of 12,000,000 bytes
					// shows 25%.
					tv_net_study.setText("下载中 " + (current * 100 / total) + "%");
				}
			}

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				downloading = false;
				tv_net_study.setText("开始学习");
				openPdf(pdfName);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				downloading = false;
				// Deleting the partial file stops the length check in study from treating it as a
				// finished download.
				file.delete();
				tv_net_study.setText("开始学习");
				ToastUtils.showCenterBeautifulToast(context, "课件下载失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void openPdf(String pdfName) {
		Intent intent = new Intent(context, PDFActivity.class);
		intent.putExtra("pdfName", pdfName);
		intent.putExtra("tid", tid);
		intent.putExtra("myStatus", myStatus);
		startActivity(intent);
	}
}
