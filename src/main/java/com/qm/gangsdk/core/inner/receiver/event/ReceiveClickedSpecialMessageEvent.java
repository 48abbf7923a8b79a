/*
 * Another XLMessageSpecialBean event, kept as its own class. The manager registers subscriptions
 * by class name, so listeners for the two bean events never receive each other's messages.
 */
package com.qm.gangsdk.core.inner.receiver.event;

import com.qm.gangsdk.core.outer.common.entity.XLMessageSpecialBean;
import com.qm.gangsdk.core.outer.receiver.base.BaseGangReceiverEvent;

/**
 * <p>描述：收到点击htmlPress消息
 */
public class ReceiveClickedSpecialMessageEvent extends BaseGangReceiverEvent<XLMessageSpecialBean> {

    public ReceiveClickedSpecialMessageEvent(XLMessageSpecialBean data) {
        super(data);
    }

    @Override
    public XLMessageSpecialBean getMessageData() {
        return super.getMessageData();
    }
}
