/*
 * Signals a scan result with a short sound, played only when the ringer is in normal mode, and
 * then a vibration in every mode. The sound comes from a cached MediaPlayer for the configured raw
 * resource or, with none set, from a cached ToneGenerator beep. close frees both, and every public
 * method is synchronized on the instance.
 */
package com.lorrovik.capture;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ToneGenerator;
import android.os.Vibrator;
import android.util.Log;

/**
 * 扫码结果的提示：响铃模式为正常时播放提示音(setmBeepResources 设置的声音，未设置时为系统提示音)，并振动
 */
public class BeepManager {
	private static final String TAG = BeepManager.class.getSimpleName();
	private static final long VIBRATE_DURATION = 200L;

	private final Activity activity;
	private int mBeepResources;
	private MediaPlayer mediaPlayer;
	private ToneGenerator toneGenerator;

	public BeepManager(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Releasing the cached players makes the next beep create a MediaPlayer for the new resource
	 * instead of replaying the old one.
	 */
	public synchronized void setmBeepResources(int beepResources) {
		mBeepResources = beepResources;
		close();
	}

	public synchronized void playBeepSoundAndVibrate() {
		AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		if (audioManager != null && audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
			try {
				// Zero means no resource is set. MediaPlayer.create returns null when it cannot
				// load the resource, and the check below then skips playback.
				if (mBeepResources != 0) {
					if (mediaPlayer == null) {
						mediaPlayer = MediaPlayer.create(activity, mBeepResources);
					}
					if (mediaPlayer != null) {
						// Rewinding lets a player reused from an earlier call start from the
						// beginning.
						mediaPlayer.seekTo(0);
						mediaPlayer.start();
					}
				} else {
					if (toneGenerator == null) {
						// Volume 80 on ToneGenerator's 0-100 scale, and the beep lasts 150 ms.
						toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 80);
					}
					toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
				}
			} catch (RuntimeException e) {
				Log.w(TAG, "无法播放提示音", e);
			}
		}
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null) {
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}

	public synchronized void close() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (toneGenerator != null) {
			toneGenerator.release();
			toneGenerator = null;
		}
	}
}
