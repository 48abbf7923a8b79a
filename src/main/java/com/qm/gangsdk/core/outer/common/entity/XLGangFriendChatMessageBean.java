/*
 * One friend chat message as returned by the history query or by sending. sendFriendMessage puts
 * it in the cache after a successful send. Which fields are set depends on messagetype.
 */
package com.qm.gangsdk.core.outer.common.entity;

/**
 * 描述：好友聊天消息，字段名即服务器 JSON 的 key
 */
public class XLGangFriendChatMessageBean {
    private Integer messageid;
    private Integer senderid;
    private Integer receiverid;
    private String nickname;
    /**
     * Takes the values the manager sends: 1 text, 2 voice, 3 invite. A missing key reads as 0.
     */
    private int messagetype;
    /**
     * Plain text for type 1. For type 3 it is the JSON of an XLMessageSpecialBean and has to be
     * parsed back.
     */
    private String content;
    /**
     * Set for voice messages, from the uploaded file URL and the duration the sender passed,
     * unchanged.
     */
    private String soundurl;
    private int soundtime;
    /**
     * The history query's endtime takes a string of this kind, so this value can serve as the
     * cursor for the next older page.
     */
    private String createtime;

    public Integer getMessageid() {
        return messageid;
    }

    public Integer getSenderid() {
        return senderid;
    }

    public Integer getReceiverid() {
        return receiverid;
    }

    public String getNickname() {
        return nickname;
    }

    public int getMessagetype() {
        return messagetype;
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

    public String getCreatetime() {
        return createtime;
    }
}
