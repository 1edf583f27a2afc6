/*
 * Shows a QR code for the configured share URL and offers to share it through OnekeyShare.
 * initView builds the bitmap once and keeps it in mQrCode, and the share click reuses it as the
 * image together with the same URL.
 */
package com.ralmeren.lawsearch;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.telvefen.sdls.R;
import com.telvefen.sdls.base.BaseActivity;

import java.util.HashMap;
import java.util.Map;

import cn.sharesdk.onekeyshare.OnekeyShare;

/**
 * 二维码分享：显示本应用地址(R.string.code_share_url)的二维码，并可通过分享把二维码发给别人
 */
public class CodeShareActivity extends BaseActivity {

	private Bitmap mQrCode;
	private String mUrl;

	@Override
	public void initView() {
		setContentView(R.layout.activity_code_share_qr);
		initTitleBar();
		setTitleBarTitle("二维码分享");
		showOrDismissRightIcon(View.INVISIBLE);
		mUrl = getString(R.string.code_share_url);
		// 二维码边长取屏幕宽度的 60%
		mQrCode = createQrCode(mUrl, (int) (getResources().getDisplayMetrics().widthPixels * 0.6f));
		((ImageView) findViewById(R.id.iv_code_share)).setImageBitmap(mQrCode);
	}

	@Override
	public void setListener() {
		findViewById(R.id.tv_code_share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OnekeyShare oks = new OnekeyShare();
				oks.setTitle(getString(R.string.app_name));
				oks.setText(getString(R.string.code_share_text) + mUrl);
				// This is the bitmap built in initView, which is null when encoding failed.
				oks.setImageData(mQrCode);
				oks.setUrl(mUrl);
				oks.show(CodeShareActivity.this);
			}
		});
	}

	@Override
	public void initData() {
	}

	/** 用 zxing 生成黑白二维码图片，失败时为 null */
	private static Bitmap createQrCode(String content, int size) {
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		// A quiet zone one module wide leaves more of the requested size for the code itself.
		hints.put(EncodeHintType.MARGIN, 1);
		try {
			// The matrix is at least size by size. E.g. a screen 1080 pixels wide gives 648.
			BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
			int w = matrix.getWidth(), h = matrix.getHeight();
			int[] pixels = new int[w * h];
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					// Set modules become opaque black and the rest opaque white, in the row-major
					// order createBitmap expects.
					pixels[y * w + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
				}
			}
			return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
		} catch (WriterException e) {
			// On failure the caller gets null, and setImageBitmap then shows no image.
			e.printStackTrace();
			return null;
		}
	}
}
