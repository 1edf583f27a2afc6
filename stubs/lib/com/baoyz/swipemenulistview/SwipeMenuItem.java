// Stand-in for the baoyz SwipeMenuListView library's SwipeMenuItem: one button of a row's swipe
// menu (title, text size in sp, text colour, background, width in px).
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class SwipeMenuItem {
	private final Context context;
	String title;
	int titleSize;
	int titleColor;
	Drawable background;
	int width;

	public SwipeMenuItem(Context context) {
		this.context = context;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleSize(int titleSize) {
		this.titleSize = titleSize;
	}

	public void setTitleColor(int titleColor) {
		this.titleColor = titleColor;
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	/** A drawable or colour resource. */
	public void setBackground(int resId) {
		this.background = context.getDrawable(resId);
	}

	public void setWidth(int width) {
		this.width = width;
	}
}
