package com.velritor.shenshu.music;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.text.TextUtils;

import com.velritor.shenshu.utils.L;

/**
 * One MediaPlayer for the whole app. Every activity pauses the music in onPause and resumes it in
 * onResume, so both are no-ops until something has been played, and resume only restarts music
 * that pause actually stopped.
 */
public class BackgroundMusic {

	/** The app's own music, played for an empty path. */
	private static final String DEFAULT_MUSIC = "bgmusic.ogg";

	private static BackgroundMusic instance;

	private Context context;
	private MediaPlayer mediaPlayer;
	private String currentPath;
	private boolean isPaused = false;

	private BackgroundMusic(Context context) {
		this.context = context;
	}

	public static synchronized BackgroundMusic getInstance(Context context) {
		if (instance == null) {
			instance = new BackgroundMusic(context);
		} else if (instance.context == null) {
			instance.context = context;
		}
		return instance;
	}

	/**
	 * Plays path (a file path, or "" for the app's own music). Asking again for the music that is
	 * already loaded keeps its position and only starts it if it is not playing.
	 */
	public void playBackgroundMusic(String path, boolean isLoop) {
		if (path == null) {
			path = "";
		}
		if (mediaPlayer != null && path.equals(currentPath)) {
			try {
				mediaPlayer.setLooping(isLoop);
				if (!mediaPlayer.isPlaying()) {
					mediaPlayer.start();
				}
				isPaused = false;
				return;
			} catch (IllegalStateException e) {
				L.e("BackgroundMusic play : " + e.toString());
			}
		}
		end();
		MediaPlayer player = new MediaPlayer();
		try {
			if (TextUtils.isEmpty(path)) {
				AssetFileDescriptor afd = context.getAssets().openFd(DEFAULT_MUSIC);
				try {
					player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				} finally {
					afd.close();
				}
			} else {
				player.setDataSource(path);
			}
			player.setLooping(isLoop);
			player.prepare();
			player.start();
			mediaPlayer = player;
			currentPath = path;
			isPaused = false;
		} catch (Exception e) {
			// A missing or unreadable file leaves the app silent.
			L.e("BackgroundMusic play " + path + " : " + e.toString());
			player.release();
		}
	}

	public void pauseBackgroundMusic() {
		if (mediaPlayer == null) {
			return;
		}
		try {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				isPaused = true;
			}
		} catch (IllegalStateException e) {
			L.e("BackgroundMusic pause : " + e.toString());
		}
	}

	public void resumeBackgroundMusic() {
		if (mediaPlayer == null || !isPaused) {
			return;
		}
		try {
			mediaPlayer.start();
			isPaused = false;
		} catch (IllegalStateException e) {
			L.e("BackgroundMusic resume : " + e.toString());
		}
	}

	/**
	 * Stops and releases the player; only a later playBackgroundMusic plays again.
	 */
	public void end() {
		if (mediaPlayer != null) {
			try {
				mediaPlayer.stop();
			} catch (IllegalStateException e) {
				L.e("BackgroundMusic end : " + e.toString());
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
		currentPath = null;
		isPaused = false;
	}
}
