/*
 * Shows SingleLawyer records as list rows with a photo, name, firm and status. A tap starts
 * LawyerSearchQrCodeActivity with the whole record passed as a Serializable extra. Rows are
 * recycled through a ViewHolder kept in the view's tag, and photos are loaded through one xUtils
 * BitmapUtils created per adapter.
 */
package com.telvefen.sdls.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvefen.sdls.R;
import com.telvefen.sdls.activities.LawyerSearchQrCodeActivity;
import com.telvefen.sdls.base.MBaseAdapter;
import com.telvefen.sdls.model.SingleLawyer;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class LawyerSearchListAdapter extends MBaseAdapter<SingleLawyer, AbsListView> {
	
	/**
	 * Created once in the constructor with the adapter's context and reused for every row's photo.
	 */
	private BitmapUtils bitmapUtils;
	
	public LawyerSearchListAdapter(Context context, List<SingleLawyer> list) {
		super(context, list);
		bitmapUtils = new BitmapUtils(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_search_lawyer,
					null);
			new ViewHolder(convertView);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		
		final SingleLawyer data = getItem(position);

		// display loads the image named by the photo value into the row's ImageView, so a recycled
		// row is given the new lawyer's photo.
		bitmapUtils.display(holder.iv_firstLawyerPhoto, data.getPhoto());
		holder.tv_firstLawyerName.setText(data.getLawname());
		holder.tv_firstLawyerFirm.setText(data.getFirmname());
		// When the status is null the status text is cleared so a recycled row shows none.
		if(list.get(position).getJstatus() != null){
		holder.tv_firstLawyerStatus.setText(data.getJstatus());
		} else {
		holder.tv_firstLawyerStatus.setText("");
		}

		convertView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, LawyerSearchQrCodeActivity.class);
				Bundle bundle = new Bundle();
				// The record itself goes into the bundle under the key singleLawyer, which the
				// target activity must use to read it back, and SingleLawyer must be Serializable
				// for putSerializable to accept it.
				bundle.putSerializable("singleLawyer", data);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});

		return convertView;
	}

	@SuppressWarnings("unused")
	class ViewHolder {

		ImageView iv_firstLawyerPhoto;
		TextView tv_firstLawyerName;
		TextView tv_firstLawyerFirm;
		TextView tv_firstLawyerStatus;

		public ViewHolder(View view) {
			iv_firstLawyerPhoto = ((ImageView) view.findViewById(R.id.iv_firstLawyerPhoto));
			tv_firstLawyerName = ((TextView) view.findViewById(R.id.tv_firstLawyerName));
			tv_firstLawyerFirm = ((TextView) view.findViewById(R.id.tv_firstLawyerFirm));
			tv_firstLawyerStatus = ((TextView) view.findViewById(R.id.tv_firstLawyerStatus));
			view.setTag(this);
		}
	}
}
