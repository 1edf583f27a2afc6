/*
 * Presents the speciality list from the SOAP getYwzcList call as two check boxes per row,
 * pre-ticks the entries named in the incoming value extra, and lets the user save up to three of
 * them. mChangeListener holds the ticked IDs in mChecked and refuses a fourth. The complete
 * handler rescans the rows, builds comma-joined ID and name strings, and sends the IDs through an
 * update call. A reply whose error field is "0" returns the names to the caller as "value" with
 * RESULT_OK and closes the screen.
 */
package com.telvefen.sdls.activities;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvefen.sdls.LayerApplication;
import com.telvefen.sdls.R;
import com.telvefen.sdls.base.BaseActivity;
import com.telvefen.sdls.model.Speciality;
import com.telvefen.sdls.net.AsyncSoapRequestUtils;
import com.telvefen.sdls.net.SoapHandlerResponseInterface;
import com.telvefen.sdls.utils.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述： 专业擅长
 * 
 */
public class SpecialityFirmActivity extends BaseActivity {

	// 接受的参数
	private String attrName, value;
	/**
	 * 动态添加的布局到此布局下
	 */
	@ViewInject(R.id.ll_add_container)
	private LinearLayout mContanier;// add dynamic container
	@ViewInject(R.id.ll_right)
	private LinearLayout ll_right;
	/**
	 * 存储拿到的数据 集合
	 */
	private List<Speciality> mSpecialitys;

	/**
	 * 记录选择的内容ID
	 */
	private List<String> mChecked = new ArrayList<String>();

	/**
	 * Set only in the success branch of the update reply, where it carries the saved names back
	 * via setResult.
	 */
	protected Intent mIntent;

	@ViewInject(R.id.tv_complete)
	private TextView mComplete;

	/**
	 * The extras are read before any view exists; value stays null when the caller passes none,
	 * which isSelected treats as nothing to preselect.
	 */
	@Override
	public void initView() {
		// 接受的参数
		attrName = getIntent().getStringExtra("attrName");
		value = getIntent().getStringExtra("value");
		setContentView(R.layout.speciality_layout);
		initTitleBar();
		setTitleBarTitle("业务专长");
		ViewUtils.inject(this);
		mComplete.setVisibility(View.VISIBLE);
	}

	@Override
	public void setListener() {
		// 完成按钮
		ll_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Separate counters for first- and second-column ticks; only their sum matters, so
				// one plus three gives 4 and stops the save.
				int n = 0, m = 0;
				// 底层布局 chidview
				int count = mContanier.getChildCount();
				// 记录业务专长的id
				StringBuilder stringBuilder = new StringBuilder();
				StringBuilder text = new StringBuilder();
				if (count > 0) {
					// 获取业务专长的id
					for (int i = 0; i < count; i++) {
						// The two ids repeat in every inflated row, so each box is looked up
						// within that row's view.
						CheckBox cb_first = (CheckBox) (mContanier.getChildAt(i).findViewById(R.id.cb_first));
						CheckBox cb_second = ((CheckBox) mContanier.getChildAt(i).findViewById(R.id.cb_second));
						// 每行有两个对勾按钮，第一个被选中时记录它的ID和文本
						if (cb_first.isChecked()) {
							String cid = (String) cb_first.getTag();
							String firstText = cb_first.getText().toString();
							text.append(firstText + ",");
							if (!TextUtils.isEmpty(cid)) {
								// Each ID and name is followed by a comma; before saving,
								// substring(0, length - 1) drops the last one, so IDs 4 and 9 are
								// sent as "4,9".
								stringBuilder.append(cid + ",");
							}
							n++;
						}
						// 第二个对勾按钮
						if (cb_second.isChecked()) {
							String cid = (String) cb_second.getTag();
							String secondText = cb_second.getText().toString();
							text.append(secondText + ",");
							if (!TextUtils.isEmpty(cid)) {
								stringBuilder.append(cid + ",");
							}
							m++;
						}
					}
				}
				// Backs up mChangeListener's limit at save time: with more than three ticks no
				// request is sent.
				if (n + m > 3) {
					ToastUtils.showCenterBeautifulToast(context, "最多只能选择3种业务专长!", Toast.LENGTH_SHORT).show();
					return;
				}
				// 最终的结果
				String ywzc = stringBuilder.toString();
				// 最终的文本
				String ywzcText = text.toString();
				// 有选择时才去更新
				if (!TextUtils.isEmpty(ywzc)) {
					// 去更新
					updateSpeciality(ywzc.substring(0, stringBuilder.length() - 1),
							ywzcText.substring(0, text.length() - 1));
				} else {
					// Reached when the ID string is empty, that is with no ticked boxes or only
					// untagged ones.
					ToastUtils.showCenterBeautifulToast(context, "请选择", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * 更新到数据库上
	 * 
	 * @param ywzc(业务专长的标识)
	 * @param ywzcText（业务专长的文本形式）
	 */
	private void updateSpeciality(final String ywzc, final String ywzcText) {
		checkNetworkAvailable();
		// 请求参数
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		// LayerApplication.mUser supplies the user's id and parnt and must be non-null here; the
		// LinkedHashMap keeps the four parameters in insertion order for the request.
		params.put("id", LayerApplication.mUser.id);
		params.put("attrName", attrName);
		params.put("value", ywzc);
		params.put("parnt", LayerApplication.mUser.parnt);
		new AsyncSoapRequestUtils(new SoapHandlerResponseInterface() {

			@Override
			public void onSuccess(String reponse) {
				try {
					// Success needs the reply's "error" field to be exactly "0"; a missing field
					// gives an empty string from optString and takes the error toast.
					String error = new JSONObject(reponse).optString("error");
					if ("0".equals(error)) {
						ToastUtils.showCenterBeautifulToast(context, "修改成功!", Toast.LENGTH_SHORT).show();
						mIntent = new Intent(context, MemberLawyerInfoActivity.class);
						// 返回的时候 返回更新的业务专长文本信息
						mIntent.putExtra("value", ywzcText);
						// setResult precedes finish so the caller gets RESULT_OK together with the
						// saved names.
						setResult(RESULT_OK, mIntent);
						finish();
					} else {
						ToastUtils.showCenterBeautifulToast(context, "数据库操作出错!", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Unlike a non-zero error code, a reply that is not valid JSON gets the
					// parsing-error message.
					ToastUtils.showCenterBeautifulToast(context, "数据解析出错!", Toast.LENGTH_SHORT).show();
				}
			}

			// A failed update request leaves the screen open and shows nothing.
			@Override
			public void onFailure() {
			}
		}).asyncSoapRequest("update", "UserService", params);

	}

	@Override
	public void initData() {
		mSpecialitys = new ArrayList<Speciality>();
		loadSoapData();

	}

	/**
	 * 描述： 根据条目动态添加布局到底层view上
	 * 
	 * @param specialitys
	 */
	private void addToContainer(List<Speciality> specialitys) {
		// 因为布局每一行是两个对勾按钮 所有size的size要除于 2
		int size = (specialitys.size() + 1) / 2;
		// Row i holds items 2i and 2i+1; with 7 items there are (7+1)/2 = 4 rows, and the fourth
		// row's second box stays blank because 7 is not less than 7.
		for (int i = 0; i < size; i++) {
			// Passing the container with attachToRoot false gives the row its layout params
			// without attaching it; addView below does that.
			View view = getLayoutInflater().inflate(R.layout.speciality_layout_item, mContanier, false);
			CheckBox cb_first = (CheckBox) view.findViewById(R.id.cb_first);
			CheckBox cb_second = (CheckBox) view.findViewById(R.id.cb_second);
			// 切记必须要加tag
			cb_first.setTag(specialitys.get(i * 2).cid); // 0 2 4 6
			cb_first.setText(specialitys.get(i * 2).cname); // 0 2 4 6
			if ((i * 2 + 1) < specialitys.size()) {
				cb_second.setTag(specialitys.get(i * 2 + 1).cid); // 1 3 5 7
				cb_second.setText(specialitys.get(i * 2 + 1).cname); // 1 3 5 7
			}

			// 对启动事件监听器
			cb_first.setOnCheckedChangeListener(mChangeListener);
			// Both boxes share one listener, attached before refreshChecked so that preselection
			// also updates mChecked.
			cb_second.setOnCheckedChangeListener(mChangeListener);
			// 添加布局
			mContanier.addView(view);
		}

	}

	/**
	 * 描述：加载服务器返回的数据
	 */
	private void loadSoapData() {
		showLoadingView();
		checkNetworkAvailable();
		// 请求参数
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		new AsyncSoapRequestUtils(new SoapHandlerResponseInterface() {

			@Override
			public void onSuccess(String reponse) {
				// The loading view is dismissed first in both callbacks; Gson parses the response
				// into a Speciality list, and a null or empty list adds no rows.
				dismissLoadingView();
				Gson gson = new Gson();
				List<Speciality> specialities = gson.fromJson(reponse, new TypeToken<List<Speciality>>() {
				}.getType());
				if (specialities != null && specialities.size() > 0) {
					// refreshChecked can only tick rows after addToContainer has inflated them, so
					// the two calls stay in this order.
					mSpecialitys.addAll(specialities);
					// 动态条目添加到主布局上
					addToContainer(mSpecialitys);
					refreshChecked(); // 设置默认选中的条目。
				}
			}

			@Override
			public void onFailure() {
				dismissLoadingView();
			}
		}).asyncSoapRequest("getYwzcList", "UserService", params);
	}

	/**
	 * 从上一个layout获取传值，设置默认选中的值
	 */
	protected void refreshChecked() {

		// Boxes are visited row by row, first then second; once three are ticked, each further
		// match is unticked again by mChangeListener.
		int count = mContanier.getChildCount();
		if (count > 0) {
			for (int i = 0; i < count; i++) {
				CheckBox cb_first = (CheckBox) (mContanier.getChildAt(i).findViewById(R.id.cb_first));
				CheckBox cb_second = ((CheckBox) mContanier.getChildAt(i).findViewById(R.id.cb_second));
				// Matching is by whole comma-separated name of the passed value; an empty box text
				// never matches.
				if (isSelected(cb_first.getText().toString())) {
					cb_first.setChecked(true);
				}
				if (isSelected(cb_second.getText().toString())) {
					cb_second.setChecked(true);
				}
			}
		}

	}

	/**
	 * Returns true when name equals any comma-separated part of value after trimming, so value "X
	 * , Y" matches a box labelled "Y" but not one labelled "Y ".
	 */
	private boolean isSelected(String name) {
		if (value == null || TextUtils.isEmpty(name)) {
			return false;
		}
		for (String item : value.split(",")) {
			if (item.trim().equals(name)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 记录选中的ID，超过3个时取消本次选择
	 */
	private CompoundButton.OnCheckedChangeListener mChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// The tag was set from the speciality's cid in addToContainer; an untagged box gives
			// null.
			String cid = (String) buttonView.getTag();
			if (isChecked) {
				mChecked.add(cid);
			} else { // 记录选择的ID并放在集合中
				// Unticking removes the first matching ID from mChecked.
				mChecked.remove(cid);
			}
			// 限制添加的个数
			if (mChecked.size() > 3) {
				// The fourth ID is taken out again before unticking; setChecked(false) calls back
				// into this method, whose remove then finds nothing, so mChecked holds three IDs.
				mChecked.remove(cid);
				buttonView.setChecked(false);
				ToastUtils.showCenterBeautifulToast(context, "最多只能选择3种业务专长!", Toast.LENGTH_SHORT).show();
				return;
			}

		}
	};
}
