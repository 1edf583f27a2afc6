/*
 * Reports whether the installed package is signed only by the expected certificate: it reads the
 * signer certificates from PackageManager, hashes each with fingerprint and compares, ignoring
 * case, with RELEASE_CERT_SHA256. Any exception, a missing package or an empty signer list gives
 * false.
 */
package com.telvefen.sdls.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;

import java.security.MessageDigest;

/**
 * 防篡改校验：已安装包的签名证书必须是发布证书。
 * 比较的是证书 SHA-256 指纹（keytool 格式，如 AB:CD:...）。发布证书的指纹不在本工程中，
 * 占位值不会与任何证书的指纹相同，所以这里的构建一律校验不通过
 */
public class SignatureConfirmUtil {

	private static final String RELEASE_CERT_SHA256 = "RELEASE_CERT_FINGERPRINT_PLACEHOLDER";

	public static boolean signatureVaild(Context context) {
		try {
			PackageManager pm = context.getPackageManager();
			Signature[] signatures;
			// API 28 added signingInfo, whose getApkContentsSigners gives the current signers;
			// older releases use the GET_SIGNATURES array.
			if (Build.VERSION.SDK_INT >= 28) {
				PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
				signatures = info.signingInfo == null ? null : info.signingInfo.getApkContentsSigners();
			} else {
				PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
				signatures = info.signatures;
			}
			if (signatures == null || signatures.length == 0) {
				return false;
			}
			// Every signer must match, so with several signers one mismatch fails.
			for (Signature signature : signatures) {
				if (!RELEASE_CERT_SHA256.equalsIgnoreCase(fingerprint(signature.toByteArray()))) {
					return false;
				}
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private static String fingerprint(byte[] cert) throws Exception {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(cert);
		StringBuilder sb = new StringBuilder();
		for (byte b : digest) {
			// Colons go only between bytes and %02X gives uppercase pairs, e.g. 0xAB, 0x0C →
			// "AB:0C"; 32 digest bytes make 95 characters.
			if (sb.length() > 0) {
				sb.append(':');
			}
			sb.append(String.format("%02X", b & 0xFF));
		}
		return sb.toString();
	}
}
