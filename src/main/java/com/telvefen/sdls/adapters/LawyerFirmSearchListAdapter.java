/*
 * Binds a list of SingleLawFirm records to list rows, one row per firm with four text fields, and
 * opens LawyerFirmSearchDetailActivity with the firm's sid when a row is tapped. A row is inflated
 * only when no recycled view is offered. Its ViewHolder stores itself as the view's tag, so later
 * calls read the text views back without looking them up again.
 */
package com.telvefen.sdls.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.telvefen.sdls.R;
import com.telvefen.sdls.activities.LawyerFirmSearchDetailActivity;
import com.telvefen.sdls.base.MBaseAdapter;
import com.telvefen.sdls.model.SingleLawFirm;

import java.util.List;

public class LawyerFirmSearchListAdapter extends
		MBaseAdapter<SingleLawFirm, AbsListView> {

	public LawyerFirmSearchListAdapter(Context context,
			List<SingleLawFirm> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.item_lawyer_firm_search, null);
			new ViewHolder(convertView);
		}
		// Works for both new and recycled rows, because the ViewHolder constructor has already set
		// itself as the tag.
		ViewHolder holder = (ViewHolder) convertView.getTag();

		final SingleLawFirm data = getItem(position);

		holder.tv_firmName.setText(data.getXm());
		holder.tv_jidNo.setText(data.getJidno());
		holder.tv_quxian.setText(data.getCname());
		holder.tv_status.setText(data.getJstatus());

		// A fresh listener is set on every bind, so a recycled row always opens the firm it
		// currently shows.
		convertView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						LawyerFirmSearchDetailActivity.class);
				// The sid goes out as a string made with String.valueOf from whatever getSid
				// returns, under the key sid.
				intent.putExtra("sid", String.valueOf(data.getSid()));
				context.startActivity(intent);
			}
		});

		return convertView;
	}

	class ViewHolder {

		private TextView tv_firmName, tv_jidNo, tv_quxian, tv_status;

		public ViewHolder(View view) {

			tv_firmName = (TextView) view.findViewById(R.id.tv_firmName);
			tv_jidNo = (TextView) view.findViewById(R.id.tv_jidNo);
			tv_quxian = (TextView) view.findViewById(R.id.tv_quxian);
			tv_status = (TextView) view.findViewById(R.id.tv_status);

			view.setTag(this);
		}
	}

}
