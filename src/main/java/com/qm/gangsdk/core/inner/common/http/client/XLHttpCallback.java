/*
 * onBefore runs on the thread that called post, and after that exactly one of onSuccess or onError
 * runs once on the main thread.
 */
package com.qm.gangsdk.core.inner.common.http.client;

/**
 * 描述：网络请求回调，在主线程回调。类型参数决定 result 的解析类型。
 */
public interface XLHttpCallback<T> {
    void onBefore();

    void onSuccess(XLHttpResult<T> result);

    void onError(Exception e);
}
