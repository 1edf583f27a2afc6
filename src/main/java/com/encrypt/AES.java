/*
 * Turns UTF-8 text into a Base64 string with AES in CBC mode, and turns that string back into the
 * text. Both directions derive the same key from a shared key string, and decryption expects the
 * IV-then-ciphertext layout that encryption writes.
 */
package com.encrypt;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加解密：密钥为密钥字符串UTF-8字节SHA-256摘要的前16字节（AES-128），AES/CBC/PKCS5Padding，
 * 每次加密随机16字节IV放在密文前面，整体为标准Base64（无换行）；明文为UTF-8文本。
 */
public class AES {

	/**
	 * A SHA-256 digest is 32 bytes, so cutting it to 16 gives the same fixed-length key for a
	 * given string, however long the string is.
	 */
	private static SecretKeySpec key(String key) throws Exception {
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
		return new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
	}

	public static String encryptToBase64(String data, String key) throws Exception {
		byte[] iv = new byte[16];
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key(key), new IvParameterSpec(iv));
		byte[] enc = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
		// The copy keeps the IV in the first 16 bytes, and arraycopy fills the rest. E.g. 5 bytes
		// of text pad to one 16-byte block, giving 32 bytes before Base64.
		byte[] out = Arrays.copyOf(iv, 16 + enc.length);
		System.arraycopy(enc, 0, out, 16, enc.length);
		return Base64.getEncoder().encodeToString(out);
	}

	public static String decryptFromBase64(String data, String key) throws Exception {
		// trim drops surrounding whitespace, such as a trailing newline, before decoding. Input
		// shorter than 16 bytes makes the IV spec throw.
		byte[] in = Base64.getDecoder().decode(data.trim());
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, key(key), new IvParameterSpec(in, 0, 16));
		return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
	}
}
