package com.qm.gangsdk.core.outer.common.entity;

/**
 * 描述：上传文件结果，字段名即服务器 JSON 的 key
 */
public class XLUploadFileBean {
    private String url;

    public String getUrl() {
        return url;
    }
}
