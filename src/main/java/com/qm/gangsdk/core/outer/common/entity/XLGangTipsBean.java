package com.qm.gangsdk.core.outer.common.entity;

/**
 * 描述：帮会公告，字段名即服务器 JSON 的 key
 */
public class XLGangTipsBean {
    private String content;
    private String createtime;

    public String getContent() {
        return content;
    }

    public String getCreatetime() {
        return createtime;
    }
}
