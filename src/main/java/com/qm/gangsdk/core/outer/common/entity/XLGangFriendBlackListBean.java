/*
 * Blacklist entry delivered by InnerGangFriendsManager.getFriendBlackList. Its targetid is the id
 * that addFriendBlackList and removeBlackList take.
 */
package com.qm.gangsdk.core.outer.common.entity;

/**
 * 描述：黑名单，字段名即服务器 JSON 的 key
 */
public class XLGangFriendBlackListBean {
    /**
     * Integer, so it must be null-checked before being unboxed into the int parameter of
     * removeBlackList.
     */
    private Integer targetid;
    private String nickname;
    private String iconurl;

    public Integer getTargetid() {
        return targetid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getIconurl() {
        return iconurl;
    }
}
