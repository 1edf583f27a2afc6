package com.telvefen.sdls.pullrefreshview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新/上拉加载的外壳：竖直的 LinearLayout，上面是头部文字，下面是可刷新的 View。
 * 在顶部往下拉（或调用 doPullRefreshing）时通知 onPullDownToRefresh；到底加载由子类调用 startLoading()
 * 通知 onPullUpToRefresh。页面用 onPullDownRefreshComplete / onPullUpRefreshComplete 结束各自的状态。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		/** 下拉刷新 */
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		/** 上拉加载更多 */
		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	static final int IDLE = 0, REFRESHING = 1, LOADING = 2;

	int state = IDLE;
	boolean scrollLoadEnabled;
	boolean hasMoreData = true;
	private boolean pullRefreshEnabled = true;
	private boolean pullLoadEnabled;
	private OnRefreshListener<T> listener;
	private CharSequence lastUpdated;
	private final TextView header;
	private final T refreshableView;
	private final int threshold, touchSlop;
	private float downY;
	/** 1 正在下拉，-1 正在上拉，0 没有拖动 */
	private int pullDir;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		threshold = (int) (60 * getResources().getDisplayMetrics().density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		refreshableView = createRefreshableView(context, attrs);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 可刷新的 View 已滚到顶部 */
	protected abstract boolean isReadyForPullDown();

	/** 可刷新的 View 已滚到底部 */
	protected abstract boolean isReadyForPullUp();

	/** 状态变化后刷新底部文字 */
	protected void updateFooter() {
	}

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		this.listener = listener;
	}

	public void setPullRefreshEnabled(boolean enabled) {
		pullRefreshEnabled = enabled;
	}

	public void setPullLoadEnabled(boolean enabled) {
		pullLoadEnabled = enabled;
	}

	public void setScrollLoadEnabled(boolean enabled) {
		scrollLoadEnabled = enabled;
		updateFooter();
	}

	public void setHasMoreData(boolean hasMoreData) {
		this.hasMoreData = hasMoreData;
		updateFooter();
	}

	public void setLastUpdatedLabel(CharSequence label) {
		lastUpdated = label;
		showHeader(header.getLayoutParams().height, state == REFRESHING ? "正在加载…" : "下拉刷新");
	}

	/** 不用手势直接开始下拉刷新，delayMillis 后通知监听 */
	public void doPullRefreshing(boolean smoothScroll, long delayMillis) {
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				startRefreshing();
			}
		}, delayMillis);
	}

	public void onPullDownRefreshComplete() {
		if (state == REFRESHING) {
			state = IDLE;
		}
		showHeader(0, "下拉刷新");
	}

	public void onPullUpRefreshComplete() {
		if (state == LOADING) {
			state = IDLE;
		}
		updateFooter();
	}

	void startRefreshing() {
		if (state != IDLE) {
			return;
		}
		state = REFRESHING;
		showHeader(threshold, "正在加载…");
		if (listener != null) {
			listener.onPullDownToRefresh(this);
		}
	}

	/** 到底（或上拉）时加载更多：只在空闲且还有数据时通知 */
	void startLoading() {
		if (state != IDLE || !hasMoreData) {
			return;
		}
		state = LOADING;
		updateFooter();
		if (listener != null) {
			listener.onPullUpToRefresh(this);
		}
	}

	private void showHeader(int height, String text) {
		header.setText(TextUtils.isEmpty(lastUpdated) ? text : text + "\n最后更新：" + lastUpdated);
		LayoutParams lp = (LayoutParams) header.getLayoutParams();
		if (lp.height != height) {
			lp.height = height;
			header.setLayoutParams(lp);
		}
	}

	private boolean checkPull(float dy) {
		if (pullDir == 0 && state == IDLE) {
			if (pullRefreshEnabled && dy > touchSlop && isReadyForPullDown()) {
				pullDir = 1;
			} else if (pullLoadEnabled && dy < -touchSlop && isReadyForPullUp()) {
				pullDir = -1;
			}
		}
		return pullDir != 0;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
			pullDir = 0;
			return false;
		}
		return ev.getAction() == MotionEvent.ACTION_MOVE && checkPull(ev.getY() - downY);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float dy = ev.getY() - downY;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			pullDir = 0;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (checkPull(dy) && pullDir == 1) {
				int h = (int) Math.max(0, dy / 2);
				showHeader(h, h >= threshold ? "松开刷新" : "下拉刷新");
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			boolean release = ev.getAction() == MotionEvent.ACTION_UP;
			if (pullDir == 1) {
				showHeader(0, "下拉刷新");
				if (release && dy / 2 >= threshold) {
					startRefreshing();
				}
			} else if (pullDir == -1 && release && -dy / 2 >= threshold) {
				startLoading();
			}
			pullDir = 0;
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
