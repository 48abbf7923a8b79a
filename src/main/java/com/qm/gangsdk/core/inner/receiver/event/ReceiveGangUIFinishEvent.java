package com.qm.gangsdk.core.inner.receiver.event;

import com.qm.gangsdk.core.outer.receiver.base.BaseGangReceiverEvent;

/**
 * <p>描述：需要GangUI结束事件
 */
public class ReceiveGangUIFinishEvent extends BaseGangReceiverEvent {
}
