/*
 * Keeps the server's game config as raw JSON text in one private SharedPreferences entry and
 * parses it with Gson on every read, so a malformed value only shows up when it is read. Both
 * methods need GangSDKCore.init to have run first, because the preferences come from its Context.
 */
package com.qm.gangsdk.core.inner.common.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.qm.gangsdk.core.GangSDKCore;
import com.qm.gangsdk.core.inner.common.config.XLGameConfigEntity;
import com.qm.gangsdk.core.inner.common.utils.JsonUtil;

/**
 * 描述：游戏配置的本地存储（SharedPreferences，保存服务器给的原始 JSON）
 */
public class GameConfigEntityHelper {
    private static final String SP_NAME = "gangsdk_game_config";
    private static final String KEY = "game_config";

    private static SharedPreferences sp() {
        return GangSDKCore.getInstance().getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static void saveGameConfigEntity(String json) {
        // apply writes to disk asynchronously, but a read made right after still sees the new
        // value from memory.
        sp().edit().putString(KEY, json).apply();
    }

    /**
     * 未保存过或 JSON 无法解析时返回 null
     */
    public static XLGameConfigEntity getGameConfigEntity() {
        String json = sp().getString(KEY, null);
        if (json == null || json.length() == 0) {
            return null;
        }
        try {
            return JsonUtil.GSON.fromJson(json, XLGameConfigEntity.class);
        } catch (Exception e) {
            return null;
        }
    }
}
