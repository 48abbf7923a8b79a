/*
 * Callback given the URL of a player whose decode thread has ended.
 */
package com.xl.xlaudio;

public interface XLAudioPlayerListener {
	void onFinished(String url);
}
