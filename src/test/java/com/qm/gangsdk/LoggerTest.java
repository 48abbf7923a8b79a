package com.qm.gangsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.qm.gangsdk.core.outer.common.utils.logger.Logger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

    @Test
    public void printsThroughLog() {
        Logger.init("T").methodCount(0);
        Logger.d("a %d %s", 1, "b");
        Logger.e(new IllegalStateException("boom"), "failed");
        Logger.t("U").w("no args %d");
        Logger.json("{\"k\":[1]}");
        Logger.xml("<a><b>1</b></a>");
        Logger.json("oops");

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("T");
        assertEquals("a 1 b", logs.get(0).msg);
        assertEquals(Log.ERROR, logs.get(1).type);
        assertTrue(logs.get(1).msg.startsWith("failed\njava.lang.IllegalStateException: boom"));
        assertEquals("no args %d", ShadowLog.getLogsForTag("U").get(0).msg);
        assertEquals("{\n  \"k\": [\n    1\n  ]\n}", logs.get(2).msg);
        assertTrue(logs.get(3).msg.contains("<a>\n  <b>1</b>\n</a>"));
        assertEquals("Invalid Json", logs.get(4).msg);

        // methodCount 附上调用方的方法栈
        Logger.t(1).i("m");
        assertTrue(ShadowLog.getLogsForTag("T").get(5).msg.startsWith("m\n  at " + LoggerTest.class.getName() + ".printsThroughLog("));

        // clear 之后不再 init 也能打印，用默认 tag
        Logger.clear();
        Logger.d("after clear");
        assertTrue(ShadowLog.getLogsForTag("GANG").get(0).msg.startsWith("after clear"));
    }
}
