package com.telvefen.sdls.fragment.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralmeren.lawsearch.Main;
import com.telvefen.sdls.LayerApplication;
import com.telvefen.sdls.R;
import com.telvefen.sdls.activities.BusinessTrainingActivity;
import com.telvefen.sdls.activities.MemberGuideActivity;
import com.telvefen.sdls.activities.MemberRewardMainActivity;
import com.telvefen.sdls.activities.NoticeActivity;
import com.telvefen.sdls.activities.PersonExchangeActivity;
import com.telvefen.sdls.activities.ProfessionalBoardActivity;
import com.telvefen.sdls.activities.ProfessionalFieldActivity;
import com.telvefen.sdls.base.BaseFragment;
import com.telvefen.sdls.base.MBaseAdapter;
import com.telvefen.sdls.model.MainHasReadInfo;
import com.telvefen.sdls.net.AsyncSoapRequestUtils;
import com.telvefen.sdls.net.SoapHandlerResponseInterface;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会员中心：会员服务的入口宫格；"通知公告"在有未读(getIndexY 的 "002" 项 yflag 为 "1")时显示红点
 */
public class MemberCenterFragment extends BaseFragment {
	public static final String TAG = MemberCenterFragment.class.getName();
	@ViewInject(R.id.gv_member_center)
	private GridView mMemberCenter;
	private MemberCenterAdapter adapter;
	private static final List<String> list = Arrays.asList("通知公告", "业务培训", "会员福利",
			"人才交流", "专业领域", "专业委员会", "办事指南", "法规检索");
	/** 各入口打开的界面，与 list 顺序一致 */
	private static final Class<?>[] SCREENS = new Class<?>[] { NoticeActivity.class,
			BusinessTrainingActivity.class, MemberRewardMainActivity.class, PersonExchangeActivity.class,
			ProfessionalFieldActivity.class, ProfessionalBoardActivity.class, MemberGuideActivity.class, Main.class };
	/** 分页界面从 extras 读取各页签的红点(unread0…)，这里给出页签数 */
	private static final int[] TABS = new int[] { 0, 3, 0, 2, 2, 0, 0, 0 };
	private View view;
	private boolean hasUnread;

	public static MemberCenterFragment newInstance() {
		return new MemberCenterFragment();
	}

	@Override
	public View initView(LayoutInflater inflater) {
		if (view == null) {
			view = inflater.inflate(R.layout.member_center, null);
			ViewUtils.inject(this, view);
		}
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	@Override
	public void setListener(View view, Bundle savedInstanceState) {
		mMemberCenter.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(context, SCREENS[position]);
				// 没有页签的未读信息，红点都不显示
				for (int i = 0; i < TABS[position]; i++) {
					intent.putExtra("unread" + i, 0);
				}
				startActivity(intent);
			}
		});
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		if (adapter == null) {
			adapter = new MemberCenterAdapter(context, list, mMemberCenter);
			mMemberCenter.setAdapter(adapter);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		checkHasUnread();
	}

	/** 查询会员中心("002")是否有未读，有则在"通知公告"上显示红点 */
	private void checkHasUnread() {
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("uid", LayerApplication.mUser != null ? LayerApplication.mUser.username : "");
		params.put("parnt", LayerApplication.mUser != null ? LayerApplication.mUser.parnt : "");
		new AsyncSoapRequestUtils(new SoapHandlerResponseInterface() {
			@Override
			public void onSuccess(String reponse) {
				try {
					JSONObject jsonObject = new JSONObject(reponse);
					if (!"0".equals(jsonObject.optString("result"))) {
						return;
					}
					List<MainHasReadInfo> infos = new Gson().fromJson(jsonObject.optString("content"),
							new TypeToken<List<MainHasReadInfo>>() {}.getType());
					boolean unread = false;
					if (infos != null) {
						for (MainHasReadInfo info : infos) {
							if ("002".equals(info.getType()) && "1".equals(info.getYflag())) {
								unread = true;
							}
						}
					}
					final boolean show = unread;
					Activity activity = getActivity();
					if (activity != null) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								hasUnread = show;
								adapter.notifyDataSetChanged();
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure() {
			}
		}).asyncSoapRequest("getIndexY", "RnewsService", params);
	}

	class MemberCenterAdapter extends MBaseAdapter<String, GridView> {

		public MemberCenterAdapter(Context context, List<String> list, GridView view) {
			super(context, list, view);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = View.inflate(context, R.layout.member_center_item, null);
			// 两列，行高按行数均分宫格的高度
			int rows = (list.size() + 1) / 2;
			view.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,
					mMemberCenter.getHeight() / rows));
			ImageView titlePicture = (ImageView) view.findViewById(R.id.iv_title_picture);
			titlePicture.setImageResource(R.drawable.member_center_icon);
			TextView underTitle = (TextView) view.findViewById(R.id.tv_under_title);
			underTitle.setText((String) getItem(position));
			underTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					position == 0 && hasUnread ? R.drawable.icon_redpoint_1 : 0, 0);
			return view;
		}
	}
}
