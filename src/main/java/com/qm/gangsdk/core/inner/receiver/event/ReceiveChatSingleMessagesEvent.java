/*
 * Event wrapping an XLMessageBody. The override only narrows the base getter's return type, so the
 * callback receives the body already typed.
 */
package com.qm.gangsdk.core.inner.receiver.event;

import com.qm.gangsdk.core.outer.common.entity.XLMessageBody;
import com.qm.gangsdk.core.outer.receiver.base.BaseGangReceiverEvent;

public class ReceiveChatSingleMessagesEvent extends BaseGangReceiverEvent<XLMessageBody> {

    public ReceiveChatSingleMessagesEvent(XLMessageBody data) {
        super(data);
    }

    @Override
    public XLMessageBody getMessageData() {
        return super.getMessageData();
    }
}
