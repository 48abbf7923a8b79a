package com.qm.gangsdk.core.outer.manager;

import com.qm.gangsdk.core.inner.common.config.XLGameConfigEntity;
import com.qm.gangsdk.core.inner.manager.InnerGangGroupManager;
import com.qm.gangsdk.core.outer.common.callback.DataCallBack;
import com.qm.gangsdk.core.outer.common.entity.XLGangInfoBean;
import com.qm.gangsdk.core.outer.common.entity.XLGangListBean;
import com.qm.gangsdk.core.outer.common.entity.XLGangLogBean;
import com.qm.gangsdk.core.outer.common.entity.XLGangMemberInfoBean;
import com.qm.gangsdk.core.outer.common.entity.XLGangMemberSortBean;
import com.qm.gangsdk.core.outer.common.entity.XLGangRecommendBean;
import com.qm.gangsdk.core.outer.common.entity.XLGangTaskListBean;
import com.qm.gangsdk.core.outer.common.entity.XLGangTipsBean;
import com.qm.gangsdk.core.outer.common.entity.XLManageRoleAccessBean;
import com.qm.gangsdk.core.outer.common.entity.XLMemberApplyListBean;

import java.util.List;

/**
 * Facade over the InnerGangGroupManager singleton; the game config, the tips list and all gang
 * requests are kept and sent there, with arguments passed unchanged.
 */
public class GangGroupManager {

    ////////////////////////////////////GameConfigEntity///////////////////////////////////////////////
    public XLGameConfigEntity getGameConfigEntity() {
        return InnerGangGroupManager.getInstance().getGameConfigEntity();
    }

    /**
     * Takes the config as a String, while the getter returns an XLGameConfigEntity; the inner
     * manager turns one into the other.
     */
    public void setGameConfigEntity(String gameConfig) {
        InnerGangGroupManager.getInstance().setGameConfigEntity(gameConfig);
    }

    ////////////////////////////////////TipsEntity///////////////////////////////////////////////
    public List<XLGangTipsBean> getTipsEntityList() {
        return InnerGangGroupManager.getInstance().getTipsEntityList();
    }

    /**
     * The list is handed to the inner manager as given.
     */
    public void setTipsEntityList(List<XLGangTipsBean> tipsEntityList) {
        InnerGangGroupManager.getInstance().setTipsEntityList(tipsEntityList);
    }

    public void clearTipsEntityList() {
        InnerGangGroupManager.getInstance().clearTipsEntityList();
    }

    //////////////////////// 基础帮派相关 ////////////////////////

    /**
     * 获取帮派列表
     *
     * @param isRecommend  是否推荐
     * @param page         页数
     * @param row          每页条数
     * @param pageListener 回调
     */
    public void getGangList(int isRecommend, int page, int row, final DataCallBack<List<XLGangListBean>> pageListener) {
        // isRecommend is an int flag rather than a boolean and is sent as the sort type; page and
        // row are forwarded without bounds checks.
        InnerGangGroupManager.getInstance().getGangList(page, row, isRecommend, pageListener);
    }

    /**
     * 新加入用户推荐帮派
     *
     * @param callBack 回调
     */
    public void getGangRecommendList(final DataCallBack<List<XLGangRecommendBean>> callBack) {
        InnerGangGroupManager.getInstance().getGangRecommendList(callBack);
    }

    /**
     * 搜索帮派
     *
     * @param gangName     帮派名称
     * @param page         页数
     * @param row          每页条数
     * @param pageListener 回调
     */
    public void searchGang(String gangName, int page, int row, final DataCallBack<List<XLGangListBean>> pageListener) {
        InnerGangGroupManager.getInstance().searchGang(gangName, page, row, pageListener);
    }

    /**
     * 获取帮派信息
     *
     * @param gangId   帮派id
     * @param callBack 回调
     */
    public void getGangInfo(int gangId, final DataCallBack<XLGangInfoBean> callBack) {
        InnerGangGroupManager.getInstance().getGangInfo(gangId, callBack);
    }

    /**
     * 获取申请帮派的用户列表(帮派管理查看)
     *
     * @param callBack 回调
     */
    public void getMemberApplicationList(final DataCallBack<List<XLMemberApplyListBean>> callBack) {
        InnerGangGroupManager.getInstance().getMemberApplicationList(callBack);
    }

    /**
     * 获取帮派成员排行列表
     *
     * @param page     分页参数
     * @param callBack 回调
     */
    public void getGangMembers(int page, int row, final DataCallBack<XLGangMemberSortBean> callBack) {
        // Unlike the other member queries, the result is a single XLGangMemberSortBean rather than
        // a list.
        InnerGangGroupManager.getInstance().getGangMembers(page, row, callBack);
    }

    /**
     * 帮派管理查看帮派成员
     *
     * @param page     分页参数
     * @param callBack 回调
     */
    public void getMemberList(int members_status, int page, int row, final DataCallBack<List<XLGangMemberInfoBean>> callBack) {
        // members_status selects the member group and is sent as the sort type.
        InnerGangGroupManager.getInstance().getMemberList(page, row, members_status, callBack);
    }

    /**
     * 搜索帮派成员
     *
     * @param page     分页参数
     * @param keyWord  搜索关键词
     * @param callBack 回调
     */
    public void searchGangMember(String keyWord, int page, int row, final DataCallBack<List<XLGangMemberInfoBean>> callBack) {
        InnerGangGroupManager.getInstance().searchGangMember(keyWord, page, row, callBack);
    }

    /**
     * 获取禁言列表
     *
     * @param source   触发加载的源头
     * @param page     分页参数
     * @param callBack 回调
     */
    public void getGangMuteMembersList(String source, int page, final DataCallBack<List<XLGangMemberInfoBean>> callBack) {
        // Takes the source before the page, the reverse of the other paged lists.
        InnerGangGroupManager.getInstance().getGangMuteMembersList(source, page, callBack);
    }

    /**
     * 获取帮派任务列表(帮派成员查看)
     *
     * @param dataCallBack 回调
     */
    public void getGangTaskList(DataCallBack<List<XLGangTaskListBean>> dataCallBack) {
        InnerGangGroupManager.getInstance().getGangTaskList(dataCallBack);
    }

    /**
     * 获取帮派日志列表
     *
     * @param page     分页参数
     * @param callBack 回调
     */
    public void getGangLogList(int page, final String source, final DataCallBack<List<XLGangLogBean>> callBack) {
        InnerGangGroupManager.getInstance().getGangLogList(page, source, callBack);
    }

    /**
     * 获取帮派所支持的角色和权限
     *
     * @param dataCallBack 回调
     */
    public void getGangRoleAndAccess(DataCallBack<XLManageRoleAccessBean> dataCallBack) {
        InnerGangGroupManager.getInstance().getGangRoleAndAccess(dataCallBack);
    }

    /**
     * 创建帮派
     *
     * @param gangName        帮派名称
     * @param gangIcon        帮派头像
     * @param gangDeclaration 帮派宣言
     * @param callBack        回调
     */
    public void createGang(String gangName, String gangIcon, String gangDeclaration, final DataCallBack<XLGangInfoBean> callBack) {
        InnerGangGroupManager.getInstance().createGang(gangName, gangIcon, gangDeclaration, callBack);
    }

    //////////////////////// 管理员相关 ////////////////////////

    /**
     * 修改帮派名称
     *
     * @param gangName 帮派名称
     * @param callBack 回调
     */
    public void updateGangName(String gangName, final DataCallBack callBack) {
        InnerGangGroupManager.getInstance().updateGangName(gangName, callBack);
    }

    /**
     * 修改帮派图标
     *
     * @param gangIcon 帮派图标
     * @param callBack 回调
     */
    public void updateGangIcon(String gangIcon, final DataCallBack callBack) {
        InnerGangGroupManager.getInstance().updateGangIcon(gangIcon, callBack);
    }

    /**
     * 修改帮派宣言
     *
     * @param gangDeclaration 帮派宣言
     * @param callBack        回调
     */
    public void updateGangDeclaration(String gangDeclaration, final DataCallBack callBack) {
        InnerGangGroupManager.getInstance().updateGangDeclaration(gangDeclaration, callBack);
    }

    /**
     * 修改帮派角色名称
     */
    public void updateGangRoleName(int roleId, String name, DataCallBack callBack) {
        InnerGangGroupManager.getInstance().updateGangRoleName(roleId, name, callBack);
    }

    /**
     * 修改帮派角色权限(权限分配，json字符串)
     */
    public void updateGangAccess(String accessJsonString, DataCallBack callBack) {
        // The role-to-access assignment travels as one JSON string built by the caller.
        InnerGangGroupManager.getInstance().updateGangAccess(accessJsonString, callBack);
    }

    /**
     * 发布帮派公告
     *
     * @param declaration 帮派公告
     * @param callBack    回调
     */
    public void publishGangTips(String declaration, final DataCallBack callBack) {
        InnerGangGroupManager.getInstance().publishGangTips(declaration, callBack);
    }

    /**
     * 捐赠
     *
     * @param number   捐赠数值
     * @param callBack 回调
     */
    public void donateToGang(String number, final DataCallBack callBack) {
        // The donation amount is a String and is forwarded without parsing.
        InnerGangGroupManager.getInstance().donateToGang(number, callBack);
    }

    /**
     * 帮派升级
     *
     * @param callBack 回调
     */
    public void improveGangLevel(final DataCallBack callBack) {
        InnerGangGroupManager.getInstance().improveGangLevel(callBack);
    }

    /**
     * 帮派开启或者关闭加入申请(帮派管理)
     *
     * @param status   开关状态
     * @param callBack 回调
     */
    public void changeGangApproveSwitch(int status, final DataCallBack callBack) {
        // status is an int switch value and is passed through as is.
        InnerGangGroupManager.getInstance().changeGangApproveSwitch(status, callBack);
    }

    //////////////////////// 帮派角色相关 ////////////////////////

    /**
     * 帮派管理同意或拒绝加入申请
     *
     * @param applyId  申请ID
     * @param status   处理结果
     * @param callBack 回调
     */
    public void acceptAppilcationOfUser(int applyId, final int status, final DataCallBack callBack) {
        // The method name is spelled as it stands in the inner manager; status carries the accept
        // or reject result.
        InnerGangGroupManager.getInstance().acceptAppilcationOfUser(applyId, status, callBack);
    }


    /**
     * 处理任务
     *
     * @param taskId   当前任务Id
     * @param status   当前任务状态
     * @param callBack 回调
     */
    public void dealTask(int taskId, int status, final DataCallBack callBack) {
        InnerGangGroupManager.getInstance().dealTask(status, taskId, callBack);
    }

    /**
     * 解散帮派(帮派管理)
     *
     * @param callBack 回调
     */
    public void dissolveGang(final DataCallBack callBack) {
        InnerGangGroupManager.getInstance().dissolveGang(callBack);
    }

    /**
     * The config arrives through the callback; this method does not call setGameConfigEntity
     * itself.
     */
    public void gameConfig(final DataCallBack callBack) {
        InnerGangGroupManager.getInstance().gameConfig(callBack);
    }
}
