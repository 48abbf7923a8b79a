/*
 * Read-only entry of the list that InnerGangGameManager.getGameList delivers, filled only from the
 * server JSON.
 */
package com.qm.gangsdk.core.outer.common.entity;

/**
 * 描述：游戏信息，字段名即服务器 JSON 的 key
 */
public class XLGameInfoBean {
    /**
     * Integer, so it is null when the reply omits the key.
     */
    private Integer gameid;
    private String gamename;
    private String iconurl;

    public Integer getGameid() {
        return gameid;
    }

    public String getGamename() {
        return gamename;
    }

    public String getIconurl() {
        return iconurl;
    }
}
