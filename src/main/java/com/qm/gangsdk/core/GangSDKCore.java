/*
 * Process-wide holder reached through getInstance. init stores the application Context and the api
 * key, and the accessors hand out one user, chat and group manager per process, plus the
 * WebSocketManager and InnerGangTaskManager singletons. Request building and preference access
 * read the key and Context from here, so init must run before either.
 */
package com.qm.gangsdk.core;

import android.content.Context;

import com.qm.gangsdk.core.inner.common.pomelo.WebSocketManager;
import com.qm.gangsdk.core.inner.manager.InnerGangTaskManager;
import com.qm.gangsdk.core.outer.manager.GangChatManager;
import com.qm.gangsdk.core.outer.manager.GangGroupManager;
import com.qm.gangsdk.core.outer.manager.GangUserManager;

/**
 * 描述：SDK 核心，持有 init 时的 Context 与 apikey，以及各管理者的单例
 */
public class GangSDKCore {
    /**
     * volatile, so the double-checked lock in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private static volatile GangSDKCore mInstance;
    private Context context;
    private String apiKey;
    private final GangUserManager userManager = new GangUserManager();
    private final GangChatManager chatManager = new GangChatManager();
    private final GangGroupManager groupManager = new GangGroupManager();

    public static GangSDKCore getInstance() {
        if (mInstance == null) {
            synchronized (GangSDKCore.class) {
                if (mInstance == null) {
                    mInstance = new GangSDKCore();
                }
            }
        }
        return mInstance;
    }

    public void init(Context context, String apiKey) {
        // Keeps the application Context rather than the one passed in, so an Activity passed here
        // is not retained.
        this.context = context.getApplicationContext();
        this.apiKey = apiKey;
    }

    public Context getContext() {
        return context;
    }

    public String getApiKey() {
        return apiKey;
    }

    public GangUserManager userManager() {
        return userManager;
    }

    public GangChatManager chatManager() {
        return chatManager;
    }

    public GangGroupManager groupManager() {
        return groupManager;
    }

    public WebSocketManager websocketManager() {
        return WebSocketManager.getInstance();
    }

    public InnerGangTaskManager taskManager() {
        return InnerGangTaskManager.getInstance();
    }
}
