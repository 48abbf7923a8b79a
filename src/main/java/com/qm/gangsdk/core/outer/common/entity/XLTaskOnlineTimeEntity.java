package com.qm.gangsdk.core.outer.common.entity;

/**
 * 描述：在线时长任务：发言任务数与累计在线时长（毫秒）
 */
public class XLTaskOnlineTimeEntity {
    private int speak_task_num;
    private long onlinetime;

    public XLTaskOnlineTimeEntity(int speak_task_num) {
        this.speak_task_num = speak_task_num;
    }

    public int getSpeak_task_num() {
        return speak_task_num;
    }

    public long getOnlinetime() {
        return onlinetime;
    }

    public void setOnlinetime(long onlinetime) {
        this.onlinetime = onlinetime;
    }
}
