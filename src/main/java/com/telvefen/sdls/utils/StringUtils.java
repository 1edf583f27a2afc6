/*
 * Two string helpers: a single-pass multi-replace and a keyword test in which a blank keyword
 * matches everything.
 */
package com.telvefen.sdls.utils;

/**
 * 字符串工具
 */
public class StringUtils {

	/**
	 * 一次扫描把 text 中的 searchList[i] 替换为 replacementList[i]，如 ("共NUM条", {"NUM"}, {"3"}) 得到 "共3条"。
	 * 每处取最先出现的查找串，替换后的文字不再参与查找（"QGWLPX" 不会被 "WLPX" 拆开）。
	 * text 为空或两个数组长度不同时原样返回
	 */
	public static String replaceEach(String text, String[] searchList, String[] replacementList) {
		if (text == null || text.length() == 0 || searchList == null || replacementList == null
				|| searchList.length != replacementList.length) {
			return text;
		}
		StringBuilder sb = new StringBuilder();
		int pos = 0;
		while (true) {
			int found = -1, at = -1;
			for (int i = 0; i < searchList.length; i++) {
				// Null or empty search strings and null replacements are skipped; an empty search
				// would match at pos every time and never advance.
				if (searchList[i] == null || searchList[i].length() == 0 || replacementList[i] == null) {
					continue;
				}
				int index = text.indexOf(searchList[i], pos);
				// Keeps the earliest match; on a tie the entry earlier in searchList wins, e.g.
				// "AB" listed before "A" replaces "AB".
				if (index >= 0 && (at < 0 || index < at)) {
					at = index;
					found = i;
				}
			}
			if (found < 0) {
				break;
			}
			sb.append(text, pos, at).append(replacementList[found]);
			// e.g. "NUM" found at 1 in "共NUM条" moves pos to 4, past the original text.
			pos = at + searchList[found].length();
		}
		return sb.append(text.substring(pos)).toString();
	}

	/** 关键字为空时全部匹配，否则 text 包含关键字才匹配 */
	public static boolean containCheck(String keyWord, String text) {
		// The keyword is trimmed, so " 张 " matches "张三"; a null text never matches a non-blank
		// keyword.
		if (keyWord == null || keyWord.trim().length() == 0) {
			return true;
		}
		return text != null && text.contains(keyWord.trim());
	}
}
