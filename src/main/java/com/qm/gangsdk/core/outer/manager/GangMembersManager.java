package com.qm.gangsdk.core.outer.manager;

import com.qm.gangsdk.core.inner.manager.InnerGangMembersManager;
import com.qm.gangsdk.core.outer.common.callback.DataCallBack;
import com.qm.gangsdk.core.outer.common.entity.XLGangMemberInfoBean;

/**
 * Facade over the InnerGangMembersManager singleton; each management call forwards its arguments
 * and callback unchanged.
 */
public class GangMembersManager {
    //////////////////////// 帮派成员管理 ////////////////////////

    /**
     * 查看帮派成员信息
     *
     * @param userId   用户Id
     * @param callBack 回调
     */
    public void getGangMemberInfo(int userId, final DataCallBack<XLGangMemberInfoBean> callBack) {
        InnerGangMembersManager.getInstance().getGangMemberInfo(userId, callBack);
    }

    /**
     * 邀请用户加入帮派(帮派管理)
     *
     * @param userIds  用户Id
     * @param callBack 回调
     */
    public void inviteMember(String userIds, final DataCallBack callBack) {

        // Several user ids travel as one String; its format is set by the inner manager.
        InnerGangMembersManager.getInstance().inviteMember(userIds, callBack);
    }

    /**
     * 转移帮主(帮派管理)
     *
     * @param userId   用户Id
     * @param callBack 回调
     */
    public void transferGangOwner(int userId, final DataCallBack callBack) {
        InnerGangMembersManager.getInstance().transferGangOwner(userId, callBack);
    }

    /**
     * 修改帮派成员角色(帮派管理)
     *
     * @param userId   用户Id
     * @param roleId   修改角色Id
     * @param callBack 回调
     */
    public void modifyMemberRole(int userId, int roleId, final DataCallBack callBack) {
        InnerGangMembersManager.getInstance().modifyMemberRole(userId, roleId, callBack);
    }

    /**
     * 帮派成员禁言(帮派管理)
     *
     * @param userId   成员Id
     * @param keepSeconds 禁言时长
     * @param reason   禁言原因
     * @param callBack 回调
     */
    public void muteMember(int userId, int keepSeconds, String reason, final DataCallBack callBack) {
        // keepSeconds is an int and reason is free text; both are forwarded without checks.
        InnerGangMembersManager.getInstance().muteMember(userId, keepSeconds,reason, callBack);
    }

    /**
     * 帮派成员解禁(帮派管理)
     *
     * @param userIds  成员Id
     * @param callBack 回调
     */
    public void cancelMuteMember(String userIds, final DataCallBack callBack) {
        // Unmuting takes a String of ids, while muteMember takes a single int id.
        InnerGangMembersManager.getInstance().cancelMuteMember(userIds, callBack);
    }

    /**
     * 帮派踢成员离开(帮派管理)
     *
     * @param userId   成员Id
     * @param reasons  原因
     * @param callBack 回调
     */
    public void kickOutMember(int userId, String reasons, final DataCallBack callBack) {
        InnerGangMembersManager.getInstance().kickOutMember(userId, reasons, callBack);
    }
}
