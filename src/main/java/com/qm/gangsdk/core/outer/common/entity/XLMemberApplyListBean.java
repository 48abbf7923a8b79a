package com.qm.gangsdk.core.outer.common.entity;

/**
 * 描述：帮会收到的入帮申请，字段名即服务器 JSON 的 key
 */
public class XLMemberApplyListBean {
    private Integer applicationid;
    private Integer userid;
    private String nickname;
    private String iconurl;
    private String note;
    private int status;

    public Integer getApplicationid() {
        return applicationid;
    }

    public Integer getUserid() {
        return userid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getIconurl() {
        return iconurl;
    }

    public String getNote() {
        return note;
    }

    public int getStatus() {
        return status;
    }
}
