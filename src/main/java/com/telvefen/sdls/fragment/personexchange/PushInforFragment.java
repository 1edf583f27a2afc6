/*
 * Shows a list of job-market entries pushed to the logged-in user. The user's parnt value picks
 * the kind of entry: "10" gives recruitment entries, and any other value gives applicant entries.
 * loadSoapData sends the "getTsInfo" SOAP request to JobService with uid and parnt. On success,
 * processData fills mRecruits or mEmploys from the JSON, initRecruitAdapter binds the matching
 * adapter and header, and refreshHeader writes the entry count into the header. Each row can be
 * collected through addcollect or opened in a detail screen, and an isCollect value of "1" drives
 * the row's icon. initData must run before any load, because it creates both lists.
 */
package com.telvefen.sdls.fragment.personexchange;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telvefen.sdls.LayerApplication;
import com.telvefen.sdls.Login;
import com.telvefen.sdls.R;
import com.telvefen.sdls.activities.EmployInforActivity;
import com.telvefen.sdls.activities.RecruitInforActivity;
import com.telvefen.sdls.base.BaseFragment;
import com.telvefen.sdls.base.MBaseAdapter;
import com.telvefen.sdls.model.EmployInfor;
import com.telvefen.sdls.model.EmployInfor.Employ;
import com.telvefen.sdls.model.RecruitInfor;
import com.telvefen.sdls.model.RecruitInfor.Recruit;
import com.telvefen.sdls.net.AsyncSoapRequestUtils;
import com.telvefen.sdls.net.SoapHandlerResponseInterface;
import com.telvefen.sdls.pullrefreshview.PullToRefreshBase;
import com.telvefen.sdls.pullrefreshview.PullToRefreshBase.OnRefreshListener;
import com.telvefen.sdls.pullrefreshview.PullToRefreshListView;
import com.telvefen.sdls.utils.CommonUtil;
import com.telvefen.sdls.utils.StringUtils;
import com.telvefen.sdls.utils.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PushInforFragment extends BaseFragment {
    /**
     * Uses the fully qualified class name, not the simple name.
     */
    public static final String TAG = PushInforFragment.class.getName();
    @ViewInject(R.id.lv_recruit_infor)
    private PullToRefreshListView ptrLv;
   
    /**
     * Separate header view, inflated alongside the main layout and attached to the list at most
     * once by initRecruitAdapter.
     */
    private View pushInforHead;
    /**
     * This view lives in pushInforHead rather than the main layout, so only the second inject call
     * in initView fills it.
     */
    @ViewInject(R.id.tv_header)
    private TextView tvHeader;
    /**
     * Both adapters are built lazily on the first bind and reused afterwards.
     */
    private PushRecruitInforAdapter mRecruitAdapter;
    private EmployInforAdapter mEmployAdapter; 
    
    /**
     * One field shared by the row click handlers of both adapters, and overwritten on every click.
     */
    private Intent mIntent;
   
    /**
     * Only one of these lists is used in a session, chosen by the same parnt test as everywhere
     * else.
     */
    private List<RecruitInfor.Recruit> mRecruits;
    private List<EmployInfor.Employ> mEmploys;
    /**
     * Set to false by the first response that reaches onSuccess.
     */
    private boolean isFirst = true;
    /**
     * Becomes true on any onSuccess, even when msg is not "0" or the JSON cannot be parsed,
     * because it is set before the parse.
     */
    public  boolean isLoaded =false ;
    public static PushInforFragment newInstance() {
		return new PushInforFragment();
	}
	@Override
    public View initView(LayoutInflater inflater) {
        // Inflated with no parent, so the layout's root parameters are not applied.
        View view = inflater.inflate(R.layout.frag_recruit_employ, null);
        pushInforHead = inflater.inflate(R.layout.frag_push_infor_head,null);
        ViewUtils.inject(this, view);
        // The second injection resolves tvHeader, whose id exists only in the header layout.
        ViewUtils.inject(this,pushInforHead);
        // All three loading modes are off, so the list never asks for more data by pulling or
        // scrolling.
        ptrLv.setPullRefreshEnabled(false);
        ptrLv.setPullLoadEnabled(false);
        ptrLv.setScrollLoadEnabled(false);
        return view;
    }

    @Override
    public void setListener(View view, Bundle savedInstanceState) {
        // Row taps are handled by the click listener that each adapter sets on its row view in
        // getView.
        ptrLv.getRefreshableView().setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               
            }
        });
        
        // The label shows the date from when the listener was set up, and nothing here updates it
        // later.
        setLastUpdateTime();
        ptrLv.setOnRefreshListener(new OnRefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Completes straight away without loading anything, so the pull indicator resets
                // at once.
                ptrLv.onPullDownRefreshComplete();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
               ptrLv.onPullUpRefreshComplete();
            }
        });

       
    }
    private void setLastUpdateTime() {
        String text = CommonUtil.getStringDate();
        ptrLv.setLastUpdatedLabel(text);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
    	// refreshHeader, processData and the collect loops all read these lists and depend on them
    	// being non-null.
    	mRecruits = new ArrayList<RecruitInfor.Recruit>();
    	mEmploys = new ArrayList<EmployInfor.Employ>(); 

    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
    	super.setUserVisibleHint(isVisibleToUser);
    }
    
   

	@Override
	public void onResume() {
		super.onResume();
	}
    public void loadSoapData()
    {
    	// The user counts as not logged in when the user, id or parnt is null, or when id is "-1";
    	// then the Login screen opens and no request is sent.
    	if (LayerApplication.mUser==null ||LayerApplication.mUser.id==null || LayerApplication.mUser.parnt==null ||"-1".equals(LayerApplication.mUser.id)) {//没登录			
			
			Intent intent = new Intent(context, Login.class);
			startActivity(intent);
		}else {
			checkNetworkAvailable();
	    	showLoadingView();
	    	// A LinkedHashMap keeps insertion order, so the parameters are iterated as uid first,
	    	// then parnt.
	    	LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
	    	params.put("uid",LayerApplication.mUser.id);
	    	
	    	params.put("parnt",LayerApplication.mUser.parnt);	    
					
			   new AsyncSoapRequestUtils(new SoapHandlerResponseInterface() {
           
           @Override
           public void onSuccess(String reponse) {
               dismissLoadingView();
               isFirst = false; 
               isLoaded =true;
               try {
					JSONObject obj;
					obj = new JSONObject(reponse);
					// A msg of "0" leads to parsing; any other value only shows the toast and
					// leaves the lists as they were.
					String msg = obj.optString("msg");					
					if ("0".equals(msg)) {
					    processData(reponse);
					}
					else
					{
						ToastUtils.showCenterBeautifulToast(context, "没有查询到数据！",
					             0).show();
					}
					// Runs even when msg is not "0", so the list and header still show what the
					// lists already hold, which can be zero entries. A JSONException skips this
					// call.
					initRecruitAdapter();
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
               
               
           }
           
           @Override
           public void onFailure() {
           	 // On failure only the loading view is dismissed; the lists and adapters keep their
           	 // previous state.
           	 dismissLoadingView();
           }
		   	}).asyncSoapRequest("getTsInfo", "JobService", params); 
		}
    	
    	
    }

    public void initRecruitAdapter() {
    	// The parnt value "10" selects recruitment entries and their adapter; any other value
    	// selects applicant entries.
    	if ("10".equals(LayerApplication.mUser.parnt)) {
    		
	    if (mRecruitAdapter == null) {
	    	mRecruitAdapter = new PushRecruitInforAdapter(context, mRecruits);
	    }else
	    {
	    	mRecruitAdapter.setList(mRecruits);
	    	mRecruitAdapter.notifyDataSetChanged();
	    }
	    // Checking the header count keeps the header from being added twice on repeated loads.
	    // Adding it before setAdapter also matters on older Android versions, where ListView
	    // rejected headers added after an adapter was set.
	    if (ptrLv.getRefreshableView().getHeaderViewsCount() < 1) {
            ptrLv.getRefreshableView().addHeaderView(pushInforHead);
        }
	    ptrLv.getRefreshableView().setAdapter(mRecruitAdapter);	   
    }
    	else
    	{
    		if (mEmployAdapter == null) {
    			mEmployAdapter = new EmployInforAdapter(context, mEmploys);
    	    }else
    	    {
    	    	mEmployAdapter.setList(mEmploys);
    	    	mEmployAdapter.notifyDataSetChanged();
    	    }
    		 if (ptrLv.getRefreshableView().getHeaderViewsCount() < 1) {
    	            ptrLv.getRefreshableView().addHeaderView(pushInforHead);
    	        }
    		    ptrLv.getRefreshableView().setAdapter(mEmployAdapter);
    	}
    	refreshHeader();
    }
    
    /**
     * Fills the header text from a string resource. For example, with 5 recruitment entries each
     * "NUM" in the template becomes "5", and Html.fromHtml then renders any markup the resource
     * contains.
     */
    public void refreshHeader(){
    	if ("10".equals(LayerApplication.mUser.parnt)) {
        	int size = mRecruits.size();
            String notice = getResources().getString(R.string.header_Recruit_text);
            notice =StringUtils.replaceEach(notice, new String[]{"NUM"}, new String[]{size + ""});
            tvHeader.setText(Html.fromHtml(notice));
        }else 
        {
        	int size = mEmploys.size();
        	String notice = getResources().getString(R.string.header_Employ_text);
        	notice =StringUtils.replaceEach(notice, new String[]{"NUM"}, new String[]{size + ""});
        	tvHeader.setText(Html.fromHtml(notice));
    	}
    	

    }
    
    /**
     * 解析json格式化的数据
     */
    protected void processData(String content) {
        // Decodes the whole response into RecruitInfor or EmployInfor, using the same parnt test.
        // A null result, null content or empty content keeps the old list and shows the no-data
        // toast, even though msg was already "0".
        Gson gson = new Gson();
        if ("10".equals(LayerApplication.mUser.parnt)) {
	        RecruitInfor recruitInfor = gson.fromJson(content, RecruitInfor.class);
	        if (recruitInfor == null || recruitInfor.content == null || recruitInfor.content.size() <= 0) {
	        	ToastUtils.showCenterBeautifulToast(context, "没有查询到数据！",
			             0).show();
	
	        } else {
	        	// Clearing and refilling changes the existing list object in place, so the
	        	// adapters' later setList calls receive the same instance.
	        	mRecruits.clear();
	        	mRecruits.addAll(recruitInfor.content);	          
	        }
        }
        else {
        	EmployInfor employInfor = gson.fromJson(content, EmployInfor.class);
        	if (employInfor == null || employInfor.content == null || employInfor.content.isEmpty()) {
	        	ToastUtils.showCenterBeautifulToast(context, "没有查询到数据！",
			             0).show();
	
	        	} else {
	        		mEmploys.clear();
	        		mEmploys.addAll(employInfor.content);	 	          
	        	}
        	
        }
    }
    
    /**
     * Asks the server to collect one entry, sending the entry id as seid. An error value of "0"
     * marks every loaded entry with a matching id as collected. "1" reports that the entry was
     * already collected, and "2" does nothing.
     */
    public void addcollect(final String eid, final CheckBox cb_collect) {
    	checkNetworkAvailable();
	   	 LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
	 	 params.put("seid",eid);
	 	 params.put("uid",LayerApplication.mUser.id);
	 	 params.put("parnt",LayerApplication.mUser.parnt);			 
			AsyncSoapRequestUtils addCollect=new AsyncSoapRequestUtils(new SoapHandlerResponseInterface() {
        
        @Override
        public void onSuccess(String reponse) {
       
        	JSONObject obj;
			try {
				obj = new JSONObject(reponse);
				String error = obj.optString("error");
				if ("0".equals(error)) {
					if ("10".equals(LayerApplication.mUser.parnt)) {
						for (Recruit recruit : mRecruits) {
							// Recruitment entries match on eid and applicant entries on sid; every
							// match is marked, not just the first.
							if (eid.equals(recruit.eid)) {
								recruit.isCollect = "1";						
							}						
						}
						// The redraw makes the row show the pressed icon, and its collect listener
						// is removed in getView.
						mRecruitAdapter.notifyDataSetChanged();
					}
					else {
						for (Employ employ : mEmploys) {
							if (eid.equals(employ.sid)) {
								employ.isCollect = "1";						
							}						
						}
						mEmployAdapter.notifyDataSetChanged();
					}					
				} else if ("1".equals(error)) {
					ToastUtils.showCenterBeautifulToast(context, "您已经收藏过了该信息！",
				             0).show();
				} else if ("2".equals(error)) {

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
        }
        
        @Override
        public void onFailure() {
        	 // Failure only prints to standard output, with no message to the user.
        	 System.out.println("22");
        	 
        }
		   }); 	
	 	
	        addCollect.asyncSoapRequest("addcollect", "JobService", params);
    }
    /**
     * Binds recruitment entries to row views and reuses each row's holder through the view tag.
     */
    class PushRecruitInforAdapter extends MBaseAdapter<Recruit ,AbsListView> {
		
		public PushRecruitInforAdapter(Context context, List<Recruit> list) {
			super(context, list);	
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.frag_recruit_item, null);
				// The holder's constructor stores itself as the view's tag, so getTag below finds
				// it even though the new object is not kept here.
				new ViewHolder(convertView);
			}
			final ViewHolder holder = (ViewHolder) convertView.getTag();
		
			final Recruit item = (Recruit) getItem(position);
			holder.tv_law_firm.setText(item.ename);
			holder.tv_post.setText("招聘职位: "+item.epost);
			holder.tv_job_area.setText("工作地区: "+item.eplace);
			holder.tv_publish_date.setText("发布日期: "+item.eaddtime);
			holder.tv_end_date.setText("截止日期: "+item.eend);			
			// Collected rows get only the pressed icon, and any listener a recycled view kept
			// from an earlier, uncollected row is cleared.
			if("1".equals(item.isCollect)){
				holder.cb_collect.setBackgroundResource(R.drawable.person_exchange_recruit_inforcollect_icon_press);
				holder.cb_collect.setOnClickListener(null);
			}else{
				holder.cb_collect.setBackgroundResource(R.drawable.person_exchange_recruit_inforcollect_icon_normal);
				
				holder.cb_collect.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						addcollect(item.eid,holder.cb_collect);
					}
				});			
			}
			// The row listener is replaced on every bind, so a recycled view always opens the
			// entry it currently shows.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Request code 55 is what onActivityResult uses to tell recruitment detail
					// results apart.
					mIntent = new Intent(context,RecruitInforActivity.class);//跳转到招聘信息详细页面
					mIntent.putExtra("id", item.eid);
					startActivityForResult(mIntent,55);	
				}
			});		
			return convertView;
		}
		
		class ViewHolder {
	        TextView tv_law_firm;
	        CheckBox cb_collect;
	        ImageView iv_info;
	        TextView tv_post;
	        TextView tv_job_area;
	        TextView tv_publish_date;
	        TextView tv_end_date;
	      
	        
	        public ViewHolder(View view) {
	            tv_law_firm = (TextView) view.findViewById(R.id.tv_law_firm);
	            cb_collect = (CheckBox) view.findViewById(R.id.cb_collect);
	            iv_info = (ImageView) view.findViewById(R.id.iv_info);
	            tv_post = (TextView) view.findViewById(R.id.tv_post);
	            tv_job_area = (TextView) view.findViewById(R.id.tv_job_area);
	            tv_publish_date = (TextView) view.findViewById(R.id.tv_publish_date);
	            tv_end_date = (TextView) view.findViewById(R.id.tv_end_date);
	            view.setTag(this);
	        }
	    
		}
		
	}
    
    /**
     * Works like PushRecruitInforAdapter, but uses sid as the entry id, its own item layout and
     * request code 56.
     */
    class EmployInforAdapter extends MBaseAdapter<Employ,AbsListView>{
    	
    	public EmployInforAdapter(Context context, List<Employ> list){
    		super(context, list);	
    	}
    	
    	@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.frag_employ_infor_item, null);
				new ViewHolder(convertView);
			}
			final ViewHolder holder = (ViewHolder) convertView.getTag();
		
			final Employ item = (Employ) getItem(position);
			holder.tv_law_firm.setText(item.sname);
			holder.tv_post.setText("应聘职位 : "+item.spost);
			holder.tv_job_area.setText("工作地区 : "+item.splace);
			holder.tv_publish_date.setText("发布日期 : "+item.saddtime);
			holder.tv_end_date.setText("截止日期 : "+item.eend);			
			// Same rule as the recruitment rows: collected entries show the pressed icon, and any
			// listener left from recycling is cleared.
			if("1".equals(item.isCollect)){
				holder.cb_collect.setBackgroundResource(R.drawable.person_exchange_recruit_inforcollect_icon_press);
				holder.cb_collect.setOnClickListener(null);
			}else{
				holder.cb_collect.setBackgroundResource(R.drawable.person_exchange_recruit_inforcollect_icon_normal);
				
				holder.cb_collect.setOnClickListener(new OnClickListener(){	
					
					@Override
					public void onClick(View v) {
						addcollect(item.sid,holder.cb_collect);
					}
				});
			}
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Request code 56 sends the result back to the applicant branch of
					// onActivityResult.
					mIntent = new Intent(context,EmployInforActivity.class);//跳转到应聘信息详细页面
					mIntent.putExtra("id", item.sid);
					startActivityForResult(mIntent,56);	
				}
			});		
			return convertView;
    	}

    	class ViewHolder {
	        TextView tv_law_firm;
	        CheckBox cb_collect;
	        ImageView iv_info;
	        TextView tv_post;
	        TextView tv_job_area;
	        TextView tv_publish_date;
	        TextView tv_end_date;
	      
	        
	        public ViewHolder(View view) {
	            tv_law_firm = (TextView) view.findViewById(R.id.tv_law_firm);
	            cb_collect = (CheckBox) view.findViewById(R.id.cb_collect);
	            iv_info = (ImageView) view.findViewById(R.id.iv_info);
	            tv_post = (TextView) view.findViewById(R.id.tv_post);
	            tv_job_area = (TextView) view.findViewById(R.id.tv_job_area);
	            tv_publish_date = (TextView) view.findViewById(R.id.tv_publish_date);
	            tv_end_date = (TextView) view.findViewById(R.id.tv_end_date);
	            view.setTag(this);
	        }    	
    	}
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
      
    	// A result code of 100 from a detail screen marks the matching entry as collected. For
    	// example, a return with code 55 and the "eid" extra "7" sets isCollect to "1" on every
    	// recruitment entry whose eid is "7".
    	switch (requestCode) {
		case 55:
			if (100 == resultCode) {
				
				// When the result is 100, the data intent must carry an "eid" extra, because the
				// value is compared without a null check.
				String eid = data
						.getStringExtra("eid");
				
				for (Recruit recruit : mRecruits) {
					if (eid.equals(recruit.eid)) {
						recruit.isCollect = "1";						
					}						
				}
				mRecruitAdapter.notifyDataSetChanged();
			}
			break;
			
		case 56:
			if (100 == resultCode) {
				
				// The applicant detail screen returns its id under "id", not "eid", and it is
				// compared against sid.
				String id = data
						.getStringExtra("id");
				
				for (Employ employ : mEmploys) {
					if (id.equals(employ.sid)) {
						employ.isCollect = "1";						
					}						
				}
				mEmployAdapter.notifyDataSetChanged();
			}
			break;

		default:
			break;
		}
    	
        // The superclass still receives every result, including the request codes not handled
        // above.
        super.onActivityResult(requestCode, resultCode, data);
    }

}
