/*
 * Holds the list of accident tasks in memory behind a lazily created singleton. Every access is
 * synchronized on the instance, and reads return a copy so callers never touch the shared list.
 */
package com.qm.gangsdk.core.inner.manager;

import com.qm.gangsdk.core.outer.common.entity.XLGangAccidentTaskBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：突发任务列表，任务由推送加入，退出帮会或登出时清空
 */
public class InnerGangTaskManager {
    private static volatile InnerGangTaskManager mInstance;
    /**
     * A plain ArrayList is enough because every method that touches it is synchronized on this
     * instance.
     */
    private final List<XLGangAccidentTaskBean> accidentTaskList = new ArrayList<>();

    public static InnerGangTaskManager getInstance() {
        if (mInstance == null) {
            synchronized (InnerGangTaskManager.class) {
                if (mInstance == null) {
                    mInstance = new InnerGangTaskManager();
                }
            }
        }
        return mInstance;
    }

    public synchronized List<XLGangAccidentTaskBean> getAccidentTaskList() {
        // Returns a snapshot: later adds or a clear do not change a list already handed out, and
        // changing the copy does not change the store.
        return new ArrayList<>(accidentTaskList);
    }

    public synchronized void addAccidentTask(XLGangAccidentTaskBean task) {
        // No null check and no duplicate check: the same task or a null can be added more than
        // once.
        accidentTaskList.add(task);
    }

    public synchronized void clearAccidentTaskList() {
        accidentTaskList.clear();
    }
}
