/*
 * Runs the scan loop on the main thread. The constructor starts the decode thread and the preview
 * and requests the first frame. Each decode_failed requests another frame, decode_succeeded hands
 * the result to the activity, and restart_preview resumes scanning after a success.
 * quitSynchronously stops the preview, ends the decode thread and drops results that are already
 * queued.
 */
package com.lorrovik.capture;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.Result;

/**
 * 扫码界面的消息处理(主线程)：启动预览和解码线程，把预览帧交给解码线程；
 * 解码成功交给 ScanActivity.handleDecode，失败则请求下一帧。
 */
public final class CaptureActivityHandler extends Handler {

	private enum State {
		PREVIEW, SUCCESS, DONE
	}

	private final ScanActivity activity;
	private final CameraManager cameraManager;
	private final DecodeThread decodeThread;
	private State state;

	/**
	 * @param decodeMode 识别的码制(0x100 条形码、0x200 二维码，768 为两者)；zbar 扫描器两者都识别
	 */
	public CaptureActivityHandler(ScanActivity activity, CameraManager cameraManager, int decodeMode) {
		super(Looper.getMainLooper());
		this.activity = activity;
		this.cameraManager = cameraManager;
		decodeThread = new DecodeThread(activity, this);
		decodeThread.start();
		// Starting in SUCCESS lets the restartPreviewAndDecode call below pass its check and
		// request the first frame.
		state = State.SUCCESS;
		cameraManager.startPreview();
		restartPreviewAndDecode();
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what == R.id.restart_preview) {
			restartPreviewAndDecode();
		} else if (message.what == R.id.decode_succeeded) {
			state = State.SUCCESS;
			activity.handleDecode((Result) message.obj, message.getData());
		} else if (message.what == R.id.decode_failed) {
			// 本帧未识别，继续取下一帧
			state = State.PREVIEW;
			cameraManager.requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
		}
	}

	public void quitSynchronously() {
		state = State.DONE;
		cameraManager.stopPreview();
		// getHandler waits until the decode thread's looper is ready, so this quit message always
		// has a target.
		Message.obtain(decodeThread.getHandler(), R.id.quit).sendToTarget();
		try {
			// 最多等半秒，避免卡住 onPause
			decodeThread.join(500L);
		} catch (InterruptedException e) {
			// continue
		}
		// Results posted before the decode thread quit would otherwise still reach handleDecode
		// after the screen paused.
		removeMessages(R.id.decode_succeeded);
		removeMessages(R.id.decode_failed);
	}

	private void restartPreviewAndDecode() {
		// In PREVIEW or DONE this does nothing, which keeps a restart from issuing a second frame
		// request while one is pending.
		if (state == State.SUCCESS) {
			state = State.PREVIEW;
			cameraManager.requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
		}
	}
}
