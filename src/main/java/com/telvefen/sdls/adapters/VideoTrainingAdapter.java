/*
 * Keeps its own list of VideoTrain items and shows each as a row with a title, a publish time and
 * a red marker for items whose yflag is "1". Callers replace the whole data set with refresh or
 * append a page with loadMore. Both accept null, which leaves the list empty or unchanged, and
 * both notify the view afterwards. Rows are recycled through a ViewHolder stored in the view's
 * tag.
 */
package com.telvefen.sdls.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvefen.sdls.R;
import com.telvefen.sdls.model.VideoTraining;
import com.telvefen.sdls.model.VideoTraining.VideoTrain;

import java.util.ArrayList;
import java.util.List;

public class VideoTrainingAdapter extends BaseAdapter {

	private Activity mActivity;

	/**
	 * Never null: it is created empty in the constructor and afterwards only cleared or appended
	 * to, never replaced.
	 */
	private List<VideoTrain> mList;

	public VideoTrainingAdapter(Activity activity) {
		mActivity = activity;
		mList = new ArrayList<VideoTraining.VideoTrain>();
	}

	public void refresh(List<VideoTrain> list) {
		mList.clear();
		// Tells the view the list is empty before the new items are added; the second call below
		// then reports the filled list.
		notifyDataSetChanged();
		if (null != list) {
			mList.addAll(list);
		}
		notifyDataSetChanged();
	}

	public void loadMore(List<VideoTrain> list) {
		// A null page is ignored, but the view is still notified.
		if (null != list) {
			mList.addAll(list);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public VideoTrain getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = View.inflate(mActivity,
					R.layout.frag_video_training_item, null);
			new ViewHolder(convertView);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		VideoTrain item = getItem(position);
		holder.tv_training_title.setText(item.title);
		holder.tv_start_time.setText("发布时间: " + item.atime);
		// yflag must not be null here. The red marker is hidden again for other items, so a
		// recycled row does not keep it.
		if (item.yflag.equals("1")) {
			holder.iv_red.setVisibility(View.VISIBLE);
		} else {
			holder.iv_red.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolder {
		TextView tv_training_title;
		ImageView iv_detail;
		TextView tv_start_time;
		ImageView iv_red;// 新培训

		public ViewHolder(View view) {
			tv_training_title = (TextView) view
					.findViewById(R.id.tv_training_title);
			iv_detail = (ImageView) view.findViewById(R.id.iv_detail);
			tv_start_time = (TextView) view.findViewById(R.id.tv_start_time);
			iv_red = (ImageView) view.findViewById(R.id.iv_red);

			view.setTag(this);
		}
	}

}
