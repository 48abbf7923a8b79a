package com.qm.gangsdk.core.outer.receiver.base;

/**
 * 描述：所有经 RxBus 发送的事件的基类，携带一个消息数据
 */
public class BaseGangReceiverEvent<T> {
    private T messageData;

    public BaseGangReceiverEvent() {
    }

    public BaseGangReceiverEvent(T messageData) {
        this.messageData = messageData;
    }

    public T getMessageData() {
        return messageData;
    }
}
