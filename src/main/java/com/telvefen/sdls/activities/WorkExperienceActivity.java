/*
 * Shows the WorkExperience list passed in the "workExperiences" extra, lets the user add, edit or
 * delete entries, and returns the edited list to the caller on back. Adding and the swipe "编辑"
 * button open AddWorkExperienceActivity for a result under request code 26 or 28, and
 * onActivityResult folds the returned entry into mWrkExperiences. The swipe "删除" button sends a
 * deleteInfo SOAP request and removes the entry locally only after the server reports success. The
 * field item carries the entry being edited from the swipe handler to onActivityResult.
 */
package com.telvefen.sdls.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.telvefen.sdls.R;
import com.telvefen.sdls.base.BaseActivity;
import com.telvefen.sdls.base.MBaseAdapter;
import com.telvefen.sdls.model.WorkExperience;
import com.telvefen.sdls.net.AsyncSoapRequestUtils;
import com.telvefen.sdls.net.SoapHandlerResponseInterface;
import com.telvefen.sdls.utils.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工作经历
 */
public class WorkExperienceActivity extends BaseActivity {

	@ViewInject(R.id.listView)
	private SwipeMenuListView mListView;

	/**
	 * The same list is shared by the adapter, the result handlers and the back result.
	 */
	private List<WorkExperience> mWrkExperiences;
	private WorkExperienceAdapter mAdapter;
	
	private Intent intent;
	/**
	 * Entry last swiped; the edit result removes this object before adding the edited copy.
	 */
	private WorkExperience item;
	private LinearLayout ll_right;
	private ImageView rightIcon;

	@Override
	public void initView() {
		setContentView(R.layout.work_experience_layout);
		initTitleBar();
		setTitleBarTitle("执业经历");
		setRightIcon(R.drawable.add);
		// Runs after setContentView, so mListView can be found in the inflated layout.
		ViewUtils.inject(this);
		showOrDismissRightIcon(View.VISIBLE);
		ll_right = (LinearLayout) findViewById(R.id.ll_right);
		rightIcon = (ImageView) findViewById(R.id.iv_right);
		rightIcon.setImageResource(R.drawable.add);
	}

	@Override
	public void setListener() {
		ll_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WorkExperienceActivity.this,AddWorkExperienceActivity.class);
				// Request code 26 means a new entry, whose result is appended.
				startActivityForResult(intent, 26);
			}
		});
	}

	@Override
	public void initData() {

		@SuppressWarnings("unchecked")
		List<WorkExperience> list = (List<WorkExperience>) getIntent().getSerializableExtra("workExperiences");

		// A missing or empty extra becomes a new ArrayList, so adds and the back result always
		// have a mutable list.
		if (list != null && list.size() > 0) {
			mWrkExperiences = list;
		} else {
			mWrkExperiences = new ArrayList<>();
		}
		mAdapter = new WorkExperienceAdapter(context, mWrkExperiences);
		mListView.setAdapter(mAdapter);
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "open" item
				SwipeMenuItem openItem = new SwipeMenuItem(getApplicationContext());
				// set item background
				openItem.setBackground(R.color.edit_color);
				// set item width
				openItem.setWidth(dp2px(90));
				// set item title
				openItem.setTitle("编辑");
				// set item title fontsize
				openItem.setTitleSize(18);
				// set item title font color
				openItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(openItem);

				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
				// set item width
				deleteItem.setWidth(dp2px(90));
				// set item title
				deleteItem.setTitle("删除");
				// set item title fontsize
				deleteItem.setTitleSize(18);
				// set item title font color
				deleteItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		mListView.setMenuCreator(creator);
		mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
				item = mWrkExperiences.get(position);
				// index matches the order in which the creator added the items: 0 is edit, 1 is
				// delete.
				switch (index) {
				case 0:
					intent = new Intent(WorkExperienceActivity.this,AddWorkExperienceActivity.class);
					intent.putExtra("workExperience", item);
					startActivityForResult(intent, 28);
					break;
				case 1:
					final WorkExperience workExperience = mWrkExperiences.get(position);
					deleteSoapData(workExperience);
					break;
				}
				return false;
			}
		});
		
	}
	
	/**
	 * 删除执业经历
	 */
	protected void deleteSoapData(final WorkExperience experience) {
		checkNetworkAvailable();
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("id", experience.id);
		
		new AsyncSoapRequestUtils(new SoapHandlerResponseInterface() {
			
			@Override
			public void onSuccess(String reponse) {
				try {
					JSONObject jsonObject = new JSONObject(reponse);
					String error = jsonObject.optString("error");
					// A reply without "error" gives an empty string from optString, counts as a
					// failure and leaves the list as it is.
					if("0".equals(error)){
						ToastUtils.showCenterBeautifulToast(context, "删除成功!", Toast.LENGTH_SHORT).show();
						// The entry is removed by the captured object, not by its position.
						mWrkExperiences.remove(experience);
						mAdapter.notifyDataSetChanged();
					}else{
						ToastUtils.showCenterBeautifulToast(context, "数据库操作出错!", Toast.LENGTH_SHORT).show();
					}
					
				} catch (JSONException e) {
					// Malformed JSON only prints the trace; the list stays unchanged.
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure() {
				
			}
		}).asyncSoapRequest("deleteInfo", "UserService", params);
	}

	/**
	 * 返回时将执业经历列表回传给上一界面
	 */
	@Override
	public void onBackPressed() {
		intent = new Intent(context,MemberLawyerInfoActivity.class);
		// The result must be set before super.onBackPressed finishes the activity, so the caller
		// sees every change made on this screen.
		intent.putExtra("workExperiences", (Serializable)mWrkExperiences);
		setResult(Activity.RESULT_OK, intent);
		super.onBackPressed();
	}
	
	// 从add界面返回添数据需要重新刷新界面
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			switch (requestCode) {
			case 26:
				if (Activity.RESULT_OK == resultCode) {
					WorkExperience experience = (WorkExperience) data.getSerializableExtra("workExperience");
					// New entries always go to the end of the list.
					mWrkExperiences.add(experience);
					mAdapter.notifyDataSetChanged();
				}
				break;
			case 28:
				if(Activity.RESULT_OK == resultCode){
					WorkExperience experience = (WorkExperience) data.getSerializableExtra("workExperience");
					 mWrkExperiences.remove(item);
					 // The edited copy is appended at the end, so editing the first of three
					 // entries moves it to third place.
					 mWrkExperiences.add(experience);
					 mAdapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
		
	private int dp2px(int dp) {
		// Scales by screen density and truncates: 90 dp at density 2.0 gives 180 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}
	
	class WorkExperienceAdapter extends MBaseAdapter<WorkExperience, AbsListView> {

		public WorkExperienceAdapter(Context context, List<WorkExperience> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.work_experience_item, null);
				// The ViewHolder constructor tags the view with itself, so getTag below works for
				// both fresh and recycled rows.
				new ViewHolder(convertView);
			}
			 ViewHolder holder = (ViewHolder) convertView.getTag();
			WorkExperience item = getItem(position);
			holder.tv_date.setText(item.date);
			holder.tv_lawyer_office.setText(item.lawyerOffice);
			holder.tv_type.setText(item.post);
			return convertView;
		}

		class ViewHolder {

			TextView tv_date;
			TextView tv_lawyer_office;
			TextView tv_type;

			public ViewHolder(View view) {
				this.tv_date = (TextView) view.findViewById(R.id.tv_date);
				this.tv_lawyer_office = (TextView) view.findViewById(R.id.tv_lawyer_office);
				this.tv_type = (TextView) view.findViewById(R.id.tv_type);
				view.setTag(this);
			}
		}
	}
}
