package com.qm.gangsdk.core.outer.common.entity;

/**
 * 描述：帮会成员，字段名即服务器 JSON 的 key
 */
public class XLGangMemberInfoBean {
    private Integer userid;
    private String gameuserid;
    private String nickname;
    private String iconurl;
    private int roleid;
    private String rolename;
    private int contribution;
    private String speakendtime;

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

    public int getRoleid() {
        return roleid;
    }

    public String getRolename() {
        return rolename;
    }

    public int getContribution() {
        return contribution;
    }

    public String getSpeakendtime() {
        return speakendtime;
    }
}
