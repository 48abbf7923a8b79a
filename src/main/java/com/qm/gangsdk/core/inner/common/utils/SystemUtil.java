/*
 * Keeps one partial wake lock for the SDK. Acquire creates it on demand and takes it once, and
 * release lets it go and drops the instance.
 */
package com.qm.gangsdk.core.inner.common.utils;

import android.content.Context;
import android.os.PowerManager;

import com.qm.gangsdk.core.GangSDKCore;

/**
 * 描述：系统工具，登录后持有部分唤醒锁（PARTIAL_WAKE_LOCK），登出时释放
 */
public class SystemUtil {
    private static volatile SystemUtil mInstance;
    private PowerManager.WakeLock wakeLock;

    public static SystemUtil getInstance() {
        if (mInstance == null) {
            synchronized (SystemUtil.class) {
                if (mInstance == null) {
                    mInstance = new SystemUtil();
                }
            }
        }
        return mInstance;
    }

    public synchronized void wakeLockWakeUpAcquire() {
        if (wakeLock == null) {
            // 释放后丢弃，下次获取时重新创建
            PowerManager pm = (PowerManager) GangSDKCore.getInstance().getContext().getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "gangsdk:wakeup");
            // The lock is not reference counted, so a single release frees it however many times
            // acquire ran. acquire() here has no timeout, so the lock is held until release.
            wakeLock.setReferenceCounted(false);
        }
        if (!wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }

    public synchronized void wakeLockWakeUpRelease() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        wakeLock = null;
    }
}
