// Stand-in for the baoyz SwipeMenuListView library's SwipeMenuListView: a ListView whose rows,
// swiped to the left, slide aside to show the menu the SwipeMenuCreator made; a click on a menu
// item calls the OnMenuItemClickListener with (row position, menu, item index), and the row
// closes unless the listener returns true.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

public class SwipeMenuListView extends ListView {

	public interface OnMenuItemClickListener {
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener menuItemClickListener;
	private final int touchSlop;
	private float downX, downY, startOffset;
	private Row touchedRow, openRow;
	private boolean swiping;

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		this.menuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		this.menuItemClickListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			swiping = false;
			View v = getChildAt(pointToPosition((int) downX, (int) downY) - getFirstVisiblePosition());
			touchedRow = v instanceof Row ? (Row) v : null;
			if (openRow != null && openRow != touchedRow) {
				openRow.setOffset(0);
				openRow = null;
				return true;
			}
			startOffset = touchedRow == null ? 0 : touchedRow.offset;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && startSwipe(ev)) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	private boolean startSwipe(MotionEvent ev) {
		float dx = ev.getX() - downX, dy = ev.getY() - downY;
		if (!swiping && touchedRow != null && menuCreator != null && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)
				&& (dx < 0 || startOffset < 0)) {
			swiping = true;
			touchedRow.ensureMenu();
		}
		return swiping;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !swiping && startSwipe(ev)) {
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
		}
		if (!swiping) return super.onTouchEvent(ev) || ev.getActionMasked() == MotionEvent.ACTION_DOWN;
		int menuWidth = touchedRow.menuView.getWidth() > 0 ? touchedRow.menuView.getWidth() : touchedRow.menuWidth();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			touchedRow.setOffset(Math.max(-menuWidth, Math.min(0, startOffset + ev.getX() - downX)));
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			swiping = false;
			boolean open = touchedRow.offset < -menuWidth / 2f;
			// The row snaps straight to open or shut on release, while the library's
			// SwipeMenuListView scrolls it there with an animation.
			touchedRow.setOffset(open ? -menuWidth : 0);
			openRow = open ? touchedRow : null;
			break;
		}
		return true;
	}

	/** One row: the adapter's view with the menu behind its right edge. */
	private class Row extends FrameLayout {
		View content;
		LinearLayout menuView;
		SwipeMenu menu;
		int position;
		float offset;

		Row(View content) {
			super(SwipeMenuListView.this.getContext());
			setContent(content);
		}

		void setContent(View content) {
			if (this.content != null) removeView(this.content);
			this.content = content;
			addView(content, 0);
		}

		/**
		 * The creator runs here, the first time a row view is swiped, and the menu then stays with
		 * that view. The library's SwipeMenuListView calls the creator when its adapter first
		 * makes the row's view.
		 */
		void ensureMenu() {
			if (menu != null) return;
			menu = new SwipeMenu(getContext());
			menuCreator.create(menu);
			menuView = new LinearLayout(getContext());
			for (int i = 0; i < menu.items.size(); i++) {
				SwipeMenuItem item = menu.items.get(i);
				TextView tv = new TextView(getContext());
				tv.setGravity(Gravity.CENTER);
				tv.setText(item.title);
				if (item.titleSize > 0) tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.titleSize);
				tv.setTextColor(item.titleColor);
				tv.setBackground(item.background);
				final int index = i;
				tv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						boolean keepOpen = menuItemClickListener != null
								&& menuItemClickListener.onMenuItemClick(position, menu, index);
						if (!keepOpen) {
							setOffset(0);
							if (openRow == Row.this) openRow = null;
						}
					}
				});
				menuView.addView(tv, new LinearLayout.LayoutParams(item.width, ViewGroup.LayoutParams.MATCH_PARENT));
			}
			menuView.setVisibility(GONE);
			addView(menuView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END));
		}

		int menuWidth() {
			int w = 0;
			for (SwipeMenuItem item : menu.items) w += item.width;
			return w;
		}

		void setOffset(float offset) {
			this.offset = offset;
			content.setTranslationX(offset);
			if (menuView != null) {
				menuView.setVisibility(offset < 0 ? VISIBLE : GONE);
				menuView.setTranslationX(menuWidth() + offset);
			}
		}
	}

	private class MenuAdapter implements WrapperListAdapter {
		private final ListAdapter adapter;

		MenuAdapter(ListAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Row row = convertView instanceof Row ? (Row) convertView : null;
			View content = adapter.getView(position, row == null ? null : row.content, parent);
			if (row == null) row = new Row(content);
			else if (row.content != content) row.setContent(content);
			if (row == openRow) openRow = null;
			row.position = position;
			row.setOffset(0);
			return row;
		}

		@Override public ListAdapter getWrappedAdapter() { return adapter; }
		@Override public boolean areAllItemsEnabled() { return adapter.areAllItemsEnabled(); }
		@Override public boolean isEnabled(int position) { return adapter.isEnabled(position); }
		@Override public void registerDataSetObserver(DataSetObserver observer) { adapter.registerDataSetObserver(observer); }
		@Override public void unregisterDataSetObserver(DataSetObserver observer) { adapter.unregisterDataSetObserver(observer); }
		@Override public int getCount() { return adapter.getCount(); }
		@Override public Object getItem(int position) { return adapter.getItem(position); }
		@Override public long getItemId(int position) { return adapter.getItemId(position); }
		@Override public boolean hasStableIds() { return adapter.hasStableIds(); }
		@Override public int getItemViewType(int position) { return adapter.getItemViewType(position); }
		@Override public int getViewTypeCount() { return adapter.getViewTypeCount(); }
		@Override public boolean isEmpty() { return adapter.isEmpty(); }
	}
}
