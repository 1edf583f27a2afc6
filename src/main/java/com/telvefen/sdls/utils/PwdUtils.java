/*
 * Checks a new password against one regular expression.
 */
package com.telvefen.sdls.utils;

import java.util.regex.Pattern;

/**
 * 修改密码的规则：至少 8 位，只能是字母、数字和英文符号（不含空格），且同时包含字母和数字
 */
public class PwdUtils {

	/**
	 * Two lookaheads demand a letter and a digit; [\x21-\x7E]{8,} allows only printable ASCII
	 * without space, 8 or more, e.g. "abc12345" passes, "abcdefgh" fails.
	 */
	private static final Pattern RULE = Pattern.compile("^(?=.*[A-Za-z])(?=.*\\d)[\\x21-\\x7E]{8,}$");

	public static boolean isPassword(String password) {
		return password != null && RULE.matcher(password).matches();
	}
}
