/*
 * Bus event carrying an XLGangAccidentTaskBean. The constructor hands the bean to the base class,
 * and the override narrows the getter so subscribers get the bean without a cast.
 */
package com.qm.gangsdk.core.inner.receiver.event;

import com.qm.gangsdk.core.outer.common.entity.XLGangAccidentTaskBean;
import com.qm.gangsdk.core.outer.receiver.base.BaseGangReceiverEvent;

/**
 * <p>描述：收到突发任务消息
 */
public class ReceiveAccidentTaskEvent extends BaseGangReceiverEvent<XLGangAccidentTaskBean> {

    public ReceiveAccidentTaskEvent(XLGangAccidentTaskBean data) {
        super(data);
    }

    @Override
    public XLGangAccidentTaskBean getMessageData() {
        return super.getMessageData();
    }
}
