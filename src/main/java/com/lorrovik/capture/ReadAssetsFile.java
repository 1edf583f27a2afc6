/*
 * Loads an image from the app's assets folder as a Drawable for the app's resources.
 */
package com.lorrovik.capture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * 读取 assets 中的图片(扫描线 scan_line.png、返回按钮 scan_back.png)
 */
public class ReadAssetsFile {

	/** @return 图片，文件不存在或无法解码时为 null */
	public static Drawable getDrawableFromAssets(Context context, String fileName) {
		// try-with-resources closes the stream on every path. A file that cannot be decoded yields
		// a null bitmap and a null result, and a missing file is logged and also returns null.
		try (InputStream in = context.getAssets().open(fileName)) {
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
		} catch (IOException e) {
			Log.w("ReadAssetsFile", "读取 " + fileName + " 失败", e);
			return null;
		}
	}
}
