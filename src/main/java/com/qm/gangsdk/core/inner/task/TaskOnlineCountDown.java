/*
 * Tracks online time by adding elapsed milliseconds to a task entity stored as JSON in
 * SharedPreferences. Starting posts a repeating 60-second tick on the main thread. Each tick, and
 * a final flush when cancelled, adds the time since lastTime to the stored entity and then moves
 * lastTime forward. Time is counted only while an entity is already saved; the counter never
 * creates one itself, so saveTaskOnlineTimeEntity must be called first.
 */
package com.qm.gangsdk.core.inner.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.qm.gangsdk.core.GangSDKCore;
import com.qm.gangsdk.core.inner.common.utils.JsonUtil;
import com.qm.gangsdk.core.outer.common.entity.XLTaskOnlineTimeEntity;

/**
 * 描述：在线时长计时。开始后每 60 秒（主线程）把经过的毫秒数加到保存的在线时长任务上，取消时停止。
 * 任务实体以 JSON 保存在 SharedPreferences。
 */
public class TaskOnlineCountDown {
    /**
     * One minute in milliseconds, the delay between ticks.
     */
    private static final long TICK = 60 * 1000;
    private static final String SP_NAME = "gangsdk_task_online";
    private static final String KEY = "task_online_time";
    private static volatile TaskOnlineCountDown mInstance;
    /**
     * Bound to the main looper, so tick always runs on the main thread whatever thread called
     * start.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Guards against double scheduling and lets cancel know whether there is anything to stop or
     * flush.
     */
    private boolean running;
    /**
     * elapsedRealtime of the last flush. Each flush adds now minus this, so no interval is counted
     * twice.
     */
    private long lastTime;

    /**
     * Flushes and then reposts itself, so ticks keep coming until cancel removes the pending
     * callback.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            addOnlineTime();
            handler.postDelayed(this, TICK);
        }
    };

    public static TaskOnlineCountDown getInstance() {
        if (mInstance == null) {
            synchronized (TaskOnlineCountDown.class) {
                if (mInstance == null) {
                    mInstance = new TaskOnlineCountDown();
                }
            }
        }
        return mInstance;
    }

    /**
     * 已在计时时不重复开始
     */
    public synchronized void startOnlineTimeCountDown() {
        if (running) {
            return;
        }
        running = true;
        // elapsedRealtime keeps counting through deep sleep and ignores wall-clock changes, so a
        // user changing the clock cannot stretch the time.
        lastTime = SystemClock.elapsedRealtime();
        // The first add happens only after a full TICK. Starting and cancelling quickly still
        // counts the time through the flush in cancel.
        handler.postDelayed(tick, TICK);
    }

    /**
     * 停止计时，停止前把未满一个周期的时长也加上
     */
    public synchronized void cancelOnlineTimeCountDowntime() {
        if (!running) {
            return;
        }
        // The pending tick is removed before the final flush so the same interval is not added
        // again afterwards.
        handler.removeCallbacks(tick);
        // Adds the partial interval. For example, start at 1000, tick at 61000 adds 60000, cancel
        // at 90000 adds 29000, 89000 ms in total.
        addOnlineTime();
        running = false;
    }

    private synchronized void addOnlineTime() {
        long now = SystemClock.elapsedRealtime();
        XLTaskOnlineTimeEntity entity = getTaskOnlineTimeEntity();
        if (entity != null) {
            // Adds now - lastTime to the stored value. For example, 120000 saved, lastTime 61000,
            // now 121000 gives 180000.
            entity.setOnlinetime(entity.getOnlinetime() + now - lastTime);
            saveTaskOnlineTimeEntity(entity);
        }
        // Moved forward even when no entity is stored, so that interval is dropped rather than
        // added to an entity saved later.
        lastTime = now;
    }

    private SharedPreferences sp() {
        // Needs GangSDKCore to already hold a context. Every read and write reopens the same
        // private preferences file.
        return GangSDKCore.getInstance().getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public XLTaskOnlineTimeEntity getTaskOnlineTimeEntity() {
        String json = sp().getString(KEY, null);
        // A missing key gives null, which makes addOnlineTime skip the update.
        return json == null ? null : JsonUtil.GSON.fromJson(json, XLTaskOnlineTimeEntity.class);
    }

    public void saveTaskOnlineTimeEntity(XLTaskOnlineTimeEntity entity) {
        // apply() writes asynchronously, but an immediate getTaskOnlineTimeEntity in the same
        // process reads the in-memory value.
        sp().edit().putString(KEY, JsonUtil.toJson(entity)).apply();
    }

    public void clearTaskOnlineTimeEntity() {
        sp().edit().remove(KEY).apply();
    }
}
