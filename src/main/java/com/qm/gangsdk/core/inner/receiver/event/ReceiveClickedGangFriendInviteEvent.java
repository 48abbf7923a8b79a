/*
 * Carries an XLMessageSpecialBean to the base class. The overriding getter returns the same object
 * typed as the bean, sparing subscribers a cast when reading it.
 */
package com.qm.gangsdk.core.inner.receiver.event;

import com.qm.gangsdk.core.outer.common.entity.XLMessageSpecialBean;
import com.qm.gangsdk.core.outer.receiver.base.BaseGangReceiverEvent;

/**
 * <p>描述：收到点击公会好友邀请消息
 */
public class ReceiveClickedGangFriendInviteEvent extends BaseGangReceiverEvent<XLMessageSpecialBean> {

    public ReceiveClickedGangFriendInviteEvent(XLMessageSpecialBean data) {
        super(data);
    }

    @Override
    public XLMessageSpecialBean getMessageData() {
        return super.getMessageData();
    }
}
