/*
 * A friend paired with a game they follow. Unlike the other beans, it has setters, so it can be
 * built and filled in code as well as from server JSON.
 */
package com.qm.gangsdk.core.outer.common.entity;

/**
 * 描述：好友关注的游戏，字段名即服务器 JSON 的 key
 */
public class XLGangFriendFollowGameBean {
    /**
     * Integer fields stay null until set or deserialized, so check them before unboxing.
     */
    private Integer friendid;
    private Integer gameid;
    private String gamename;

    public Integer getFriendid() {
        return friendid;
    }

    public Integer getGameid() {
        return gameid;
    }

    public String getGamename() {
        return gamename;
    }

    /**
     * Plain setter: nothing is checked, and null is accepted.
     */
    public void setFriendid(Integer friendid) {
        this.friendid = friendid;
    }

    public void setGameid(Integer gameid) {
        this.gameid = gameid;
    }

    public void setGamename(String gamename) {
        this.gamename = gamename;
    }
}
