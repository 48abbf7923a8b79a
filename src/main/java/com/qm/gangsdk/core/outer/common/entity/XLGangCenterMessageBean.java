/*
 * Read-only holder for one notification, filled only from server JSON. messageid may be null when
 * absent, while isread defaults to 0.
 */
package com.qm.gangsdk.core.outer.common.entity;

/**
 * 描述：通知消息，字段名即服务器 JSON 的 key
 */
public class XLGangCenterMessageBean {
    private Integer messageid;
    private String content;
    private int isread;
    /**
     * Raw server string, not parsed here.
     */
    private String createtime;

    public Integer getMessageid() {
        return messageid;
    }

    public String getContent() {
        return content;
    }

    public int getIsread() {
        return isread;
    }

    public String getCreatetime() {
        return createtime;
    }
}
