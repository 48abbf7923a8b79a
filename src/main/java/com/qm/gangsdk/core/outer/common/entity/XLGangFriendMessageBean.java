/*
 * One row of the list from getFriendMessageList, filled only from server JSON. Its friendid is
 * what setFriendMessageTop and deleteFriendMessage take.
 */
package com.qm.gangsdk.core.outer.common.entity;

/**
 * 描述：好友消息列表项，字段名即服务器 JSON 的 key
 */
public class XLGangFriendMessageBean {
    private Integer friendid;
    private String nickname;
    private String iconurl;
    private String lastcontent;
    /**
     * Plain int, so a missing key reads as 0 unread.
     */
    private int unreadnum;
    /**
     * Mirrors the flag setFriendMessageTop sends: 1 for pinned, 0 otherwise, and 0 also when the
     * key is missing.
     */
    private int istop;
    /**
     * Raw server string; any sorting by time is left to the caller.
     */
    private String lasttime;

    public Integer getFriendid() {
        return friendid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getIconurl() {
        return iconurl;
    }

    public String getLastcontent() {
        return lastcontent;
    }

    public int getUnreadnum() {
        return unreadnum;
    }

    public int getIstop() {
        return istop;
    }

    public String getLasttime() {
        return lasttime;
    }
}
