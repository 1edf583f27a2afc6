/*
 * A Dialog whose window is made full width, white, wrap-height and anchored to the bottom with the
 * input-method slide animation. builder inflates the given layout and does all the window setup,
 * so it must run before show and before getView, which returns null until then.
 */
package com.telvefen.sdls.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * 从屏幕底部弹出、占满宽度的对话框，内容是调用者给的布局：new BottomDialog(context).builder(R.layout.xxx)，
 * 再用 getView() 找布局里的控件。
 */
public class BottomDialog extends Dialog {

	private View view;

	public BottomDialog(Context context) {
		super(context);
	}

	public BottomDialog builder(int layoutId) {
		// Inflated with a null parent, so the root's own layout params are dropped and the
		// window's MATCH_PARENT width set below governs.
		view = LayoutInflater.from(getContext()).inflate(layoutId, null);
		// Must come before setContentView, since Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(view);
		setCanceledOnTouchOutside(true);
		Window window = getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setWindowAnimations(android.R.style.Animation_InputMethod);
		return this;
	}

	public View getView() {
		return view;
	}
}
