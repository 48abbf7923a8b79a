/*
 * Manages the SDK login session. login compares the caller's identity with the cached user and
 * either returns that user at once or saves new local login info and builds the request parameters
 * for gotoLogin. gotoLogin first waits for the game configuration request to succeed and then
 * posts to the encrypted login endpoint. On status 1 it wipes the per-user caches, stores the
 * returned user and reports success. It then opens the websocket with the user id as token,
 * acquires the wake lock and starts the online-time countdown. logout undoes these local side
 * effects, and the two clear methods reset caches shared with the user, chat, group and task
 * managers.
 */
package com.qm.gangsdk.core.inner.manager;

import com.qm.gangsdk.core.GangSDKCore;
import com.qm.gangsdk.core.inner.common.http.ApiService;
import com.qm.gangsdk.core.inner.common.http.XLHttpEncryptedClient;
import com.qm.gangsdk.core.inner.common.http.client.XLHttpCallback;
import com.qm.gangsdk.core.inner.common.http.client.XLHttpClient;
import com.qm.gangsdk.core.inner.common.http.client.XLHttpResult;
import com.qm.gangsdk.core.inner.common.logininfo.InnerUserLoginInfoManager;
import com.qm.gangsdk.core.inner.common.logininfo.XLSaveLoginInfo;
import com.qm.gangsdk.core.inner.common.utils.Installation;
import com.qm.gangsdk.core.inner.common.utils.SystemUtil;
import com.qm.gangsdk.core.inner.task.TaskOnlineCountDown;
import com.qm.gangsdk.core.outer.common.callback.DataCallBack;
import com.qm.gangsdk.core.outer.common.entity.XLUserBean;
import com.qm.gangsdk.core.outer.common.utils.StringUtils;
import com.qm.gangsdk.core.outer.common.utils.logger.Logger;

import java.util.HashMap;
import java.util.Map;

public class InnerGangCoreManager {
    /**
     * Lazily created singleton; volatile makes the double-checked locking in getInstance publish a
     * fully constructed instance to other threads.
     */
    private static volatile InnerGangCoreManager mInstance = null;

    public static InnerGangCoreManager getInstance() {
        if (mInstance == null) {
            synchronized (InnerGangCoreManager.class) {
                if (mInstance == null) {
                    mInstance = new InnerGangCoreManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Skips the network when a user is already cached and the identity has not changed, and
     * replies with the cached bean. Example: the cached user is gameuserid "a" with nickname "x".
     * login("a", "y", ...) sees a new nickname and logs in again, while login("a", null, ...) is
     * treated as the same user. With no cached user id and an empty gameuserid, a device
     * installation id is used instead.
     */
    public void login(String gameuserid, String nickname, String iconurl, String gamelevel, String gamerole, Map ext, DataCallBack<XLUserBean> dataCallBack) {
        boolean isSameUser = true;
        if (InnerGangUserManager.getInstance().getXlUserBean().getUserid() != null) {
            // A cached session plus an empty gameuserid always counts as success with the current
            // user, whatever the other arguments are.
            if (StringUtils.isEmpty(gameuserid)) {
                dataCallBack.onSuccess(1, "登录成功", InnerGangUserManager.getInstance().getXlUserBean());
                return;
            }

            if (!gameuserid.equals(InnerGangUserManager.getInstance().getXlUserBean().getGameuserid())) {
                isSameUser = false;
            } else {
                // An empty nickname is never treated as a change, so only a non-empty nickname
                // that differs from the cached one forces a new login.
                if (!StringUtils.isEmpty(nickname)) {
                    if (!nickname.equals(InnerGangUserManager.getInstance().getXlUserBean().getNickname())) {
                        isSameUser = false;
                    }
                }
            }

            if (isSameUser) {
                // 用户没变，不重新登录
                dataCallBack.onSuccess(1, "登录成功", InnerGangUserManager.getInstance().getXlUserBean());
                return;
            }
        } else {
            if (StringUtils.isEmpty(gameuserid)) {
                // Gives a caller without its own account id an id derived from the installation,
                // so the same device keeps logging in as the same user.
                gameuserid = Installation.getID(GangSDKCore.getInstance().getContext());
            }
        }

        // 本地登录信息存储
        XLSaveLoginInfo xlLoginInfoBean = new XLSaveLoginInfo(gameuserid, nickname);
        // The previous saved record is cleared before the new one is set, so the stored login
        // always matches the id about to be sent.
        InnerUserLoginInfoManager.getInstance().clearXlSaveLoginBean();
        InnerUserLoginInfoManager.getInstance().setXlLoginInfoBean(xlLoginInfoBean);

        Logger.e("id = " + gameuserid);

        Map<String, Object> params = new HashMap<>();
        params.put("gameuserid", gameuserid);
        params.put("nickname", nickname);
        params.put("iconurl", iconurl);
        params.put("gamelevel", gamelevel);
        params.put("gamerole", gamerole);
        params.put("ext", ext);

        // The id is also passed on its own so the success handler can stamp it onto the returned
        // user, including a fallback installation id.
        gotoLogin(dataCallBack, params, gameuserid);
    }

    private void gotoLogin(final DataCallBack<XLUserBean> dataCallBack, final Map<String, Object> params, final String finalId) {
        // The login post is sent only after the game configuration call succeeds; a configuration
        // failure is forwarded as onFail and no login request is made.
        InnerGangGroupManager.getInstance().gameConfig(new DataCallBack() {
            @Override
            public void onSuccess(int status, String message, Object data) {
                XLHttpClient httpClient = XLHttpEncryptedClient.getInstance();
                httpClient.post(ApiService.LoginService,
                        params,
                        new XLHttpCallback<XLUserBean>() {
                            @Override
                            public void onBefore() {

                            }

                            @Override
                            public void onSuccess(XLHttpResult<XLUserBean> response) {
                                if (response.status == 1) {
                                    // Caches from any previous account are cleared before the new
                                    // user is stored, so old chat, tips and task data cannot mix
                                    // with the new session.
                                    clearAllCache();
                                    // 登录后的数据处理
                                    response.result.setGameuserid(finalId);

                                    InnerGangUserManager.getInstance().setXlUserBean(response.result);
                                    if (dataCallBack != null) {
                                        dataCallBack.onSuccess(response.status, response.message, response.result);
                                    }

                                    // The websocket connects only after the caller has been told
                                    // of success, and it uses the numeric user id converted to a
                                    // string as its token.
                                    String token = response.result.getUserid().toString();
                                    GangSDKCore.getInstance().websocketManager().connect(ApiService.HOSTPOMELO, token);

                                    // 获取唤醒锁
                                    SystemUtil.getInstance().wakeLockWakeUpAcquire();

                                    // 计算在线时长
                                    TaskOnlineCountDown.getInstance().startOnlineTimeCountDown();

                                } else {
                                    // On a non-1 status the existing caches and cached user are
                                    // left as they were; only the local login info was replaced
                                    // earlier in login.
                                    if (dataCallBack != null) {
                                        dataCallBack.onFail(response.message);
                                    }
                                }
                            }

                            @Override
                            public void onError(Exception e) {
                                if (dataCallBack != null) {
                                    dataCallBack.onFail(e.getMessage());
                                }
                            }
                        });
            }

            @Override
            public void onFail(String message) {
                if (dataCallBack != null) {
                    dataCallBack.onFail(message);
                }
            }
        });
    }

    /**
     * Works only on local state and sends no server request; it releases the wake lock that a
     * successful login acquired.
     */
    public void logout() {
        clearAllCache();

        GangSDKCore.getInstance().websocketManager().unregisterNetworkChange();
        GangSDKCore.getInstance().websocketManager().disconnect();
        // 释放唤醒锁
        SystemUtil.getInstance().wakeLockWakeUpRelease();
    }

    /**
     * Called both by a successful login and by logout; it drops the user bean along with gang,
     * recruit and single-chat messages, tips and accident tasks.
     */
    public void clearAllCache() {
        InnerGangUserManager.getInstance().clearXlUserBean();
        InnerGangChatManager.getInstance().clearMessagesGangCache();
        InnerGangChatManager.getInstance().clearMessagesRecruitCache();
        InnerGangGroupManager.getInstance().clearTipsEntityList();
        GangSDKCore.getInstance().taskManager().clearAccidentTaskList();
        InnerGangChatManager.getInstance().clearMessagesChatSingleCache();
    }

    /**
     * Lighter reset that keeps the user signed in: only the gang id on the user bean and the
     * gang-related caches are cleared, while recruit and single-chat messages stay.
     */
    public void clearUserInGangCache() {
        XLUserBean bean = InnerGangUserManager.getInstance().getXlUserBean();
        if (bean != null) {
            bean.setConsortiaid(null);
        }
        InnerGangChatManager.getInstance().clearMessagesGangCache();
        InnerGangGroupManager.getInstance().clearTipsEntityList();
        GangSDKCore.getInstance().taskManager().clearAccidentTaskList();
    }
}
