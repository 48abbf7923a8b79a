package com.qm.gangsdk.core.outer.common.entity;

/**
 * 描述：帮会邀请，字段名即服务器 JSON 的 key
 */
public class XLGangInviteListBean {
    private Integer visitid;
    private Integer consortiaid;
    private String consortianame;
    private Integer operatorid;
    private String nickname;
    private Integer messageid;
    private int status;

    public Integer getVisitid() {
        return visitid;
    }

    public Integer getConsortiaid() {
        return consortiaid;
    }

    public String getConsortianame() {
        return consortianame;
    }

    public Integer getOperatorid() {
        return operatorid;
    }

    public String getNickname() {
        return nickname;
    }

    public Integer getMessageid() {
        return messageid;
    }

    public int getStatus() {
        return status;
    }
}
