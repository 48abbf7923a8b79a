/*
 * Handle returned when a listener is registered. It holds the binding object, the event class name
 * as a string and the RxJava Subscription, and removal is requested by passing this handle back.
 */
package com.qm.gangsdk.core.outer.receiver.listener;

import rx.Subscription;

/**
 * 监听接收器管理者
 */
public class GangReceiverListener {

    /**
     * 绑定的对象或class
     */
    private Object bindObject;

    /**
     * 事件对象名称
     */
    private String eventClsName;

    /**
     * 相应的事件者
     */
    private Subscription subscription;

    /**
     * All three values are stored as given, with no null checks.
     */
    public GangReceiverListener(Object bindObject, String eventClsName, Subscription subscription) {
        this.bindObject = bindObject;
        this.eventClsName = eventClsName;
        this.subscription = subscription;
    }

    public Object getBindObject() {
        return bindObject;
    }

    public void setBindObject(Object bindObject) {
        this.bindObject = bindObject;
    }

    public String getEventClsName() {
        return eventClsName;
    }

    public void setEventClsName(String eventClsName) {
        this.eventClsName = eventClsName;
    }

    public Subscription getSubscription() {
        return subscription;
    }

    public void setSubscription(Subscription subscription) {
        this.subscription = subscription;
    }
}
