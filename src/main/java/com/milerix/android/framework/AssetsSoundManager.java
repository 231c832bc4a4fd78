/*
 * Plays audio files from the app's assets, with one MediaPlayer per file name kept in a map.
 * playSound opens and prepares a player on first use and reuses it after that. stopSound takes the
 * player out of the map and releases it, so the next play builds a new one. Any error while
 * playing is swallowed, so a missing asset simply plays nothing.
 */
package com.milerix.android.framework;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.util.HashMap;

//播放assets下的音乐文件
public class AssetsSoundManager {
	private Context m_Context;
	private HashMap<String, MediaPlayer> m_Players = new HashMap<String, MediaPlayer>();

	public AssetsSoundManager(Context context) {
		m_Context = context;
	}

	//播放, 已在播放的不重新开始
	public void playSound(String name, boolean loop) {
		try {
			MediaPlayer player = m_Players.get(name);
			if (player == null) {
				AssetFileDescriptor afd = m_Context.getAssets().openFd(name);
				player = new MediaPlayer();
				player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				afd.close();
				player.prepare();
				m_Players.put(name, player);
			}
			// Looping is set again on every call, even when the sound is already playing.
			player.setLooping(loop);
			if (!player.isPlaying()) {
				player.start();
			}
		} catch (Exception e) {
		}
	}

	//停止并释放
	public void stopSound(String name) {
		MediaPlayer player = m_Players.remove(name);
		if (player != null) {
			try {
				player.stop();
			} catch (Exception e) {
			}
			player.release();
		}
	}

	public void stopSoundAll() {
		for (String name : m_Players.keySet().toArray(new String[0])) {
			stopSound(name);
		}
	}
}
