package com.velritor.shenshu.music;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.velritor.shenshu.utils.L;

/**
 * One MediaPlayer for the whole app. Every activity pauses the music in onPause and resumes it in
 * onResume, so both are no-ops until something has been played.
 */
public class BackgroundMusic {

	/** The app's own music. */
	private static final String DEFAULT_MUSIC = "bgmusic.ogg";

	private static BackgroundMusic instance;

	private Context context;
	private MediaPlayer mediaPlayer;

	private BackgroundMusic(Context context) {
		this.context = context;
	}

	public static BackgroundMusic getInstance(Context context) {
		if (instance == null) {
			instance = new BackgroundMusic(context);
		}
		return instance;
	}

	/**
	 * Plays the app's own music (the callers' path is always ""). Asking again while it is loaded
	 * keeps its position and only starts it if it is paused.
	 */
	public void playBackgroundMusic(String path, boolean isLoop) {
		if (mediaPlayer != null) {
			mediaPlayer.start();
			return;
		}
		MediaPlayer player = new MediaPlayer();
		try {
			AssetFileDescriptor afd = context.getAssets().openFd(DEFAULT_MUSIC);
			player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			afd.close();
			player.setLooping(isLoop);
			player.prepare();
			player.start();
			mediaPlayer = player;
		} catch (Exception e) {
			// A missing or unreadable file leaves the app silent.
			L.e("BackgroundMusic play : " + e.toString());
		}
	}

	public void pauseBackgroundMusic() {
		if (mediaPlayer != null) {
			mediaPlayer.pause();
		}
	}

	public void resumeBackgroundMusic() {
		if (mediaPlayer != null) {
			mediaPlayer.start();
		}
	}

	/**
	 * Releases the player; only a later playBackgroundMusic plays again.
	 */
	public void end() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
}
