package com.qm.gangsdk.core.outer.common.entity;

/**
 * 描述：帮会列表项，字段名即服务器 JSON 的 key
 */
public class XLGangListBean {
    private Integer consortiaid;
    private String consortianame;
    private String iconurl;
    private String declaration;
    private int level;
    private int membernum;

    public Integer getConsortiaid() {
        return consortiaid;
    }

    public String getConsortianame() {
        return consortianame;
    }

    public String getIconurl() {
        return iconurl;
    }

    public String getDeclaration() {
        return declaration;
    }

    public int getLevel() {
        return level;
    }

    public int getMembernum() {
        return membernum;
    }
}
