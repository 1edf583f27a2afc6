/*
 * Owns the back camera for the scan screen. openDriver opens it, binds the surface and sets size,
 * focus and portrait orientation, and startPreview and stopPreview toggle the preview.
 * requestPreviewFrame arms a one-shot callback that delivers one frame to the given handler, and
 * the caller must then request again, which paces the decode loop. closeDriver and stopPreview
 * clear the pending handler, so a late callback finds none and sends nothing.
 */
package com.lorrovik.capture;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * 相机管理：打开后置摄像头，选择与屏幕比例最接近的预览尺寸，竖屏显示预览，
 * 开始/停止预览，并按请求把下一帧预览数据(NV21，宽高为 getCameraResolution)交给解码线程。
 */
public class CameraManager {
	/** 预览尺寸的像素上限，过大的帧解码太慢 */
	private static final int MAX_PREVIEW_PIXELS = 1920 * 1080;

	private final Context context;
	private Camera camera;
	/** 相机预览分辨率(横屏方向：x 为宽，y 为高) */
	private Point cameraResolution;
	private boolean previewing;
	private Handler previewHandler;
	/**
	 * Message code stored together with previewHandler by requestPreviewFrame.
	 */
	private int previewMessage;

	/** 单次预览回调：把帧数据和宽高发给请求它的 handler，之后等待下一次请求 */
	private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data, Camera theCamera) {
			Handler handler = previewHandler;
			Point resolution = cameraResolution;
			if (handler != null && resolution != null) {
				// arg1 and arg2 carry the landscape width and height, which DecodeThread needs to
				// index the NV21 bytes in obj.
				handler.obtainMessage(previewMessage, resolution.x, resolution.y, data).sendToTarget();
				// Clearing the handler keeps each request single-use, even if the camera delivers
				// another frame first.
				previewHandler = null;
			}
		}
	};

	public CameraManager(Context context) {
		this.context = context;
	}

	public synchronized boolean isOpen() {
		return camera != null;
	}

	/**
	 * 打开摄像头并设置预览的 surface、尺寸与方向
	 */
	public synchronized void openDriver(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			// Camera.open() returns the first back-facing camera, or null when the device has
			// none.
			camera = Camera.open();
			if (camera == null) {
				throw new IOException("没有可用的后置摄像头");
			}
		}
		// An already open camera is reused, so a repeat call only rebinds the surface and
		// parameters.
		camera.setPreviewDisplay(holder);
		Camera.Parameters parameters = camera.getParameters();
		Camera.Size best = findBestPreviewSize(parameters.getSupportedPreviewSizes());
		if (best != null) {
			parameters.setPreviewSize(best.width, best.height);
		}
		List<String> focusModes = parameters.getSupportedFocusModes();
		if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
		}
		camera.setParameters(parameters);
		camera.setDisplayOrientation(90);// 竖屏
		// The size is read back after setParameters, so cameraResolution holds what the camera
		// uses, including its default when no size was chosen.
		Camera.Size size = camera.getParameters().getPreviewSize();
		cameraResolution = new Point(size.width, size.height);
	}

	/** 比例最接近屏幕(长边/短边)的尺寸，比例相同时取像素多的 */
	private Camera.Size findBestPreviewSize(List<Camera.Size> sizes) {
		if (sizes == null) {
			return null;
		}
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Long side over short side, whatever the orientation, with max(1, ...) guarding against
		// division by zero. E.g. 1080x2340 gives about 2.17.
		float screenRatio = (float) Math.max(dm.widthPixels, dm.heightPixels)
				/ Math.max(1, Math.min(dm.widthPixels, dm.heightPixels));
		Camera.Size best = null;
		float bestDiff = Float.MAX_VALUE;
		for (Camera.Size size : sizes) {
			// If every size is over the limit, best stays null and the camera keeps its default
			// preview size.
			if (size.width * size.height > MAX_PREVIEW_PIXELS) {
				continue;
			}
			float diff = Math.abs((float) Math.max(size.width, size.height)
					/ Math.min(size.width, size.height) - screenRatio);
			// Ratios within 0.01 count as a tie, which the larger size wins. E.g. for a screen
			// ratio of 1.78, 1280x720 and 1920x1080 tie and 1920x1080 is kept, while 1600x1200
			// (ratio 1.33) loses.
			if (best == null || diff < bestDiff - 0.01f
					|| (Math.abs(diff - bestDiff) <= 0.01f && size.width * size.height > best.width * best.height)) {
				best = size;
				bestDiff = diff;
			}
		}
		return best;
	}

	public synchronized void closeDriver() {
		if (camera != null) {
			camera.release();
			camera = null;
		}
		// The flags are reset even without a camera, so the next openDriver starts clean.
		previewing = false;
		previewHandler = null;
	}

	public synchronized void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public synchronized void stopPreview() {
		if (camera != null && previewing) {
			// Removing the one-shot callback before stopping keeps a pending request from firing
			// during shutdown.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			previewing = false;
		}
		previewHandler = null;
	}

	/**
	 * 请求一帧预览数据：帧到达时向 handler 发送 message，arg1/arg2 为帧宽高，obj 为数据
	 */
	public synchronized void requestPreviewFrame(Handler handler, int message) {
		// A request made while closed or not previewing is dropped, and the caller then gets no
		// message at all.
		if (camera != null && previewing) {
			previewHandler = handler;
			previewMessage = message;
			camera.setOneShotPreviewCallback(previewCallback);
		}
	}

	public Point getCameraResolution() {
		return cameraResolution;
	}
}
