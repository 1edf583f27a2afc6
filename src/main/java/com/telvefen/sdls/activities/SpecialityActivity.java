/*
 * Lets the user pick at most three specialities from a list fetched over SOAP and saves the choice
 * back to the server. initView reads the attrName and value extras and injects views; initData
 * loads the list, which addToContainer lays out two check boxes per row before refreshChecked
 * ticks those whose names appear in value. Every tick passes through mChangeListener, which keeps
 * the selected IDs in mChecked capped at three. The complete button joins the checked IDs and
 * names with commas, sends the IDs, and on success returns the names to the caller and finishes.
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
 * 描述：业务专长
 */
public class SpecialityActivity extends BaseActivity {

	// 接受的参数
	private String attrName, value;
	/**
	 * Only assigned after a successful update, to carry the comma-separated names back through
	 * setResult.
	 */
	protected Intent mIntent;
	// 动态添加的布局到此布局下
	@ViewInject(R.id.ll_add_container)
	private LinearLayout mContanier;// add dynamic container
	@ViewInject(R.id.ll_right)
	private LinearLayout ll_right;
	// 存储拿到的数据 集合
	private List<Speciality> mSpecialitys;
	@ViewInject(R.id.tv_complete)
	private TextView mComplete;

	/**
	 * 记录选择的内容ID
	 */
	private List<String> mChecked = new ArrayList<String>();

	@Override
	public void initView() {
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
				// n and m count ticked first and second boxes; the cap is tested on their sum, so
				// two first-column and two second-column ticks give 4 and the save is refused.
				int n = 0, m = 0;
				int count = mContanier.getChildCount();
				// 记录ID
				StringBuilder stringBuilder = new StringBuilder();
				// 记录业务专长
				StringBuilder text = new StringBuilder();
				/**
				 * 遍历底层布局的每一行
				 */
				if (count > 0) {
					for (int i = 0; i < count; i++) {
						// Each row is one inflated speciality_layout_item, so the same two ids are
						// looked up inside every child rather than in the activity.
						CheckBox cb_first = (CheckBox) (mContanier.getChildAt(i).findViewById(R.id.cb_first));
						CheckBox cb_second = ((CheckBox) mContanier.getChildAt(i).findViewById(R.id.cb_second));
						/**
						 * 每行有两个对勾按钮，两个都要判断
						 */
						if (cb_first.isChecked()) {
							// 获取的tag其实 就是 每个业务专长的ID
							String cid = (String) cb_first.getTag();
							// 获取的text实在是业务专长的名称
							String firstText = cb_first.getText().toString();
							text.append(firstText + ",");
							if (!TextUtils.isEmpty(cid)) {
								// Every entry ends with a comma; the trailing one is cut off with
								// substring(0, length - 1) before saving, so ticks with IDs 3 and
								// 7 give "3,7" and names A and B give "A,B".
								stringBuilder.append(cid + ",");
							}
							n++;
						}

						if (cb_second.isChecked()) {
							// 获取的tag其实 就是 每个业务专长的ID
							String cid = (String) cb_second.getTag();
							// 获取的text实在是业务专长的名称
							String secondText = cb_second.getText().toString();
							// 记录业务专长
							text.append(secondText + ",");
							// 记录id
							if (!TextUtils.isEmpty(cid)) {
								stringBuilder.append(cid + ",");
							}
							m++;
						}
					}
				}
				// 提示吐司： 最多添加3种业务专长
				if (n + m > 3) {
					// Returning here keeps any request from being sent while more than three boxes
					// are ticked; mChangeListener already unticks a fourth box, so this is a
					// second guard.
					ToastUtils.showCenterBeautifulToast(context, "最多只能选择3种业务专长!", Toast.LENGTH_SHORT).show();
					return;
				}
				// 记录ID
				String ywzc = stringBuilder.toString();
				// 记录业务专长
				String ywzcText = text.toString();
				// 做一个判断如果为空 不能进行下一步操作，提示用户去进行操作
				if (!TextUtils.isEmpty(ywzc)) {
					// 去更新 业务专长 两个参数一个是 业务专长ID 一个是 业务专长
					updateSpeciality(ywzc.substring(0, stringBuilder.length() - 1),
							ywzcText.substring(0, text.length() - 1));
				} else {
					// Shown when no ticked box carried a non-empty ID, including when nothing is
					// ticked at all.
					ToastUtils.showCenterBeautifulToast(context, "请选择", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * @param ywzc(业务专长的ID，逗号分隔)
	 * @param ywzcText(业务专长的名称，逗号分隔)
	 * 
	 */
	private void updateSpeciality(final String ywzc, final String ywzcText) {
		// 更新数据库操作
		checkNetworkAvailable();
		// 请求参数
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		// The user's id and parnt come from LayerApplication.mUser, which must be non-null when
		// this screen saves; value carries only the IDs, while the names are kept for the result.
		params.put("id", LayerApplication.mUser.id);
		params.put("attrName", attrName);
		params.put("value", ywzc);
		params.put("parnt", LayerApplication.mUser.parnt);
		new AsyncSoapRequestUtils(new SoapHandlerResponseInterface() {

			@Override
			public void onSuccess(String reponse) {
				try {
					// optString yields an empty string when "error" is absent, so only an explicit
					// "0" counts as success; a reply that is not a JSON object lands in the catch.
					String error = new JSONObject(reponse).optString("error");
					if ("0".equals(error)) {
						ToastUtils.showCenterBeautifulToast(context, "修改成功!", Toast.LENGTH_SHORT).show();
						mIntent = new Intent(context, MemberLawyerInfoActivity.class);
						// 返回的时候 返回更新的业务专长文本信息
						mIntent.putExtra("value", ywzcText);
						// The caller receives the comma-joined names, not the IDs, under "value",
						// the same form this screen reads from its own "value" extra for
						// preselection.
						setResult(RESULT_OK, mIntent);
						finish();
					} else {
						ToastUtils.showCenterBeautifulToast(context, "数据库操作出错!", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtils.showCenterBeautifulToast(context, "数据库操作出错!", Toast.LENGTH_SHORT).show();
				}
			}

			// A failed update shows no message and the screen stays open with its ticks unchanged.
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
		// Rounds up so an odd count gets a final half-filled row: 5 specialities give (5+1)/2 = 3
		// rows holding items 0-1, 2-3 and 4, with the last row's second box left without tag or
		// text.
		int size = (specialitys.size() + 1) / 2;
		for (int i = 0; i < size; i++) {
			// Inflating with the container as parent but attachToRoot false gives the row the
			// container's layout params; addView attaches it below.
			View view = getLayoutInflater().inflate(R.layout.speciality_layout_item, mContanier, false);
			CheckBox cb_first = (CheckBox) view.findViewById(R.id.cb_first);
			CheckBox cb_second = (CheckBox) view.findViewById(R.id.cb_second);
			// 切记必须要加tag
			cb_first.setTag(specialitys.get(i * 2).cid);
			cb_first.setText(specialitys.get(i * 2).cname);
			if ((i * 2 + 1) < specialitys.size()) {
				cb_second.setTag(specialitys.get(i * 2 + 1).cid);
				cb_second.setText(specialitys.get(i * 2 + 1).cname);
			}
			// Listeners go on before refreshChecked runs, so its setChecked calls also pass
			// through mChangeListener and fill mChecked.
			cb_first.setOnCheckedChangeListener(mChangeListener);
			cb_second.setOnCheckedChangeListener(mChangeListener);
			mContanier.addView(view);
		}

	}

	// 请求参数
	private void loadSoapData() {
		showLoadingView();
		checkNetworkAvailable();
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		new AsyncSoapRequestUtils(new SoapHandlerResponseInterface() {

			@Override
			public void onSuccess(String reponse) {
				// Gson maps the response, expected as a JSON array, to a Speciality list; a null
				// or empty result adds no rows.
				dismissLoadingView();
				Gson gson = new Gson();
				List<Speciality> specialities = gson.fromJson(reponse, new TypeToken<List<Speciality>>() {
				}.getType());
				if (specialities != null && specialities.size() > 0) {
					// refreshChecked must follow addToContainer, since it only walks rows already
					// in the container.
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
		// If more than three names in value match, boxes are ticked row by row, first then second,
		// and mChangeListener unticks each one past the third as it is set.
		int count = mContanier.getChildCount();
		if (count > 0) {
			for (int i = 0; i < count; i++) {
				CheckBox cb_first = (CheckBox) (mContanier.getChildAt(i).findViewById(R.id.cb_first));
				CheckBox cb_second = ((CheckBox) mContanier.getChildAt(i).findViewById(R.id.cb_second));
				// Matching is by whole name among the comma-separated entries of the passed value;
				// an empty box text never matches.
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
	 * Splits value on commas and trims each part before an exact comparison, so value "A, B"
	 * selects a box labelled "B" but not one labelled "b".
	 */
	private boolean isSelected(String name) {
		if (value == null || TextUtils.isEmpty(name)) {
			return false;
		}
		for (String s : value.split(",")) {
			if (name.equals(s.trim())) {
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
			// The tag holds the speciality ID set in addToContainer; a box without one contributes
			// null.
			String cid = (String) buttonView.getTag();
			if (isChecked) {
				mChecked.add(cid);
			} else { // 记录选择的ID并放在集合中
				// List.remove(Object) drops only the first entry equal to this ID string.
				mChecked.remove(cid);
			}
			// 限制添加的个数
			if (mChecked.size() > 3) {
				// When a fourth ID arrives it is removed again and the box unticked; that
				// setChecked(false) re-enters this method with isChecked false, whose remove finds
				// the ID already gone, leaving three.
				mChecked.remove(cid);
				buttonView.setChecked(false);
				ToastUtils.showCenterBeautifulToast(context, "最多只能选择3种业务专长!", Toast.LENGTH_SHORT).show();
				return;
			}

		}
	};
}
