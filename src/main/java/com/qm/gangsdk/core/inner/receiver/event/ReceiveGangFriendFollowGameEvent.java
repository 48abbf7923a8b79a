/*
 * Wraps an XLGangFriendFollowGameBean. The constructor stores it through the base class, and
 * getMessageData returns it with the narrower type, so the manager's callback receives the bean
 * directly.
 */
package com.qm.gangsdk.core.inner.receiver.event;

import com.qm.gangsdk.core.outer.common.entity.XLGangFriendFollowGameBean;
import com.qm.gangsdk.core.outer.receiver.base.BaseGangReceiverEvent;

/**
 * <p>描述：收到公会好友跟随信息事件
 */
public class ReceiveGangFriendFollowGameEvent extends BaseGangReceiverEvent<XLGangFriendFollowGameBean> {

    public ReceiveGangFriendFollowGameEvent(XLGangFriendFollowGameBean data) {
        super(data);
    }

    @Override
    public XLGangFriendFollowGameBean getMessageData() {
        return super.getMessageData();
    }
}
