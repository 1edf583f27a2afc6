package com.telvefen.sdls.utils;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 常量：日期选择使用的格式
 */
public class Const {

	/** 年月日，如 2020-06-01 */
	public static final SimpleDateFormat TODAY_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
	/** 年月（执业经历起止），如 2008.09 */
	public static final SimpleDateFormat TODAY_FORMAT_TWO = new SimpleDateFormat("yyyy.MM", Locale.CHINA);
	/** 年份，如 2024 */
	public static final SimpleDateFormat TODAY_FORMAT_YEAR = new SimpleDateFormat("yyyy", Locale.CHINA);
}
