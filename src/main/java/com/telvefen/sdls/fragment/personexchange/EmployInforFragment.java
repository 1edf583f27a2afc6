/*
 * Shows a filterable list of job postings fetched from the "searchRms" SOAP operation of
 * "JobService", with three drop-down filters and per-row bookmarking. Each filter TextView opens a
 * PopupWindow listing a string-array resource, and tapping the search view sends the three
 * displayed texts to loadSoapData, with the placeholder text sent as an empty string. The success
 * callback clears mEmploys, refills it through Gson in processData when msg is "0", then
 * initAdapter binds the list and refreshHeader writes the row count. The public no-argument
 * loadSoapData relies on the injected views from initView and on mEmploys from initData already
 * being set. Bookmarks come either from addcollect or from the detail activity's result under
 * request code 54; both set isCollect to "1" on matching entries and redraw the adapter.
 */
package com.telvefen.sdls.fragment.personexchange;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telvefen.sdls.LayerApplication;
import com.telvefen.sdls.R;
import com.telvefen.sdls.activities.EmployInforActivity;
import com.telvefen.sdls.base.BaseFragment;
import com.telvefen.sdls.base.MBaseAdapter;
import com.telvefen.sdls.model.EmployInfor;
import com.telvefen.sdls.model.EmployInfor.Employ;
import com.telvefen.sdls.net.AsyncSoapRequestUtils;
import com.telvefen.sdls.net.SoapHandlerResponseInterface;
import com.telvefen.sdls.pullrefreshview.PullToRefreshBase;
import com.telvefen.sdls.pullrefreshview.PullToRefreshBase.OnRefreshListener;
import com.telvefen.sdls.pullrefreshview.PullToRefreshListView;
import com.telvefen.sdls.utils.CommonUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EmployInforFragment extends BaseFragment{
	public static final String TAG = EmployInforFragment.class.getName();
	
	//xml布局
	@ViewInject(R.id.lv_recruit_infor) private PullToRefreshListView ptrLv;
	@ViewInject(R.id.tv_search) private TextView tvSearch;//搜索
	/**
	 * tvEpost, tvEprops and tvSyear serve both as filter buttons and as the store of the chosen
	 * value, because the search reads their displayed text.
	 */
	@ViewInject(R.id.tv_epost) private TextView tvEpost;
	@ViewInject(R.id.tv_eprops) private TextView tvEprops;
	@ViewInject(R.id.tv_syear) private TextView tvSyear;
	@ViewInject(R.id.tv_num) private TextView tvNum;
	
	/**
	 * Inflated in initView and added as the list header at most once, by initAdapter.
	 */
	private View employInforHead;
	
	//listview
	private EmployInforAdapter mAdapter;
	
	//其他变量
	private Intent intent;
	
	/**
	 * One list instance, shared by the adapter and by the loops in addcollect and
	 * onActivityResult; it is cleared and refilled in place, so all of them see the same Employ
	 * objects.
	 */
	private List<Employ> mEmploys;
	
	//spinner选择变量
	private String[] mEposts = null;
	/**
	 * Filled from resources in initData; a tapped popup row's position indexes straight into these
	 * arrays, so each array must be the one its popup adapter wraps.
	 */
	private String[] mEprops = null;
	private String[] mSyears = null;
	/**
	 * The last filter values sent to the server, where an empty string means no filter on that
	 * field.
	 */
	private String mSyear = "";
	private String mSpost = "";
	private String mSprops = "";
	
	//弹出窗口
	private PopupWindow popPostWin;
	/**
	 * Each window is created on the first click of its filter and then reused by later clicks.
	 */
	private PopupWindow popEpropsWin;
	private PopupWindow popSyearWin;
	private ListView mPopPostLv;
	private ListView mPopEpropsLv;
	private ListView mPopSyearLv;
	private ArrayAdapter<String> mPostAdapter;
	private ArrayAdapter<String> mEpropsAdapter;
	private ArrayAdapter<String> mSyearAdapter;
	//alterdialog
	private AlertDialog alertDialog;
	
	
	private boolean isFirst = true;
	private Intent mIntent;
	
	/**
	 * Example: if tvSyear still shows the placeholder and tvEpost shows a chosen position, the
	 * request carries syear "" and spost set to that position text.
	 */
	private OnClickListener mClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			mSyear = tvSyear.getText().toString();
			mSpost = tvEpost.getText().toString();
			mSprops = tvEprops.getText().toString();
			// The comparison is exact, so it only catches the same placeholder text that
			// loadSoapData() writes; any other text is sent unchanged.
			if (mSyear.equals("请选择")) {
				mSyear = "";
			}
			if (mSpost.equals("请选择")) {
				mSpost = "";
			}
			if (mSprops.equals("请选择")) {
				mSprops = "";
			}
			loadSoapData(mSyear, mSpost, mSprops);
		}
	};
	
	//是否已经加载了网络
	public boolean isLoaded = false;
	
	//工厂初始化的方法
	public static EmployInforFragment newInstance() {
		return new EmployInforFragment();
	}

	@Override
	public View initView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.frag_recruit_employ, null);//主页面
		employInforHead = inflater.inflate(R.layout.frag_employ_infor_head, null);//listview的headview
		// Injection runs over both the page and the header view so that fields whose ids are in
		// either layout get bound.
		ViewUtils.inject(this, view);//将自身 实例化注入
		ViewUtils.inject(this, employInforHead);//将自身 实例化注入
		
		//禁止动滑
		ptrLv.setPullRefreshEnabled(false);
		ptrLv.setPullLoadEnabled(false);
		ptrLv.setScrollLoadEnabled(false);
		return view;
	}

	@Override
	public void setListener(View view, Bundle savedInstanceState) {
		//pull listview item的监听
		ptrLv.getRefreshableView().setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			}
		});
		//设置更新时间
		setLastUpdateTime();
		//下拉刷新的监听
		ptrLv.setOnRefreshListener(new OnRefreshListener<ListView>() {
			//下拉刷新
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				//下拉刷新
				ptrLv.onPullDownRefreshComplete();
			}
			//上拉加载
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				ptrLv.onPullUpRefreshComplete();
			}
		});
		
		
		//选择项目年限，等spinner的监听
		tvEpost.setOnClickListener(mPostListener);
		tvEprops.setOnClickListener(mEpropsListener);
		tvSyear.setOnClickListener(mSyearListener);
		
		//设置查询按钮
		tvSearch.setOnClickListener(mClickListener);
	}
	/**
	 * 设置下拉刷新的更新时间
	 */
	private void setLastUpdateTime() {
		// The label comes from CommonUtil.getStringDate() and is set once when listeners are
		// installed, not after each load.
		String text = CommonUtil.getStringDate();
		ptrLv.setLastUpdatedLabel(text);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		//初始化查询选择信息
		mEposts = getResources().getStringArray(R.array.position);
		mEprops = getResources().getStringArray(R.array.job_category);
		mSyears = getResources().getStringArray(R.array.work_years);
		
		//初始化 内容
		mEmploys = new ArrayList<Employ>();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}
	

	@Override
	public void onResume() {
		super.onResume();
	}
	/**
	 * 初始化网络请求数据
	 */
	public void loadSoapData() {
		// Resets the three filter texts to the placeholder so that a later search tap also sends
		// empty filters, matching the unfiltered request made here.
		tvSyear.setText("请选择");
		tvEpost.setText("请选择");
		tvEprops.setText("请选择");
		
		loadSoapData("", "", "");
	}
	/**
	 * 加载网络数据
	 */
	private void loadSoapData(String syear, String spost, String sprops) {
		//检测网络
		checkNetworkAvailable();
		//上传参数
		final LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		// A LinkedHashMap keeps the insertion order syear, spost, sprops, uid, parnt for the
		// request parameters.
		params.put("syear", syear);
		params.put("spost", spost);
		params.put("sprops", sprops);
		// mApplication.mUser must be set, because its fields are read directly.
		params.put("uid", mApplication.mUser.id);
		params.put("parnt", mApplication.mUser.parnt);
		/**
		 * 上传请求
		 */
		new AsyncSoapRequestUtils(new SoapHandlerResponseInterface() {
			@Override
			public void onSuccess(String reponse) {
				// These flags are set before parsing, so they turn true even when the body is not
				// valid JSON.
				isFirst = false;
				isLoaded = true;
				// The list is cleared once the response parses, so any response, including a non-"0"
				// msg, replaces the previous results instead of appending to them.
				try {
					JSONObject json = new JSONObject(reponse);
					mEmploys.clear();
					String msg = json.optString("msg");
					if ("0".equals(msg)) {
						//显示列表
						processData(reponse);
					} else if ("1".equals(msg)) {
					} else if ("2".equals(msg)) {
					}
					// Runs for every msg value, so a "1" or "2" response shows an empty list and a
					// count of 0.
					initAdapter();
				} catch (JSONException e) {
					// If the body cannot be parsed, the clear above never ran, so the previous
					// rows and count stay on screen.
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure() {
			}
		}).asyncSoapRequest("searchRms", "JobService", params);
	}
	/**
	 * 解析数据
	 */
	private void processData(String reponse) {
		Gson gson = new Gson();
		// Gson maps the whole response onto EmployInfor; when content is null or empty nothing is
		// added and the list stays empty.
		EmployInfor employInfor = gson.fromJson(reponse, EmployInfor.class);
		if(employInfor.content != null && employInfor.content.size()>0) {
			mEmploys.addAll(employInfor.content);
		}
	}
	
	
	/**
	 * 初始化适配器
	 */
	public void initAdapter() {
		// The first call wraps mEmploys in a new adapter; later calls hand the same list back and
		// notify.
		if (mAdapter == null) {
			mAdapter = new EmployInforAdapter(context, mEmploys);
		} else {
			mAdapter.setList(mEmploys);
			mAdapter.notifyDataSetChanged();
		}
		// Adding the header only when none exists keeps repeated searches from stacking headers,
		// and it is added before setAdapter, as older Android versions require.
		if(ptrLv.getRefreshableView().getHeaderViewsCount() < 1) {
			ptrLv.getRefreshableView().addHeaderView(employInforHead);
		} 
		ptrLv.getRefreshableView().setAdapter(mAdapter);
		
		//刷新头
		refreshHeader();
	}
	
	
	/**
	 * 刷新头 
	 */
	public void refreshHeader() {
		// Concatenating with "" turns the count into a String, so setText does not treat the int
		// as a resource id.
		tvNum.setText(""+mEmploys.size());
	}

	/**
	 * position 的 listener
	 */
	private OnClickListener mPostListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			
			//inflate 布局 到view里,popouwindow包裹这个布局，这个popouwindow显示listview				
			View popView = LayoutInflater.from(context).inflate(R.layout.pop_more, null);
			mPopPostLv = (ListView) popView.findViewById(R.id.lv_pop_more);
			mPopPostLv.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					// The position indexes mEposts directly because mPostAdapter wraps that same
					// array; the window closes after the choice.
					tvEpost.setText(mEposts[position]);
					popPostWin.dismiss();
				}
			});
			//适配器是复用的，关联上popouwindow的listview
			if (mPostAdapter == null) {
				mPostAdapter = new ArrayAdapter<String>(context, R.layout.pop_post_item, mEposts);
				mPopPostLv.setAdapter(mPostAdapter);
			} else {
				mPostAdapter.notifyDataSetChanged();
			}
			
			if (popPostWin == null) {//首次点击时创建popupwindow
				//初始化popouwindow
				popPostWin = new PopupWindow(popView);
				//设置交互
				popPostWin.setFocusable(true);
				// Width is 49% of mApplication.mWidth, truncated by the cast; for example 0.49 ×
				// 1080 = 529.2 gives 529 pixels.
				popPostWin.setWidth((int)(0.49f * mApplication.mWidth));
				popPostWin.setHeight(LayoutParams.WRAP_CONTENT);
				popPostWin.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.recruit_infor_item_selector_normal));
				popPostWin.setOutsideTouchable(true);
			}
			
			//popouwindow 显示在 textview 下面
			popPostWin.showAsDropDown(tvEpost, 0, 0);
		}
	};
	/**
	 * eprops listener
	 */
	private OnClickListener mEpropsListener = new OnClickListener() {
		// Works like mPostListener, but for the mEprops array, the tvEprops view and popEpropsWin.
		@Override
		public void onClick(View v) {
			View popView = LayoutInflater.from(context).inflate(R.layout.pop_more, null);
			mPopEpropsLv = (ListView) popView.findViewById(R.id.lv_pop_more);
			mPopEpropsLv.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					tvEprops.setText(mEprops[position]);
					popEpropsWin.dismiss();
				}
			});
			if (mEpropsAdapter == null) {
				mEpropsAdapter = new ArrayAdapter<String>(context, R.layout.pop_post_item, mEprops);
				mPopEpropsLv.setAdapter(mEpropsAdapter);
			} else {
				mEpropsAdapter.notifyDataSetChanged();
			}
			if (popEpropsWin == null) {
				popEpropsWin = new PopupWindow(popView);
				popEpropsWin.setFocusable(true);
				popEpropsWin.setWidth((int)(0.49f * mApplication.mWidth));
				popEpropsWin.setHeight(LayoutParams.WRAP_CONTENT);
				popEpropsWin.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.recruit_infor_item_selector_normal));
				popEpropsWin.setOutsideTouchable(true);
			}
			popEpropsWin.showAsDropDown(tvEprops, 0, 0);
		}
	};
	/**
	 * syear listener
	 */
	private OnClickListener mSyearListener = new OnClickListener() {
		// Works like mPostListener, but for the mSyears array, the tvSyear view and popSyearWin.
		@Override
		public void onClick(View v) {
			View popView = LayoutInflater.from(context).inflate(R.layout.pop_more, null);
			mPopSyearLv = (ListView) popView.findViewById(R.id.lv_pop_more);
			mPopSyearLv.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					tvSyear.setText(mSyears[position]);
					popSyearWin.dismiss();
				}
			});
			if (mSyearAdapter == null) {
				mSyearAdapter = new ArrayAdapter<String>(context, R.layout.pop_post_item, mSyears);
				mPopSyearLv.setAdapter(mSyearAdapter);
			} else {
				mSyearAdapter.notifyDataSetChanged();
			}
			if (popSyearWin == null) {
				popSyearWin = new PopupWindow(popView);
				popSyearWin.setFocusable(true);
				popSyearWin.setWidth((int)(0.49f * mApplication.mWidth));
				popSyearWin.setHeight(LayoutParams.WRAP_CONTENT);
				popSyearWin.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.recruit_infor_item_selector_normal));
				popSyearWin.setOutsideTouchable(true);
			}
			popSyearWin.showAsDropDown(tvSyear, 0, 0);
		}
	};
	/**
	 * 添加收藏
	 */
	public void addcollect(final String eid, final CheckBox cb_collect) {
	    //检测网络
	    checkNetworkAvailable();
	    //设置和上传 参数
	    final LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
	    // The posting id goes out as "seid" together with the same uid and parnt pair the search
	    // sends.
	    params.put("seid", eid);
	    params.put("uid", mApplication.mUser.id);
	    params.put("parnt", mApplication.mUser.parnt);
	    new AsyncSoapRequestUtils(new SoapHandlerResponseInterface() {
	        //请求成功，返回error
	        @Override
	        public void onSuccess(String reponse) {
	            try {
	                JSONObject json = new JSONObject(reponse);
	                String error = json.optString("error");
	                // On error "0", every entry whose sid equals eid is marked collected, and the
	                // redraw then shows the pressed icon with no click listener, so that row
	                // cannot send the request again.
	                if ("0".equals(error)) {
	                	//更新adapter
	                	for (Employ employ : mEmploys) {
							if (eid.equals(employ.sid)) {
								employ.isCollect = "1";
							}
						}
	                	// addcollect is called from adapter rows, so mAdapter exists by then.
	                	mAdapter.notifyDataSetChanged();
	            	} else if("1".equals(error)) {
	            	} else if("2".equals(error)) {
	            	}
	            } catch (JSONException e) {
	                e.printStackTrace();
	            }
	        }

	        @Override
	        public void onFailure() {
	        	
	        	System.out.println("22");
	        }
	    }).asyncSoapRequest("addcollect", "JobService", params);//请求网络数据
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// 54 is the request code that row clicks pass to startActivityForResult when opening
		// EmployInforActivity.
		case 54:
			//执行收藏刷新操作
			if (100 == resultCode) {
				// On result code 100, the returned "id" extra is matched against sid and those
				// entries are shown as collected.
				String id = data.getStringExtra("id");
				for (Employ employ : mEmploys) {
					if (id.equals(employ.sid)) {
						employ.isCollect = "1";
					}
				}
				mAdapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
		// The superclass handler runs after the local update, for every request code.
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * fragment 或者 activity退出，关闭 popouwindow
	 */
	@Override
	public void onDestroy() {
		//popouwindow消失
		if (popPostWin != null && popPostWin.isShowing()) {
			// Any open popup is closed before the fragment is destroyed, so no window stays
			// attached to a view that is gone.
			popPostWin.dismiss();
		}
		if (popEpropsWin != null && popEpropsWin.isShowing()) {
			popEpropsWin.dismiss();
		}
		if (popSyearWin != null && popSyearWin.isShowing()) {
			popSyearWin.dismiss();
		}
		super.onDestroy();
	}
	/**
	 * 适配器
	 */
	class EmployInforAdapter extends MBaseAdapter<Employ, AbsListView> {
		
		public EmployInforAdapter(Context context, List<Employ> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.frag_employ_infor_item, null);
				// The ViewHolder constructor stores itself as the view's tag, which lets getTag()
				// below return it for new and recycled rows alike.
				new ViewHolder(convertView);
			}
			final ViewHolder holder = (ViewHolder) convertView.getTag();
			final Employ item = (Employ) getItem(position);
			//设置item中的数据
			holder.tv_law_firm.setText(item.sname);//所属律所
			holder.tv_post.setText("应聘职位 : "+item.spost);//应聘职位
			holder.tv_job_area.setText("工作地区 : "+item.splace);//工作地区
			holder.tv_publish_date.setText("发布日期 : "+item.saddtime);//发布日期
			holder.tv_end_date.setText("截止日期 : "+item.eend);//截止日期
			
			//收藏数据
			if ("1".equals(item.isCollect)) {
				holder.cb_collect.setBackgroundResource(R.drawable.person_exchange_recruit_inforcollect_icon_press);
				holder.cb_collect.setOnClickListener(null);
			} else {
				holder.cb_collect.setBackgroundResource(R.drawable.person_exchange_recruit_inforcollect_icon_normal);
				//收藏按钮点击响应的监听器
				holder.cb_collect.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						addcollect(item.sid, holder.cb_collect);
					}
				});
			}
			
			//仅在未读的状态显示红点
			if ("1".equals(item.yflag)) {
				holder.iv_red.setVisibility(View.VISIBLE);
			} else {
				holder.iv_red.setVisibility(View.INVISIBLE);
			}
			
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The row opens the detail screen with the posting's sid, then marks the item
					// read locally and hides the dot at once, with no server call.
					mIntent = new Intent(context, EmployInforActivity.class);
					mIntent.putExtra("id", item.sid);
					startActivityForResult(mIntent, 54);
					item.yflag = "0";
					holder.iv_red.setVisibility(View.INVISIBLE);
				}
			});

			return convertView;
		}
		
		class ViewHolder {
			TextView tv_law_firm;
			CheckBox cb_collect;
			ImageView  iv_info;
			
			TextView tv_post;
			TextView tv_job_area;
			TextView tv_publish_date;
			TextView tv_end_date;
			
			ImageView iv_red;
			
			public ViewHolder(View view) {
				tv_law_firm = (TextView) view.findViewById(R.id.tv_law_firm);
				cb_collect = (CheckBox) view.findViewById(R.id.cb_collect);
				iv_info = (ImageView) view.findViewById(R.id.iv_info);
				
				tv_post = (TextView) view.findViewById(R.id.tv_post);
				tv_job_area = (TextView) view.findViewById(R.id.tv_job_area);
				tv_publish_date = (TextView) view.findViewById(R.id.tv_publish_date);
				tv_end_date = (TextView) view.findViewById(R.id.tv_end_date);
				iv_red = (ImageView) view.findViewById(R.id.iv_red);
				
				// Storing the holder as the tag ties it to this row view, so the findViewById
				// lookups run only when a row is first inflated.
				view.setTag(this);
			}
		}
	}

}
