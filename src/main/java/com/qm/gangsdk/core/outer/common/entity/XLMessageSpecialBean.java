package com.qm.gangsdk.core.outer.common.entity;

/**
 * 描述：特殊消息（如好友邀请、可点击的链接消息），extra 由游戏自定义
 */
public class XLMessageSpecialBean<T> {
    private String title;
    private String content;
    private String url;
    private T extra;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    public T getExtra() {
        return extra;
    }

    public void setExtra(T extra) {
        this.extra = extra;
    }
}
