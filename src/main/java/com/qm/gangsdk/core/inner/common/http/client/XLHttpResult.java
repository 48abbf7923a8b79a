/*
 * Generic envelope for a server reply, holding a status code, a message and a typed result
 * payload.
 */
package com.qm.gangsdk.core.inner.common.http.client;

/**
 * 描述：服务器返回结果
 */
public class XLHttpResult<T> {
    public int status;
    public String message;
    public T result;

    @Override
    public String toString() {
        return "XLHttpResult{status=" + status + ", message='" + message + "', result=" + result + "}";
    }
}
