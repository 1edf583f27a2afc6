/*
 * Shows a searchable list of job postings fetched over SOAP and lets a logged-in member mark
 * postings as collected. initData loads the two dropdown arrays and runs an unfiltered search, and
 * each later time the page becomes visible the filters are reset and that search repeats. The
 * search button reads the name field and the two dropdown labels, and loadSoapData sends them with
 * the user's uid and parnt. Its callback rebuilds mRecruits and hands it to initAdapter, which
 * binds the list and the count in the header. Tapping an uncollected item first asks the server
 * whether the member profile is complete, and only then sends addcollect; otherwise a dialog opens
 * the profile screen chosen by parnt.
 */
package com.telvefen.sdls.fragment.personexchange;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.telvefen.sdls.LayerApplication;
import com.telvefen.sdls.R;
import com.telvefen.sdls.activities.MemberLawyerInfoActivity;
import com.telvefen.sdls.activities.MemberLawyerOfficeInfoActivity;
import com.telvefen.sdls.activities.RecruitInforActivity;
import com.telvefen.sdls.base.BaseFragment;
import com.telvefen.sdls.base.MBaseAdapter;
import com.telvefen.sdls.model.RecruitInfor;
import com.telvefen.sdls.net.AsyncSoapRequestUtils;
import com.telvefen.sdls.net.SoapHandlerResponseInterface;
import com.telvefen.sdls.pullrefreshview.PullToRefreshBase;
import com.telvefen.sdls.pullrefreshview.PullToRefreshListView;
import com.telvefen.sdls.utils.CommonUtil;
import com.telvefen.sdls.utils.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 招聘信息
 */
public class RecruitInforFragment extends BaseFragment {

	public static final String TAG = RecruitInforFragment.class.getName();
	/** 创建招聘信息对象*/
	public static RecruitInforFragment newInstance() {
		return new RecruitInforFragment();
	}
	/*****************************************控件*********************************/
	@ViewInject(R.id.lv_recruit_infor)private PullToRefreshListView ptrLv;
	/**
	 * Filled by one of the two ViewUtils.inject calls in initView, whichever of the list or header
	 * layouts holds the id.
	 */
	@ViewInject(R.id.et_name)private TextView etName;
	@ViewInject(R.id.tv_epost)private TextView tvEpost;
	@ViewInject(R.id.tv_eprops)private TextView tvEprops;
	@ViewInject(R.id.tv_search)private TextView tvSearch;
	@ViewInject(R.id.tv_num)private TextView tvNum;
	/**
	 * Reassigned to a freshly inflated list each time a dropdown is opened.
	 */
	private ListView mPopPostLv;
	private ListView mPopEpropsLv;
	private View recruitInforHead;
	/*****************************************数据*********************************/
	private String[] mEposts = null;
	/**
	 * A tapped dropdown position indexes straight into these arrays, so each adapter must be built
	 * from the same array it writes from.
	 */
	private String[] mEprops = null;
	private ArrayAdapter<String> mPostAdapter;
	private ArrayAdapter<String> mEpropsAdapter;
	
	/**
	 * An empty string means no filter, which is what initData and setUserVisibleHint send.
	 */
	private String mPost = "";//岗位编码
	private String mProp = "";//属性编码
	private String mName = "";//律(事)务所名称
	
	/**
	 * Created once, then reused; processData can replace mRecruits with a new list object, so
	 * initAdapter hands the adapter the current reference through setList.
	 */
	private RecruitInforAdapter mAdapter;
	private List<RecruitInfor.Recruit> mRecruits;
	
	/**
	 * Built on the first open of each dropdown and reused afterwards; onDestroy dismisses
	 * whichever is still showing.
	 */
	private PopupWindow popPostWin;
	private PopupWindow popEpropsWin;
	
	private Intent mIntent;
	
	/** 第一次加载数据 */
	private boolean first = false;
	/**
	 * Inflates the list layout and a separate header layout and injects fields from both. The
	 * header is attached only later by initAdapter. Pulling is switched off because each search
	 * returns its whole result in one request.
	 */
	@Override
	public View initView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.frag_recruit_employ, null);
		recruitInforHead = inflater.inflate(R.layout.frag_recruit_head, null);
		ViewUtils.inject(this, view);
		ViewUtils.inject(this, recruitInforHead);
		//设置禁用下拉刷新，与上拉加载
		ptrLv.setPullRefreshEnabled(false);
		ptrLv.setPullLoadEnabled(false);
		ptrLv.setScrollLoadEnabled(false);
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Row taps are handled by the click listener getView sets on each row view.
	 */
	@Override
	public void setListener(View view, Bundle savedInstanceState) {
		ptrLv.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			}
		});
		setLastUpdateTime();
		// With pulling disabled these callbacks only end the refresh state and load nothing.
		ptrLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				ptrLv.onPullDownRefreshComplete();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				ptrLv.onPullUpRefreshComplete();
			}
		});
		//设置search监听器
		tvEpost.setOnClickListener(mPostListener);
		tvEprops.setOnClickListener(mEpropsListener);
		tvSearch.setOnClickListener(mClickListener);
	}
	/**
	 * 设置更新时间
	 */
	private void setLastUpdateTime() {
		String text = CommonUtil.getStringDate();
		ptrLv.setLastUpdatedLabel(text);
	}
	/**
	 * The arrays and the list must exist before the request is queued, because the response
	 * callback clears mRecruits. first is set only here, so setUserVisibleHint does nothing until
	 * this method has run.
	 */
	@Override
	public void initData(Bundle savedInstanceState) {
		//初始化数据
		mEposts = getResources().getStringArray(R.array.position);
		mEprops = getResources().getStringArray(R.array.job_category);
		mRecruits = new ArrayList<RecruitInfor.Recruit>();
		//加载网络数据
		loadSoapData("", "", "");
		//设置首次加载
		first = true;
	}
	/**
	 * On every visibility gain after initData, clears the name and both dropdown labels and
	 * reloads with no filters, so an earlier search is not kept.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		//同时重置岗位，和属性
		if(isVisibleToUser && first){
			etName.setText("");
			tvEpost.setText("请选择");
			tvEprops.setText("请选择");
			//第二次进入页面时候,加载数据
			loadSoapData("", "", "");
		}
		super.setUserVisibleHint(isVisibleToUser);
	}
	/***
	 * 加载搜索网络数据
	 */
	public void loadSoapData(String ename,String epost,String eprops){
		checkNetworkAvailable();
		// A LinkedHashMap keeps insertion order: ename, epost, eprops, uid, parnt.
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("ename", ename);
		params.put("epost", epost);
		params.put("eprops", eprops);
		// A guest (no user, a missing field, or id "-1") still searches, sending empty uid and
		// parnt.
		if(mApplication.mUser != null && mApplication.mUser.id != null && mApplication.mUser.parnt != null && 
		   !"-1".equals(mApplication.mUser.id)){
			params.put("uid", mApplication.mUser.id);
			params.put("parnt", mApplication.mUser.parnt);
		}else{
			params.put("uid", "");
			params.put("parnt", "");
		}
		// The list is cleared before parsing, so a msg other than "0" or unparsable JSON leaves an
		// empty list; for example msg "1" ends with no rows and a count of "0".
		AsyncSoapRequestUtils utils = new AsyncSoapRequestUtils(new SoapHandlerResponseInterface() {
			@Override
			public void onSuccess(String reponse) {
				//1.清空集合
				mRecruits.clear();
				//2.处理json字符串
				try {
					JSONObject jo = new JSONObject(reponse);
					String msg = jo.optString("msg");
					if("0".equals(msg)){
						//处理json数据
						processData(reponse);
					}else if("1".equals(msg)){
					}else if("2".equals(msg)){
					}
					// Reached for every parsed msg value, and from the catch below, so the list
					// and count always reflect this response.
					initAdapter();
				} catch (JSONException e) {
					e.printStackTrace();
					initAdapter();
				}
			}
			@Override
			public void onFailure() {
			}
		});
		utils.asyncSoapRequest("searchJob", "JobService", params);
		
	}
	/**
	 * gson解析json数据
	 */
	protected void processData(String reponse) {
		Gson gson = new Gson();
		RecruitInfor recruitInfor = gson.fromJson(reponse, RecruitInfor.class);
		if(recruitInfor.content != null && recruitInfor.content.size() > 0){
			mRecruits = recruitInfor.content;
		}
	}
	
	/**
	 * 初始化适配器，并绑定数据
	 */
	public void initAdapter() {
		if (mAdapter == null) {
			mAdapter = new RecruitInforAdapter(context, mRecruits);
		} else {
			mAdapter.setList(mRecruits);
			mAdapter.notifyDataSetChanged();
		}
		if (ptrLv.getRefreshableView().getHeaderViewsCount() < 1) {
			//addHeaderView
			ptrLv.getRefreshableView().addHeaderView(recruitInforHead);
		}
		//设置adapter
		ptrLv.getRefreshableView().setAdapter(mAdapter);
		//刷新HeadView内容
		refreshHeader();
	}
	/**
	 * Shows the size of the current list, e.g. three postings give "3".
	 */
	public void refreshHeader(){
		tvNum.setText(mRecruits.size()+"");
	}
	class RecruitInforAdapter extends MBaseAdapter<RecruitInfor.Recruit, android.widget.AbsListView> {

		public RecruitInforAdapter(Context context, List<RecruitInfor.Recruit> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The holder is built only when a row is inflated; its constructor stores itself as
			// the view's tag, which is what getTag reads for recycled rows.
			if(convertView == null){
				convertView = View.inflate(context, R.layout.frag_recruit_item, null);
				new ViewHolder(convertView);
			}
			final ViewHolder holder = (ViewHolder) convertView.getTag();
			final RecruitInfor.Recruit item = (RecruitInfor.Recruit) getItem(position);
			holder.tv_law_firm.setText(item.ename);
			holder.tv_post.setText("招聘职位 : " + item.epost);
			holder.tv_job_area.setText("工作地区 : " + item.eplace);
			// Each date is parsed and re-formatted with the same CommonUtil.FORMAT; a parse
			// failure leaves the label with no date.
			try {
				holder.tv_publish_date.setText("发布日期 : " + CommonUtil.FORMAT.format(CommonUtil.FORMAT.parse(item.eaddtime)));
			} catch (ParseException e) {
				e.printStackTrace();
				holder.tv_publish_date.setText("发布日期 : ");
			}
			try {
				holder.tv_end_date.setText("截止日期 : " + CommonUtil.FORMAT.format(CommonUtil.FORMAT.parse(item.eend)));
			} catch (ParseException e) {
				e.printStackTrace();
				holder.tv_end_date.setText("截止日期 : ");
			}
			// The listener is cleared for collected items so a recycled row that last showed an
			// uncollected item does not keep its click handler.
			if("1".equals(item.isCollect)){//已经收藏
				holder.cb_collect.setBackgroundResource(R.drawable.person_exchange_recruit_inforcollect_icon_press);
				holder.cb_collect.setOnClickListener(null);
			}else{//未收藏
				holder.cb_collect.setBackgroundResource(R.drawable.person_exchange_recruit_inforcollect_icon_normal);
				// Collecting goes through the profile check in loadIsWanshanSoapData, not straight
				// to addcollect.
				holder.cb_collect.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						loadIsWanshanSoapData(item.eid,holder.cb_collect);
					}
				});
			}
			// INVISIBLE rather than GONE keeps the row layout the same whether or not the dot
			// shows.
			if(item.yflag.equals("1")){
				//显示红点图标
				holder.iv_red.setVisibility(View.VISIBLE);
			}else{
				//隐藏红点
				holder.iv_red.setVisibility(View.INVISIBLE);
			}
			// Opens the detail screen under request code 51, which onActivityResult matches. yflag
			// is cleared on the item as well as the view, so the dot stays hidden when the row is
			// rebound.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					//跳转到详情
					mIntent = new Intent(context, RecruitInforActivity.class);
					mIntent.putExtra("id", item.eid);
					startActivityForResult(mIntent, 51);
					//读取跳转详情后，隐藏红点
					item.yflag = "0";
					holder.iv_red.setVisibility(View.INVISIBLE);
				}
			});
			return convertView;
		}

		/**
		 * Looks up each row widget once; the constructor tags the row view with this holder.
		 */
		class ViewHolder {
			TextView tv_law_firm;
			CheckBox cb_collect;
			ImageView iv_info;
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
				view.setTag(this);
			}
		}
	}
	
	/***
	 * 收藏招聘信息
	 */
	public void addcollect(final String eid,final CheckBox cb_collect){
		// Reads mUser without a null check; it is only called from loadIsWanshanSoapData after
		// that method's login check.
		checkNetworkAvailable();
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("seid", eid);
		params.put("uid", mApplication.mUser.id);
		params.put("parnt", mApplication.mUser.parnt);
		AsyncSoapRequestUtils utils = new AsyncSoapRequestUtils(new SoapHandlerResponseInterface() {
			@Override
			public void onSuccess(String reponse) {
				try {
					JSONObject jo = new JSONObject(reponse);
					String error = jo.optString("error");
					if("0".equals(error)){
						// Marks every entry with this eid, then redraws, so the row shows the
						// pressed icon and loses its click handler.
						for (RecruitInfor.Recruit recruit : mRecruits) {
							if(eid.equals(recruit.eid)){
								recruit.isCollect = "1";
							}
						}
						//更新适配器
						mAdapter.notifyDataSetChanged();
					}else if("1".equals(error)){
					}else if("2".equals(error)){
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure() {
				System.out.println("22");
			}
		});
		utils.asyncSoapRequest("addcollect", "JobService", params);
	}
	/**
	 * Request 51 comes from a row tap; result 100 carries an "eid" extra for a posting collected
	 * on the detail screen, which is marked here the same way addcollect does.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 51:
			if(100 == resultCode){
				String eid = data.getStringExtra("eid");
				for (RecruitInfor.Recruit recruit : mRecruits) {
					if(eid.equals(recruit.eid)){
						recruit.isCollect = "1";
					}
				}
				mAdapter.notifyDataSetChanged();
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/***
	 * 检查会员信息是否完善，已完善则收藏
	 */
	public void loadIsWanshanSoapData(final String eid,final CheckBox cb_collect){
		// Guests get a toast and no request. On a reply, isws "0" continues to addcollect; any
		// other value, including a missing key for which optString returns "", opens the
		// completion dialog.
		if(mApplication.mUser != null && mApplication.mUser.id != null && mApplication.mUser.parnt != null && 
		   !"-1".equals(mApplication.mUser.id)){
			checkNetworkAvailable();
			LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
			params.put("uid", mApplication.mUser.id);
			params.put("parnt", mApplication.mUser.parnt);
			AsyncSoapRequestUtils utils = new AsyncSoapRequestUtils(new SoapHandlerResponseInterface() {
				@Override
				public void onSuccess(String reponse) {
					try {
						JSONObject jo = new JSONObject(reponse);
						String isws = jo.optString("isws");
						if("0".equals(isws)){
							//已完善，继续收藏
							addcollect(eid,cb_collect);
						}else{
							//否则弹出框提示
							alertDialog();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onFailure() {
				}
			});
			utils.asyncSoapRequest("isWanshan", "UserService", params);
		}else{
			ToastUtils.showCenterBeautifulToast(context,"请先登录!", Toast.LENGTH_SHORT).show();
		}
	}
	private Intent intent;
	/** 不完善，弹出框提示 */
	public void alertDialog() {
		// Not cancelable and with only a positive button, so the user must choose to go to the
		// profile screen. parnt "20" opens the office info screen; any other value opens the
		// lawyer info screen.
		AlertDialog.Builder localBuilder = new AlertDialog.Builder(context);
		localBuilder.setTitle("提示");
		localBuilder.setMessage("您的会员信息尚未完善。请您先完善会员信息后，再使用本功能!");
		localBuilder.setPositiveButton("立即完善", 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// 如果是律师咨询服务的返回个人详细信息，如果是律师事务所的返回法律服务所信息界面
						if ("20".equals(mApplication.mUser.parnt)) {
							intent = new Intent(context, MemberLawyerOfficeInfoActivity.class);
						} else {
							intent = new Intent(context, MemberLawyerInfoActivity.class);
						}
						startActivity(intent);
					}
				});
		localBuilder.setCancelable(false);
		localBuilder.show();
	}
	//释放内存
	@Override
	public void onDestroy() {
		// Dismissing open popups before the fragment goes away keeps them from outliving its
		// window.
		if(popPostWin != null && popPostWin.isShowing()){
			popPostWin.dismiss();
		}
		if(popEpropsWin != null && popEpropsWin.isShowing()){
			popEpropsWin.dismiss();
		}
		super.onDestroy();
	}
	//查询按钮监听事件，搜索
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			//查询按钮事件
			mPost = tvEpost.getText().toString();
			mProp = tvEprops.getText().toString();
			//如果为"请选择"，展示为空
			if(mPost.equals("请选择")){
				mPost = "";
			}
			if(mProp.equals("请选择")){
				mProp = "";
			}
			loadSoapData(etName.getText().toString(),mPost,mProp);
		}
	};
	//岗位下拉列表监听器
	private View.OnClickListener mPostListener = new View.OnClickListener() {
		// A content view is inflated on every click, but the window is built only on the first
		// click, from that first view. A tapped item only changes tvEpost's label; the search uses
		// it once the search button is pressed. The window is 49% of mWidth wide.
		@Override
		public void onClick(View v) {
			//岗位下拉列表监听事件
			View view = LayoutInflater.from(context).inflate(R.layout.pop_more, null);
			mPopPostLv = (ListView) view.findViewById(R.id.lv_pop_more);
			mPopPostLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					tvEpost.setText(mEposts[position]);
					popPostWin.dismiss();
				}
			});
			if(mPostAdapter == null){
				mPostAdapter = new ArrayAdapter<String>(context, R.layout.pop_post_item,mEposts);
				mPopPostLv.setAdapter(mPostAdapter);
			}else{
				mPostAdapter.notifyDataSetChanged();
			}
			if(popPostWin == null){
				popPostWin = new PopupWindow(view);
				popPostWin.setFocusable(true);
				popPostWin.setWidth((int) (mApplication.mWidth * 0.49f));
				popPostWin.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
				popPostWin.setBackgroundDrawable(getResources().getDrawable(R.drawable.recruit_infor_item_selector_normal));
				popPostWin.setOutsideTouchable(true);
			}
			popPostWin.showAsDropDown(tvEpost, 0, 0);
		}
	};
	//属性下拉列表监听器
	private View.OnClickListener mEpropsListener = new View.OnClickListener() {
		// Works like the post dropdown, using mEprops, tvEprops and popEpropsWin.
		@Override
		public void onClick(View v) {
			//属性下拉列表监听事件
			View view = LayoutInflater.from(context).inflate(R.layout.pop_more, null);
			mPopEpropsLv = (ListView) view.findViewById(R.id.lv_pop_more);
			mPopEpropsLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					tvEprops.setText(mEprops[position]);
					popEpropsWin.dismiss();
				}
			});
			if(mEpropsAdapter == null){
				mEpropsAdapter = new ArrayAdapter<String>(context, R.layout.pop_post_item,mEprops);
				mPopEpropsLv.setAdapter(mEpropsAdapter);
			}else{
				mEpropsAdapter.notifyDataSetChanged();
			}
			if(popEpropsWin == null){
				popEpropsWin = new PopupWindow(view);
				popEpropsWin.setFocusable(true);
				popEpropsWin.setWidth((int) (mApplication.mWidth * 0.49f));
				popEpropsWin.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
				popEpropsWin.setBackgroundDrawable(getResources().getDrawable(R.drawable.recruit_infor_item_selector_normal));
				popEpropsWin.setOutsideTouchable(true);
			}
			popEpropsWin.showAsDropDown(tvEprops, 0, 0);
		}
	};
	
	
}
