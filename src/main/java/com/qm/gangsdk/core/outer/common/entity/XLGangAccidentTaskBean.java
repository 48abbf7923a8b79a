/*
 * One accident task as received from the server, stored in the list kept by InnerGangTaskManager.
 * It has no setters, so it is filled only by deserialization.
 */
package com.qm.gangsdk.core.outer.common.entity;

/**
 * 描述：突发任务推送，字段名即服务器 JSON 的 key
 */
public class XLGangAccidentTaskBean {
    /**
     * May be null if the key is absent. InnerGangTaskManager does not remove duplicates by this
     * id.
     */
    private Integer taskid;
    private String taskname;
    private String content;
    /**
     * Kept as the raw string. Nothing here compares it to the current time or removes expired
     * tasks.
     */
    private String endtime;

    public Integer getTaskid() {
        return taskid;
    }

    public String getTaskname() {
        return taskname;
    }

    public String getContent() {
        return content;
    }

    public String getEndtime() {
        return endtime;
    }
}
