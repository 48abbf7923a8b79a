/*
 * Exposes the SDK's chat features as instance methods that each forward straight to the
 * InnerGangChatManager singleton, so every GangChatManager object works on the same underlying
 * state. Three message caches (recruit, gang and single chat) each have a get, an add-one, an
 * insert-a-list-at-a-position and a clear. The remaining methods send text, single-chat text,
 * special and voice messages or page through history, with results reported through a
 * DataCallBack.
 */
package com.qm.gangsdk.core.outer.manager;

import com.qm.gangsdk.core.inner.manager.InnerGangChatManager;
import com.qm.gangsdk.core.outer.common.callback.DataCallBack;
import com.qm.gangsdk.core.outer.common.entity.XLMessageBody;
import com.qm.gangsdk.core.outer.common.entity.XLMessageSpecialBean;

import java.util.List;

public class GangChatManager {

    public List getMessagesRecruitCache() {
        return InnerGangChatManager.getInstance().getMessagesRecruitCache();
    }

    public void addMessagesRecruitToCache(XLMessageBody body) {
        InnerGangChatManager.getInstance().addMessagesRecruitToCache(body);
    }

    /**
     * position is the index at which messageList is inserted into the recruit cache. The lists are
     * raw types, so element types are not checked at compile time.
     */
    public void addAllMessagesRecruitToCache(int position, List messageList) {
        InnerGangChatManager.getInstance().addAllMessagesRecruitToCache(position, messageList);
    }

    public void clearMessagesRecruitCache() {
        InnerGangChatManager.getInstance().clearMessagesRecruitCache();
    }

    public List getMessagesGangCache() {
        return InnerGangChatManager.getInstance().getMessagesGangCache();
    }

    public void addMessagesGangToCache(XLMessageBody body) {
        InnerGangChatManager.getInstance().addMessagesGangToCache(body);
    }

    public void addAllMessagesGangToCache(int position, List messageList) {
        InnerGangChatManager.getInstance().addAllMessagesGangToCache(position, messageList);
    }

    /**
     * synchronized locks this wrapper object, not the inner manager. It orders this call only
     * against the single-chat clear on the same GangChatManager, and the add and get methods do
     * not take this lock.
     */
    public synchronized void clearMessagesGangCache() {
        InnerGangChatManager.getInstance().clearMessagesGangCache();
    }

    public List getMessagesChatSingleCache() {
        return InnerGangChatManager.getInstance().getMessagesChatSingleCache();
    }

    public void addMessagesChatSingleToCache(XLMessageBody body) {
        InnerGangChatManager.getInstance().addMessagesChatSingleToCache(body);
    }

    public void addAllMessagesChatSingleToCache(int position, List messageList) {
        InnerGangChatManager.getInstance().addAllMessagesChatSingleToCache(position, messageList);
    }

    public synchronized void clearMessagesChatSingleCache() {
        InnerGangChatManager.getInstance().clearMessagesChatSingleCache();
    }

    public void sendTextMessage(final String content,
                                final int chatType,
                                final DataCallBack callBack) {

        InnerGangChatManager.getInstance().sendTextMessage(content, chatType, callBack);
    }

    /**
     * Unlike sendTextMessage, the callback is typed to XLMessageBody, and the receiver is chosen
     * by targetId instead of chatType.
     */
    public void sendSingleChatTextMessage(final String content,
                                          final int targetId,
                                          final DataCallBack<XLMessageBody> callBack) {

        InnerGangChatManager.getInstance().sendSingleChatTextMessage(content, targetId, callBack);
    }


    public void sendSpecialMessage(XLMessageSpecialBean specialBean, final int messageType, final DataCallBack callBack) {
        InnerGangChatManager.getInstance().sendSpecialMessage(specialBean, messageType, callBack);
    }

    public void sendVoiceMessage(final String path,
                                 final int duration,
                                 final int chatType,
                                 final DataCallBack callBack) {

        InnerGangChatManager.getInstance().sendVoiceMessage(path, duration, chatType, callBack);
    }

    /**
     * messageId is a boxed Integer, so it may be null. It is passed on unchanged with page,
     * pageSize and source.
     */
    public void getChatHistory(Integer messageId, int page, int pageSize, String source,
                               final DataCallBack callBack) {

        InnerGangChatManager.getInstance().getChatHistory(messageId, page, pageSize, source, callBack);
    }
}
