/*
 * Keeps a registry of RxBus subscriptions with at most one entry per pair of bound object and
 * event class, so a caller can subscribe to one event type and later cancel it.
 * addReceiverListener looks the pair up first. Only when it is absent does it subscribe on the bus
 * and record a new GangReceiverListener through buildReceiverListener. removeReceiverListener
 * unsubscribes first and then drops the matching entry. The list is static, so it is shared across
 * instances, while the synchronized methods lock only the instance they are called on.
 */
package com.qm.gangsdk.core.inner.receiver;

import com.qm.gangsdk.core.inner.common.pomelo.rxbus.RxBus;
import com.qm.gangsdk.core.outer.receiver.base.BaseGangReceiverEvent;
import com.qm.gangsdk.core.outer.receiver.base.OnGangReceiverListener;
import com.qm.gangsdk.core.outer.receiver.listener.GangReceiverListener;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class BaseReceiverListenerManager {

    /**
     * Shared by every instance. An entry is matched by bound-object identity plus event class
     * name, never by equals on the object.
     */
    private static List<GangReceiverListener> receiverListenerList = new ArrayList<>();
    protected static volatile BaseReceiverListenerManager mInstance = null;

    /**
     * Double-checked locking. The volatile field makes a fully built instance visible to threads
     * that skip the synchronized block.
     */
    public static BaseReceiverListenerManager getInstance() {
        if (mInstance == null) {
            synchronized (BaseReceiverListenerManager.class) {
                if (mInstance == null) {
                    mInstance = new BaseReceiverListenerManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Returns null if any argument is null. If the pair is already registered, the stored listener
     * is returned and the callback passed here is not subscribed, so the earlier callback keeps
     * receiving events.
     */
    public synchronized <T extends BaseGangReceiverEvent<? extends E>, E> GangReceiverListener addReceiverListener(
            Object bindObject,
            Class<T> eventClass,
            final OnGangReceiverListener<E> onReceiverListener) {
        if (bindObject != null && eventClass != null && onReceiverListener != null) {
            // An object is subscribed at most once per event class; an existing listener is reused
            GangReceiverListener receiverListener = getReceiverListenerFromList(bindObject, eventClass);
            if (receiverListener == null) {
                // Work is subscribed on the io scheduler, but each event is delivered on the
                // Android main thread, so the callback may touch views.
                Subscription sub = RxBus.getInstance().toObserverable(eventClass)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<T>() {
                            @Override
                            public void call(T event) {
                                Object messageData = event.getMessageData();
                                // The cast is unchecked. The bound T extends
                                // BaseGangReceiverEvent<? extends E> is what keeps the payload
                                // assignable to E.
                                onReceiverListener.onReceived((E) messageData);
                            }
                        });
                receiverListener = buildReceiverListener(bindObject, eventClass, sub);
            }
            return receiverListener;
        }
        return null;
    }

    /**
     * Uses reference equality for the object, so two distinct but equal objects each get their own
     * subscription.
     */
    protected synchronized GangReceiverListener getReceiverListenerFromList(Object o, Class clazz) {
        String clzName = clazz.getName();
        for (GangReceiverListener listener : receiverListenerList) {
            if (o == listener.getBindObject() && clzName.equals(listener.getEventClsName())) {
                return listener;
            }
        }
        return null;
    }

    protected synchronized GangReceiverListener buildReceiverListener(Object o, Class clazz, Subscription subscription) {
        GangReceiverListener listener = new GangReceiverListener(o, clazz.getName(), subscription);
        receiverListenerList.add(listener);
        return listener;
    }

    /**
     * Removes only the first matching entry and does not unsubscribe it. The break right after
     * remove(i) avoids stepping over the shifted elements.
     */
    public synchronized void removeFromReceiverListenerList(GangReceiverListener receiverListener) {
        if (receiverListenerList != null) {
            for (int i = 0; i < receiverListenerList.size(); i++) {
                GangReceiverListener listener = receiverListenerList.get(i);
                if (listener.getBindObject() == receiverListener.getBindObject() && listener.getEventClsName().equals(receiverListener.getEventClsName())) {
                    receiverListenerList.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * Unsubscribes before removing, so the bus stops delivering even though the entry is only
     * dropped afterwards. A null listener is ignored.
     */
    public synchronized void removeReceiverListener(GangReceiverListener listener) {
        if (listener != null) {
            if (listener.getSubscription() != null) {
                listener.getSubscription().unsubscribe();
            }
            removeFromReceiverListenerList(listener);
        }
    }

}
