/*
 * Event carrying an XLGangTipsBean. The base class stores it, and the getter override narrows the
 * return type for typed subscribers.
 */
package com.qm.gangsdk.core.inner.receiver.event;

import com.qm.gangsdk.core.outer.common.entity.XLGangTipsBean;
import com.qm.gangsdk.core.outer.receiver.base.BaseGangReceiverEvent;

public class ReceiveTipsEntityEvent extends BaseGangReceiverEvent<XLGangTipsBean> {

    public ReceiveTipsEntityEvent(XLGangTipsBean data) {
        super(data);
    }

    @Override
    public XLGangTipsBean getMessageData() {
        return super.getMessageData();
    }
}
