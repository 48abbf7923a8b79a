package com.qm.gangsdk.core.inner.receiver.event;

import com.qm.gangsdk.core.outer.receiver.base.BaseGangReceiverEvent;

/**
 * <p>描述：被同类型的SDK踢出消息
 */
public class ReceiveKickoutEvent extends BaseGangReceiverEvent {

}
