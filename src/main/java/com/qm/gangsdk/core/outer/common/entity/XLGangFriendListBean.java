/*
 * Friend entry returned by both getFriendList and searchFriend, filled only from server JSON. Each
 * id feeds a different request.
 */
package com.qm.gangsdk.core.outer.common.entity;

/**
 * 描述：好友，字段名即服务器 JSON 的 key
 */
public class XLGangFriendListBean {
    /**
     * The numeric id that addFriend, deleteFriend and updateFriendNoteName take. It is Integer, so
     * check it for null before unboxing.
     */
    private Integer friendid;
    /**
     * A string id, separate from friendid. It is what addFriendWithGameFriendId sends as
     * gameuserid.
     */
    private String gameuserid;
    private String nickname;
    private String iconurl;
    /**
     * Set through updateFriendNoteName and may be null when no note exists.
     */
    private String notename;
    private Integer gameid;
    private String gamename;

    public Integer getFriendid() {
        return friendid;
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

    public String getNotename() {
        return notename;
    }

    public Integer getGameid() {
        return gameid;
    }

    public String getGamename() {
        return gamename;
    }
}
