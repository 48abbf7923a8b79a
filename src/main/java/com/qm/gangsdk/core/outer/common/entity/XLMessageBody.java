package com.qm.gangsdk.core.outer.common.entity;

/**
 * 描述：聊天消息（帮会、招募、单聊），字段名即服务器 JSON 的 key
 */
public class XLMessageBody {
    private Integer messageid;
    private int chattype;
    private int messagetype;
    private Integer userid;
    private String nickname;
    private String iconurl;
    private Integer targetid;
    private String content;
    private String soundurl;
    private int soundtime;
    private String createtime;

    public Integer getMessageid() {
        return messageid;
    }

    public int getChattype() {
        return chattype;
    }

    public int getMessagetype() {
        return messagetype;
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

    public Integer getTargetid() {
        return targetid;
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
