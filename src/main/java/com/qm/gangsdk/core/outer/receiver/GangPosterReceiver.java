/*
 * Static bridge between SDK events and their listeners. post hands an event to the RxBus instance,
 * while add and remove pass registration to the BaseReceiverListenerManager instance, which
 * produces the GangReceiverListener handle.
 */
package com.qm.gangsdk.core.outer.receiver;

import com.qm.gangsdk.core.inner.common.pomelo.rxbus.RxBus;
import com.qm.gangsdk.core.inner.receiver.BaseReceiverListenerManager;
import com.qm.gangsdk.core.outer.receiver.base.BaseGangReceiverEvent;
import com.qm.gangsdk.core.outer.receiver.base.OnGangReceiverListener;
import com.qm.gangsdk.core.outer.receiver.listener.GangReceiverListener;

/**
 * 发送或接收事件者
 */
public class GangPosterReceiver {
    /**
     * 发送事件
     *
     * @param event
     * @param <T>
     */
    public static <T extends BaseGangReceiverEvent> void post(T event) {
        RxBus.getInstance().post(event);
    }

    /**
     * 添加监听者
     *
     * @param o
     * @param cls
     * @param listener
     * @param <T>
     * @param <E>
     * @return
     */
    public static <T extends BaseGangReceiverEvent<? extends E>, E> GangReceiverListener addReceiverListener(Object o, Class<T> cls, OnGangReceiverListener<E> listener) {
        // The bound BaseGangReceiverEvent<? extends E> makes the compiler reject a listener whose
        // E cannot accept the event's payload.
        return BaseReceiverListenerManager.getInstance().addReceiverListener(o, cls, listener);
    }

    /**
     * 根据管理者移除监听者
     */
    public static void removeReceiverListener(GangReceiverListener receiverListener) {
        BaseReceiverListenerManager.getInstance().removeReceiverListener(receiverListener);
    }

}
