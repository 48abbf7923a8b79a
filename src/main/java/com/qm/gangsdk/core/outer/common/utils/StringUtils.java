package com.qm.gangsdk.core.outer.common.utils;

import java.util.List;

/**
 * 描述：字符串工具
 */
public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * 列表转逗号分隔的字符串，空列表得到 ""
     */
    public static String transSplitString(List<String> list) {
        return list == null ? "" : String.join(",", list);
    }
}
