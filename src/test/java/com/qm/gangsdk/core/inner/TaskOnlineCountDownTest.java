/*
 * Drives TaskOnlineCountDown on Robolectric's paused main looper, where idleFor moves the clock
 * forward without real waiting. A double start, 150 s of ticks and then a cancel show that online
 * time grows by whole periods, gains the leftover time on cancel and stops growing afterwards.
 * Clearing the entity then leaves no saved entity at all.
 */
package com.qm.gangsdk.core.inner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.qm.gangsdk.TestSupport;
import com.qm.gangsdk.core.GangSDKCore;
import com.qm.gangsdk.core.inner.task.TaskOnlineCountDown;
import com.qm.gangsdk.core.outer.common.entity.XLTaskOnlineTimeEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TaskOnlineCountDownTest {

    @Test
    public void startAddsOnlineTimeUntilCancelled() {
        GangSDKCore.getInstance().init(RuntimeEnvironment.getApplication(), TestSupport.API_KEY);
        TaskOnlineCountDown countDown = TaskOnlineCountDown.getInstance();
        // Starts the entity with speak_task_num 3, which must survive the time updates.
        countDown.saveTaskOnlineTimeEntity(new XLTaskOnlineTimeEntity(3));

        countDown.startOnlineTimeCountDown();
        countDown.startOnlineTimeCountDown(); // 重复开始不重复计时
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(150));
        // 150 s gives two whole 60 s periods, so 120000 ms. A second timer from the double start
        // would have doubled this to 240000.
        assertEquals(120000, countDown.getTaskOnlineTimeEntity().getOnlinetime());

        // 取消时加上不满一周期的 30 秒，之后不再增加
        countDown.cancelOnlineTimeCountDowntime();
        // Another 120 s with no change after the cancel shows that no timer is left running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        XLTaskOnlineTimeEntity entity = countDown.getTaskOnlineTimeEntity();
        assertEquals(150000, entity.getOnlinetime());
        assertEquals(3, entity.getSpeak_task_num());

        countDown.clearTaskOnlineTimeEntity();
        assertNull(countDown.getTaskOnlineTimeEntity());
    }
}
