/*
 * Offers one static method that turns a string into its masked or unmasked form; null passes
 * through as null.
 */
package com.telvefen.sdls.utils;

/**
 * 本地保存密码用的可逆变换：同一方法既加密又解密（对结果再调用一次即得原文）。
 * 每个字符与密钥字符的低 5 位异或，ASCII 字符变换后仍是 ASCII 字符，便于存入配置文件
 */
public class EncryptUtil {

	private static final String KEY = "sdls#Lawyer@2016";

	public static String encryptOrDecryptContent(String content) {
		if (content == null) {
			return null;
		}
		char[] chars = content.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			// Only the key character's low 5 bits (0–31) are used, and the key wraps with i %
			// length, so i = 16 reuses the first key character.
			chars[i] = (char) (chars[i] ^ (KEY.charAt(i % KEY.length()) & 0x1F));
		}
		return new String(chars);
	}
}
