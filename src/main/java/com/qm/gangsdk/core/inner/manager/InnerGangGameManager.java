/*
 * Fetches the game list from the server through the encrypted HTTP client singleton and hands it
 * to a DataCallBack. A status of 1 delivers the parsed XLGameInfoBean list, any other status
 * delivers the server message to onFail, and an exception delivers its message to onFail. The
 * manager itself is a lazily created singleton that keeps no data between calls.
 */
package com.qm.gangsdk.core.inner.manager;

import com.qm.gangsdk.core.inner.common.http.ApiService;
import com.qm.gangsdk.core.inner.common.http.XLHttpEncryptedClient;
import com.qm.gangsdk.core.inner.common.http.client.XLHttpCallback;
import com.qm.gangsdk.core.inner.common.http.client.XLHttpClient;
import com.qm.gangsdk.core.inner.common.http.client.XLHttpResult;
import com.qm.gangsdk.core.outer.common.callback.DataCallBack;
import com.qm.gangsdk.core.outer.common.entity.XLGameInfoBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述：游戏相关请求
 */
public class InnerGangGameManager {

    /**
     * volatile pairs with the double-checked lock in getInstance so other threads never see a
     * partly built instance.
     */
    protected static volatile InnerGangGameManager mInstance = null;
    /**
     * Set to the encrypted client singleton at the start of each request rather than at
     * construction.
     */
    private XLHttpClient mClient = null;

    public static InnerGangGameManager getInstance() {
        if (null == mInstance) {
            synchronized (InnerGangGameManager.class) {
                if (null == mInstance) {
                    mInstance = new InnerGangGameManager();
                }
            }
        }
        return mInstance;
    }

    // 获取游戏列表
    public void getGameList(final DataCallBack<List<XLGameInfoBean>> dataCallBack) {
        // Empty params: the request carries no filter or paging fields.
        Map<String, Object> jsonParams = new HashMap<>();
        mClient = XLHttpEncryptedClient.getInstance();
        mClient.post(ApiService.QueryGameListService, jsonParams, new XLHttpCallback<List<XLGameInfoBean>>() {

            @Override
            public void onBefore() {

            }

            @Override
            public void onSuccess(XLHttpResult<List<XLGameInfoBean>> result) {
                // Only status 1 passes the list on. On any other status the result is not handed
                // out, even if present.
                if (result.status == 1) {
                    dataCallBack.onSuccess(result.status, result.message, result.result);
                } else {
                    dataCallBack.onFail(result.message);
                }
            }

            @Override
            public void onError(Exception e) {
                // Transport or parse errors become onFail with the exception message, which may be
                // null.
                dataCallBack.onFail(e.getMessage());
            }
        });
    }
}
