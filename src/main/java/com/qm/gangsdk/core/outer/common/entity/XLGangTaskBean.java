package com.qm.gangsdk.core.outer.common.entity;

/**
 * 描述：新任务推送，字段名即服务器 JSON 的 key
 */
public class XLGangTaskBean {
    private Integer taskid;
    private int tasktype;
    private String taskname;

    public Integer getTaskid() {
        return taskid;
    }

    public int getTasktype() {
        return tasktype;
    }

    public String getTaskname() {
        return taskname;
    }
}
