package com.qm.gangsdk.core.outer.manager;

import com.qm.gangsdk.core.inner.manager.InnerGangDynamicManager;
import com.qm.gangsdk.core.outer.common.callback.DataCallBack;
import com.qm.gangsdk.core.outer.common.entity.XLDynamicBean;
import com.qm.gangsdk.core.outer.common.entity.XLDynamicCommentBean;

import java.util.List;

/**
 * Facade over the InnerGangDynamicManager singleton; each method forwards its arguments and
 * callback unchanged.
 */
public class GangDynamicManager {

    //////////////////////// 动态列表相关 ////////////////////////

    /**
     * 获取个人动态列表
     *
     * @param targetId 目标玩家id
     * @param page     分页参数
     * @param source   触发加载的源头
     * @param callBack 回调
     */
    public void getUserDynamicList(int targetId, int page, final String source, final DataCallBack<List<XLDynamicBean>> callBack) {
        // Paging starts from the given page number; source is forwarded only so the caller can
        // tell loads apart in the result.
        InnerGangDynamicManager.getInstance().getUserDynamicList(targetId, page, source, callBack);
    }

    /**
     * 获取帮派动态列表
     *
     * @param page     分页参数
     * @param source   触发加载的源头
     * @param callBack 回调
     */
    public void getGangDynamicList(int page, final String source, final DataCallBack<List<XLDynamicBean>> callBack) {
        InnerGangDynamicManager.getInstance().getGangDynamicList(page, source, callBack);
    }

    /**
     * 获取动态评论列表
     *
     * @param dynamicId 动态id
     * @param page      分页参数
     * @param source    触发加载的源头
     * @param callBack  回调
     */
    public void getDynamicCommentList(int dynamicId, int page, final String source, final DataCallBack<List<XLDynamicCommentBean>> callBack) {
        InnerGangDynamicManager.getInstance().getDynamicCommentList(dynamicId, page, source, callBack);
    }

    //////////////////////// 评论相关 ////////////////////////

    /**
     * 动态评论
     *
     * @param dynamicId 动态id
     * @param content   评论内容
     * @param replyId   回复目标id
     * @param callBack  回调
     */
    public void commentDynamic(int dynamicId, String content, int replyId, final DataCallBack<XLDynamicCommentBean> callBack) {
        InnerGangDynamicManager.getInstance().commentDynamic(dynamicId, content, replyId, callBack);
    }

    /**
     * 删除自身评论
     *
     * @param commentId 评论id
     * @param callBack  回调
     */
    public void deleteComment(int commentId, final DataCallBack callBack) {
        InnerGangDynamicManager.getInstance().deleteComment(commentId, callBack);
    }

    //////////////////////// 动态相关 ////////////////////////

    /**
     * 发布动态
     *
     * @param content   内容
     * @param soundFile 语音文件
     * @param soundTime 语音时长
     * @param picFiles  图片列表
     * @param callBack  回调
     */
    public void publishDynamic(String content, String soundFile, int soundTime, List<String> picFiles, final DataCallBack callBack) {
        InnerGangDynamicManager.getInstance().publishDynamic(content, soundFile, soundTime, picFiles, callBack);
    }

    /**
     * 发布动态
     *
     * @param content   内容
     * @param soundUrl  语音地址
     * @param soundTime 语音时长
     * @param picUrls   图片地址
     * @param callBack  回调
     */
    public void publishDynamic(String content, String soundUrl, int soundTime, String picUrls, final DataCallBack callBack) {
        // This String overload goes to publishDynamicCore, while the List overload goes to
        // publishDynamic. A literal null for picUrls matches both overloads, so it does not compile
        // without a cast.
        InnerGangDynamicManager.getInstance().publishDynamicCore(content, soundUrl, soundTime, picUrls, callBack);
    }

    /**
     * 删除动态
     *
     * @param dynamicId 动态Id
     * @param callBack  回调
     */
    public void deleteDynamic(int dynamicId, final DataCallBack callBack) {
        InnerGangDynamicManager.getInstance().deleteDynamic(dynamicId, callBack);
    }

    /**
     * 点赞动态
     *
     * @param dynamicId 动态Id
     * @param isSupport true-点赞；false-取消点赞;
     * @param callBack  回调
     */
    public void supportDynamic(int dynamicId, boolean isSupport, final DataCallBack callBack) {
        // One call covers both directions: true adds support and false removes it.
        InnerGangDynamicManager.getInstance().supportDynamic(dynamicId, isSupport, callBack);
    }

    /**
     * 帮派管理设置动态置顶
     *
     * @param dynamicId 动态Id
     * @param callBack  回调
     */
    public void topDynamic(int dynamicId, final DataCallBack callBack) {
        InnerGangDynamicManager.getInstance().topDynamic(dynamicId, callBack);
    }

    /**
     * 帮派管理隐藏动态
     *
     * @param dynamicId 动态Id
     * @param callBack  回调
     */
    public void hideDynamic(int dynamicId, final DataCallBack callBack) {
        InnerGangDynamicManager.getInstance().hideDynamic(dynamicId, callBack);
    }

    /**
     * 举报动态
     *
     * @param dynamicId 动态Id
     * @param callBack  回调
     */
    public void reportDynamic(int dynamicId, final DataCallBack callBack) {
        InnerGangDynamicManager.getInstance().reportDynamic(dynamicId, callBack);
    }
}
