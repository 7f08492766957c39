/*
 * A lazily created singleton owns at most one MediaPlayer. playMedia first stops and releases any
 * current player, then prepares the new file synchronously and starts it.
 */
package com.galriria.helper;

import android.media.MediaPlayer;

import com.galriria.common.utils.LogUtil;

import java.io.IOException;

/**
 * Plays one sound file at a time.
 */
public class MediaHelper {
	private static MediaHelper instance;
	private MediaPlayer player;

	public static synchronized MediaHelper getInstance() {
		if (instance == null) {
			instance = new MediaHelper();
		}
		return instance;
	}

	public void playMedia(String path, MediaPlayer.OnCompletionListener listener) {
		stopPlay();
		player = new MediaPlayer();
		player.setOnCompletionListener(listener);
		try {
			player.setDataSource(path);
			player.prepare();
			player.start();
		} catch (IOException e) {
			LogUtil.e("playMedia " + path + ": " + e);
			// When setDataSource or prepare fails, the new player is released and cleared, so a
			// later stopPlay does not touch it.
			player.release();
			player = null;
		}
	}

	public void stopPlay() {
		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}
	}
}
