/*
 * Read-only holder for one dynamic post parsed from server JSON. It has no setters or constructor,
 * so fields get values only when the object is deserialized.
 */
package com.qm.gangsdk.core.outer.common.entity;

/**
 * 描述：动态，字段名即服务器 JSON 的 key
 */
public class XLDynamicBean {
    /**
     * An absent key leaves the Integer ids null, while the int fields such as soundtime,
     * supportnum and istop fall back to 0. Check ids for null before unboxing.
     */
    private Integer actionid;
    private Integer userid;
    private String nickname;
    private String iconurl;
    private String content;
    private String soundurl;
    private int soundtime;
    /**
     * Text, voice and picture fields are independent, so any of them may be null on a given post.
     */
    private String picurl;
    private int supportnum;
    private int commentnum;
    private int istop;
    /**
     * Kept as the server's string, not parsed, so any ordering or formatting is up to the caller.
     */
    private String createtime;

    public Integer getActionid() {
        return actionid;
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

    public String getContent() {
        return content;
    }

    public String getSoundurl() {
        return soundurl;
    }

    public int getSoundtime() {
        return soundtime;
    }

    public String getPicurl() {
        return picurl;
    }

    public int getSupportnum() {
        return supportnum;
    }

    public int getCommentnum() {
        return commentnum;
    }

    public int getIstop() {
        return istop;
    }

    public String getCreatetime() {
        return createtime;
    }
}
