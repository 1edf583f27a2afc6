/*
 * A ViewPager built in code whose pages are ImageViews loaded by Glide from uriList; setUriList
 * installs the adapter and setTitle links a TextView to per-page titles. Page changes and both
 * setters call showPage to set the dot backgrounds and the title. Auto-rolling is a self-reposting
 * Runnable: startRoll schedules it, touch-down cancels it, lifting the finger reschedules it and
 * detaching removes it. A tap, judged by movement under the touch slop, reports the current page
 * to the callback.
 */
package com.telvefen.sdls.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图：按地址加载的图片页，startRoll() 后每隔几秒翻到下一页（最后一页后回到第一页）。
 * 翻页时把调用者给的圆点换成选中/未选中的背景、把标题换成这一页的，点图片时通知 OnPagerClickCallback。
 */
public class RollViewPager extends ViewPager {

	public interface OnPagerClickCallback {
		void onPagerClick(int position);
	}

	/**
	 * Milliseconds between automatic page turns.
	 */
	private static final long ROLL_DELAY = 4000;

	private final List<View> dotList;
	private final int focusResId, normalResId;
	private final OnPagerClickCallback callback;
	/**
	 * Pixel distance a finger may move and still count as a tap, also the vertical travel before a
	 * swipe goes back to the parent.
	 */
	private final int touchSlop;
	/**
	 * Starts empty so the roll task and tap check work before setUriList is called.
	 */
	private List<String> uriList = new ArrayList<String>();
	private TextView titleView;
	private List<String> titleList;
	/**
	 * Set by startRoll and not cleared here; decides whether touch-up and re-attach restart the
	 * timer.
	 */
	private boolean rolling;
	private float downX, downY;

	private final Runnable rollTask = new Runnable() {
		@Override
		public void run() {
			int count = uriList.size();
			// Wraps after the last page, e.g. with 3 pages 2 → 0; with one page or none it only
			// reschedules.
			if (count > 1) {
				setCurrentItem((getCurrentItem() + 1) % count);
			}
			// Reposting itself keeps the roll going until removeCallbacks.
			postDelayed(this, ROLL_DELAY);
		}
	};

	public RollViewPager(Context context, List<View> dotList, int focusResId, int normalResId,
			OnPagerClickCallback callback) {
		super(context);
		this.dotList = dotList;
		this.focusResId = focusResId;
		this.normalResId = normalResId;
		this.callback = callback;
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		addOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPage(position);
			}
		});
	}

	public void setUriList(List<String> uriList) {
		// Kept by reference; the adapter reads this list on every getCount and page load.
		this.uriList = uriList;
		// A new adapter each call rebuilds the pages; showPage is called directly below to mark
		// the current item.
		setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return RollViewPager.this.uriList.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView iv = new ImageView(getContext());
				// FIT_XY stretches the image to fill the page whatever its aspect ratio.
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				Glide.with(getContext()).load(RollViewPager.this.uriList.get(position)).into(iv);
				container.addView(iv);
				return iv;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		showPage(getCurrentItem());
	}

	public void setTitle(TextView titleView, List<String> titleList) {
		this.titleView = titleView;
		this.titleList = titleList;
		showPage(getCurrentItem());
	}

	public void startRoll() {
		rolling = true;
		// Removing first keeps repeated startRoll calls from stacking timers.
		removeCallbacks(rollTask);
		postDelayed(rollTask, ROLL_DELAY);
	}

	private void showPage(int position) {
		if (dotList != null) {
			for (int i = 0; i < dotList.size(); i++) {
				// Dots match pages by index; extra dots stay unselected and pages without a dot
				// change none.
				dotList.get(i).setBackgroundResource(i == position ? focusResId : normalResId);
			}
		}
		// A short title list leaves the previous title on pages it doesn't cover.
		if (titleView != null && titleList != null && position < titleList.size()) {
			titleView.setText(titleList.get(position));
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			// 横向滑动归轮播图，手指按着时不自动翻页
			getParent().requestDisallowInterceptTouchEvent(true);
			removeCallbacks(rollTask);
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - downX), dy = Math.abs(ev.getY() - downY);
			// Once vertical travel beyond the slop exceeds horizontal, the parent may take the
			// gesture, e.g. dx 5, dy 30 with slop 16.
			if (dy > touchSlop && dy > dx) {
				getParent().requestDisallowInterceptTouchEvent(false);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Only UP counts as a tap, not CANCEL; e.g. 3 px of movement on both axes reports the
			// current page.
			if (ev.getAction() == MotionEvent.ACTION_UP && callback != null && uriList.size() > 0
					&& Math.abs(ev.getX() - downX) < touchSlop && Math.abs(ev.getY() - downY) < touchSlop) {
				callback.onPagerClick(getCurrentItem());
			}
			if (rolling) {
				// rollTask was removed on down, so this posts a single instance.
				postDelayed(rollTask, ROLL_DELAY);
			}
			break;
		}
		// Events still reach ViewPager's own handling so swipes keep working.
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (rolling) {
			// Remove then post so a re-attached rolling pager resumes with one timer.
			removeCallbacks(rollTask);
			postDelayed(rollTask, ROLL_DELAY);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the reposting task so it does not keep running for a detached view.
		removeCallbacks(rollTask);
		super.onDetachedFromWindow();
	}
}
