/*
 * Process-wide event bus. post pushes an event into one subject, and toObserverable returns that
 * stream filtered to one type.
 */
package com.qm.gangsdk.core.inner.common.pomelo.rxbus;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * 描述：事件总线，所有事件经同一个 Subject 发送，订阅者按事件类型过滤
 */
public class RxBus {
    private static volatile RxBus mInstance;
    /**
     * SerializedSubject lets post be called from the socket thread and other threads at once.
     * PublishSubject delivers only events posted after a subscriber joins.
     */
    private final Subject<Object, Object> bus = new SerializedSubject<>(PublishSubject.create());

    public static RxBus getInstance() {
        if (mInstance == null) {
            synchronized (RxBus.class) {
                if (mInstance == null) {
                    mInstance = new RxBus();
                }
            }
        }
        return mInstance;
    }

    public void post(Object event) {
        bus.onNext(event);
    }

    /**
     * 只发出该类型的事件
     */
    public <T> Observable<T> toObserverable(Class<T> eventType) {
        return bus.ofType(eventType);
    }
}
