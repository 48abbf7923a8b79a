/*
 * Forwards the game-list request to the InnerGangGameManager singleton, and the result goes to a
 * callback typed for a list of XLGameInfoBean.
 */
package com.qm.gangsdk.core.outer.manager;

import com.qm.gangsdk.core.inner.manager.InnerGangGameManager;
import com.qm.gangsdk.core.outer.common.callback.DataCallBack;
import com.qm.gangsdk.core.outer.common.entity.XLGameInfoBean;

import java.util.List;

public class GangGameManager {

    //////////////////////// 游戏相关 ////////////////////////

    /**
     * 获取游戏列表
     *
     * @param callBack 回调
     */
    public void getGameList(final DataCallBack<List<XLGameInfoBean>> callBack) {
        InnerGangGameManager.getInstance().getGameList(callBack);
    }
}
