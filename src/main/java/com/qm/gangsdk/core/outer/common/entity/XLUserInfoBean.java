package com.qm.gangsdk.core.outer.common.entity;

/**
 * 描述：用户信息，字段名即服务器 JSON 的 key
 */
public class XLUserInfoBean {
    private Integer userid;
    private String gameuserid;
    private String nickname;
    private String iconurl;
    private Integer consortiaid;
    private String consortianame;

    public Integer getUserid() {
        return userid;
    }

    public String getGameuserid() {
        return gameuserid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getIconurl() {
        return iconurl;
    }

    public Integer getConsortiaid() {
        return consortiaid;
    }

    public String getConsortianame() {
        return consortianame;
    }
}
