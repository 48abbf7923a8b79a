/*
 * Exposes gang user operations to callers as a thin facade. Each method fetches the
 * InnerGangUserManager instance through getInstance on every call and forwards its arguments
 * unchanged, so the stored user bean and all request handling live there. Methods that take a
 * DataCallBack deliver their results through it rather than a return value. Only getXlUserBean
 * returns data directly.
 */
package com.qm.gangsdk.core.outer.manager;

import com.qm.gangsdk.core.inner.manager.InnerGangUserManager;
import com.qm.gangsdk.core.outer.common.callback.DataCallBack;
import com.qm.gangsdk.core.outer.common.entity.XLGangApplyListBean;
import com.qm.gangsdk.core.outer.common.entity.XLGangCenterMessageBean;
import com.qm.gangsdk.core.outer.common.entity.XLGangInfoBean;
import com.qm.gangsdk.core.outer.common.entity.XLGangInviteListBean;
import com.qm.gangsdk.core.outer.common.entity.XLUploadImageBean;
import com.qm.gangsdk.core.outer.common.entity.XLUserBean;
import com.qm.gangsdk.core.outer.common.entity.XLUserInfoBean;

import java.util.List;

/**
 * 描述：帮会用户管理者
 */
public class GangUserManager {

    /**
     * 获取帮会用户信息
     *
     * @return
     */
    public XLUserBean getXlUserBean() {
        // Reads the user bean held by the inner manager, so the result reflects whatever
        // setXlUserBean or clearXlUserBean last did there.
        return InnerGangUserManager.getInstance().getXlUserBean();
    }

    /**
     * 设置帮会用户信息
     *
     * @param xLUserBean
     */
    public void setXlUserBean(XLUserBean xLUserBean) {
        // The bean is stored in the object returned by getInstance, not in this instance, so every
        // GangUserManager reads the same value.
        InnerGangUserManager.getInstance().setXlUserBean(xLUserBean);
    }

    /**
     * 清除帮会用户信息
     */
    public void clearXlUserBean() {
        InnerGangUserManager.getInstance().clearXlUserBean();
    }


    /**
     * 获取人员信息
     *
     * @param gameUserId
     * @param dataCallBack
     */
    public void getGangUserInfo(String gameUserId, DataCallBack<XLUserInfoBean> dataCallBack) {
        // gameUserId is passed through unchanged, and the result arrives as an XLUserInfoBean
        // through the callback.
        InnerGangUserManager.getInstance().getGangUserInfo(gameUserId, dataCallBack);
    }

    /**
     * 获取用户申请帮会信息列表
     *
     * @param dataCallBack
     */
    public void getGangApplyList(DataCallBack<List<XLGangApplyListBean>> dataCallBack) {
        InnerGangUserManager.getInstance().getGangApplyList(dataCallBack);
    }

    /**
     * 获取用户申请邀请信息列表
     *
     * @param dataCallBack
     */
    public void getGangInviteList(DataCallBack<List<XLGangInviteListBean>> dataCallBack) {
        InnerGangUserManager.getInstance().getGangInviteList(dataCallBack);
    }

    /**
     * 获取消息列表（所有数据）
     *
     * @param dataCallBack
     */
    public void getMessageNotificationList(DataCallBack<List<XLGangCenterMessageBean>> dataCallBack) {
        InnerGangUserManager.getInstance().getMessageNotificationList(dataCallBack);
    }

    /**
     * 更换用户 nickname
     *
     * @param nickName
     */
    public void updateNickName(String nickName, DataCallBack dataCallBack) {
        // The callback is raw, so no result type is fixed here.
        InnerGangUserManager.getInstance().updateNickName(nickName, dataCallBack);
    }

    /**
     * 更换用户 headIcon
     *
     * @param filePath
     */
    public void updateHeadIcon(String filePath, DataCallBack<XLUploadImageBean> dataCallBack) {
        // Takes a local file path and reports an XLUploadImageBean, unlike updateNickName, whose
        // raw callback carries no typed result.
        InnerGangUserManager.getInstance().updateHeadIcon(filePath, dataCallBack);
    }

    /**
     * 更改消息状态
     *
     * @param id
     * @param dataCallBack
     */
    public void updateMessageNotificationStateRead(Integer id, DataCallBack dataCallBack) {
        // id is a boxed Integer and is forwarded as is, null included.
        InnerGangUserManager.getInstance().updateMessageNotificationStateRead(id, dataCallBack);
    }

    /**
     * 删除消息
     *
     * @param id
     * @param dataCallBack
     */
    public void deleteMessageNotification(Integer id, DataCallBack dataCallBack) {
        InnerGangUserManager.getInstance().deleteMessageNotification(id, dataCallBack);
    }

    /**
     * 申请加入帮会
     *
     * @param gangId
     * @param reason
     * @param dataCallBack
     */
    public void applyJoinGang(int gangId, String reason, DataCallBack<XLGangInfoBean> dataCallBack) {
        // The callback yields an XLGangInfoBean for the gang applied to.
        InnerGangUserManager.getInstance().applyJoinGang(gangId, reason, dataCallBack);
    }

    /**
     * 取消申请加入帮会
     *
     * @param applicationId
     * @param dataCallBack
     */
    public void cancelApplyJoinGang(int applicationId, DataCallBack dataCallBack) {
        // Cancellation is by applicationId, not by gangId.
        InnerGangUserManager.getInstance().cancelApplyJoinGang(applicationId, dataCallBack);
    }

    /**
     * 处理帮会邀请
     *
     * @param visitId
     * @param status
     * @param messageId
     * @param dataCallBack
     */
    public void dealGangInvitation(int visitId, int status, int messageId, DataCallBack<XLGangInfoBean> dataCallBack) {
        // visitId, status and messageId are forwarded unchanged, so what each status value means
        // is settled in the inner manager.
        InnerGangUserManager.getInstance().dealGangInvitation(visitId, status, messageId, dataCallBack);
    }

    /**
     * 退出帮会
     * @param dataCallBack
     */
    public void quitGang(DataCallBack dataCallBack) {
        // Takes no gang id, so which gang is left is decided inside the inner manager.
        InnerGangUserManager.getInstance().quitGang(dataCallBack);
    }
}
