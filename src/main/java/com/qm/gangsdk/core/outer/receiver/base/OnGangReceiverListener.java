package com.qm.gangsdk.core.outer.receiver.base;

/**
 * 描述：事件接收回调，在主线程回调
 */
public interface OnGangReceiverListener<E> {
    void onReceived(E msg);
}
