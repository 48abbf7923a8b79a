/*
 * Sends chat messages through XLHttpEncryptedClient and keeps three in-memory message lists, one
 * per chat type. Every send variant builds a parameter map and goes through sendMessage. On status
 * 1, sendMessage adds the returned message to the list chosen by chatType and then calls
 * onSuccess; any other status or a transport error calls onFail. WebSocketManager appends pushed
 * messages from others to the same lists. The addAll methods let callers insert pages fetched with
 * getChatHistory.
 */
package com.qm.gangsdk.core.inner.manager;

import com.qm.gangsdk.core.inner.common.http.ApiService;
import com.qm.gangsdk.core.inner.common.http.XLHttpEncryptedClient;
import com.qm.gangsdk.core.inner.common.http.client.XLHttpCallback;
import com.qm.gangsdk.core.inner.common.http.client.XLHttpClient;
import com.qm.gangsdk.core.inner.common.http.client.XLHttpResult;
import com.qm.gangsdk.core.inner.common.utils.JsonUtil;
import com.qm.gangsdk.core.outer.common.callback.DataCallBack;
import com.qm.gangsdk.core.outer.common.entity.XLMessageBody;
import com.qm.gangsdk.core.outer.common.entity.XLMessageSpecialBean;
import com.qm.gangsdk.core.outer.common.entity.XLUploadFileBean;
import com.qm.gangsdk.core.outer.common.utils.XLUploadFileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 描述：聊天（帮会、招募、单聊）的消息缓存与发送、历史请求。
 * chattype 1 帮会，2 招募，3 单聊；messagetype 1 文字，2 语音，3 特殊消息。
 * 发送成功后，服务器返回的消息放进对应的缓存（推送只发给其他人）。
 */
public class InnerGangChatManager {

    /**
     * Chat type codes, sent as chattype and also used to pick a cache.
     */
    private static final int CHAT_TYPE_GANG = 1;
    private static final int CHAT_TYPE_RECRUIT = 2;
    private static final int CHAT_TYPE_SINGLE = 3;

    /**
     * Message type codes, sent as messagetype.
     */
    private static final int MESSAGE_TYPE_TEXT = 1;
    private static final int MESSAGE_TYPE_VOICE = 2;
    private static final int MESSAGE_TYPE_SPECIAL = 3;

    protected static volatile InnerGangChatManager mInstance = null;
    /**
     * Reassigned from XLHttpEncryptedClient.getInstance() on every request.
     */
    private XLHttpClient mClient = null;

    // 缓存：推送线程与主线程都会读写，用写时复制的列表
    private final List<XLMessageBody> messagesRecruitCache = new CopyOnWriteArrayList<>();
    private final List<XLMessageBody> messagesGangCache = new CopyOnWriteArrayList<>();
    private final List<XLMessageBody> messagesChatSingleCache = new CopyOnWriteArrayList<>();

    public static InnerGangChatManager getInstance() {
        if (null == mInstance) {
            synchronized (InnerGangChatManager.class) {
                if (null == mInstance) {
                    mInstance = new InnerGangChatManager();
                }
            }
        }
        return mInstance;
    }

    //////////////////////// 缓存 ////////////////////////

    public List<XLMessageBody> getMessagesRecruitCache() {
        // Returns the live list, not a copy. Iterating it sees a snapshot, and writes by the
        // caller change the cache.
        return messagesRecruitCache;
    }

    public void addMessagesRecruitToCache(XLMessageBody body) {
        // Null messages are ignored, for example a successful response that has no result.
        if (body != null) {
            messagesRecruitCache.add(body);
        }
    }

    public void addAllMessagesRecruitToCache(int position, List<XLMessageBody> messageList) {
        if (messageList != null) {
            // Inserts before index position, so 0 puts an older history page ahead of the cached
            // messages. A position beyond the size throws IndexOutOfBoundsException.
            messagesRecruitCache.addAll(position, messageList);
        }
    }

    public void clearMessagesRecruitCache() {
        // Only the local list is emptied; the server is not contacted.
        messagesRecruitCache.clear();
    }

    public List<XLMessageBody> getMessagesGangCache() {
        return messagesGangCache;
    }

    public void addMessagesGangToCache(XLMessageBody body) {
        if (body != null) {
            messagesGangCache.add(body);
        }
    }

    public void addAllMessagesGangToCache(int position, List<XLMessageBody> messageList) {
        if (messageList != null) {
            messagesGangCache.addAll(position, messageList);
        }
    }

    public void clearMessagesGangCache() {
        messagesGangCache.clear();
    }

    public List<XLMessageBody> getMessagesChatSingleCache() {
        return messagesChatSingleCache;
    }

    public void addMessagesChatSingleToCache(XLMessageBody body) {
        if (body != null) {
            messagesChatSingleCache.add(body);
        }
    }

    public void addAllMessagesChatSingleToCache(int position, List<XLMessageBody> messageList) {
        if (messageList != null) {
            messagesChatSingleCache.addAll(position, messageList);
        }
    }

    public void clearMessagesChatSingleCache() {
        messagesChatSingleCache.clear();
    }

    /**
     * 按聊天类型放进缓存：1 帮会，2 招募，3 单聊，其他不放
     */
    private void addMessageToCache(int chatType, XLMessageBody body) {
        if (chatType == CHAT_TYPE_GANG) {
            addMessagesGangToCache(body);
        } else if (chatType == CHAT_TYPE_RECRUIT) {
            addMessagesRecruitToCache(body);
        } else if (chatType == CHAT_TYPE_SINGLE) {
            addMessagesChatSingleToCache(body);
        }
    }

    //////////////////////// 发送 ////////////////////////

    /**
     * 发送文字消息到帮会（1）或招募（2）
     */
    public void sendTextMessage(String content, int chatType, final DataCallBack dataCallBack) {
        Map<String, Object> jsonParams = new HashMap<>();
        // chatType is both the chattype parameter and the cache selector, so 1 lands in the gang
        // list and 2 in the recruit list.
        jsonParams.put("chattype", chatType);
        jsonParams.put("messagetype", MESSAGE_TYPE_TEXT);
        jsonParams.put("content", content);
        sendMessage(ApiService.SendMessageService, jsonParams, chatType, dataCallBack);
    }

    /**
     * 单聊文字消息，targetId 为对方的 userid
     */
    public void sendSingleChatTextMessage(String content, int targetId, final DataCallBack<XLMessageBody> dataCallBack) {
        Map<String, Object> jsonParams = new HashMap<>();
        jsonParams.put("chattype", CHAT_TYPE_SINGLE);
        jsonParams.put("messagetype", MESSAGE_TYPE_TEXT);
        // targetId is sent as targetid. The reply is cached in the single-chat list whatever the
        // target.
        jsonParams.put("targetid", targetId);
        jsonParams.put("content", content);
        sendMessage(ApiService.SendSingleMessageService, jsonParams, CHAT_TYPE_SINGLE, dataCallBack);
    }

    /**
     * 特殊消息：content 为 specialBean 的 JSON，messagetype 3。
     * 第二个参数决定发往哪个聊天（chattype：1 帮会，2 招募）。
     */
    public void sendSpecialMessage(XLMessageSpecialBean specialBean, int messageType, final DataCallBack dataCallBack) {
        Map<String, Object> jsonParams = new HashMap<>();
        jsonParams.put("chattype", messageType);
        jsonParams.put("messagetype", MESSAGE_TYPE_SPECIAL);
        // The bean is serialized with the shared Gson, so content is a JSON string inside the
        // request.
        jsonParams.put("content", JsonUtil.toJson(specialBean));
        sendMessage(ApiService.SendMessageService, jsonParams, messageType, dataCallBack);
    }

    /**
     * 语音消息：先上传文件，再把返回的地址（soundurl）和时长（soundtime）作为消息发送。
     * 上传失败时不发送消息，直接 onFail。
     */
    public void sendVoiceMessage(String path, final int duration, final int chatType, final DataCallBack dataCallBack) {
        // The upload name is the last path element, so /sdcard/a/v.amr is uploaded as v.amr.
        XLUploadFileUtils.uploadFile(path, new File(path).getName(), new DataCallBack<XLUploadFileBean>() {
            @Override
            public void onSuccess(int status, String message, XLUploadFileBean data) {
                // An upload reported as success but lacking data or a URL is also treated as
                // failure.
                if (data == null || data.getUrl() == null) {
                    dataCallBack.onFail("upload failed");
                    return;
                }
                Map<String, Object> jsonParams = new HashMap<>();
                jsonParams.put("chattype", chatType);
                jsonParams.put("messagetype", MESSAGE_TYPE_VOICE);
                jsonParams.put("soundurl", data.getUrl());
                jsonParams.put("soundtime", duration);
                // The voice message then takes the same send path, so its reply is cached by
                // chatType.
                sendMessage(ApiService.SendMessageService, jsonParams, chatType, dataCallBack);
            }

            @Override
            public void onFail(String message) {
                dataCallBack.onFail(message);
            }
        });
    }

    /**
     * 发送一条聊天消息，成功后把服务器返回的消息放进 chatType 对应的缓存
     */
    private void sendMessage(String service, Map<String, Object> jsonParams, final int chatType, final DataCallBack dataCallBack) {
        mClient = XLHttpEncryptedClient.getInstance();
        // The response body is parsed into XLMessageBody for every send variant.
        mClient.post(service, jsonParams, new XLHttpCallback<XLMessageBody>() {

            @Override
            public void onBefore() {

            }

            @Override
            public void onSuccess(XLHttpResult<XLMessageBody> result) {
                // Status 1 is the only success. The cache is updated before the callback, so the
                // caller already finds the message in the list.
                if (result.status == 1) {
                    addMessageToCache(chatType, result.result);
                    dataCallBack.onSuccess(result.status, result.message, result.result);
                } else {
                    // A server-side rejection reports only the server's message, and nothing is
                    // cached.
                    dataCallBack.onFail(result.message);
                }
            }

            @Override
            public void onError(Exception e) {
                // Transport errors pass on the exception message, which can be null.
                dataCallBack.onFail(e.getMessage());
            }
        });
    }

    //////////////////////// 历史 ////////////////////////

    /**
     * 聊天历史：chattype 的一页（size 条，第 page 页），只取 endtime（毫秒）之前的消息。
     * 结果不放进缓存，由调用方决定。
     */
    public void getChatHistory(Integer chattype, int size, int page, String endtime, final DataCallBack<List<XLMessageBody>> dataCallBack) {
        Map<String, Object> jsonParams = new HashMap<>();
        jsonParams.put("chattype", chattype);
        jsonParams.put("size", size);
        jsonParams.put("page", page);
        jsonParams.put("endtime", endtime);

        mClient = XLHttpEncryptedClient.getInstance();
        // The reply is parsed as a list of XLMessageBody and is not added to any cache.
        mClient.post(ApiService.QueryMessageHistoryService, jsonParams, new XLHttpCallback<List<XLMessageBody>>() {

            @Override
            public void onBefore() {

            }

            @Override
            public void onSuccess(XLHttpResult<List<XLMessageBody>> result) {
                // Same status rule as sending: 1 succeeds, and anything else fails with the
                // server's message.
                if (result.status == 1) {
                    dataCallBack.onSuccess(result.status, result.message, result.result);
                } else {
                    dataCallBack.onFail(result.message);
                }
            }

            @Override
            public void onError(Exception e) {
                dataCallBack.onFail(e.getMessage());
            }
        });
    }
}
