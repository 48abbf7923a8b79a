/*
 * Plays one audio URL on a background thread: play() starts a thread running decode(), which reads
 * compressed samples with a MediaExtractor, decodes them with a MediaCodec and writes the PCM
 * output to an AudioTrack. For a remote URL it also writes the raw compressed samples to a file in
 * cacheDir, named after the URL's last path segment, so a later play of the same URL reads that
 * file instead. The volatile flags are shared between the caller's thread and the decode thread,
 * and pause, resume and stop take effect between output buffers. When decode() ends it releases
 * everything and calls the listener on the main thread.
 */
package com.xl.xlaudio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;

class AudioPlayer {

	String url;
	/**
	 * True from the moment play() starts the thread until the completion message runs on the main
	 * thread.
	 */
	private volatile boolean running;
	/**
	 * True only while decode() runs; pause() and the resume path in play() do nothing outside this
	 * window.
	 */
	private volatile boolean decoding;
	/**
	 * Checked once per input/output cycle of the decode loop and cleared by the completion
	 * handler.
	 */
	private volatile boolean stopRequested;
	volatile boolean paused;
	/**
	 * Set when the decode thread pauses the track and read under this object's lock, so the track
	 * is restarted once after wait() returns.
	 */
	private boolean resumePending;
	private XLAudioPlayerListener listener;

	private final String TAG = "XLAudio";
	private MediaExtractor extractor;
	private MediaCodec decoder;
	private AudioTrack audioTrack;

	String cacheDir;
	AudioPlayer() {
		cacheDir = XLAudioCache.cachePath;
	}
	AudioPlayer(String url) {
		this.url = url;
		cacheDir = XLAudioCache.cachePath;
		}
	
	/**
	 * Maps a URL to cacheDir plus everything after its last '/', e.g. "x/y/b.mp3" gives cacheDir +
	 * "/b.mp3", so URLs with the same file name share one cache file. A URL with no '/' is used
	 * whole, since lastIndexOf returns -1 and the substring starts at 0.
	 */
	private File localFile(String url) {
		if (null==url || url.length()==0) return null;
		String filename = url.substring(url.lastIndexOf("/") + 1);
		return new File(cacheDir + "/" + filename);
	}
	
	/**
	 * Builds and starts a track only when none exists, so a new format needs the old track
	 * released first. Output is 16-bit PCM, any channel count other than 2 is played as mono, and
	 * the buffer is twice the minimum size.
	 */
	private void configureAudioTrack(MediaFormat format) {
		if (null == audioTrack) {
			int channelConfiguration = (format.getInteger(MediaFormat.KEY_CHANNEL_COUNT) == 2) ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
			int sampleRateInHz = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
			int minBufferSize = AudioTrack.getMinBufferSize(sampleRateInHz, channelConfiguration, AudioFormat.ENCODING_PCM_16BIT);
			audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRateInHz, channelConfiguration, AudioFormat.ENCODING_PCM_16BIT, minBufferSize * 2, AudioTrack.MODE_STREAM);
			audioTrack.play();
		}
	}
	
	/**
	 * Leaves an empty file at the path: parent directories are created if missing, and an existing
	 * file is deleted and recreated. A false result means no cache copy is written.
	 */
	private boolean prepareFile(File file) throws IOException {
		if (!file.exists()) {
			String fpath = file.getAbsolutePath();
			File parentDir = new File(fpath.substring(0, fpath.lastIndexOf('/')));
			if (!parentDir.exists()) {
				if (!parentDir.mkdirs()) {
					Log.e(TAG, "mkdirs fail : "+parentDir.getAbsolutePath());
					return false;
				}
			}
			return file.createNewFile();
		} else {
			if (file.delete()) {
				return file.createNewFile();
			}
			return false;
		}
	}
	
	/**
	 * Runs on the thread started by play() and returns when playback reaches the end, is stopped,
	 * or setup fails.
	 */
	private void decode() {
		decoding = true;
		
		// Completion is posted to the main thread. Until it runs, running stays true, so play()
		// cannot start a second thread.
		Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
			public boolean handleMessage(Message msg) {
				if (listener != null) listener.onFinished(url);
				running = false;
				stopRequested = false;
				return false;
			}
		});
		
		File cacheFile = localFile(url);
		// isLocalFile also decides below whether a cache copy is written and whether a stop
		// deletes the file.
		boolean isLocalFile = null!=cacheFile && cacheFile.exists();
		try {
			extractor = new MediaExtractor();
			if (isLocalFile) {
				String fpath = cacheFile.getAbsolutePath();
				extractor.setDataSource(fpath);
			} else extractor.setDataSource(url);
			
			// Only the first track whose MIME type starts with "audio" is decoded; with no such
			// track, or an IOException, decoder stays null and the decode loop is skipped.
			for (int i = 0; i < extractor.getTrackCount(); i++) {
				MediaFormat format = extractor.getTrackFormat(i);
				String mime = format.getString(MediaFormat.KEY_MIME);
				if (mime.startsWith("audio")) {
					extractor.selectTrack(i);
					decoder = MediaCodec.createDecoderByType(mime);
					decoder.configure(format, null, null, 0);
					configureAudioTrack(format);
					break;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.d(TAG, "play " + (isLocalFile?"local":"remote") +" file.");
		if (decoder == null) {
			Log.e(TAG, "create mediaDecode failed");
		} else {
			decoder.start();
			
			ByteBuffer[] inputBuffers = decoder.getInputBuffers();
			ByteBuffer[] outputBuffers = decoder.getOutputBuffers();
			MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
			boolean isEOS = false;
			boolean inputDone = false;
			long written = 0;
			OutputStream fos = null;
			// A cache copy is written only for remote playback, and only if the file could be made
			// empty first.
			if (null!=cacheFile && !isLocalFile) {
				try {
					if (prepareFile(cacheFile)) {
						fos = new FileOutputStream(cacheFile);
					}
				} catch (Exception e) {e.printStackTrace();}
			}
			while (!isEOS && !stopRequested) {
				// Blocks until an input buffer is free. A negative index ends the loop. Once the
				// end of stream is queued, only output is drained.
				int inIndex = inputDone ? MediaCodec.INFO_TRY_AGAIN_LATER : decoder.dequeueInputBuffer(-1);
				if (inIndex >= 0) {
					ByteBuffer buffer = inputBuffers[inIndex];
					((Buffer) buffer).clear();
					// The sample is read into the codec's input buffer, and the same bytes are
					// copied out of it for the cache file before queueing.
					int sampleSize = extractor.readSampleData(buffer, 0);
					if (sampleSize < 0) {
						// A negative size means the extractor has no more samples, so an empty
						// end-of-stream buffer is queued and the loop afterwards only drains
						// output.
						decoder.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
						inputDone = true;
					} else {
						if (null!=fos) {
							try {
								byte[] sampleBuffer = new byte[sampleSize];
								buffer.get(sampleBuffer, 0, sampleSize);
								fos.write(sampleBuffer, 0, sampleSize);
							} catch (Exception e) {
								// A failed write leaves no partial copy to be read later as a whole one.
								e.printStackTrace();
								try { fos.close(); } catch (IOException ignored) { }
								fos = null;
								cacheFile.delete();
							}
						}
						decoder.queueInputBuffer(inIndex, 0, sampleSize, 0, 0);
						extractor.advance();
					}
				} else if (!inputDone) {
					isEOS = true;
					continue;
				}
				// Waits up to 10 ms (10000 µs) for output; the inner loop keeps draining while
				// buffers are ready or a buffer or format change is reported, and stops on any
				// other negative index.
				int outIndex = decoder.dequeueOutputBuffer(info, 10000);
				while (outIndex >= 0 || outIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED || outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
					// On a format change the track is rebuilt from the decoder's actual output
					// format and written restarts at 0, so the end-of-play estimate counts only
					// bytes given to the current track.
					if (outIndex < 0) {
						// New output buffers, or the decoder's own output format for the track.
						if (outIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) outputBuffers = decoder.getOutputBuffers();
						else {audioTrack.release(); audioTrack = null; written = 0; configureAudioTrack(decoder.getOutputFormat());}
						outIndex = decoder.dequeueOutputBuffer(info, 10000);
						continue;
					}
					ByteBuffer outBuffer = outputBuffers[outIndex];
					byte[] outData = new byte[info.size];
					outBuffer.get(outData);
					((Buffer) outBuffer).clear();
					// Pause handshake: this thread pauses the track and waits on this object.
					// play() or stop() notify it and clear paused, and the track restarts through
					// resumePending before this buffer is written, so the write cannot block on a
					// paused track.
					synchronized (this) {
							if (paused) {
								try {
									audioTrack.pause();
									resumePending = true;
									wait();
								} catch (InterruptedException e) { e.printStackTrace(); }
							}
							if (resumePending) {
								audioTrack.play(); resumePending = false;
							}
					}
					// A negative write result is counted as zero, so written totals only bytes the
					// track accepted.
					written += Math.max(0, audioTrack.write(outData, 0, outData.length));
					decoder.releaseOutputBuffer(outIndex, false);
					// The end-of-stream flag ends both loops after that last buffer has been
					// written.
					if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {isEOS = true; break;}
					outIndex = decoder.dequeueOutputBuffer(info, 10000);
				}
			}
			// If flushing or closing fails, the cache file is deleted so no partial copy is read
			// later.
			if (null!=fos) {
				try {
					fos.flush();
					fos.close();
				} catch (Exception e) {e.printStackTrace(); cacheFile.delete();}
			}
			// Played to the end: the frames still in the track's buffer play out before it is released.
			if (isEOS && !stopRequested && audioTrack != null) {
				// written is in bytes; dividing by 2 bytes per 16-bit sample and by the channel
				// count gives frames, minus the frames already played. E.g. 176400 bytes in stereo
				// is 44100 frames; with the head at 40000, 4100 frames remain, a sleep of 92 ms at
				// 44100 Hz.
				long unplayed = written / 2 / audioTrack.getChannelCount() - audioTrack.getPlaybackHeadPosition();
				audioTrack.stop();
				try { Thread.sleep(Math.max(0, unplayed * 1000 / audioTrack.getSampleRate())); } catch (InterruptedException e) { e.printStackTrace(); }
			}
		}
		
		try {
			// A stopped remote play leaves only part of the stream in the cache file, so that file
			// is deleted; local cache files are kept.
			if (stopRequested && !isLocalFile && null!=cacheFile){
				if (!cacheFile.delete()) { Log.e(TAG, "play stop, delete file error."); }
			}
		} catch (Exception e) { e.printStackTrace(); }
		
		if (decoder != null) {decoder.stop(); decoder.release(); decoder = null;}
		if (audioTrack != null) {audioTrack.stop(); audioTrack.release(); audioTrack = null;}
		if (extractor != null) {extractor.release(); extractor = null;}
		
		decoding = false;
		// Sent after all resources are released, so running turns false and a new play() can start
		// a thread only after this one has let go of its extractor, decoder and track.
		handler.sendEmptyMessage(0);
	}
	
	/**
	 * The first call starts the decode thread; a later call only wakes a paused decode thread, and
	 * does nothing between the end of decode() and the completion message.
	 */
	void play() {
		if (!running) {
			running = true;
			new Thread(new Runnable() {
				public void run() {
					decode();
				}
			}).start();
		} else {
			if (!decoding) return;
			synchronized (this) {
				if (paused) {
					notify(); paused = false;
				}
			}
		}
	}
	
	void setListener(XLAudioPlayerListener listener) {
		this.listener = listener;
	}

	/**
	 * Sets the flag the decode loop checks, and wakes a thread waiting in the pause handshake so
	 * it can see the flag and leave the loop.
	 */
	void stop() {
		stopRequested = true;
		if (decoding) synchronized (this) {
			if (paused) {
				notify(); paused = false;
			}
		}
	}
	
	/**
	 * Only sets the flag; the decode thread pauses the track when it reaches its next output
	 * buffer.
	 */
	void pause() {
		if (!decoding) return;
		paused = true;
	}
	
}
