package com.qm.gangsdk.core.inner.common.utils;

import com.google.gson.Gson;

/**
 * 描述：对象转 JSON 文本（Gson）
 */
public class JsonUtil {
    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
