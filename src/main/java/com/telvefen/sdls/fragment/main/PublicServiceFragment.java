/*
 * Shows a grid of five service entries, each pairing the label at a list position with the icon at
 * the same index of ICONS. A tap is routed by position to a search, detail or welfare screen.
 * initData also calls getPublicInfo and stores the returned ids in fields, which the complaint and
 * welfare entries pass on. Until that response arrives, the complaint entry shows a short toast
 * and the welfare entry sends a null cid.
 */
package com.telvefen.sdls.fragment.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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
import android.widget.Toast;

import com.telvefen.sdls.R;
import com.telvefen.sdls.activities.AllNoticeDetailActivity;
import com.telvefen.sdls.activities.LawyerFirmSearchActivity;
import com.telvefen.sdls.activities.LawyerSearchActivity;
import com.telvefen.sdls.activities.PublicWelfareActivity;
import com.telvefen.sdls.base.BaseFragment;
import com.telvefen.sdls.base.MBaseAdapter;
import com.telvefen.sdls.net.AsyncSoapRequestUtils;
import com.telvefen.sdls.net.SoapHandlerResponseInterface;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公共服务
 */
public class PublicServiceFragment extends BaseFragment {
	public static final String TAG = PublicServiceFragment.class.getName();
	private AlertDialog alertDialog;
	@ViewInject(R.id.gv_member_center)
	private GridView mMemberCenter;
	private MemberCenterAdapter adapter;
	/**
	 * Static, so the labels are built once and shared by every instance of this fragment.
	 */
	private static List<String> list;
	private View view;
	private Intent intent;
	private String mSlawurl;
	private String mSlawfurl;
	/**
	 * Record id for the complaint entry; null or "0" means there is nothing to open.
	 */
	private String mTsrid;
	private String mGycid;
	/**
	 * Indexed by grid position, so the order must match the labels in list.
	 */
	private static final int[] ICONS = new int[] { R.drawable.lawyer_find,
			R.drawable.find_firme, R.drawable.lawyer_complain,R.drawable.lawyer_public,R.drawable.tousu};
	@ViewInject(R.id.view)
	private View placeView;


	public static PublicServiceFragment newInstance() {
		return new PublicServiceFragment();
	}

	@Override
	public View initView(LayoutInflater inflater) {

		// The layout is inflated and injected once and then reused for later view creations.
		if (view == null) {
			view = inflater.inflate(R.layout.member_center, null);
			ViewUtils.inject(this, view);
		}
		// Detaches the reused view from any old container before returning it.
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
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// Positions follow the label order built in initData.
				switch (position) {
				case 0:
					intent = new Intent(context, LawyerSearchActivity.class);
					startActivity(intent);
					break;
				case 1:
					intent = new Intent(context, LawyerFirmSearchActivity.class);
					startActivity(intent);
					break;
				case 2:
					// Covers both the response not having arrived yet and the server sending "0".
					if (mTsrid == null || mTsrid.equals("0")) {
						Toast.makeText(getActivity(),"暂无数据", Toast.LENGTH_SHORT).show();
						return;
					}
					intent = new Intent(context,AllNoticeDetailActivity.class);
					intent.putExtra("rid", ""+mTsrid);
					intent.putExtra("text", "");
					intent.putExtra("title","律师投诉");
					startActivity(intent);
					break;
				case 3:
					intent = new Intent(context,PublicWelfareActivity.class);
					intent.putExtra("cid", mGycid);
					startActivity(intent);
					break;
				case 4:
					// This entry passes a flag instead of a record id to the detail screen.
					intent = new Intent(context,AllNoticeDetailActivity.class);
					intent.putExtra("flag", "tszx");
					intent.putExtra("title", "投诉中心");
					startActivity(intent);
					break;
				default:
					break;
				}
			}
		});
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		if (list == null) {
			list = new ArrayList<String>(Arrays.asList("查找律师", "查找律所",
					"律师投诉", "律师公益", "投诉中心"));
		}
		// The adapter is created and attached only once; later calls only repeat the request.
		if (adapter == null) {
			adapter = new MemberCenterAdapter(context, list, mMemberCenter);
			mMemberCenter.setAdapter(adapter);
		}
		// The request runs on every initData call, refreshing the stored ids each time the view is
		// set up.
		AsyncSoapRequestUtils request = new AsyncSoapRequestUtils(
				new SoapHandlerResponseInterface() {
					@Override
					public void onSuccess(String reponse) {
						Log.d("response", reponse);
						try {
							JSONObject jsonObject = new JSONObject(reponse);
							// Each lookup throws JSONException if its key is missing, so the
							// fields assigned before the missing key keep their new values and the
							// rest keep their old ones.
							mSlawurl = (String) jsonObject.get("slawurl");
							mSlawfurl = (String) jsonObject.get("slawfurl");
							mTsrid = jsonObject.getString("tsrid");
							mGycid = (String) jsonObject.get("gycid");
						} catch (JSONException e) {
							e.printStackTrace();
							// A parse error shows a toast, while a network failure shows nothing.
							Toast.makeText(getActivity(),"网络加载失败", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure() {
					}
				});
		// getPublicInfo is called without parameters.
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		request.asyncSoapRequest("getPublicInfo", "RnewsService",
				params);
	}

	@Override
	public void onResume() {
		super.onResume();
	}


	class MemberCenterAdapter extends MBaseAdapter<String, GridView> {

		public MemberCenterAdapter(Context context, List<String> list,
								   GridView view) {
			super(context, list, view);
		}

		/**
		 * Inflates a new view for every position without reusing convertView, and sizes it from
		 * the grid's current height.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = View.inflate(context, R.layout.member_center_item, null);
			int pHight = mMemberCenter.getHeight();
			// GridView的行数
			if (list.size() <= 4) {
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(
						LayoutParams.MATCH_PARENT, pHight / 2);
				view.setLayoutParams(params);
			} else {
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(
						LayoutParams.MATCH_PARENT, pHight / 3);
				view.setLayoutParams(params);
			}
			String item = (String) getItem(position);
			ImageView titlePicture = (ImageView) view
					.findViewById(R.id.iv_title_picture);
			// The icon lookup needs ICONS to have at least as many entries as list.
			titlePicture.setImageResource(ICONS[position]);
			TextView underTitle = (TextView) view
					.findViewById(R.id.tv_under_title);
			underTitle.setText(item);
			return view;
		}
	}
}
