/*
 * Event holding an XLGangInviteListBean. getMessageData simply returns the stored bean typed as
 * that class, which the manager then passes to the callback.
 */
package com.qm.gangsdk.core.inner.receiver.event;

import com.qm.gangsdk.core.outer.common.entity.XLGangInviteListBean;
import com.qm.gangsdk.core.outer.receiver.base.BaseGangReceiverEvent;

public class ReceiveGangInviteEvent extends BaseGangReceiverEvent<XLGangInviteListBean> {

    public ReceiveGangInviteEvent(XLGangInviteListBean data) {
        super(data);
    }

    @Override
    public XLGangInviteListBean getMessageData() {
        return super.getMessageData();
    }
}
