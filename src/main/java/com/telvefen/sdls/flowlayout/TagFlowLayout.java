package com.telvefen.sdls.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 由 TagAdapter 生成标签的 FlowLayout。点标签切换它的选中状态（View.setSelected，布局可用 state_selected
 * 的 selector 显示），最多选 maxSelectCount 个：为 1 时点另一个标签就换成它，-1 不限；然后通知 OnTagClickListener。
 */
public class TagFlowLayout extends FlowLayout {

	public interface OnTagClickListener {
		boolean onTagClick(View view, int position, FlowLayout parent);
	}

	private OnTagClickListener onTagClickListener;
	private int maxSelectCount = -1;
	private final Set<Integer> selected = new LinkedHashSet<Integer>();

	public TagFlowLayout(Context context) {
		super(context);
	}

	public TagFlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMaxSelectCount(int count) {
		maxSelectCount = count;
	}

	public void setOnTagClickListener(OnTagClickListener listener) {
		onTagClickListener = listener;
	}

	public <T> void setAdapter(TagAdapter<T> adapter) {
		selected.clear();
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			View tag = adapter.getView(this, i, adapter.getItem(i));
			tag.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					toggle(position);
					if (onTagClickListener != null) {
						onTagClickListener.onTagClick(v, position, TagFlowLayout.this);
					}
				}
			});
			addView(tag);
		}
	}

	private void toggle(int position) {
		if (selected.remove(position)) {
			getChildAt(position).setSelected(false);
			return;
		}
		if (maxSelectCount == 1) {
			for (int old : selected) {
				getChildAt(old).setSelected(false);
			}
			selected.clear();
		} else if (maxSelectCount >= 0 && selected.size() >= maxSelectCount) {
			return;
		}
		selected.add(position);
		getChildAt(position).setSelected(true);
	}
}
