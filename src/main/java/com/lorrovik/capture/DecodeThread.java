/*
 * Runs a Looper thread that turns preview frames into barcode text with a ZBar scanner. getHandler
 * blocks on a latch until run has created the handler. Each decode message rotates the luminance
 * of the crop area into portrait orientation and scans it. The thread then posts either a Result
 * holding the first non-empty symbol text or a failure to resultHandler.
 */
package com.lorrovik.capture;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.google.zxing.Result;

import java.util.concurrent.CountDownLatch;

import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;

/**
 * 解码线程：收到 decode 消息(预览帧)后，识别 ScanActivity.getCropRect 框内的部分，
 * 结果以 decode_succeeded / decode_failed 发回 CaptureActivityHandler；quit 结束线程。
 */
final class DecodeThread extends Thread {

	private final ScanActivity activity;
	private final Handler resultHandler;
	/**
	 * Counted down once in run, after handler is assigned, so waiting threads then see the
	 * handler.
	 */
	private final CountDownLatch handlerInitLatch = new CountDownLatch(1);
	private Handler handler;

	DecodeThread(ScanActivity activity, Handler resultHandler) {
		this.activity = activity;
		this.resultHandler = resultHandler;
	}

	Handler getHandler() {
		try {
			handlerInitLatch.await();
		} catch (InterruptedException ie) {
			// continue
		}
		return handler;
	}

	@Override
	public void run() {
		Looper.prepare();
		// A single scanner is created on this thread and reused for every frame.
		final ImageScanner scanner = new ImageScanner();
		handler = new Handler(Looper.myLooper()) {
			@Override
			public void handleMessage(Message message) {
				if (message.what == R.id.decode) {
					decode(scanner, (byte[]) message.obj, message.arg1, message.arg2);
				} else if (message.what == R.id.quit) {
					Looper.myLooper().quit();
				}
			}
		};
		handlerInitLatch.countDown();
		Looper.loop();
	}

	/**
	 * @param data 横屏的 NV21 预览帧，前 width*height 字节是亮度
	 */
	private void decode(ImageScanner scanner, byte[] data, int width, int height) {
		// 竖屏显示时帧顺时针转了 90 度：竖屏坐标(px, py)对应帧中(py, height - 1 - px)，
		// 竖屏宽为 height、高为 width，与 getCropRect 的坐标一致
		Rect rect = new Rect(0, 0, height, width);
		Rect crop = activity.getCropRect();
		// A missing or empty crop, or one that misses the frame, falls back to the whole rotated
		// frame. A partial overlap is clipped to the frame bounds.
		if (crop != null && !crop.isEmpty()) {
			Rect r = new Rect(crop);
			if (r.intersect(rect)) {
				rect = r;
			}
		}
		int w = rect.width(), h = rect.height();
		byte[] lum = new byte[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// Example: for a 640x480 frame with no crop, the output is 480 wide and 640 tall,
				// and output pixel (0, 0) reads frame byte 479 * 640, which is column 0 of row
				// 479. Only the luminance plane is read.
				lum[y * w + x] = data[(y + rect.top) + (height - 1 - x - rect.left) * width];
			}
		}
		// Y800 is 8-bit greyscale, matching the luminance-only buffer.
		Image barcode = new Image(w, h, "Y800");
		barcode.setData(lum);
		scanner.scanImage(barcode);
		String text = null;
		for (Symbol sym : scanner.getResults()) {
			if (!TextUtils.isEmpty(sym.getData())) {
				text = sym.getData();
				break;
			}
		}
		if (text != null) {
			// Only the text is filled in; raw bytes, points and format stay null.
			Message.obtain(resultHandler, R.id.decode_succeeded, new Result(text, null, null, null)).sendToTarget();
		} else {
			Message.obtain(resultHandler, R.id.decode_failed).sendToTarget();
		}
	}
}
