package com.qm.gangsdk.core.outer.common.entity;

/**
 * 描述：帮会任务列表项，字段名即服务器 JSON 的 key
 */
public class XLGangTaskListBean {
    private Integer taskid;
    private int tasktype;
    private String taskname;
    private int status;

    public Integer getTaskid() {
        return taskid;
    }

    public int getTasktype() {
        return tasktype;
    }

    public String getTaskname() {
        return taskname;
    }

    public int getStatus() {
        return status;
    }
}
