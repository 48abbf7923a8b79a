/*
 * Read-only holder for one join application, filled only by deserializing server JSON. The ids are
 * Integer and may be null, while status is a plain int that falls back to 0 when the key is
 * missing.
 */
package com.qm.gangsdk.core.outer.common.entity;

/**
 * 描述：用户的入帮申请，字段名即服务器 JSON 的 key
 */
public class XLGangApplyListBean {
    private Integer applicationid;
    private Integer consortiaid;
    private String consortianame;
    private String note;
    /**
     * int, not Integer, so a missing value cannot be told apart from an explicit 0.
     */
    private int status;

    public Integer getApplicationid() {
        return applicationid;
    }

    public Integer getConsortiaid() {
        return consortiaid;
    }

    public String getConsortianame() {
        return consortianame;
    }

    public String getNote() {
        return note;
    }

    public int getStatus() {
        return status;
    }
}
