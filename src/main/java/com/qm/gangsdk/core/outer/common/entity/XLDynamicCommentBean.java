/*
 * Read-only holder for one comment on a dynamic post, filled only by deserializing server JSON.
 * Its actionid uses the same key as XLDynamicBean.actionid.
 */
package com.qm.gangsdk.core.outer.common.entity;

/**
 * 描述：动态评论，字段名即服务器 JSON 的 key
 */
public class XLDynamicCommentBean {
    /**
     * All ids are Integer, so any of them, refuserid included, stays null when the key is missing
     * from the JSON.
     */
    private Integer commentid;
    private Integer actionid;
    private Integer userid;
    private String nickname;
    private String comment;
    private Integer refuserid;
    /**
     * Raw server string; this class does no parsing or formatting.
     */
    private String createtime;

    public Integer getCommentid() {
        return commentid;
    }

    public Integer getActionid() {
        return actionid;
    }

    public Integer getUserid() {
        return userid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getComment() {
        return comment;
    }

    public Integer getRefuserid() {
        return refuserid;
    }

    public String getCreatetime() {
        return createtime;
    }
}
