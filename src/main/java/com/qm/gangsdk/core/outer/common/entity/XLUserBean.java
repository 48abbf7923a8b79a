package com.qm.gangsdk.core.outer.common.entity;

/**
 * 描述：当前登录的帮会用户，字段名即服务器 JSON 的 key
 */
public class XLUserBean {
    private Integer userid;
    private String gameuserid;
    private String nickname;
    private String iconurl;
    private Integer consortiaid;

    public Integer getUserid() {
        return userid;
    }

    public String getGameuserid() {
        return gameuserid;
    }

    public void setGameuserid(String gameuserid) {
        this.gameuserid = gameuserid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getIconurl() {
        return iconurl;
    }

    public Integer getConsortiaid() {
        return consortiaid;
    }

    public void setConsortiaid(Integer consortiaid) {
        this.consortiaid = consortiaid;
    }
}
