/*
 * Plays R.raw.mc and vibrates for 200 ms after a successful scan. updatePrefs reads the ringer
 * mode and creates the MediaPlayer only if sound is allowed and no player exists yet. The player
 * is kept, rewound after each play, and released on error, so a later updatePrefs builds a new
 * one.
 */
package com.altalix.zej2.myzxing.control;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;

import com.altalix.zej2.R;

/*
 * 扫描成功时播放提示音并振动
 */
public final class BeepManager implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	/**
	 * Volume scale from 0.0 to 1.0, applied to both channels.
	 */
	private static final float BEEP_VOLUME = 0.10f;
	private static final long VIBRATE_DURATION = 200L;

	private final Activity activity;
	private MediaPlayer mediaPlayer;
	private boolean playBeep;

	public BeepManager(Activity activity) {
		this.activity = activity;
		updatePrefs();
	}

	/**
	 * 铃声模式为正常时才响铃；静音/振动模式只振动
	 */
	public synchronized void updatePrefs() {
		AudioManager audioService = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		playBeep = audioService.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
		// A player that already exists is kept if the ringer later goes quiet; the playBeep flag
		// then stops it from playing.
		if (playBeep && mediaPlayer == null) {
			// 音量键调节媒体音量
			activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
			// create returns null on failure, in which case only the vibration happens.
			mediaPlayer = MediaPlayer.create(activity, R.raw.mc);
			if (mediaPlayer != null) {
				mediaPlayer.setOnCompletionListener(this);
				mediaPlayer.setOnErrorListener(this);
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
			}
		}
	}

	public synchronized void playBeepSoundAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		// Vibration happens whatever the ringer mode is.
		vibrator.vibrate(VIBRATE_DURATION);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// 回到开头，下次再播
		mp.seekTo(0);
	}

	@Override
	public synchronized boolean onError(MediaPlayer mp, int what, int extra) {
		// 出错后释放，下次 updatePrefs 重新创建
		mp.release();
		mediaPlayer = null;
		// Returning true marks the error as handled, so the completion listener is not called for
		// it.
		return true;
	}

}
