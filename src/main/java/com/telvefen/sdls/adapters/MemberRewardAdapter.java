/*
 * Lists MemberRewardContentItemInfo entries as rows that show each entry's title and date, with no
 * click handling. A row view is inflated only when no recycled one is offered. Its ViewHolder,
 * stored as the view's tag, holds the two text views so they are looked up once per inflated row.
 */
package com.telvefen.sdls.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.telvefen.sdls.R;
import com.telvefen.sdls.base.MBaseAdapter;
import com.telvefen.sdls.model.MemberRewardContentItemInfo;

import java.util.List;

public class MemberRewardAdapter extends MBaseAdapter<MemberRewardContentItemInfo, AbsListView> {

	public MemberRewardAdapter(Context context,
			List<MemberRewardContentItemInfo> list) {
		super(context, list);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = View.inflate(context, R.layout.item_member_reward_single_item, null);
			new ViewHolder(convertView);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		
		// Reads straight from the list field rather than through getItem, so position must be a
		// valid index into that list.
		MemberRewardContentItemInfo itemInfo = list.get(position);
		holder.tv_contentTitle.setText(itemInfo.getTitles());
		holder.tv_contentDate.setText(itemInfo.getAdate());
		
		return convertView;
	}
	
	class ViewHolder{

		TextView tv_contentDate;
		TextView tv_contentTitle;
		public ViewHolder(View view)
		{
			tv_contentDate = (TextView) view.findViewById(R.id.tv_contentDate);
			tv_contentTitle = (TextView) view.findViewById(R.id.tv_contentTitle);
			
			view.setTag(this);
		}
		
		
	}

}
