/*
 * One more XLMessageBody event. Because it is a separate class, subscribers registered for it do
 * not receive the other body events.
 */
package com.qm.gangsdk.core.inner.receiver.event;

import com.qm.gangsdk.core.outer.common.entity.XLMessageBody;
import com.qm.gangsdk.core.outer.receiver.base.BaseGangReceiverEvent;

public class ReceiveRecruitMessagesEvent extends BaseGangReceiverEvent<XLMessageBody> {

    public ReceiveRecruitMessagesEvent(XLMessageBody data) {
        super(data);
    }

    @Override
    public XLMessageBody getMessageData() {
        return super.getMessageData();
    }
}
