package com.telvefen.sdls.base;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器基类：持有数据 list（可为 null，视为空），子类只需实现 getView
 *
 * @param <T> 数据项类型
 * @param <Q> 所在的列表控件（ListView、GridView 等）
 */
public abstract class MBaseAdapter<T, Q extends AbsListView> extends BaseAdapter {

	protected Context context;
	protected List<T> list;
	protected Q view;

	public MBaseAdapter(Context context, List<T> list) {
		this.context = context;
		this.list = list;
	}

	public MBaseAdapter(Context context, List<T> list, Q view) {
		this(context, list);
		this.view = view;
	}

	/** 更换数据，刷新由调用者 notifyDataSetChanged */
	public void setList(List<T> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
