package com.ralmeren.lawsearch;

/**
 * 法规检索的全局状态。
 */
public class AppConstants {
	/** 我的常用法规列表已打开（MyCollectionListActivity.self 可用），收藏变化时要刷新它 */
	public static boolean IS_OPEN = false;
}
