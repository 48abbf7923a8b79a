/*
 * Holds the shared Gson instance, and toJson is a thin wrapper over it.
 */
package com.qm.gangsdk.core.inner.common.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.google.gson.JsonSerializer;
import com.google.gson.ToNumberPolicy;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：SDK 共用的 Gson（对象转 JSON 文本、解析服务器数据）：无类型的整数解析为整数；
 * org.json 的对象和数组写成其所含的 JSON
 */
public class JsonUtil {
    /**
     * Serializes org.json values from their own toString, parsed back into a JsonElement, instead
     * of reflecting over their fields.
     */
    private static final JsonSerializer<Object> ORG_JSON = (src, type, context) -> JsonParser.parseString(src.toString());
    /**
     * When the target type is Object or a Map, 3 becomes Long 3 rather than Double 3.0, while 3.5
     * stays a Double.
     */
    public static final Gson GSON = new GsonBuilder()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
            .registerTypeHierarchyAdapter(JSONObject.class, ORG_JSON)
            .registerTypeHierarchyAdapter(JSONArray.class, ORG_JSON)
            .create();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
