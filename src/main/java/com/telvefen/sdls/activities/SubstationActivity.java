/*
 * Shows an editable list of Substation records received in the "substations" intent extra, and
 * hands the edited list back when the user presses back. Adding, tapping a row and the swipe "编辑"
 * button all open AddSubstationActivity for a result under request code 43 or 44, and
 * onActivityResult merges the returned record into mSubstations. The swipe "删除" button sends a
 * deleteInfo SOAP request and drops the record locally only after the server reports success. The
 * fields item and flag carry the row being edited from the click handlers to onActivityResult, so
 * an edit result is always applied to the row that was clicked last.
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
import android.widget.AdapterView;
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
import com.telvefen.sdls.model.Substation;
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
 * 分所信息
 * 
 */
public class SubstationActivity extends BaseActivity {

	/**
	 * Filled by ViewUtils.inject in initView, so it is null until that call has run.
	 */
	@ViewInject(R.id.listView)
	private SwipeMenuListView mListView;

	/**
	 * The same list is given to the adapter, changed by the add, edit and delete handlers, and
	 * returned in onBackPressed.
	 */
	private List<Substation> mSubstations;
	private SubstationAdapter mAdapter;
	
	private Intent intent;
	/**
	 * Record of the row last tapped or swiped; the edit result in onActivityResult removes this
	 * object before inserting the edited copy.
	 */
	private Substation item;
	private LinearLayout ll_right;
	private ImageView rightIcon;
	 /**
	  * Index of that same row, used to put the edited record back at its old position.
	  */
	 private int flag = 0 ;

	@Override
	public void initView() {
		setContentView(R.layout.substation_layout);
		initTitleBar();
		setTitleBarTitle("分所信息");
		// Must come after setContentView, because the injected views are looked up in the inflated
		// layout.
		ViewUtils.inject(this);
		showOrDismissRightIcon(View.VISIBLE);
		// setListener uses ll_right, so it relies on this lookup having run first.
		ll_right = (LinearLayout) findViewById(R.id.ll_right);
		rightIcon = (ImageView) findViewById(R.id.iv_right);
		rightIcon.setImageResource(R.drawable.add);
	}

	@Override
	public void setListener() {
		ll_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				intent = new Intent(SubstationActivity.this,AddSubstationActivity.class);
				// Request code 43 marks a new record, whose result onActivityResult appends.
				startActivityForResult(intent, 43);
			}
		});
	}

	@Override
	public void initData() {

		@SuppressWarnings("unchecked")
		List<Substation> list = (List<Substation>) getIntent().getSerializableExtra("substations");

		// A missing or empty extra is replaced with a new ArrayList, so later adds and the back
		// result always work on a mutable list.
		if (list != null && list.size() > 0) {
			mSubstations = list;
		} else {
			mSubstations = new ArrayList<>();
		}
		mAdapter = new SubstationAdapter(context, mSubstations);
		mListView.setAdapter(mAdapter);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position and object are both kept so that the edit result can replace this row
				// in place.
				flag = position;
				item = mSubstations.get(position);
				intent = new Intent(SubstationActivity.this,AddSubstationActivity.class);
				intent.putExtra("substation", mSubstations.get(position));
				startActivityForResult(intent, 44);
			}
		});
		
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
				flag = position;
				item = mSubstations.get(position);
				// index follows the order in which the creator added the items: 0 is edit, 1 is
				// delete.
				switch (index) {
				case 0:
					intent = new Intent(SubstationActivity.this,AddSubstationActivity.class);
					intent.putExtra("substation", item);
					startActivityForResult(intent, 44);
					break;
				case 1:
					final Substation substation = mSubstations.get(position);
					// The row is not removed here; deleteSoapData removes it only once the server
					// confirms.
					deleteSoapData(substation);
					break;
				}
				return false;
			}
		});
		
	}
	
	/**
	 * 删除分所信息
	 */
	protected void deleteSoapData(final Substation substation) {
		checkNetworkAvailable();
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		// The server is given only the record's id.
		params.put("id", substation.id);
		
		new AsyncSoapRequestUtils(new SoapHandlerResponseInterface() {
			
			@Override
			public void onSuccess(String reponse) {
				try {
					JSONObject jsonObject = new JSONObject(reponse);
					String error = jsonObject.optString("error");
					// optString returns an empty string when "error" is absent, so such a reply
					// counts as a failure and the list is left unchanged.
					if("0".equals(error)){
						ToastUtils.showCenterBeautifulToast(context, "删除成功!", Toast.LENGTH_SHORT).show();
						// Removal goes by the captured object rather than by its position.
						mSubstations.remove(substation);
						mAdapter.notifyDataSetChanged();
					}else{
						ToastUtils.showCenterBeautifulToast(context, "数据库操作出错!", Toast.LENGTH_SHORT).show();
					}
					
				} catch (JSONException e) {
					// Malformed JSON only prints the trace: nothing is removed and no toast
					// appears.
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure() {
				
			}
		}).asyncSoapRequest("deleteInfo", "UserService", params);
	}

	/**
	 * 返回时将分所列表回传给上一界面
	 */
	@Override
	public void onBackPressed() {
		intent = new Intent(context,MemberLawyerOfficeInfoActivity.class);
		// The list is set as the result before super.onBackPressed finishes the activity, so the
		// caller receives every add, edit and delete made here.
		intent.putExtra("substations", (Serializable)mSubstations);
		setResult(Activity.RESULT_OK, intent);
		super.onBackPressed();
	}
	
	// 从add界面返回添数据需要重新刷新界面
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			switch (requestCode) {
			case 43:
				if (Activity.RESULT_OK == resultCode) {
					Substation substation = (Substation) data
							.getSerializableExtra("substation");
					// A new record always goes to the end of the list.
					mSubstations.add(substation);
					mAdapter.notifyDataSetChanged();
				}
				break;
			case 44:
				if(Activity.RESULT_OK == resultCode){
					Substation substation = (Substation) data.getSerializableExtra("substation");
					// A result that carries no record leaves the list untouched.
					if(substation == null) return;
					mSubstations.remove(item);
					// Example: editing the third row sets flag to 2; item is removed, and the
					// returned copy is inserted at index 2, so the other rows keep their order.
					mSubstations.add(flag, substation);
					 mAdapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
		
	private int dp2px(int dp) {
		// applyDimension multiplies by the screen density and the cast truncates the result; 90 dp
		// at density 1.5 gives 135 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}
	
	class SubstationAdapter extends MBaseAdapter<Substation, AbsListView> {

		public SubstationAdapter(Context context, List<Substation> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.substation_item, null);
				// The ViewHolder constructor stores itself as the view's tag, which is why the
				// cast below works for new and recycled rows alike.
				new ViewHolder(convertView);
			}
			 ViewHolder holder = (ViewHolder) convertView.getTag();
			 Substation item = getItem(position);
			// Rows are numbered from 1, so position 0 shows "分所1".
			holder.tv_substation_num.setText("分所"+(position+1));
			holder.tv_substation_name.setText(item.LawFirmName);
			holder.tv_substation_category.setText(item.organization);
			holder.tv_substation_lawyer_name.setText(item.LawyerName);
			return convertView;
		}

		class ViewHolder {

			TextView tv_substation_num;
			TextView tv_substation_name;
			TextView tv_substation_category;
			TextView tv_substation_lawyer_name;

			public ViewHolder(View view) {
				this.tv_substation_num = (TextView) view.findViewById(R.id.tv_substation_num);
				this.tv_substation_name = (TextView) view.findViewById(R.id.tv_substation_name);
				this.tv_substation_category = (TextView) view.findViewById(R.id.tv_substation_category);
				this.tv_substation_lawyer_name = (TextView) view.findViewById(R.id.tv_substation_lawyer_name);
				view.setTag(this);
			}
		}
	}
}
