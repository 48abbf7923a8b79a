/*
 * Keeps the saved login info as one JSON string under a single key in private SharedPreferences.
 * Each call looks the preferences up again from the SDK's current context.
 */
package com.qm.gangsdk.core.inner.common.logininfo;

import android.content.Context;
import android.content.SharedPreferences;

import com.qm.gangsdk.core.GangSDKCore;
import com.qm.gangsdk.core.inner.common.utils.JsonUtil;

/**
 * 描述：登录信息的本地存储（SharedPreferences，JSON）
 */
public class InnerUserLoginInfoManager {
    static final String SP_NAME = "gangsdk_login_info";
    static final String KEY = "login_info";
    private static volatile InnerUserLoginInfoManager mInstance;

    public static InnerUserLoginInfoManager getInstance() {
        if (mInstance == null) {
            synchronized (InnerUserLoginInfoManager.class) {
                if (mInstance == null) {
                    mInstance = new InnerUserLoginInfoManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * GangSDKCore must already hold a context before any save or clear.
     */
    private SharedPreferences sp() {
        return GangSDKCore.getInstance().getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background. A
     * later save overwrites the same key.
     */
    public void setXlLoginInfoBean(XLSaveLoginInfo xlLoginInfoBean) {
        sp().edit().putString(KEY, JsonUtil.toJson(xlLoginInfoBean)).apply();
    }

    public void clearXlSaveLoginBean() {
        sp().edit().remove(KEY).apply();
    }
}
