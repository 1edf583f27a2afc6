/*
 * Edits the list of branch members that the caller passes in, and hands the edited list back when
 * the user leaves. Adding and editing are done by starting `AddBranchPersonActivity` with request
 * codes 48 and 50. `onActivityResult` appends, or replaces, the entry it returns. Deletion happens
 * through the swipe menu and calls the `deleteInfo` service, which removes the entry locally only
 * after the server confirms. The adapter shares the same list instance as `mBranchPersons`, so
 * each change only needs `notifyDataSetChanged`.
 */
package com.telvefen.sdls.activities;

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
import com.telvefen.sdls.model.BranchPerson;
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
 * 支部组成人员信息的界面
 */
public class BranchPersonsActivity extends BaseActivity {
	
	@ViewInject(R.id.listView)
	private SwipeMenuListView mListView;
	private BranchPersonsAdapter mAdapter;
	private List<BranchPerson> mBranchPersons;
	private LinearLayout ll_right;
	private ImageView rightIcon;
	private Intent intent;
	/**
	 *	当前操作的对象 
	 */
	private BranchPerson item;

	@Override
	public void initView() {
		setContentView(R.layout.branch_persons_layout);
		initTitleBar();
		setTitleBarTitle("支部组成人员信息");
		ViewUtils.inject(this);
		
		//设置显示右边的图标
		showOrDismissRightIcon(View.VISIBLE);
		//设置右边的图标样式
		ll_right = (LinearLayout) findViewById(R.id.ll_right);
		rightIcon = (ImageView) findViewById(R.id.iv_right);
		
		rightIcon.setImageResource(R.drawable.add);
	}

	@Override
	public void setListener() {
		ll_right.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				//新增
				Intent intent = new Intent(BranchPersonsActivity.this, AddBranchPersonActivity.class);
				
				// Request 48 means "add" in `onActivityResult`.
				startActivityForResult(intent, 48);
			}
		});
	}
	
	
	@Override
	public void onBackPressed() {
		// The whole current list is returned, including local additions, edits and deletions.
		// `setResult` must come before `super.onBackPressed()`, which finishes the activity.
		intent =new Intent(context, MemberLawyerOfficeInfoActivity.class);
		intent.putExtra("branchPersons",(Serializable)mBranchPersons);
		setResult(RESULT_OK, intent);
		super.onBackPressed();
	}

	@Override
	public void initData() {
		List<BranchPerson> branchPersons =(List<BranchPerson>) getIntent().getSerializableExtra("branchPersons");
		// A non-empty incoming list is used directly as the working list. A null or empty one is
		// replaced with a new `ArrayList` so that later `add` calls work.
		if(branchPersons !=null && branchPersons.size()>0){
			mBranchPersons = branchPersons;
		}else{
			mBranchPersons = new ArrayList<BranchPerson>();
		}

		mAdapter = new BranchPersonsAdapter(context, mBranchPersons);
		mListView.setAdapter(mAdapter );
		
		 // The order of `addMenuItem` calls sets the index passed to `onMenuItemClick`: 0 is edit
		 // and 1 is delete.
		 SwipeMenuCreator creator = new SwipeMenuCreator() {

	            @Override
	            public void create(SwipeMenu menu) {
	                // 创建一个编辑的节点
	                SwipeMenuItem openItem = new SwipeMenuItem(
	                        getApplicationContext());
	                // 背景颜色
	                openItem.setBackground(R.color.edit_color);

	                //设置节点的宽度
	                openItem.setWidth(dp2px(90));
	                //设置标题
	                openItem.setTitle("编辑");
	                //设置文字的大小
	                openItem.setTitleSize(18);
	                //设置文字颜色
	                openItem.setTitleColor(Color.WHITE);
	                // 添加一个节点到菜单
	                menu.addMenuItem(openItem);
	                
	                // 创建一个删除的节点
	                SwipeMenuItem deleteItem = new SwipeMenuItem(
	                        getApplicationContext());
	                
	                deleteItem.setBackground(new ColorDrawable(Color.rgb(249,
	                        63, 37)));
	                
	                deleteItem.setWidth(dp2px(90));
	                
	                deleteItem.setTitle("删除");
	                
	                deleteItem.setTitleSize(18);
	                
	                deleteItem.setTitleColor(Color.WHITE);
	                // 添加一个节点到菜单
	                menu.addMenuItem(deleteItem);
	                
	            }
	        };
	        // 给ListView设置节点事件
	        mListView.setMenuCreator(creator);

	        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
	            @Override
	            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
					// `position` is the row's index in `mBranchPersons`, which the adapter
					// displays in the same order.
					item = mBranchPersons.get(position);
	            	switch (index) {
				case 0:
					//编辑
					intent = new Intent(context, AddBranchPersonActivity.class);
					intent.putExtra("branchPerson", item);
					startActivityForResult(intent, 50);
					break;

				case 1:
					//删除
					BranchPerson branchPerson = mBranchPersons.get(position);
					deleteSoapData(branchPerson);
					break;
				default:
					break;
				}
	            	// true：表示节点的响应事件已经被 处理完毕；false：处理一半会执行系统提供的处理方式
	                return false;
	            }

				
	        });
	    }

	/**
	 * Unlike the other screens, this shows no loading view, and a failed request does nothing
	 * visible. The entry stays in the list.
	 */
	protected void deleteSoapData(final BranchPerson branchPerson) {
		checkNetworkAvailable();
		
		LinkedHashMap<String, String > params = new LinkedHashMap<String, String>();
		params.put("id", branchPerson.id);
		
		new AsyncSoapRequestUtils(new SoapHandlerResponseInterface() {
			
			@Override
			public void onSuccess(String reponse) {
				try {
					JSONObject jsonObject = new JSONObject(reponse);
					String error = jsonObject.optString("error");
					// This service reports its outcome in "error" rather than "msg"; only "0"
					// removes the entry.
					if ("0".equals(error)) {
						//删除成功
						ToastUtils.showCenterBeautifulToast(BranchPersonsActivity.this.context, "删除成功!", Toast.LENGTH_SHORT).show();
						//从集合中删除
						mBranchPersons.remove(branchPerson);
						//刷新界面
						mAdapter.notifyDataSetChanged();
					}else {
						//数据库操作出错
						ToastUtils.showCenterBeautifulToast(BranchPersonsActivity.this.context, "数据库操作出错!", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure() {

			}
		}).asyncSoapRequest("deleteInfo", "UserService", params);
	}

	class BranchPersonsAdapter extends MBaseAdapter<BranchPerson, AbsListView> {

		public BranchPersonsAdapter(Context context, List<BranchPerson> list) {
			super(context, list);
		}

		/**
		 * New rows get a holder that tags itself in its constructor. The `getTag` read below
		 * therefore works for both new and recycled rows.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.branch_person_item, null);
				holder = new ViewHolder(convertView);
			}
			holder = (ViewHolder) convertView.getTag();

			BranchPerson item = (BranchPerson) getItem(position);
			holder.tv_lawyer_name.setText(item.name);
			holder.tv_duty.setText(item.post);
			holder.tv_remark.setText(item.reamrk);

			return convertView;
		}

		class ViewHolder {
			TextView tv_lawyer_name;
			TextView tv_duty;
			TextView tv_remark;

			public ViewHolder(View view) {

				tv_lawyer_name = (TextView) view.findViewById(R.id.tv_lawyer_name);
				tv_duty = (TextView) view.findViewById(R.id.tv_duty);
				tv_remark = (TextView) view.findViewById(R.id.tv_remark);

				// Storing the holder on the row lets recycled views skip repeating the
				// `findViewById` lookups.
				view.setTag(this);
			}
		}
	}
	 @Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 switch (requestCode) {
			case 48:
				if(RESULT_OK == resultCode){
					BranchPerson branchPerson =(BranchPerson) data.getSerializableExtra("branchPerson");
					// Appends the person returned by the add screen to the end of the list.
					mBranchPersons.add(branchPerson);
					//刷新数据
					mAdapter.notifyDataSetChanged();
				}
				break;
				
			case 50:
				if(RESULT_OK == resultCode) {
					BranchPerson branchPerson =(BranchPerson) data.getSerializableExtra("branchPerson");
					// The old entry is removed and the edited one appended, so an edited person
					// moves to the end of the list.
					mBranchPersons.remove(item);
					mBranchPersons.add(branchPerson);
					//刷新数据
					mAdapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		 
		  super.onActivityResult(requestCode, resultCode, data);
	 }
	 

	/**
	 * Converts density-independent pixels to pixels, truncating the result. For example, 90 dp on
	 * a density-2.0 screen gives 180 px.
	 */
	private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }
}
