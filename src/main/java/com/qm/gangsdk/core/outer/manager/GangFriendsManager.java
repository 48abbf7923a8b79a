package com.qm.gangsdk.core.outer.manager;

import com.qm.gangsdk.core.inner.manager.InnerGangFriendsManager;
import com.qm.gangsdk.core.outer.common.callback.DataCallBack;
import com.qm.gangsdk.core.outer.common.entity.XLGangFriendBlackListBean;
import com.qm.gangsdk.core.outer.common.entity.XLGangFriendChatMessageBean;
import com.qm.gangsdk.core.outer.common.entity.XLGangFriendListBean;
import com.qm.gangsdk.core.outer.common.entity.XLGangFriendMessageBean;
import com.qm.gangsdk.core.outer.common.entity.XLMessageSpecialBean;

import java.util.List;

/**
 * Facade over the InnerGangFriendsManager singleton; the friend chat cache and all requests are
 * handled there with the arguments unchanged.
 */
public class GangFriendsManager {

    //////////////////////// cache ////////////////////////
    public List getFriendChatMessagesCache() {
        return InnerGangFriendsManager.getInstance().getFriendChatMessagesCache();
    }

    public void addFriendChatMessagesToCache(XLGangFriendChatMessageBean bean) {
        InnerGangFriendsManager.getInstance().addFriendChatMessagesToCache(bean);
    }

    /**
     * Takes a typed list of XLGangFriendChatMessageBean, unlike the raw lists used by
     * GangChatManager.
     */
    public void addAllFriendChatMessagesToCache(int position, List<XLGangFriendChatMessageBean> messageList) {
        InnerGangFriendsManager.getInstance().addAllFriendChatMessagesToCache(position, messageList);
    }

    /**
     * The public name is spelled differently from the inner clearFriendChatMessagesCache it calls;
     * renaming it changes the API seen by callers.
     */
    public void clearFriendChatMessgaesCache() {
        InnerGangFriendsManager.getInstance().clearFriendChatMessagesCache();
    }

    //////////////////////// 消息相关 ////////////////////////

    /**
     * 获取好友消息列表
     *
     * @param callBack 回调
     */
    public void getFriendMessageList(final DataCallBack<List<XLGangFriendMessageBean>> callBack) {
        InnerGangFriendsManager.getInstance().getFriendMessageList(callBack);
    }

    /**
     * 设置好友消息置顶
     *
     * @param friendId 好友Id
     * @param isTop    是否置顶
     * @param callBack 回调
     */
    public void setFriendMessageTop(int friendId, boolean isTop, final DataCallBack callBack) {
        InnerGangFriendsManager.getInstance().setFriendMessageTop(friendId, isTop, callBack);
    }

    /**
     * 删除好友消息
     *
     * @param friendId 好友Id
     * @param callBack 回调
     */
    public void deleteFriendMessage(int friendId, final DataCallBack callBack) {
        InnerGangFriendsManager.getInstance().deleteFriendMessage(friendId, callBack);
    }

    //////////////////////// 好友列表相关 ////////////////////////

    /**
     * 获取好友列表
     *
     * @param callBack 回调
     */
    public void getFriendList(final DataCallBack<List<XLGangFriendListBean>> callBack) {
        InnerGangFriendsManager.getInstance().getFriendList(callBack);
    }

    /**
     * 搜索好友
     *
     * @param keyword  搜索关键字
     * @param callBack 回调
     */
    public void searchFriend(String keyword, final DataCallBack<List<XLGangFriendListBean>> callBack) {
        InnerGangFriendsManager.getInstance().searchFriend(keyword, callBack);
    }

    /**
     * 添加好友
     *
     * @param friendId 好友id
     * @param callBack 回调
     */
    public void addFriend(int friendId, final DataCallBack callBack) {
        InnerGangFriendsManager.getInstance().addFriend(friendId, callBack);
    }

    /**
     * 移除好友
     *
     * @param friendId 好友id
     * @param callBack 回调
     */
    public void deleteFriend(int friendId, final DataCallBack callBack) {
        InnerGangFriendsManager.getInstance().deleteFriend(friendId, callBack);
    }

    /**
     * 加入黑名单
     *
     * @param targetId 添加目标id
     * @param callBack 回调
     */
    public void addFriendBlackList(int targetId, final DataCallBack callBack) {
        InnerGangFriendsManager.getInstance().addFriendBlackList(targetId, callBack);
    }

    /**
     * 获取黑名单列表
     *
     * @param callBack 回调
     */
    public void getFriendBlackList(final DataCallBack<List<XLGangFriendBlackListBean>> callBack) {
        InnerGangFriendsManager.getInstance().getFriendBlackList(callBack);
    }

    /**
     * 移除黑名单
     *
     * @param targetId 加入黑名单目标id
     * @param callBack 回调
     */
    public void removeBlackList(int targetId, final DataCallBack callBack) {
        InnerGangFriendsManager.getInstance().removeBlackList(targetId, callBack);
    }

    //////////////////////// 聊天相关 ////////////////////////

    /**
     * 获取好友聊天消息列表
     *
     * @param friendId 好友id
     * @param page     分页参数
     * @param source   触发加载的源头
     * @param callBack 回调
     */
    public void getFriendChatMessageList(int friendId, int page, final String source, final DataCallBack<List<XLGangFriendChatMessageBean>> callBack) {
        InnerGangFriendsManager.getInstance().getFriendChatMessageList(friendId, page, source, callBack);
    }

    /**
     * 发送好友文字信息
     *
     * @param friendId 好友id
     * @param content  发送文字内容
     * @param callBack 回调
     */
    public void sendFriendTextMessage(int friendId, String content, final DataCallBack<XLGangFriendChatMessageBean> callBack) {
        InnerGangFriendsManager.getInstance().sendFriendTextMessage(friendId, content, callBack);
    }

    /**
     * 发送好友语音信息
     *
     * @param receiver 接收者
     * @param path     文件路径
     * @param duration 时长
     * @param callBack 回调
     */
    public void sendFriendVoiceMessage(int receiver, String path, int duration, final DataCallBack<XLGangFriendChatMessageBean> callBack) {
        // The duration is forwarded as given; its unit is set by the inner manager.
        InnerGangFriendsManager.getInstance().sendFriendVoiceMessage(receiver, path, duration, callBack);
    }

    /**
     * 发送好友邀请
     *
     * @param receivers      接收者列表
     * @param messageContent 邀请消息内容
     * @param callBack       回调
     */
    public void sendFriendInviteMessage(List<Integer> receivers, XLMessageSpecialBean messageContent, final DataCallBack<XLGangFriendChatMessageBean> callBack) {
        // Several receivers share one invitation and one callback, which reports a single
        // XLGangFriendChatMessageBean.
        InnerGangFriendsManager.getInstance().sendFriendInviteMessage(receivers, messageContent, callBack);
    }

    private void updateFriendNoteName(int friendId, String noteName, final DataCallBack callBack) {
        InnerGangFriendsManager.getInstance().updateFriendNoteName(friendId, noteName, callBack);
    }

    /**
     * The game-side friend id is a String, unlike the int friend ids taken by the other methods
     * here.
     */
    public void addFriendWithGameFriendId(String gameFriendId, final DataCallBack callBack) {
        InnerGangFriendsManager.getInstance().addFriendWithGameFriendId(gameFriendId, callBack);
    }

}
