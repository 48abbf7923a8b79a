package com.qm.gangsdk.core.outer.common.entity;

/**
 * 描述：更新头像/图标结果，字段名即服务器 JSON 的 key
 */
public class XLUploadImageBean {
    private String iconurl;

    public String getIconurl() {
        return iconurl;
    }
}
