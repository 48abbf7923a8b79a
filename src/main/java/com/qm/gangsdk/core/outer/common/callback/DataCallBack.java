/*
 * Result contract for async requests: onSuccess receives the status together with the message and
 * the parsed data.
 */
package com.qm.gangsdk.core.outer.common.callback;

/**
 * 描述：数据请求回调。status 1 为成功，其余状态与网络错误都走 onFail。
 */
public interface DataCallBack<T> {
    void onSuccess(int status, String message, T data);

    void onFail(String message);
}
