/*
 * A two-child FrameLayout in which a ViewDragHelper moves only the front child horizontally
 * between 0 and range, three quarters of the width. Drags, settle animations and open/close all
 * update mainLeft and go through dispatchDrag, which reports a 0–1 fraction and, with a listener
 * set, fires onOpen or onClose once per state change via opened. onLayout re-applies mainLeft
 * after FrameLayout places the children, so a relayout keeps the front view where it was. Touch
 * handling works only when a second child exists.
 */
package com.telvefen.sdls.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

/**
 * 左侧菜单：第一个子 View 是后面的菜单，第二个是前面的主界面。手指横向拖动主界面（或在打开时拖动菜单）
 * 把主界面移到宽度的 75% 处打开菜单，松手后滑到打开或关闭的位置；open()/close() 直接打开或关闭。
 */
public class DragLayout extends FrameLayout {

	public interface DragListener {
		void onOpen();

		void onClose();

		/** percent：0 关闭，1 完全打开 */
		void onDrag(float percent);
	}

	private ViewDragHelper dragHelper;
	private DragListener dragListener;
	private View menu, main;
	/**
	 * range is the farthest left position of main in pixels; mainLeft is its current offset, kept
	 * so layout passes can restore it.
	 */
	private int range, mainLeft;
	/**
	 * Last state reported to the listener, so staying at range or 0 does not re-fire callbacks.
	 */
	private boolean opened;

	public DragLayout(Context context) {
		super(context);
		init();
	}

	public DragLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		dragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
			@Override
			public boolean tryCaptureView(View child, int pointerId) {
				// Returning false keeps the helper from capturing the menu itself, while the
				// explicit capture has already taken main.
				if (child == menu) {
					// 拖菜单等于拖主界面
					dragHelper.captureChildView(main, pointerId);
					return false;
				}
				return child == main;
			}

			@Override
			public int clampViewPositionHorizontal(View child, int left, int dx) {
				// e.g. with range 540 a drag to 600 stops at 540 and one to -20 stops at 0.
				return Math.max(0, Math.min(range, left));
			}

			@Override
			public int getViewHorizontalDragRange(View child) {
				// A non-zero range lets the helper treat horizontal moves as drags even over
				// clickable children.
				return range;
			}

			@Override
			public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
				mainLeft = left;
				dispatchDrag();
			}

			@Override
			public void onViewReleased(View releasedChild, float xvel, float yvel) {
				// A rightward fling opens, a leftward one closes; with no velocity the position
				// decides, e.g. range 540, released at 300 > 270 opens.
				boolean open = xvel > 0 || (xvel == 0 && mainLeft > range / 2);
				dragHelper.settleCapturedViewAt(open ? range : 0, 0);
				// Starts the settle animation, which computeScroll advances frame by frame.
				ViewCompat.postInvalidateOnAnimation(DragLayout.this);
			}
		});
	}

	public void setDragListener(DragListener dragListener) {
		this.dragListener = dragListener;
	}

	public void open() {
		moveTo(range);
	}

	public void close() {
		moveTo(0);
	}

	private void moveTo(int left) {
		if (main == null) {
			return;
		}
		// Stops any running settle so it cannot move main after the jump.
		dragHelper.abort();
		// offsetLeftAndRight takes a delta, so main at 100 moving to 540 shifts by 440.
		main.offsetLeftAndRight(left - main.getLeft());
		mainLeft = left;
		dispatchDrag();
	}

	private void dispatchDrag() {
		if (dragListener == null) {
			return;
		}
		// range is 0 before the first size change, and dividing by it is avoided by reporting 0;
		// e.g. mainLeft 270 of range 540 gives 0.5.
		dragListener.onDrag(range == 0 ? 0 : mainLeft / (float) range);
		// range > 0 keeps a zero-size layout, where 0 equals range, from reporting open.
		if (mainLeft == range && range > 0 && !opened) {
			opened = true;
			dragListener.onOpen();
		} else if (mainLeft == 0 && opened) {
			opened = false;
			dragListener.onClose();
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Children are taken by order, so the menu must come first and the main view second; with
		// fewer children these stay null and dragging is off.
		menu = getChildAt(0);
		main = getChildAt(1);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// e.g. width 720 → range 540; an open layout follows the new width so it stays fully open.
		range = (int) (w * 0.75f);
		if (opened) {
			mainLeft = range;
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (main != null) {
			// FrameLayout puts main back at its laid-out place, so mainLeft is reapplied as an
			// offset from that position.
			main.offsetLeftAndRight(mainLeft);
		}
	}

	@Override
	public void computeScroll() {
		// Each step moves main and, through onViewPositionChanged, updates mainLeft until the
		// settle ends.
		if (dragHelper.continueSettling(true)) {
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return main != null && dragHelper.shouldInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (main == null) {
			return super.onTouchEvent(ev);
		}
		dragHelper.processTouchEvent(ev);
		// Returning true keeps the rest of the gesture coming here.
		return true;
	}
}
