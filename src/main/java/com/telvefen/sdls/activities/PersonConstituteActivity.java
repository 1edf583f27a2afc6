/*
 * Shows the members of three positions in an expandable list. initData requests type "010", whose
 * content is a comma-separated string. Its first three names become the group headings and map to
 * the types "011", "012" and "013" in mTypeTable. Expanding a group requests its type and
 * collapses the others. That reply stores its "contents" text in mChildData under its "titles"
 * value, and the adapter looks children up by group heading, so a group's row fills only when the
 * reply's titles equals that heading.
 */
package com.telvefen.sdls.activities;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvefen.sdls.R;
import com.telvefen.sdls.base.BaseActivity;
import com.telvefen.sdls.net.AsyncSoapRequestUtils;
import com.telvefen.sdls.net.SoapHandlerResponseInterface;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonConstituteActivity extends BaseActivity {

	private static final String TAG = "PersonConsititute";
	/**
	 * Group headings in display order, filled from the "010" reply.
	 */
	private List<String> mGroupStrings = new ArrayList<String>();
	/**
	 * Maps the titles value of a reply to a one-item list holding its contents text.
	 */
	private HashMap<String, List<String>> mChildData = new HashMap<String, List<String>>();
	private ExpandAdapter mAdapter = null;
	@ViewInject(R.id.listView)
	private ExpandableListView mListView;
	/**
	 * Maps a group heading to the type code sent when that group is expanded.
	 */
	private HashMap<String, String> mTypeTable = new HashMap<String, String>(); // SOAP，请求的类型--
																				// 所有职位ID

	@Override
	public void initView() {
		setContentView(R.layout.person_constitute_layout);
		initTitleBar();
		setTitleBarTitle("人员组成");
		showOrDismissRightIcon(View.INVISIBLE);
		ViewUtils.inject(this);
		mAdapter = new ExpandAdapter();
		mListView.setAdapter(mAdapter);
		/**
		 * 展开某项时请求相应数据
		 */
		mListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

			@Override
			public void onGroupExpand(int groupPosition) {
				// Looks up the type by the heading text and requests it on every expansion,
				// including repeat ones.
				String type = mTypeTable.get(mGroupStrings.get(groupPosition));
				loadDataByType(type);
				// 展开一项后收起其他
				for (int i = 0; i < mAdapter.getGroupCount(); i++) {
					if (groupPosition != i && mListView.isGroupExpanded(i)) {
						mListView.collapseGroup(i);
					}
				}
			}
		});
	}

	@Override
	public void setListener() {

	}

	/**
	 * The "010" reply supplies the group headings and nothing else.
	 */
	@Override
	public void initData() {
		// 请求三个职位名称
		loadDataByType("010");
	}

	/**
	 * 请求数据
	 * 
	 * @param type
	 */
	private void loadDataByType(final String type) {
		showLoadingView();
		checkNetworkAvailable();
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("type", type);
		AsyncSoapRequestUtils soapRequestUtils = new AsyncSoapRequestUtils(new SoapHandlerResponseInterface() {

			@Override
			public void onSuccess(String reponse) {
				dismissLoadingView();
				Log.d(TAG, "人员组成 response is " + reponse);
				JSONObject jo;
				try {
					jo = new JSONObject(reponse);
					String msg = jo.optString("msg");// 判断是否成功
					if ("0".equals(msg)) {
						// The captured type tells the two reply shapes apart: a plain
						// comma-separated string for "010", and an object with titles and contents
						// for the member requests.
						if (type.equals("010")) {// 请求的三个职位名称
							String str = jo.optString("content");
							// Only the first three parts are used, so "A,B,C,D" yields the groups
							// A, B and C, and D is ignored.
							String str_s[] = str.split(",");
							String[] strs = { str_s[0], str_s[1], str_s[2] };
							// 将得到的数据保存到图中
							mTypeTable.put(strs[0], "011");
							mTypeTable.put(strs[1], "012");
							mTypeTable.put(strs[2], "013");
							Collections.addAll(mGroupStrings, strs);
						} else {
							JSONObject jsonObject = jo.optJSONObject("content");
							String contents = jsonObject.optString("contents");
							String titles = jsonObject.optString("titles");
							List<String> list_persons = new ArrayList<String>();
							list_persons.add(contents);
							// A later reply with the same titles replaces the earlier list.
							mChildData.put(titles, list_persons);
						}
						// Both branches refresh the list, so new headings or new members appear
						// right away.
						mAdapter.notifyDataSetChanged();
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
		soapRequestUtils.asyncSoapRequest("XhjjInfo", "RnewsService", params);
	}

	/**
	 * 适配器
	 * 
	 */
	class ExpandAdapter extends BaseExpandableListAdapter {

		@Override
		public int getGroupCount() {
			return mGroupStrings.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Each group always has exactly one child row, which holds every member line.
			return 1;
		}

		@Override
		public String getGroup(int groupPosition) {
			return mGroupStrings.get(groupPosition);
		}

		@Override
		public List<String> getChild(int groupPosition, int childPosition) {
			// Returns null until the group's members have been stored under its heading.
			return mChildData.get(mGroupStrings.get(groupPosition));
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			GroupViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new GroupViewHolder();
				convertView = View.inflate(context, R.layout.group_item_layout, null);
				viewHolder.mGroupName = (TextView) convertView.findViewById(R.id.group_name);
				viewHolder.mIndicator = (ImageView) convertView.findViewById(R.id.group_indicator);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (GroupViewHolder) convertView.getTag();
			}

			viewHolder.mGroupName.setText(getGroup(groupPosition));
			viewHolder.mGroupName.setTag(getGroup(groupPosition));
			// The arrow image follows the group's expanded state.
			if (isExpanded) {
				viewHolder.mIndicator.setImageResource(R.drawable.drawable_expand_open);
			} else {
				viewHolder.mIndicator.setImageResource(R.drawable.drawable_expand_close);
			}
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			ChildViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ChildViewHolder();
				convertView = View.inflate(context, R.layout.person_constitute_layout_ex_child_item, null);
				viewHolder.mChildren = (LinearLayout) convertView.findViewById(R.id.persion_ex_child_item_name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ChildViewHolder) convertView.getTag();
			}
			// Until the members arrive the child row stays empty.
			if (mChildData.isEmpty() || getChild(groupPosition, childPosition) == null) {
				viewHolder.mChildren.removeAllViews();
				return convertView;
			}
			List<String> childs = getChild(groupPosition, childPosition);
			if (childs != null) {
				// Recycled rows may still hold another group's lines, so they are cleared before
				// the new lines are added.
				viewHolder.mChildren.removeAllViews();
				for (String child : childs) {
					TextView tv = new TextView(context);
					tv.setTextColor(getResources().getColor(R.color.person_constitute_color));
					tv.setText(child);
					viewHolder.mChildren.addView(tv);
				}
			}

			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Member rows cannot be selected.
			return false;
		}

		class GroupViewHolder {
			TextView mGroupName;
			ImageView mIndicator;
		}

		class ChildViewHolder {
			LinearLayout mChildren;
		}

	}
}
