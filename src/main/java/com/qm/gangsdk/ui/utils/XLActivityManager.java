package com.qm.gangsdk.ui.utils;

import android.app.Activity;

import com.qm.gangsdk.core.outer.manager.GangPosterManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：SDK 界面管理：界面在 onCreate 时加入、onDestroy 时移除；最后一个界面移除时发出界面结束事件
 */
public class XLActivityManager {
    private static volatile XLActivityManager mInstance;
    private final List<Activity> activityList = new ArrayList<>();

    public static XLActivityManager getInstance() {
        if (mInstance == null) {
            synchronized (XLActivityManager.class) {
                if (mInstance == null) {
                    mInstance = new XLActivityManager();
                }
            }
        }
        return mInstance;
    }

    public synchronized void addActivity(Activity activity) {
        if (activity != null && !activityList.contains(activity)) {
            activityList.add(activity);
        }
    }

    public void removeActivity(Activity activity) {
        boolean last;
        synchronized (this) {
            last = activityList.remove(activity) && activityList.isEmpty();
        }
        if (last) {
            // SDK 界面全部关闭
            GangPosterManager.postGangUIFinishEvent();
        }
    }

    /**
     * 关闭所有 SDK 界面（各界面在 onDestroy 中移除自己）
     */
    public void finishAllActivity() {
        List<Activity> list;
        synchronized (this) {
            list = new ArrayList<>(activityList);
        }
        for (Activity activity : list) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
