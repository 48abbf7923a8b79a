/*
 * Owns the single PomeloClient used for server pushes and the token used to enter the server.
 * connect creates a new client only when none is open or the host changed, and it always sends an
 * enter request with the given token. On a fresh client that request waits in the client's queue
 * until the handshake finishes. Each push route registered in newClient parses its JSON body with
 * JsonUtil.GSON, updates the owning manager's cache and then posts an event on RxBus. A
 * connectivity receiver, registered once, reconnects with the stored host and token when the
 * network returns, unless disconnect cleared the token.
 */
package com.qm.gangsdk.core.inner.common.pomelo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.JsonObject;
import com.qm.gangsdk.core.GangSDKCore;
import com.qm.gangsdk.core.inner.common.pomelo.rxbus.RxBus;
import com.qm.gangsdk.core.inner.common.utils.JsonUtil;
import com.qm.gangsdk.core.inner.manager.InnerGangChatManager;
import com.qm.gangsdk.core.inner.manager.InnerGangCoreManager;
import com.qm.gangsdk.core.inner.manager.InnerGangFriendsManager;
import com.qm.gangsdk.core.inner.manager.InnerGangGroupManager;
import com.qm.gangsdk.core.inner.manager.InnerGangUserManager;
import com.qm.gangsdk.core.inner.receiver.event.ReceiveAccidentTaskEvent;
import com.qm.gangsdk.core.inner.receiver.event.ReceiveApproveEvent;
import com.qm.gangsdk.core.inner.receiver.event.ReceiveChatSingleMessagesEvent;
import com.qm.gangsdk.core.inner.receiver.event.ReceiveGangDissolvedEvent;
import com.qm.gangsdk.core.inner.receiver.event.ReceiveGangFriendInviteEvent;
import com.qm.gangsdk.core.inner.receiver.event.ReceiveGangFriendMessageEvent;
import com.qm.gangsdk.core.inner.receiver.event.ReceiveGangInviteEvent;
import com.qm.gangsdk.core.inner.receiver.event.ReceiveGangMessagesEvent;
import com.qm.gangsdk.core.inner.receiver.event.ReceiveKickoutEvent;
import com.qm.gangsdk.core.inner.receiver.event.ReceiveLoginOnOtherPlatEvent;
import com.qm.gangsdk.core.inner.receiver.event.ReceiveNewTaskEvent;
import com.qm.gangsdk.core.inner.receiver.event.ReceiveNotifyMessageEvent;
import com.qm.gangsdk.core.inner.receiver.event.ReceiveRecruitMessagesEvent;
import com.qm.gangsdk.core.inner.receiver.event.ReceiveTipsEntityEvent;
import com.qm.gangsdk.core.outer.common.entity.XLGangAccidentTaskBean;
import com.qm.gangsdk.core.outer.common.entity.XLGangFriendChatMessageBean;
import com.qm.gangsdk.core.outer.common.entity.XLGangInfoBean;
import com.qm.gangsdk.core.outer.common.entity.XLGangInviteListBean;
import com.qm.gangsdk.core.outer.common.entity.XLGangTaskBean;
import com.qm.gangsdk.core.outer.common.entity.XLGangTipsBean;
import com.qm.gangsdk.core.outer.common.entity.XLMessageBody;
import com.qm.gangsdk.core.outer.common.entity.XLMessageSpecialBean;
import com.qm.gangsdk.core.outer.common.utils.logger.Logger;

import java.net.URI;

/**
 * 描述：pomelo 推送连接的管理者。connect 用 token 进入（已连接时重新进入，重新加入帮会频道），
 * disGangConnect 只离开帮会频道，网络恢复且连接已断时重连并重新进入。
 * 推送在 socket 线程到达：先更新所属缓存，再在 RxBus 上发出事件（订阅者在主线程收到）。
 */
public class WebSocketManager {
    private static final String ROUTE_ENTER = "connector.entryHandler.enter";
    private static final String ROUTE_LEAVE_GANG = "connector.entryHandler.leaveGang";
    /** 好友消息类型 3：邀请，content 为 XLMessageSpecialBean 的 JSON */
    private static final int FRIEND_MESSAGE_INVITE = 3;

    private static volatile WebSocketManager mInstance;
    /**
     * Guarded by this object's monitor. All public methods are synchronized, and the onApprove
     * handler locks the same instance.
     */
    private PomeloClient client;
    private String host;
    /**
     * Non-null while the user should stay entered. disconnect sets it to null, so network changes
     * no longer reconnect.
     */
    private String token;
    private BroadcastReceiver networkReceiver;
    /**
     * The Context the receiver was registered on, kept so unregistering uses the same one.
     */
    private Context networkContext;

    public static WebSocketManager getInstance() {
        if (mInstance == null) {
            synchronized (WebSocketManager.class) {
                if (mInstance == null) {
                    mInstance = new WebSocketManager();
                }
            }
        }
        return mInstance;
    }

    public synchronized void connect(String host, String token) {
        // Without a host or token nothing changes, and the existing client, token and receiver are
        // left as they were.
        if (host == null || host.isEmpty() || token == null) {
            Logger.e("pomelo: no host or token");
            return;
        }
        // A client that is still connecting counts as open here. Repeated calls during the
        // handshake therefore reuse it instead of opening another.
        if (isClosed() || !host.equals(this.host)) {
            if (client != null) {
                // The old client is closed before it is replaced, and its onClose stops that
                // client's heartbeat.
                client.close();
            }
            this.host = host;
            client = newClient(URI.create(host));
            client.connect();
        }
        this.token = token;
        // Sent on both paths. On an already open client it enters again with the new token, which
        // also rejoins the gang channel.
        enter();
        registerNetworkChange();
    }

    public synchronized void disconnect() {
        // Clearing the token first stops onNetworkAvailable from reconnecting. The receiver itself
        // stays registered until unregisterNetworkChange.
        token = null;
        if (client != null) {
            client.close();
            client = null;
        }
    }

    /**
     * 只离开帮会频道，连接保留（好友、单聊等推送照常）
     */
    public synchronized void disGangConnect(String userid) {
        // When the client is closed, the request is skipped, not queued.
        if (!isClosed()) {
            JsonObject body = new JsonObject();
            body.addProperty("userid", userid);
            client.request(ROUTE_LEAVE_GANG, body.toString(), response -> Logger.d("leaveGang: " + response));
        }
    }

    public synchronized void unregisterNetworkChange() {
        if (networkReceiver != null) {
            try {
                networkContext.unregisterReceiver(networkReceiver);
            } catch (IllegalArgumentException e) {
                // 接收器已不在该 Context 上（如 Context 已换），照样清掉
            }
            networkReceiver = null;
            networkContext = null;
        }
    }

    private boolean isClosed() {
        // isClosing covers the window after close() and before onClose, so a replacement client
        // can be created during it.
        return client == null || client.isClosed() || client.isClosing();
    }

    private void enter() {
        JsonObject body = new JsonObject();
        body.addProperty("token", token);
        client.request(ROUTE_ENTER, body.toString(), response -> Logger.d("enter: " + response));
    }

    private synchronized void onNetworkAvailable() {
        // Reuses the host stored when the current client was created. The nested connect call is
        // fine because both methods hold the same monitor.
        if (token != null && isClosed()) {
            connect(host, token);
        }
    }

    private void registerNetworkChange() {
        Context context = GangSDKCore.getInstance().getContext();
        // Registers at most once. If the SDK has no context yet, a later connect tries again.
        if (networkReceiver != null || context == null) {
            return;
        }
        networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Runs on the main thread. Only a connected active network triggers a reconnect,
                // so a lost-network broadcast does nothing.
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
                if (info != null && info.isConnected()) {
                    onNetworkAvailable();
                }
            }
        };
        networkContext = context;
        context.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private PomeloClient newClient(URI uri) {
        // Handlers run on the socket thread inside PomeloClient.onData, which logs any
        // RuntimeException they throw, such as a Gson parse failure.
        PomeloClient c = new PomeloClient(uri);
        RxBus bus = RxBus.getInstance();
        // The cache is updated before the event is posted, so subscribers that read the cache on
        // the event already see the new message.
        c.on("onGangMessage", body -> {
            XLMessageBody message = JsonUtil.GSON.fromJson(body, XLMessageBody.class);
            InnerGangChatManager.getInstance().addMessagesGangToCache(message);
            bus.post(new ReceiveGangMessagesEvent(message));
        });
        c.on("onRecruitMessage", body -> {
            XLMessageBody message = JsonUtil.GSON.fromJson(body, XLMessageBody.class);
            InnerGangChatManager.getInstance().addMessagesRecruitToCache(message);
            bus.post(new ReceiveRecruitMessagesEvent(message));
        });
        c.on("onSingleMessage", body -> {
            XLMessageBody message = JsonUtil.GSON.fromJson(body, XLMessageBody.class);
            InnerGangChatManager.getInstance().addMessagesChatSingleToCache(message);
            bus.post(new ReceiveChatSingleMessagesEvent(message));
        });
        c.on("onFriendMessage", body -> {
            XLGangFriendChatMessageBean message = JsonUtil.GSON.fromJson(body, XLGangFriendChatMessageBean.class);
            InnerGangFriendsManager.getInstance().addFriendChatMessagesToCache(message);
            bus.post(new ReceiveGangFriendMessageEvent(message));
            // Every friend message is posted. An invite (type 3) also posts the invite parsed from
            // its content.
            if (message.getMessagetype() == FRIEND_MESSAGE_INVITE) {
                bus.post(new ReceiveGangFriendInviteEvent(JsonUtil.GSON.fromJson(message.getContent(), XLMessageSpecialBean.class)));
            }
        });
        c.on("onGangInvite", body -> bus.post(new ReceiveGangInviteEvent(JsonUtil.GSON.fromJson(body, XLGangInviteListBean.class))));
        c.on("onApprove", body -> {
            XLGangInfoBean gang = JsonUtil.GSON.fromJson(body, XLGangInfoBean.class);
            // The new gang id is stored on the cached user before entering again.
            InnerGangUserManager.getInstance().getXlUserBean().setConsortiaid(gang.getConsortiaid());
            // 重新进入，加入新帮会的频道
            synchronized (this) {
                if (token != null && !isClosed()) {
                    enter();
                }
            }
            bus.post(new ReceiveApproveEvent());
        });
        c.on("onDissolve", body -> {
            // Dissolve and kick both drop the user's in-gang cache before notifying.
            InnerGangCoreManager.getInstance().clearUserInGangCache();
            bus.post(new ReceiveGangDissolvedEvent());
        });
        c.on("onKick", body -> {
            InnerGangCoreManager.getInstance().clearUserInGangCache();
            bus.post(new ReceiveKickoutEvent());
        });
        c.on("onLoginOtherPlat", body -> bus.post(new ReceiveLoginOnOtherPlatEvent()));
        c.on("onTips", body -> {
            XLGangTipsBean tips = JsonUtil.GSON.fromJson(body, XLGangTipsBean.class);
            // Appends to the live tips list held by InnerGangGroupManager.
            InnerGangGroupManager.getInstance().getTipsEntityList().add(tips);
            bus.post(new ReceiveTipsEntityEvent(tips));
        });
        c.on("onNewTask", body -> bus.post(new ReceiveNewTaskEvent(JsonUtil.GSON.fromJson(body, XLGangTaskBean.class))));
        c.on("onAccidentTask", body -> {
            XLGangAccidentTaskBean task = JsonUtil.GSON.fromJson(body, XLGangAccidentTaskBean.class);
            // The task is added to the task manager before subscribers hear of it.
            GangSDKCore.getInstance().taskManager().addAccidentTask(task);
            bus.post(new ReceiveAccidentTaskEvent(task));
        });
        c.on("onNotify", body -> bus.post(new ReceiveNotifyMessageEvent()));
        return c;
    }
}
