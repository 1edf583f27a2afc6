/*
 * Static helpers for screens and requests: date text, a three-way network check, AES/Base64
 * encryption of request parameters, MD5 hex, code-to-label lookups, notice-title prefixing and
 * colouring, OnekeyShare launching and copying an asset icon to a file. Every code-to-label method
 * returns "" for an unknown or null code, except getYwfs, which maps anything but "1" to 无. The
 * four array-backed lookups share fromArray, which reads string arrays from the application's
 * resources through LayerApplication.
 */
package com.telvefen.sdls.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.encrypt.AES;
import com.telvefen.sdls.LayerApplication;
import com.telvefen.sdls.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import cn.sharesdk.onekeyshare.OnekeyShare;

/**
 * 公共工具：日期格式、网络状态、代码转文字、标题格式、分享、接口参数加密
 */
public class CommonUtil {

	/** 日期，如 2026-12-11 */
	public static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
	/** 日期时间（培训时间），如 2026-12-11 09:00 */
	public static final SimpleDateFormat FORMAT_TWO = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

	/** 接口参数加密密钥 */
	private static final String AES_KEY = "AES_KEY_PLACEHOLDER";

	/** 当前时间，用作列表的“最后更新时间” */
	public static String getStringDate() {
		// Seconds precision, e.g. 2026-12-11 09:00:05.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
	}

	/**
	 * 网络状态：0 无网络，1 WIFI，2 其他网络（移动数据等）
	 */
	public static int isNetworkAvailable(Context context) {
		// A missing ConnectivityManager and no active network both give 0; only TYPE_WIFI gives 1,
		// and any other connected type, mobile included, gives 2.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return 0;
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
	}

	public static int dip2px(Context context, float dpValue) {
		// Delegates so both entry points round dp values the same way.
		return DisplayUtil.dip2px(context, dpValue);
	}

	/** 接口参数 AES 加密（Base64），失败时返回 "" */
	public static String getEncryptData(String value) {
		// Any exception thrown during encryption is swallowed and "" is returned, so a caller gets
		// an empty parameter rather than an error.
		try {
			return AES.encryptToBase64(value, AES_KEY);
		} catch (Exception e) {
			return "";
		}
	}

	/** 32 位小写 MD5 */
	public static String mymd5(String text) {
		try {
			// A null text throws inside the try and so also yields "". b & 0xFF gives 0–255, e.g.
			// byte -1 → 255 → "ff"; the 16 digest bytes give 32 characters.
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xFF));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	/** 登录身份：10 律师，20 律所 */
	public static String getParntName(String parnt) {
		if ("10".equals(parnt)) {
			return "律师";
		} else if ("20".equals(parnt)) {
			return "律所";
		}
		return "";
	}

	/** 性别：1 男，2 女 */
	public static String getXb(String xb) {
		if ("1".equals(xb)) {
			return "男";
		} else if ("2".equals(xb)) {
			return "女";
		}
		return "";
	}

	/** 培训类型：0 现场大型培训，1 现场小型培训，2 网络培训 */
	public static String getTrainingType(String ttype) {
		if ("0".equals(ttype)) {
			return "现场大型培训";
		} else if ("1".equals(ttype)) {
			return "现场小型培训";
		} else if ("2".equals(ttype)) {
			return "网络培训";
		}
		return "";
	}

	/** 业务分所：1 有，其他 无 */
	public static String getYwfs(String ywfs) {
		// Null, "0", "" or any other value besides "1" maps to 无.
		return "1".equals(ywfs) ? "有" : "无";
	}

	/** 学历：1 博士，2 硕士，3 本科，4 大专及以下（R.array.xl 的顺序） */
	public static String getXl(String xl) {
		// Codes and labels pair by position, so reordering R.array.xl without reordering this
		// array changes the labels shown.
		return fromArray(R.array.xl, new String[] { "1", "2", "3", "4" }, xl);
	}

	/** 政治面貌：4 中共党员，14 共青团员，1 民主党派，15 群众（R.array.zzmm 的顺序） */
	public static String getZzmm(String zzmm) {
		// The position in this array, not the numeric value, selects the label, e.g. "14" → the
		// second item of R.array.zzmm.
		return fromArray(R.array.zzmm, new String[] { "4", "14", "1", "15" }, zzmm);
	}

	/** 场所性质：1 自置，2 租赁，0 其他（R.array.csxz 的顺序） */
	public static String getCsxz(String csxz) {
		return fromArray(R.array.csxz, new String[] { "1", "2", "0" }, csxz);
	}

	/** 党组织形式：1 独立，2 联合，3 挂靠，4 未建立（R.array.dzzxx 的顺序） */
	public static String getDzzxx(String dzzxx) {
		return fromArray(R.array.dzzxx, new String[] { "1", "2", "3", "4" }, dzzxx);
	}

	/** codes[i] 对应数组资源的第 i 项；未知代码返回 "" */
	private static String fromArray(int arrayId, String[] codes, String code) {
		String[] labels = LayerApplication.getStaticApplication().getResources().getStringArray(arrayId);
		// Stops at the shorter array, so a resource array with fewer items than codes returns ""
		// for the uncovered codes instead of throwing.
		for (int i = 0; i < codes.length && i < labels.length; i++) {
			// codes[i].equals(code) tolerates a null code, which simply never matches.
			if (codes[i].equals(code)) {
				return labels[i];
			}
		}
		return "";
	}

	/**
	 * 通知标题前加类别，如 type 001 得到“【重要】标题”；未知类别不加
	 */
	public static StringBuilder formatTitle(String type, String titles, Context context) {
		StringBuilder sb = new StringBuilder();
		// An unknown or null type leaves name null, so no bracket is added; e.g. type "003" with
		// titles " 课程 " gives "【培训】课程".
		String name = null;
		if ("001".equals(type)) {
			name = "重要";
		} else if ("002".equals(type)) {
			name = "提请";
		} else if ("003".equals(type)) {
			name = "培训";
		} else if ("004".equals(type)) {
			name = "执业";
		} else if ("005".equals(type)) {
			name = "提示";
		} else if ("006".equals(type)) {
			name = "宣传";
		} else if ("007".equals(type)) {
			name = "转发";
		}
		if (name != null) {
			sb.append("【").append(name).append("】");
		}
		// A null title becomes empty, so a known type alone still yields e.g. "【重要】".
		return sb.append(titles == null ? "" : titles.trim());
	}

	/** 行业动态标题：去掉首尾空白 */
	public static StringBuilder formatIndustryTitle(String titles, Context context) {
		return new StringBuilder(titles == null ? "" : titles.trim());
	}

	/**
	 * 把 [start, end) 的文字设为强调色；范围无效（如找不到【】时的 -1、0）时原样返回
	 */
	public static CharSequence setFontColor(Context context, CharSequence text, int start, int end) {
		SpannableStringBuilder ssb = new SpannableStringBuilder(text);
		// e.g. start 0, end 4 on "【重要】标题" colours the bracketed category, four characters.
		if (start >= 0 && end > start && end <= ssb.length()) {
			ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.sd_346DBD)), start, end,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return ssb;
	}

	/**
	 * 分享到指定平台（platform 为 null 时由用户选择）；showContentEdit 为 false 时不显示确认直接分享
	 */
	public static void showShare(Context context, String platform, boolean showContentEdit, String titleUrl,
			String text, String imagePath, String url, String comment, String site, String siteUrl, String title) {
		OnekeyShare oks = new OnekeyShare();
		oks.setSilent(!showContentEdit);
		if (platform != null) {
			oks.setPlatform(platform);
		}
		oks.setTitle(title);
		oks.setTitleUrl(titleUrl);
		oks.setText(text);
		// Without an image path OnekeyShare receives no image setting at all.
		if (imagePath != null) {
			oks.setImagePath(imagePath);
		}
		oks.setUrl(url);
		oks.setComment(comment);
		oks.setSite(site);
		oks.setSiteUrl(siteUrl);
		oks.show(context);
	}

	/** 分享，由用户选择平台并确认内容 */
	public static void showShare(Context context, String titleUrl, String text, String imagePath, String url,
			String comment, String site, String siteUrl, String title) {
		showShare(context, null, true, titleUrl, text, imagePath, url, comment, site, siteUrl, title);
	}

	/** 把 assets 中的 icon.png（分享图标）复制到 path */
	public static void assetsDataToSD(Context context, String path) throws IOException {
		File file = new File(path);
		// A bare file name has no parent, hence the null check; if the folders still can't be
		// made, opening the output stream below throws.
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		// The asset is opened first; if the output can't be created, the input is closed here and
		// the exception rethrown, since the finally below only covers the copy.
		InputStream in = context.getAssets().open("icon.png");
		OutputStream out;
		try {
			out = new FileOutputStream(file);
		} catch (IOException e) {
			in.close();
			throw e;
		}
		try {
			byte[] buffer = new byte[4096];
			int len;
			// Copies in 4096-byte chunks until read signals end of stream; an existing file at
			// path is overwritten.
			while ((len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
		} finally {
			// Both streams are closed even when a write fails.
			in.close();
			out.close();
		}
	}
}
