package com.telvefen.sdls.pagerindicator;

/**
 * 让 TabPageIndicator 在标签上显示图标和右上角红点的适配器。
 */
public interface IconPagerAdapter {
	/** 第 index 页标签的图标资源，0 表示没有图标 */
	int getIconResId(int index);

	/** 第 index 页标签右上角的红点资源，0 表示没有 */
	int getRedPointTopRight(int index);

	int getCount();
}
