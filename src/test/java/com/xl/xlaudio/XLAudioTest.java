/*
 * Checks XLAudioClient playback of single urls, XLAudioQueue playback of url lists and
 * XLAudioCache's directory handling, using Robolectric's MediaExtractor, MediaCodec and AudioTrack
 * shadows. setUp points the cache at the test application and counts every non-empty AudioTrack
 * write. track puts an empty file in the cache and registers a 2048-byte track for it, so one full
 * play is four writes, and pause, resume and stop are measured by write counts. Playback runs off
 * the test thread, so tests sleep, advance the main looper and poll for the finished urls.
 */
package com.xl.xlaudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.AudioTrack;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.os.Looper;
import android.view.Surface;

import com.qm.gangsdk.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class XLAudioTest {
    /**
     * Urls reported finished, in order; the listener adds each url it is given.
     */
    private final List<String> finished = new ArrayList<>();
    private final XLAudioPlayerListener listener = finished::add;
    /**
     * Non-empty AudioTrack writes across the whole test, counted by the listener set up in setUp.
     */
    private final AtomicInteger writes = new AtomicInteger();

    @Before
    public void setUp() {
        XLAudioCache.setContext(RuntimeEnvironment.getApplication());
        // 结束标志那一块没有数据，不算一次写入
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            if (data.length > 0) writes.incrementAndGet();
        });
    }

    /**
     * 一条 2048 字节的音轨，默认解码器每次 512 字节，共 4 次写入 AudioTrack。放在缓存里按本地文件播放
     * （Robolectric 的 MediaExtractor 读完样本不复位 position，远程播放写缓存会出错）。
     */
    private static String track(String url) throws Exception {
        File file = new File(XLAudioCache.currentCachePath(), url.substring(url.lastIndexOf('/') + 1));
        file.getParentFile().mkdirs();
        file.createNewFile();
        // Mono 8000 Hz raw audio with 2048 bytes of samples, registered under the cached file's
        // path so that playback reads it as a local file.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.getAbsolutePath()), MediaFormat.createAudioFormat("audio/raw", 8000, 1), new byte[2048]);
        return url;
    }

    @Test
    public void playPauseResume() throws Exception {
        final String url = track("http://h/a.amr");
        // 第一次写入时暂停：解码线程停在下一块数据前；恢复后每块都写进在播放的音轨
        AtomicInteger pausedWrites = new AtomicInteger();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            // pause is called while writes is 1, during the first write. Every write is also
            // checked for whether the track was playing.
            if (writes.get() == 1) XLAudioClient.sharedInstance().pause(url);
            if (track.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) pausedWrites.incrementAndGet();
        });
        XLAudioClient.sharedInstance().play(url, listener);
        // The sleep gives the decoding thread time to run, so a pause that did not hold would push
        // writes above 1.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, writes.get());
        assertTrue(finished.isEmpty());

        // play without a listener resumes the same url. The first listener still gets the finish,
        // and the three remaining writes bring the total to 4.
        XLAudioClient.sharedInstance().play(url);
        TestSupport.await(() -> finished.size() == 1);
        assertEquals(4, writes.get());
        // Every write, the resumed ones included, found the track playing.
        assertEquals(0, pausedWrites.get());
    }

    @Test
    public void decoderFormatAndLastOutputReachTheTrack() throws Exception {
        // 解码器晚一块输出，并报出自己的输出格式：16000 Hz
        ShadowMediaCodec.addDecoder("audio/raw", new ShadowMediaCodec.CodecConfig(512, 512, new ShadowMediaCodec.CodecConfig.Codec() {
            private byte[] held = new byte[0];

            @Override
            public void process(ByteBuffer in, ByteBuffer out) {
                // Each call emits the previous input and keeps the current one, so output lags one
                // 512-byte block and the first call emits nothing.
                out.put(held);
                held = new byte[in.remaining()];
                in.get(held);
            }

            @Override
            public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
                // Setting the sample rate here is how this decoder reports 16000 Hz output, while
                // the extractor's track says 8000 Hz.
                format.setInteger(MediaFormat.KEY_SAMPLE_RATE, 16000);
            }
        }));
        AtomicInteger bytes = new AtomicInteger();
        List<Integer> rates = new ArrayList<>();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            bytes.addAndGet(data.length);
            rates.add(format.getSampleRate());
        });
        XLAudioClient.sharedInstance().play(track("http://h/f.amr"), listener);
        TestSupport.await(() -> finished.size() == 1);
        // All 2048 bytes arrive despite the one-block lag, so the block still held at end of input
        // reaches the track.
        assertEquals(2048, bytes.get());
        // Every write carries 16000 Hz, so the track follows the decoder's output format rather
        // than the extractor's.
        assertTrue(rates.stream().allMatch(rate -> rate == 16000));
    }

    @Test
    public void failedCacheWriteKeepsNoCopy() throws Exception {
        // 远程播放：Robolectric 的 MediaExtractor 使样本写缓存失败，播放照常，不留残缺的缓存
        String url = "http://h/r.amr";
        // Registered under the url itself, not a cached file, so playback takes the remote path.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(url), MediaFormat.createAudioFormat("audio/raw", 8000, 1), new byte[2048]);
        XLAudioClient.sharedInstance().play(url, listener);
        TestSupport.await(() -> finished.size() == 1);
        assertEquals(4, writes.get());
        // All four writes still happen, and no r.amr is left in the cache.
        assertFalse(new File(XLAudioCache.currentCachePath(), "r.amr").exists());
    }

    @Test
    public void playAllInOrderAndStop() throws Exception {
        XLAudioClient.sharedInstance().playAll(new ArrayList<>(Arrays.asList(track("http://h/1.amr"), track("http://h/2.amr"))), listener);
        TestSupport.await(() -> {
            // Advancing the main looper 100 ms on each poll lets the queue's scheduled steps run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return finished.size() == 2;
        });
        assertEquals(Arrays.asList("http://h/1.amr", "http://h/2.amr"), finished);
        // Two tracks of four writes each.
        assertEquals(8, writes.get());

        // stopAll 也停下队列：之后的条目不再播放
        finished.clear();
        XLAudioClient.sharedInstance().playAll(new ArrayList<>(Arrays.asList(track("http://h/3.amr"), track("http://h/4.amr"))), listener);
        shadowOf(Looper.getMainLooper()).idle();
        // stopAll comes after the first item has started. 3.amr still reports finished, and
        // another second of looper time shows that 4.amr never plays.
        XLAudioClient.sharedInstance().stopAll();
        TestSupport.await(() -> finished.size() == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("http://h/3.amr"), finished);

        // removeAll 去掉当前之后的每个匹配项，相邻的也去掉
        finished.clear();
        XLAudioQueue queue = new XLAudioQueue(new ArrayList<>(Arrays.asList(track("http://h/5.amr"), track("http://h/6.amr"),
                track("http://h/7.amr"), track("http://h/8.amr"))), listener);
        // Removing 6 and 7 from the four items leaves 5 then 8, so two finishes arrive in that
        // order.
        queue.removeAll(Arrays.asList("http://h/6.amr", "http://h/7.amr"));
        queue.play();
        TestSupport.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return finished.size() == 2;
        });
        assertEquals(Arrays.asList("http://h/5.amr", "http://h/8.amr"), finished);
    }

    @Test
    public void queueSkipsEmptyEntriesAndRestartsAfterPauseAndStop() throws Exception {
        // The empty first entry is skipped, so q.amr is the first to play.
        XLAudioQueue queue = new XLAudioQueue(new ArrayList<>(Arrays.asList("", track("http://h/q.amr"))), listener);
        // 每次开播的第一次写入时暂停队列
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            // The length check matches setUp's counting, so an empty end-of-stream write cannot
            // trigger a second pause.
            if (writes.get() == 1 && data.length > 0) queue.pause();
        });
        queue.play();
        TestSupport.await(() -> writes.get() == 1);
        // Stopping while paused still reports one finish.
        queue.stop();
        TestSupport.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return finished.size() == 1;
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // 停下后重新播放：从头播，暂停仍然有效，再 play 播完
        writes.set(0);
        queue.play();
        TestSupport.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return writes.get() == 1;
        });
        // Half a second of sleep and looper time with no new writes or finishes shows the pause
        // held.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(1, writes.get());
        assertEquals(1, finished.size());
        queue.play();
        TestSupport.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return finished.size() == 2;
        });
        // Four writes, not the three left after the first pause, show the restart began from the
        // top.
        assertEquals(4, writes.get());
    }

    @Test
    public void cachePathSizeAndClear() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String path = XLAudioCache.currentCachePath();
        // The cache sits under xldownloadcache, then the package name, then xlaudio.
        assertTrue(path.endsWith("/xldownloadcache/" + app.getPackageName() + "/xlaudio"));
        new File(path, "d").mkdirs();
        Files.write(new File(path, "d/x.amr").toPath(), new byte[100]);
        Files.write(new File(path, "y.amr").toPath(), new byte[20]);
        // 100 bytes in a subdirectory plus 20 at the top give 120, so the size includes nested
        // files.
        assertEquals(120, XLAudioCache.cacheSize());
        // clearCache answers true, and the size afterwards is 0.
        assertTrue(XLAudioCache.clearCache());
        assertEquals(0, XLAudioCache.cacheSize());
    }
}
