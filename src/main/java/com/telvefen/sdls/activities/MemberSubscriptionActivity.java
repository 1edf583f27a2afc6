/*
 * Lets a member choose which kinds of notices they subscribe to and saves that choice to a SOAP
 * service. On load, initData fetches a list of professional boards, which addToContainer lays out
 * two per inflated row. It also fetches the current notice types, which refreshNoticeBoard uses to
 * pre-check seven fixed checkboxes, and it sends a log record. Tapping ll_right first turns push
 * registration on or off from the stored toggle. Every checked box then becomes a SendBoard
 * carrying its type code plus the user's id and parnt, and updateProfessionalBoard posts the whole
 * list as JSON. The checkbox tags set while loading are the type codes that the save step reads
 * back.
 */
package com.telvefen.sdls.activities;

import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.telvefen.sdls.LayerApplication;
import com.telvefen.sdls.R;
import com.telvefen.sdls.base.BaseActivity;
import com.telvefen.sdls.model.NoticeBoardBean;
import com.telvefen.sdls.model.ProfessionalBoard;
import com.telvefen.sdls.net.AsyncSoapRequestUtils;
import com.telvefen.sdls.net.SoapHandlerResponseInterface;
import com.telvefen.sdls.utils.SharePreUtil;
import com.telvefen.sdls.utils.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.zcw.togglebutton.ToggleButton;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会员订阅
 * 
 */
public class MemberSubscriptionActivity extends BaseActivity {

	/**
	 * Push on/off switch; its state is mirrored into the "ToggleOn" preference, and the save click
	 * reads that preference rather than the button itself.
	 */
	@ViewInject(R.id.toggle_button)
	private ToggleButton toggle_button;

	/**
	 * Receives the inflated professional rows; each child holds a cb_first and a cb_second whose
	 * tags carry board type codes.
	 */
	@ViewInject(R.id.ll_add_container)
	private LinearLayout mContanier;

	@ViewInject(R.id.tv_complete)
	private TextView mComplete;

	/**
	 * Fixed notice-type boxes; each maps to one type code both when saving and in
	 * refreshNoticeBoard, e.g. cbImportance to "001" and cbPublicity to "006".
	 */
	@ViewInject(R.id.cb_importance)
	private CheckBox cbImportance;

	@ViewInject(R.id.cb_apply)
	private CheckBox cbApply;

	@ViewInject(R.id.cb_transpond)
	private CheckBox cbTranspond;

	@ViewInject(R.id.cb_hint)
	private CheckBox cbHint;

	@ViewInject(R.id.cb_train)
	private CheckBox cbTrain;

	@ViewInject(R.id.cb_practice)
	private CheckBox cbPractice;

	/**
	 * Tap target that builds the subscription list and saves it.
	 */
	@ViewInject(R.id.ll_right)
	private LinearLayout ll_right;

	@ViewInject(R.id.cb_publicity)
	private CheckBox cbPublicity;

	@Override
	public void initView() {
		// The layout must be set before ViewUtils.inject, or the annotated fields cannot be found
		// and mComplete would still be null on the next lines.
		setContentView(R.layout.member_subscription);
		initTitleBar();
		setTitleBarTitle("会员订阅");
		ViewUtils.inject(this);
		mComplete.setVisibility(View.VISIBLE);

		// Defaulting to true means a user who has never touched the switch is treated as opted in,
		// both here and in the save click.
		boolean ToggleOn = SharePreUtil.getInstance().getBoolean("ToggleOn",
				true);

		if (ToggleOn) {
			toggle_button.setToggleOn();
		} else {
			toggle_button.setToggleOff();
		}

	}

	/**
	 * 注册信鸽推送
	 */
	private void registerXG() {
		// Registration runs asynchronously; both callbacks only log the token or error, so the
		// screen never learns whether it succeeded.
		XGPushConfig.enableDebug(this.getApplicationContext(), true);
		XGPushManager.registerPush(this.getApplicationContext(),
				new XGIOperateCallback() {
					@Override
					public void onSuccess(Object data, int flag) {
						Log.w("TPush", "+++ register push sucess. token:" + data);

					}

					@Override
					public void onFail(Object data, int errCode, String msg) {
						Log.w("TPush", "+++ register push fail. token:" + data
										+ ", errCode:" + errCode + ",msg:" + msg);
					}
				});
	}

	@Override
	public void setListener() {
		// Each change is persisted immediately, so the stored value is what the next save click
		// acts on, even before anything is saved.
		toggle_button.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
				SharePreUtil.getInstance().putBoolean("ToggleOn", on);
			}
		});

		ll_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Push registration follows the preference: false unregisters, while true or
				// never-set registers again on every save click.
				if (!SharePreUtil.getInstance()
						.getBoolean("ToggleOn", true)) {
					XGPushManager
							.unregisterPush(MemberSubscriptionActivity.this
									.getApplicationContext());
				} else {
					registerXG();
				}
				// count stays zero until addToContainer has added rows, e.g. when the professional
				// list failed to load; then only the fixed boxes contribute.
				int count = mContanier.getChildCount();
				List<ProfessionalBoard.SendBoard> sendBoards = new ArrayList<ProfessionalBoard.SendBoard>();
				if (count > 0) {
					for (int i = 0; i < count; i++) {
						CheckBox cb_first = (CheckBox) mContanier.getChildAt(i)
								.findViewById(R.id.cb_first);
						CheckBox cb_second = (CheckBox) mContanier.getChildAt(i)
								.findViewById(R.id.cb_second);
						if (cb_first.isChecked()) {
							// The tag is the board type set by addToContainer; the id of every new
							// entry stays null.
							String type = (String) cb_first.getTag();
							ProfessionalBoard.SendBoard board = new ProfessionalBoard.SendBoard();
							board.id = null;
							board.lfid = mApplication.mUser.id;
							board.parnt = mApplication.mUser.parnt;
							board.type = type;
							sendBoards.add(board);
						}
						if (cb_second.isChecked()) {
							String type = (String) cb_second.getTag();
							ProfessionalBoard.SendBoard board = new ProfessionalBoard.SendBoard();
							board.id = null;
							board.lfid = mApplication.mUser.id;
							board.parnt = mApplication.mUser.parnt;
							board.type = type;
							sendBoards.add(board);
						}
					}
				}

				// Fixed boxes are appended after the professional rows in this order, so a checked
				// "006" lands before "005" in the sent list.
				if (cbImportance.isChecked()) {
					ProfessionalBoard.SendBoard board = new ProfessionalBoard.SendBoard();
					board.type = "001";
					board.id = null;
					board.lfid = mApplication.mUser.id;
					board.parnt = mApplication.mUser.parnt;
					sendBoards.add(board);
				}
				if (cbApply.isChecked()) {
					ProfessionalBoard.SendBoard board = new ProfessionalBoard.SendBoard();
					board.type = "002";
					board.id = null;
					board.lfid = mApplication.mUser.id;
					board.parnt = mApplication.mUser.parnt;
					sendBoards.add(board);
				}
				if (cbTrain.isChecked()) {
					ProfessionalBoard.SendBoard board = new ProfessionalBoard.SendBoard();
					board.type = "003";
					board.id = null;
					board.lfid = mApplication.mUser.id;
					board.parnt = mApplication.mUser.parnt;
					sendBoards.add(board);
				}
				if (cbPractice.isChecked()) {
					ProfessionalBoard.SendBoard board = new ProfessionalBoard.SendBoard();
					board.type = "004";
					board.id = null;
					board.lfid = mApplication.mUser.id;
					board.parnt = mApplication.mUser.parnt;
					sendBoards.add(board);
				}
				if (cbPublicity.isChecked()) {
					ProfessionalBoard.SendBoard board = new ProfessionalBoard.SendBoard();
					board.id = null;
					board.lfid = mApplication.mUser.id;
					board.parnt = mApplication.mUser.parnt;
					board.type = "006";
					sendBoards.add(board);
				}
				if (cbHint.isChecked()) {
					ProfessionalBoard.SendBoard board = new ProfessionalBoard.SendBoard();
					board.type = "005";
					board.id = null;
					board.lfid = mApplication.mUser.id;
					board.parnt = mApplication.mUser.parnt;
					sendBoards.add(board);
				}

				if (cbTranspond.isChecked()) {
					ProfessionalBoard.SendBoard board = new ProfessionalBoard.SendBoard();
					board.id = null;
					board.lfid = mApplication.mUser.id;
					board.parnt = mApplication.mUser.parnt;
					board.type = "007";
					sendBoards.add(board);
				}

				// Sends whatever was collected, even an empty list, which Gson turns into "[]".
				updateProfessionalBoard(sendBoards);
			}
		});

	}

	protected void updateProfessionalBoard(List<ProfessionalBoard.SendBoard> sendBoards) {
		checkNetworkAvailable();
		Gson gson = new Gson();
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("uid", mApplication.mUser.id);
		params.put("parnt", mApplication.mUser.parnt);
		// The list becomes one JSON array string; with a default Gson instance, the null id fields
		// are left out of each element.
		params.put("content", gson.toJson(sendBoards));
		AsyncSoapRequestUtils asyncSoapRequestUtils = new AsyncSoapRequestUtils(
				new SoapHandlerResponseInterface() {

					@Override
					public void onSuccess(String reponse) {
						try {
							// msg is read with getString, so a response without msg throws
							// JSONException, and only a stack trace is printed with no toast.
							JSONObject json = new JSONObject(reponse);
							String msg = json.getString("msg");
							if ("0".equals(msg)) {
								// 修改成功
								ToastUtils
										.showCenterBeautifulToast(
												MemberSubscriptionActivity.this.context,
												"修改成功!", Toast.LENGTH_SHORT)
										.show();
							} else if ("1".equals(msg)) {
								ToastUtils
										.showCenterBeautifulToast(
												MemberSubscriptionActivity.this.context,
												"解析出错!", Toast.LENGTH_SHORT)
										.show();
							} else if ("2".equals(msg)) {
								// 数据库更新失败!
								ToastUtils
										.showCenterBeautifulToast(
												MemberSubscriptionActivity.this.context,
												"数据库更新失败!", Toast.LENGTH_SHORT)
										.show();
							} else if ("3".equals(msg)) {
								// A msg of "3" shows the same success toast as "0". Any other msg
								// value shows nothing.
								ToastUtils
										.showCenterBeautifulToast(
												MemberSubscriptionActivity.this.context,
												"修改成功!", Toast.LENGTH_SHORT)
										.show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure() {
						// Shown when the request itself fails, as opposed to a reply carrying an
						// error code.
						ToastUtils
								.showCenterBeautifulToast(
										MemberSubscriptionActivity.this.context,
										"修改失败!", Toast.LENGTH_SHORT)
								.show();
					}
				});
		// The callbacks above run when the updateDyInfo call on ZylyService returns.
		asyncSoapRequestUtils.asyncSoapRequest("updateDyInfo", "ZylyService",
				params);
	}

	@Override
	public void initData() {

		// The three requests start independently and may finish in any order; only the
		// professional list request shows the loading view.
		loadProfessionalSoapData();
		loadNoticeSoapData();
		// 调用日志相关接口
		saveModLog();
	
	
	}

	private void saveModLog() {
		checkNetworkAvailable();

		LinkedHashMap<String, String> para = new LinkedHashMap<String, String>();
		// Unlike the other requests here, uid comes from LayerApplication.uid rather than
		// mUser.id; the log type sent is the constant "2".
		para.put("uid", LayerApplication.getInstance().uid);
		para.put("parnt", LayerApplication.getInstance().mUser.parnt);
		para.put("osv", android.os.Build.VERSION.RELEASE);
		para.put("os", android.os.Build.MODEL);
		para.put("type", "2");
		new AsyncSoapRequestUtils(new SoapHandlerResponseInterface() {

			@Override
			public void onSuccess(String reponse) {
				Log.i("aaa", reponse + "");

			}

			@Override
			public void onFailure() {

			}
		}).asyncSoapRequest("saveModLog", "LogService", para);
	}

	/**
	 * 加载专业订阅
	 */
	private void loadProfessionalSoapData() {

		checkNetworkAvailable();

		// Dismissed in both callbacks, so the indicator clears on success and on failure alike.
		showLoadingView();

		// [1]通过soap协议请求数据
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("uid", mApplication.mUser.id);
		params.put("parnt", mApplication.mUser.parnt);
		AsyncSoapRequestUtils asyncSoapRequestUtils = new AsyncSoapRequestUtils(
				new SoapHandlerResponseInterface() {

					@Override
					public void onSuccess(String reponse) {
						dismissLoadingView();
						try {
							JSONObject json = new JSONObject(reponse);
							// optString gives "" when msg is missing, so such a response matches
							// neither branch and leaves the container empty.
							String msg = json.optString("msg");
							if ("0".equals(msg)) {
								Gson gson = new Gson();
								// The full response is parsed a second time, now into
								// ProfessionalBoard; its content list drives addToContainer.
								ProfessionalBoard board = gson.fromJson(
										reponse, ProfessionalBoard.class);

								// 若有内容
								if (board.content != null
										&& board.content.size() > 0) {
									List<ProfessionalBoard.Board> content = board.content;
									addToContainer(content);
								}

							} else if ("1".equals(msg)) {
								// 解析出错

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
		asyncSoapRequestUtils.asyncSoapRequest("getZywyhList", "ZylyService",
				params);

	}

	/**
	 * 加载通知公告订阅
	 */
	private void loadNoticeSoapData() {
		checkNetworkAvailable();

		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("uid", mApplication.mUser.id);
		params.put("parnt", mApplication.mUser.parnt);
		AsyncSoapRequestUtils asyncSoapRequestUtils = new AsyncSoapRequestUtils(
				new SoapHandlerResponseInterface() {

					@Override
					public void onSuccess(String reponse) {
						try {
							JSONObject json = new JSONObject(reponse);
							String msg = json.optString("msg");
							if ("0".equals(msg)) {
								Gson gson = new Gson();
								NoticeBoardBean board = gson.fromJson(reponse,
										NoticeBoardBean.class);

								// 若有内容
								if (board.content != null
										&& board.content.size() > 0) {
									// Only checks boxes; a box already checked is never unchecked
									// by this path.
									List<NoticeBoardBean.NoticeBoard> content = board.content;
									refreshNoticeBoard(content);
								}

							} else if ("1".equals(msg)) {
								// 解析出错

							}
						} catch (JSONException e) {

							e.printStackTrace();
						}
					}

					@Override
					public void onFailure() {

					}
				});
		asyncSoapRequestUtils.asyncSoapRequest("getDyTzType", "ZylyService",
				params);
	}

	/**
	 * 会员订阅默认选择
	 * 
	 * @param content
	 */
	protected void refreshNoticeBoard(List<NoticeBoardBean.NoticeBoard> content) {
		// Each entry's type is compared against all seven codes; unknown types are ignored, and
		// duplicates just check the same box again.
		for (NoticeBoardBean.NoticeBoard board : content) {
			if ("001".equals(board.type)) {
				cbImportance.setChecked(true);
			}
			if ("002".equals(board.type)) {
				cbApply.setChecked(true);
			}
			if ("003".equals(board.type)) {
				cbTrain.setChecked(true);
			}
			if ("004".equals(board.type)) {
				cbPractice.setChecked(true);
			}
			if ("006".equals(board.type)) {
				cbPublicity.setChecked(true);
			}
			if ("005".equals(board.type)) {
				cbHint.setChecked(true);
			}
			if ("007".equals(board.type)) {
				cbTranspond.setChecked(true);
			}
		}
	}

	/**
	 * 专业订阅容器添加
	 * 
	 * @param content
	 */
	protected void addToContainer(List<ProfessionalBoard.Board> content) {
		// (size + 1) / 2 rounds up: 5 boards give 3 rows, holding boards 0–1, 2–3 and then 4
		// alone.
		for (int i = 0; i < (content.size() + 1) / 2; i++) {
			View view = getLayoutInflater().inflate(
					R.layout.member_subscription_item, mContanier, false);

			CheckBox cb_first = (CheckBox) view.findViewById(R.id.cb_first);
			CheckBox cb_second = (CheckBox) view.findViewById(R.id.cb_second);

			ProfessionalBoard.Board first = content.get(i * 2);
			cb_first.setTag(first.type);
			cb_first.setText(first.name);
			// An isdy of "0" pre-checks the box; any other value leaves it as inflated.
			if ("0".equals(first.isdy)) {
				cb_first.setChecked(true);
			}

			// Guards the odd last row. Its cb_second keeps no tag and is hidden, so the save
			// loop never reads its null tag.
			if (i * 2 + 1 < content.size()) {
				ProfessionalBoard.Board second = content.get(i * 2 + 1);
				cb_second.setTag(second.type);
				cb_second.setText(second.name);
				if ("0".equals(second.isdy)) {
					cb_second.setChecked(true);
				}
			} else {
				// INVISIBLE rather than GONE keeps the box's space in the row.
				cb_second.setVisibility(View.INVISIBLE);
			}

			// Rows are appended to whatever the container already holds.
			mContanier.addView(view);
		}
	}
}
