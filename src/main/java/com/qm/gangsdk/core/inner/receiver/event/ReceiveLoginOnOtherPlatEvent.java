package com.qm.gangsdk.core.inner.receiver.event;

import com.qm.gangsdk.core.outer.receiver.base.BaseGangReceiverEvent;

/**
 * <p>描述：被其他平台SDK踢出消息
 */
public class ReceiveLoginOnOtherPlatEvent extends BaseGangReceiverEvent {

}
