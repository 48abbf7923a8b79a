/*
 * Plain encoding for the shared request path: encodeBody passes the JSON through unchanged and
 * contentType marks it as UTF-8 JSON, so post runs the same way without encryption.
 */
package com.qm.gangsdk.core.inner.common.http;

import com.qm.gangsdk.core.inner.common.http.client.XLHttpClient;

/**
 * 描述：明文请求，请求体为 JSON
 */
public class XLHttpUnEncryptedClient extends XLHttpClient {
    private static final XLHttpUnEncryptedClient mInstance = new XLHttpUnEncryptedClient();

    public static XLHttpUnEncryptedClient getInstance() {
        return mInstance;
    }

    @Override
    protected String encodeBody(String json) {
        return json;
    }

    @Override
    protected String contentType() {
        return "application/json; charset=utf-8";
    }
}
