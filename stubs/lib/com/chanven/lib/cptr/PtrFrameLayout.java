// Stand-in for the chanven pull-to-refresh library's PtrFrameLayout: wraps one list (its only
// child). Pulling down at the top past a threshold and letting go calls the handler's
// onRefreshBegin (when pull-to-refresh is on and checkCanDoRefresh allows); refreshComplete ends
// it. With load-more on, reaching the end of the list calls the OnLoadMoreListener once until
// loadMoreComplete; without auto load-more the user must have scrolled the list first.
package com.chanven.lib.cptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;

public class PtrFrameLayout extends FrameLayout {
	private PtrDefaultHandler ptrHandler;
	private OnLoadMoreListener loadMoreListener;
	private boolean pullToRefresh = true;
	private boolean loadMoreEnable;
	private boolean autoLoadMore;
	private boolean loadingMore;
	private boolean refreshing;
	private boolean userScrolled;
	private boolean dragging;
	private float downY;
	private final int touchSlop;
	private final float refreshOffset;

	public PtrFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		refreshOffset = 60 * context.getResources().getDisplayMetrics().density;
	}

	private View content() {
		return getChildCount() > 0 ? getChildAt(0) : null;
	}

	@Override
	public void onViewAdded(View child) {
		super.onViewAdded(child);
		if (child == content() && child instanceof AbsListView) {
			((AbsListView) child).setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					if (scrollState != SCROLL_STATE_IDLE) userScrolled = true;
				}

				@Override
				public void onScroll(AbsListView view, int first, int visible, int total) {
					if (total > 0 && first + visible >= total && (autoLoadMore || userScrolled)) tryLoadMore();
				}
			});
		}
	}

	private void tryLoadMore() {
		if (loadMoreEnable && !loadingMore && loadMoreListener != null) {
			loadingMore = true;
			loadMoreListener.loadMore();
		}
	}

	public void setPtrHandler(PtrDefaultHandler handler) {
		ptrHandler = handler;
	}

	/** false: a pull never starts a refresh. */
	public void setPullToRefresh(boolean pullToRefresh) {
		this.pullToRefresh = pullToRefresh;
	}

	public void setLoadMoreEnable(boolean enable) {
		loadMoreEnable = enable;
	}

	public void setAutoLoadMoreEnable(boolean enable) {
		autoLoadMore = enable;
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		loadMoreListener = listener;
	}

	/** Ends a load-more; hasMore false also turns load-more off. */
	public void loadMoreComplete(boolean hasMore) {
		loadingMore = false;
		if (!hasMore) loadMoreEnable = false;
	}

	public void refreshComplete() {
		refreshing = false;
		if (content() != null) content().animate().translationY(0).setDuration(200);
	}

	private boolean canPull() {
		// The header argument is always null in this stub, whereas the library's PtrFrameLayout
		// passes its header view.
		return pullToRefresh && !refreshing && ptrHandler != null && content() != null
				&& ptrHandler.checkCanDoRefresh(this, content(), null);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
			dragging = false;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && ev.getY() - downY > touchSlop && canPull()) {
			dragging = true;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!dragging) {
			if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) downY = ev.getY();
			else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && ev.getY() - downY > touchSlop && canPull()) dragging = true;
			if (!dragging) return ev.getActionMasked() == MotionEvent.ACTION_DOWN && canPull();
		}
		View content = content();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			// The content follows half the finger's travel, and a refresh starts at the fixed 60
			// dp in refreshOffset. The library's PtrFrameLayout takes both of these from its
			// resistance setting and its header's height.
			content.setTranslationY(Math.max(0, (ev.getY() - downY) / 2));
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			if (ev.getActionMasked() == MotionEvent.ACTION_UP && content.getTranslationY() >= refreshOffset) {
				refreshing = true;
				content.setTranslationY(refreshOffset);
				ptrHandler.onRefreshBegin(this);
			} else {
				content.animate().translationY(0).setDuration(200);
			}
			return true;
		}
		return true;
	}
}
