package com.qm.gangsdk.core.outer.common.entity;

/**
 * 描述：帮会日志，字段名即服务器 JSON 的 key
 */
public class XLGangLogBean {
    private Integer logid;
    private String content;
    private String createtime;

    public Integer getLogid() {
        return logid;
    }

    public String getContent() {
        return content;
    }

    public String getCreatetime() {
        return createtime;
    }
}
