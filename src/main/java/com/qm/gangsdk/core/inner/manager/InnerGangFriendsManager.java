/*
 * Wraps the friend features in server requests and keeps an in-memory list of chat messages. Each
 * request builds a map of JSON params and posts it to an ApiService endpoint through the encrypted
 * HTTP client singleton. The reply is mapped onto DataCallBack the same way every time: status 1
 * goes to onSuccess with the parsed result, any other status goes to onFail with the server
 * message, and an exception goes to onFail with its message. All three send paths end in
 * sendFriendMessage, the only code here that adds to the cache. Voice sending first uploads the
 * file and posts only once the upload yields a URL.
 */
package com.qm.gangsdk.core.inner.manager;

import com.qm.gangsdk.core.inner.common.http.ApiService;
import com.qm.gangsdk.core.inner.common.http.XLHttpEncryptedClient;
import com.qm.gangsdk.core.inner.common.http.client.XLHttpCallback;
import com.qm.gangsdk.core.inner.common.http.client.XLHttpClient;
import com.qm.gangsdk.core.inner.common.http.client.XLHttpResult;
import com.qm.gangsdk.core.inner.common.utils.JsonUtil;
import com.qm.gangsdk.core.outer.common.callback.DataCallBack;
import com.qm.gangsdk.core.outer.common.entity.XLGangFriendBlackListBean;
import com.qm.gangsdk.core.outer.common.entity.XLGangFriendChatMessageBean;
import com.qm.gangsdk.core.outer.common.entity.XLGangFriendListBean;
import com.qm.gangsdk.core.outer.common.entity.XLGangFriendMessageBean;
import com.qm.gangsdk.core.outer.common.entity.XLMessageSpecialBean;
import com.qm.gangsdk.core.outer.common.entity.XLUploadFileBean;
import com.qm.gangsdk.core.outer.common.utils.StringUtils;
import com.qm.gangsdk.core.outer.common.utils.XLUploadFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 描述：好友：好友聊天消息缓存，以及好友消息、好友列表、黑名单、好友聊天的请求。
 * 好友消息 messagetype 1 文字，2 语音，3 邀请（content 为 XLMessageSpecialBean 的 JSON）。
 * 发送成功后，服务器返回的消息放进好友聊天缓存（推送只发给接收者）。
 */
public class InnerGangFriendsManager {

    /**
     * Values sent as the messagetype param. Each send method fixes its own type, so callers never
     * pass one.
     */
    private static final int MESSAGE_TYPE_TEXT = 1;
    private static final int MESSAGE_TYPE_VOICE = 2;
    private static final int MESSAGE_TYPE_INVITE = 3;

    /**
     * volatile so that the double-checked locking in getInstance never hands out a half-built
     * instance to another thread.
     */
    protected static volatile InnerGangFriendsManager mInstance = null;
    /**
     * Reassigned to the encrypted client singleton before every request rather than once, so each
     * call reads the current client.
     */
    private XLHttpClient mClient = null;

    /**
     * Copy-on-write lets a UI iterate the list while a send reply adds to it on another thread.
     * Every add copies the whole array, so a long history makes adds slower.
     */
    private final List<XLGangFriendChatMessageBean> friendChatMessagesCache = new CopyOnWriteArrayList<>();

    /**
     * The first null check skips the lock once the instance exists. The second check inside the
     * lock stops two racing threads from each creating one.
     */
    public static InnerGangFriendsManager getInstance() {
        if (null == mInstance) {
            synchronized (InnerGangFriendsManager.class) {
                if (null == mInstance) {
                    mInstance = new InnerGangFriendsManager();
                }
            }
        }
        return mInstance;
    }

    //////////////////////// 缓存 ////////////////////////

    public List<XLGangFriendChatMessageBean> getFriendChatMessagesCache() {
        // Returns the live list, not a copy, so whatever a caller adds or clears changes the
        // shared cache.
        return friendChatMessagesCache;
    }

    public void addFriendChatMessagesToCache(XLGangFriendChatMessageBean bean) {
        // A null bean is ignored. This matters because sendFriendMessage passes result.result
        // straight in, and that may be null even on status 1.
        if (bean != null) {
            friendChatMessagesCache.add(bean);
        }
    }

    /**
     * Inserts at position, for example 0 to put an older page in front of the messages already
     * shown. A position below 0 or above the current size throws IndexOutOfBoundsException, and a
     * null list is ignored.
     */
    public void addAllFriendChatMessagesToCache(int position, List<XLGangFriendChatMessageBean> messageList) {
        if (messageList != null) {
            friendChatMessagesCache.addAll(position, messageList);
        }
    }

    public void clearFriendChatMessagesCache() {
        friendChatMessagesCache.clear();
    }

    //////////////////////// 消息相关 ////////////////////////

    // 好友消息列表（每个好友一项）
    public void getFriendMessageList(final DataCallBack<List<XLGangFriendMessageBean>> dataCallBack) {
        // No params: the server works out whose list to return without any field from the client.
        Map<String, Object> jsonParams = new HashMap<>();
        mClient = XLHttpEncryptedClient.getInstance();
        mClient.post(ApiService.QueryFriendMessageListService, jsonParams, new XLHttpCallback<List<XLGangFriendMessageBean>>() {

            @Override
            public void onBefore() {

            }

            @Override
            public void onSuccess(XLHttpResult<List<XLGangFriendMessageBean>> result) {
                // Only status 1 counts as success. Any other value, for example 0, sends the
                // server's message to onFail, and the result is dropped.
                if (result.status == 1) {
                    dataCallBack.onSuccess(result.status, result.message, result.result);
                } else {
                    dataCallBack.onFail(result.message);
                }
            }

            @Override
            public void onError(Exception e) {
                // Network or parse failures reach the caller as onFail with the exception text,
                // which may be null.
                dataCallBack.onFail(e.getMessage());
            }
        });
    }

    // 好友消息置顶：istop 1 置顶，0 取消
    public void setFriendMessageTop(int friendId, boolean isTop, final DataCallBack dataCallBack) {
        Map<String, Object> jsonParams = new HashMap<>();
        jsonParams.put("friendid", friendId);
        // The boolean becomes the numeric flag the server expects: true sends istop 1, false sends
        // 0.
        jsonParams.put("istop", isTop ? 1 : 0);
        post(ApiService.SetFriendMessageTopService, jsonParams, dataCallBack);
    }

    // 删除与该好友的消息
    public void deleteFriendMessage(int friendId, final DataCallBack dataCallBack) {
        Map<String, Object> jsonParams = new HashMap<>();
        jsonParams.put("friendid", friendId);
        post(ApiService.DeleteFriendMessageService, jsonParams, dataCallBack);
    }

    //////////////////////// 好友列表相关 ////////////////////////

    public void getFriendList(final DataCallBack<List<XLGangFriendListBean>> dataCallBack) {
        // Shares queryFriendList with searchFriend. The only difference is the endpoint and the
        // empty param map.
        queryFriendList(ApiService.QueryFriendListService, new HashMap<String, Object>(), dataCallBack);
    }

    // 按关键字（昵称）搜索用户
    public void searchFriend(String keyword, final DataCallBack<List<XLGangFriendListBean>> dataCallBack) {
        // The keyword is sent as given. A null or empty keyword is passed through, and the server
        // decides what comes back.
        Map<String, Object> jsonParams = new HashMap<>();
        jsonParams.put("keyword", keyword);
        queryFriendList(ApiService.SearchFriendService, jsonParams, dataCallBack);
    }

    /**
     * Common handler for both friend-list endpoints. Both return the same XLGangFriendListBean
     * list shape, so one typed callback serves both.
     */
    private void queryFriendList(String service, Map<String, Object> jsonParams, final DataCallBack<List<XLGangFriendListBean>> dataCallBack) {
        mClient = XLHttpEncryptedClient.getInstance();
        mClient.post(service, jsonParams, new XLHttpCallback<List<XLGangFriendListBean>>() {

            @Override
            public void onBefore() {

            }

            @Override
            public void onSuccess(XLHttpResult<List<XLGangFriendListBean>> result) {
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

    /**
     * Like the other status-only calls, this goes through post(), which hands result.result to the
     * callback unparsed into any particular type.
     */
    public void addFriend(int friendId, final DataCallBack dataCallBack) {
        Map<String, Object> jsonParams = new HashMap<>();
        jsonParams.put("friendid", friendId);
        post(ApiService.AddFriendService, jsonParams, dataCallBack);
    }

    public void deleteFriend(int friendId, final DataCallBack dataCallBack) {
        Map<String, Object> jsonParams = new HashMap<>();
        jsonParams.put("friendid", friendId);
        post(ApiService.DeleteFriendService, jsonParams, dataCallBack);
    }

    /**
     * Blacklist calls key on targetid, not friendid, matching
     * XLGangFriendBlackListBean.getTargetid().
     */
    public void addFriendBlackList(int targetId, final DataCallBack dataCallBack) {
        Map<String, Object> jsonParams = new HashMap<>();
        jsonParams.put("targetid", targetId);
        post(ApiService.AddFriendBlackListService, jsonParams, dataCallBack);
    }

    /**
     * Same reply mapping as the other list queries, typed to blacklist entries.
     */
    public void getFriendBlackList(final DataCallBack<List<XLGangFriendBlackListBean>> dataCallBack) {
        Map<String, Object> jsonParams = new HashMap<>();
        mClient = XLHttpEncryptedClient.getInstance();
        mClient.post(ApiService.QueryFriendBlackListService, jsonParams, new XLHttpCallback<List<XLGangFriendBlackListBean>>() {

            @Override
            public void onBefore() {

            }

            @Override
            public void onSuccess(XLHttpResult<List<XLGangFriendBlackListBean>> result) {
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

    public void removeBlackList(int targetId, final DataCallBack dataCallBack) {
        Map<String, Object> jsonParams = new HashMap<>();
        jsonParams.put("targetid", targetId);
        post(ApiService.RemoveFriendBlackListService, jsonParams, dataCallBack);
    }

    // 修改好友备注名
    public void updateFriendNoteName(int friendId, String noteName, final DataCallBack dataCallBack) {
        Map<String, Object> jsonParams = new HashMap<>();
        jsonParams.put("friendid", friendId);
        jsonParams.put("notename", noteName);
        // A null noteName is put into the map as is. How it is serialized is left to the client.
        post(ApiService.UpdateFriendNoteNameService, jsonParams, dataCallBack);
    }

    // 以游戏内的用户 id（gameuserid）加好友
    public void addFriendWithGameFriendId(String gameFriendId, final DataCallBack dataCallBack) {
        Map<String, Object> jsonParams = new HashMap<>();
        // Sends the game-side string id rather than the numeric friendid, so it can be used with
        // just a gameuserid from XLGangFriendListBean.
        jsonParams.put("gameuserid", gameFriendId);
        post(ApiService.AddFriendByGameUserIdService, jsonParams, dataCallBack);
    }

    //////////////////////// 聊天相关 ////////////////////////

    /**
     * 与好友的聊天消息：一页 size 条，只取 endtime 之前的消息。结果不放进缓存。
     */
    public void getFriendChatMessageList(int friendId, int size, String endtime, final DataCallBack<List<XLGangFriendChatMessageBean>> dataCallBack) {
        Map<String, Object> jsonParams = new HashMap<>();
        jsonParams.put("friendid", friendId);
        // Page size and the endtime cursor go to the server. To load the previous page, pass the
        // createtime of the oldest message already held as endtime.
        jsonParams.put("size", size);
        jsonParams.put("endtime", endtime);

        mClient = XLHttpEncryptedClient.getInstance();
        mClient.post(ApiService.QueryFriendChatMessageService, jsonParams, new XLHttpCallback<List<XLGangFriendChatMessageBean>>() {

            @Override
            public void onBefore() {

            }

            @Override
            public void onSuccess(XLHttpResult<List<XLGangFriendChatMessageBean>> result) {
                if (result.status == 1) {
                    // Unlike sendFriendMessage, this leaves the cache untouched. A caller that
                    // wants the page cached must call addAllFriendChatMessagesToCache itself.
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

    public void sendFriendTextMessage(int friendId, String content, final DataCallBack<XLGangFriendChatMessageBean> dataCallBack) {
        Map<String, Object> jsonParams = new HashMap<>();
        // receivers is always a string, even for a single id, for example 42 becomes "42", so the
        // same field can carry the multi-id list built for invites.
        jsonParams.put("receivers", String.valueOf(friendId));
        jsonParams.put("messagetype", MESSAGE_TYPE_TEXT);
        jsonParams.put("content", content);
        sendFriendMessage(jsonParams, dataCallBack);
    }

    /**
     * 先上传语音文件，再发送 soundurl、soundtime；上传失败时不发送
     */
    public void sendFriendVoiceMessage(final int receiver, String path, final int duration, final DataCallBack<XLGangFriendChatMessageBean> dataCallBack) {
        // The file name sent with the upload is the last path segment, for example "a/b/rec.amr"
        // gives "rec.amr". The chat message is posted only from inside the upload callback.
        XLUploadFileUtils.uploadFile(path, new File(path).getName(), new DataCallBack<XLUploadFileBean>() {
            @Override
            public void onSuccess(int status, String message, XLUploadFileBean data) {
                // A successful upload with no bean or no URL is still treated as a failure, so a
                // voice message is never sent without a soundurl.
                if (data == null || data.getUrl() == null) {
                    dataCallBack.onFail("upload failed");
                    return;
                }
                Map<String, Object> jsonParams = new HashMap<>();
                // receiver and duration are final so the anonymous upload callback can capture
                // them for the later request.
                jsonParams.put("receivers", String.valueOf(receiver));
                jsonParams.put("messagetype", MESSAGE_TYPE_VOICE);
                jsonParams.put("soundurl", data.getUrl());
                // duration is passed through as soundtime unchanged; no unit conversion is done
                // here.
                jsonParams.put("soundtime", duration);
                sendFriendMessage(jsonParams, dataCallBack);
            }

            @Override
            public void onFail(String message) {
                dataCallBack.onFail(message);
            }
        });
    }

    /**
     * 邀请消息发给多个好友：receivers 逗号分隔，content 为邀请内容的 JSON
     */
    public void sendFriendInviteMessage(List<Integer> receivers, XLMessageSpecialBean messageContent, final DataCallBack<XLGangFriendChatMessageBean> dataCallBack) {
        List<String> ids = new ArrayList<>();
        // A null receivers list leaves ids empty rather than throwing, so the request still goes
        // out with whatever transSplitString makes of an empty list.
        if (receivers != null) {
            for (Integer id : receivers) {
                // String.valueOf turns a null Integer element into the text "null" rather than
                // throwing.
                ids.add(String.valueOf(id));
            }
        }
        Map<String, Object> jsonParams = new HashMap<>();
        jsonParams.put("receivers", StringUtils.transSplitString(ids));
        jsonParams.put("messagetype", MESSAGE_TYPE_INVITE);
        // The invite bean is serialized to a JSON string and sent as content. Readers of
        // XLGangFriendChatMessageBean.getContent() must parse it back for type 3.
        jsonParams.put("content", JsonUtil.toJson(messageContent));
        sendFriendMessage(jsonParams, dataCallBack);
    }

    /**
     * 发送好友消息，成功后放进好友聊天缓存
     */
    private void sendFriendMessage(Map<String, Object> jsonParams, final DataCallBack<XLGangFriendChatMessageBean> dataCallBack) {
        // Single endpoint for all three message types. Only the params differ.
        mClient = XLHttpEncryptedClient.getInstance();
        mClient.post(ApiService.SendFriendMessageService, jsonParams, new XLHttpCallback<XLGangFriendChatMessageBean>() {

            @Override
            public void onBefore() {

            }

            @Override
            public void onSuccess(XLHttpResult<XLGangFriendChatMessageBean> result) {
                if (result.status == 1) {
                    // The message is cached before the caller is notified, so an onSuccess handler
                    // that reads the cache already sees it.
                    addFriendChatMessagesToCache(result.result);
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

    /**
     * 只关心状态的请求，result 原样交给调用方
     */
    private void post(String service, Map<String, Object> jsonParams, final DataCallBack dataCallBack) {
        mClient = XLHttpEncryptedClient.getInstance();
        mClient.post(service, jsonParams, new XLHttpCallback<Object>() {

            @Override
            public void onBefore() {

            }

            @Override
            public void onSuccess(XLHttpResult<Object> result) {
                // Same status rule as the typed requests: 1 is success, anything else is onFail
                // with the server message.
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
