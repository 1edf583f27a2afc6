/*
 * Empties every SharedPreferences file of the app by listing the shared_prefs folder in its data
 * directory and clearing each file through the SharedPreferences API.
 */
package com.telvefen.sdls.utils;

import android.content.Context;

import java.io.File;

/**
 * 清除本应用的数据
 */
public class DataCleanManager {

	/**
	 * 清除本应用所有 SharedPreferences（/data/data/包名/shared_prefs 下的每个配置文件）。
	 * 通过接口清空，已加载到内存中的配置也一并清掉
	 */
	public static void cleanSharedPreference(Context context) {
		File dir = new File(context.getApplicationInfo().dataDir, "shared_prefs");
		File[] files = dir.listFiles();
		// listFiles gives null when the folder is missing or unreadable, so there is nothing to
		// clear.
		if (files == null) {
			return;
		}
		for (File file : files) {
			String name = file.getName();
			if (name.endsWith(".xml")) {
				// Drops ".xml" to get the name getSharedPreferences expects, e.g. sdls_config.xml
				// → sdls_config.
				name = name.substring(0, name.length() - 4);
				context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().clear().commit();
			}
		}
	}
}
