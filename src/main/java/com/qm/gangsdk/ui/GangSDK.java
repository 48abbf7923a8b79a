package com.qm.gangsdk.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.qm.gangsdk.core.GangSDKCore;
import com.qm.gangsdk.core.inner.manager.InnerGangCoreManager;
import com.qm.gangsdk.core.outer.common.callback.DataCallBack;
import com.qm.gangsdk.core.outer.common.entity.XLUserBean;
import com.qm.gangsdk.core.outer.manager.GangChatManager;
import com.qm.gangsdk.core.outer.manager.GangFriendsManager;
import com.qm.gangsdk.core.outer.manager.GangReceiverManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 描述：游戏接入 SDK 的入口：初始化、登录、管理者与界面
 */
public class GangSDK {
    private static volatile GangSDK mInstance;
    private final GangFriendsManager friendsManager = new GangFriendsManager();
    private final GangReceiverManager receiverManager = new GangReceiverManager();

    public static GangSDK getInstance() {
        if (mInstance == null) {
            synchronized (GangSDK.class) {
                if (mInstance == null) {
                    mInstance = new GangSDK();
                }
            }
        }
        return mInstance;
    }

    public void init(Application application, String apiKey) {
        GangSDKCore.getInstance().init(application, apiKey);
    }

    /**
     * uid 为游戏用户 id，username 为昵称；token 与 gender 随 ext 发送
     */
    public void login(String uid, String token, String username, String gender, String iconurl, Map<String, Object> extraMap, DataCallBack<XLUserBean> dataCallBack) {
        Map<String, Object> ext = new HashMap<>();
        if (extraMap != null) {
            ext.putAll(extraMap);
        }
        ext.put("token", token);
        ext.put("gender", gender);
        InnerGangCoreManager.getInstance().login(uid, username, iconurl, null, null, ext, dataCallBack);
    }

    public GangChatManager chatManager() {
        return GangSDKCore.getInstance().chatManager();
    }

    public GangFriendsManager friendsManager() {
        return friendsManager;
    }

    public GangReceiverManager receiverManager() {
        return receiverManager;
    }

    /**
     * 打开帮会界面
     */
    public void startUI(Activity activity) {
        activity.startActivity(new Intent(activity, XLGangChatActivity.class));
    }

    /**
     * 打开好友界面
     */
    public void startFriendUI(Activity activity) {
        activity.startActivity(new Intent(activity, XLFriendActivity.class));
    }
}
