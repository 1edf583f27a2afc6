package com.telvefen.sdls.utils;

import android.os.Environment;

import java.io.File;

/**
 * 文件存放位置
 */
public class MyConfig {

	/** 网络培训课件（PDF）下载目录 */
	public static final String PDFFILEURL = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ File.separator + "sdls" + File.separator + "pdf";
}
