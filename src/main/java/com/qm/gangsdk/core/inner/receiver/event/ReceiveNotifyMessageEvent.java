package com.qm.gangsdk.core.inner.receiver.event;

import com.qm.gangsdk.core.outer.receiver.base.BaseGangReceiverEvent;

/**
 * <p>描述：仅提示消息，不做任何处理
 */
public class ReceiveNotifyMessageEvent extends BaseGangReceiverEvent {
}
