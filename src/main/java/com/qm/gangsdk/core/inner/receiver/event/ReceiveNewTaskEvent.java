/*
 * Wraps an XLGangTaskBean. The constructor stores it via the base class, and the override returns
 * it typed, so listeners read the task without casting.
 */
package com.qm.gangsdk.core.inner.receiver.event;

import com.qm.gangsdk.core.outer.common.entity.XLGangTaskBean;
import com.qm.gangsdk.core.outer.receiver.base.BaseGangReceiverEvent;

/**
 * <p>描述：收到领取任务消息
 */
public class ReceiveNewTaskEvent extends BaseGangReceiverEvent<XLGangTaskBean> {

    public ReceiveNewTaskEvent(XLGangTaskBean data) {
        super(data);
    }

    @Override
    public XLGangTaskBean getMessageData() {
        return super.getMessageData();
    }
}
