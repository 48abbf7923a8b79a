/*
 * Entry point that keeps one AudioPlayer per URL in a map and one XLAudioQueue for list playback.
 * play adds a player and the player's finished callback removes it again, so a URL can be replayed
 * after it ends; pause and stop, per URL or for all, act on the players present in the map and on
 * the queue.
 */
package com.xl.xlaudio;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XLAudioClient {
	private static XLAudioClient instance;
	
	/**
	 * Creates the shared client on first call, with no locking around the null check.
	 */
	public static XLAudioClient sharedInstance() {
		if (instance == null) {instance = new XLAudioClient();}
		return instance;
	}
	
	private Map<String, AudioPlayer> players = new HashMap<>();
	
	public void pause(final String url) {
		if (null == url || url.length() == 0) return;
		AudioPlayer player = players.get(url);
		if (null != player) player.pause();
	}
	
	public void pauseAll() {
		for (AudioPlayer player: players.values()) {player.pause();}
		if (null != queue) queue.pause();
	}
	
	public void play(final String url) {play(url, null);}
	
	public void play(final String url, final XLAudioPlayerListener listener) {
		if (null == url || url.length() == 0) return;
		
		AudioPlayer player = players.get(url);
		// An existing player is only resumed if paused; while it plays, a repeat call does
		// nothing, so one URL never plays twice at once.
		if (null != player) {if (player.paused) player.play(); return;}
		
		player = new AudioPlayer(url);
		if (null != XLAudioCache.cachePath && XLAudioCache.cachePath.length()>0) player.cacheDir = XLAudioCache.cachePath;
		player.setListener(new XLAudioPlayerListener() {
			@Override
			public void onFinished(String url) {
				// Removing the entry lets a later play of the same URL create a fresh player.
				synchronized (this) {players.remove(url);}
				if (null != listener) listener.onFinished(url);
				}
		});
		synchronized (this) {players.put(url, player);}
		player.play();
		}
	
	private XLAudioQueue queue;
	
	public void playAll(final List<String> urls, final XLAudioPlayerListener listener) {
		// One queue at a time: a new playAll stops the previous queue.
		if (null != queue) queue.stop();
		queue = new XLAudioQueue(urls, listener);
		queue.play();
		}
	
	public void stop(final String url) {
		if (null == url || url.length() == 0) return;
		AudioPlayer player = players.get(url);
		if (null != player) player.stop();
	}
	
	public void stopAll() {
		for (AudioPlayer player: players.values()) {player.stop();}
		if (null != queue) queue.stop();
	}
}
