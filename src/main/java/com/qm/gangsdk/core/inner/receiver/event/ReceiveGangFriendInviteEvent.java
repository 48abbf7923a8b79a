/*
 * Event class holding an XLMessageSpecialBean. It is distinct from the clicked variant, so a
 * subscription keyed on this class's name gets only these events.
 */
package com.qm.gangsdk.core.inner.receiver.event;

import com.qm.gangsdk.core.outer.common.entity.XLMessageSpecialBean;
import com.qm.gangsdk.core.outer.receiver.base.BaseGangReceiverEvent;

/**
 * <p>描述：收到公会好友邀请信息事件
 */
public class ReceiveGangFriendInviteEvent extends BaseGangReceiverEvent<XLMessageSpecialBean> {

    public ReceiveGangFriendInviteEvent(XLMessageSpecialBean data) {
        super(data);
    }

    @Override
    public XLMessageSpecialBean getMessageData() {
        return super.getMessageData();
    }
}
