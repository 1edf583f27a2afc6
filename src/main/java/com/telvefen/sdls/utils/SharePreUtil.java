/*
 * One shared instance wraps a single SharedPreferences file named by FILE_NAME. init must run
 * before any getter or setter, because sp stays null until then; it takes the application
 * context's preferences so the object can outlive any activity. Every put writes synchronously
 * with commit.
 */
package com.telvefen.sdls.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地配置存储（SharedPreferences），LayerApplication.onCreate 中 init 后全局使用
 */
public class SharePreUtil {

	/** 配置文件名 */
	public static final String FILE_NAME = "sdls_config";

	private static final SharePreUtil instance = new SharePreUtil();
	private SharedPreferences sp;

	private SharePreUtil() {
	}

	public static SharePreUtil getInstance() {
		return instance;
	}

	public void init(Context context) {
		sp = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	/** 没有保存过时返回 "" */
	public String getString(String key) {
		// Missing keys read as "" here, false in getBoolean(key) and 0 in getInt.
		return sp.getString(key, "");
	}

	public void putString(String key, String value) {
		sp.edit().putString(key, value).commit();
	}

	public boolean getBoolean(String key) {
		return getBoolean(key, false);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}

	public void putBoolean(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}

	public int getInt(String key) {
		// A stored 0 and a missing key both read as 0.
		return sp.getInt(key, 0);
	}

	public void putInt(String key, int value) {
		sp.edit().putInt(key, value).commit();
	}

	public void putLong(String key, long value) {
		sp.edit().putLong(key, value).commit();
	}
}
