/*
 * Carries an XLGangFriendChatMessageBean through the base class. The overriding getter narrows the
 * return type, so a subscriber's typed callback gets the chat bean as posted.
 */
package com.qm.gangsdk.core.inner.receiver.event;

import com.qm.gangsdk.core.outer.common.entity.XLGangFriendChatMessageBean;
import com.qm.gangsdk.core.outer.receiver.base.BaseGangReceiverEvent;

/**
 * <p>描述：收到公会好友聊天信息事件
 */
public class ReceiveGangFriendMessageEvent extends BaseGangReceiverEvent<XLGangFriendChatMessageBean> {

    public ReceiveGangFriendMessageEvent(XLGangFriendChatMessageBean data) {
        super(data);
    }

    @Override
    public XLGangFriendChatMessageBean getMessageData() {
        return super.getMessageData();
    }
}
