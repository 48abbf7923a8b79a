/*
 * Plays a list of URLs one after another with a single reused AudioPlayer. Each step is a Handler
 * message that plays the entry at index; the player's finished callback advances index and posts
 * the next step 100 ms later, and the chain ends when index passes the end of the list or playing
 * is false. pause and play are forwarded to the current player, and the paused flag makes each
 * next item start paused too.
 */
package com.xl.xlaudio;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

public class XLAudioQueue {
	
	public XLAudioQueue(String url) {List<String> urls = new ArrayList<>(); urls.add(url); setup(urls,null);}
	public XLAudioQueue(List<String> urls) {setup(urls,null);}
	public XLAudioQueue(List<String> urls, XLAudioPlayerListener listener) {setup(urls,listener);}
	
	private Handler handler;
	private List<String> urls;
	private int index;
	private AudioPlayer player;
	private XLAudioPlayerListener listener;
	private boolean paused;
	private boolean playing;
	
	private void setup(List<String> urls, XLAudioPlayerListener listener) {
		// A Handler built without a Looper binds to the constructing thread's Looper, so the queue
		// must be created on a thread that has one.
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				int _index = index;
				List<String> _urls = XLAudioQueue.this.urls;
				// With no list, an index out of range, or playing false, the run ends and index
				// returns to 0, so the next play() starts from the first entry.
				if (null == _urls || _urls.size()<=_index || _index<0 || !playing) {playing=false; index=0; return true;}
				
				String url = _urls.get(_index);
				// An empty entry is skipped, so the queue goes on with the next one.
				if (null == url || url.length() == 0) {index++; handler.sendEmptyMessage(0); return true;}
				
				// One player is created on the first step and reused; only its url changes per
				// entry.
				if (null == player) {
					player = new AudioPlayer();
					player.setListener(new XLAudioPlayerListener() {
						@Override
						public void onFinished(String url) {
							player.stop();
							if (null != XLAudioQueue.this.listener) XLAudioQueue.this.listener.onFinished(url);
							index++; handler.sendEmptyMessageDelayed(0, 100);
						}
					});
				}
				player.url = url; 
				player.play(); 
				// Keeps a paused queue paused as it moves on to the next entry.
				if (paused) player.pause();
				return true;
			}
		});
		this.urls = urls;
		this.listener = listener;
		index = 0;
	}
	
	public void add(String url) {
		if (null==this.urls) this.urls = new ArrayList<>();
		this.urls.add(url);
	}
	
	public void addAll(List<String> urls) {
		if (null==this.urls) this.urls = new ArrayList<>();
		this.urls.addAll(urls);
	}
	
	/**
	 * index is reset to 0 by the next handler message, which finds playing false.
	 */
	public void clear() {
		urls.clear();
		if (player != null) player.stop();
		playing = false;
		paused = false;
	}
	
	public void pause() {
		if (playing && !paused) {paused = true; if (player != null) player.pause();}
	}
	
	public void play() {
		if (!playing) {playing = true; handler.sendEmptyMessage(0);}
		else if (paused) {paused = false; if (player != null) player.play();}
	}
	
	/**
	 * Searches only after the current index, so the playing entry and earlier ones are never
	 * removed, and only the first match goes.
	 */
	public void remove(String url) {
		if (null == this.urls) return; 
		int i=index;
		while (++i < this.urls.size()) {
			String _url = this.urls.get(i);
			if (null==_url || !_url.equals(url)) continue;
			this.urls.remove(i);
			break;
		}
	}
	/**
	 * Removes every later entry contained in the given list; i-- rechecks the slot that the
	 * following entry moved into.
	 */
	public void removeAll(List<String> urls) {
		if (null == this.urls) return; 
		int i=index;
		while (++i < this.urls.size()) {
			String url = this.urls.get(i);
			if (null == urls || !urls.contains(url)) continue;
			this.urls.remove(i--);
		}
	}
	
	/**
	 * The stopped player's finished callback still posts one more step, which sees playing false
	 * and resets index.
	 */
	public void stop() {
		playing = false;
		paused = false;
		if (player != null) player.stop();
	}
}
