/*
 * Keeps the current user's bean in memory and sends that user's own gang requests. These cover
 * profile lookup, application, invitation and message lists, nickname and avatar changes, message
 * read and hide flags, joining, cancelling an application, answering an invitation and leaving.
 * Each request builds a new map, takes the encrypted client into mClient and posts. Status 1 goes
 * to onSuccess; any other status or an exception goes to onFail. Some success paths change shared
 * state before the callback. A nickname change updates the bean. Joining by application or
 * invitation stores the gang id, opens the websocket connection and starts the online countdown,
 * and leaving undoes those steps. An avatar update first uploads a file and sends its request only
 * after that.
 */
package com.qm.gangsdk.core.inner.manager;

import com.qm.gangsdk.core.GangSDKCore;
import com.qm.gangsdk.core.inner.common.http.ApiService;
import com.qm.gangsdk.core.inner.common.http.XLHttpEncryptedClient;
import com.qm.gangsdk.core.inner.common.http.client.XLHttpCallback;
import com.qm.gangsdk.core.inner.common.http.client.XLHttpClient;
import com.qm.gangsdk.core.inner.common.http.client.XLHttpResult;
import com.qm.gangsdk.core.inner.task.TaskOnlineCountDown;
import com.qm.gangsdk.core.outer.common.callback.DataCallBack;
import com.qm.gangsdk.core.outer.common.entity.XLGangApplyListBean;
import com.qm.gangsdk.core.outer.common.entity.XLGangCenterMessageBean;
import com.qm.gangsdk.core.outer.common.entity.XLGangInfoBean;
import com.qm.gangsdk.core.outer.common.entity.XLGangInviteListBean;
import com.qm.gangsdk.core.outer.common.entity.XLUploadFileBean;
import com.qm.gangsdk.core.outer.common.entity.XLUploadImageBean;
import com.qm.gangsdk.core.outer.common.entity.XLUserBean;
import com.qm.gangsdk.core.outer.common.entity.XLUserInfoBean;
import com.qm.gangsdk.core.outer.common.utils.XLUploadFileUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InnerGangUserManager {

    /**
     * Lazily created singleton. volatile makes the double-checked creation in getInstance safe to
     * read from other threads.
     */
    protected static volatile InnerGangUserManager mInstance;
    /**
     * Every request method reassigns this before use, so it only ever holds the client of the
     * latest call.
     */
    private XLHttpClient mClient = null;

    /**
     * The second null check inside the lock stops two threads that both passed the first check
     * from each creating an instance.
     */
    public static InnerGangUserManager getInstance() {
        if (mInstance == null) {
            synchronized (InnerGangUserManager.class) {
                if (mInstance == null) {
                    mInstance = new InnerGangUserManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Cached current-user bean. It is null until set or first read, and clearXlUserBean resets it
     * to null.
     */
    private XLUserBean xlUserBean;

    /**
     * Never returns null: a missing bean is replaced by a new empty XLUserBean, which is kept.
     * Callers that write to the returned object, as updateNickName does, therefore change the
     * cached bean itself.
     */
    public XLUserBean getXlUserBean() {
        if (xlUserBean == null) {
            xlUserBean = new XLUserBean();
        }
        return xlUserBean;
    }

    /**
     * Stores the given reference as is. Passing null has the same effect as clearXlUserBean.
     */
    public void setXlUserBean(XLUserBean xlUserBean) {
        this.xlUserBean = xlUserBean;
    }

    /**
     * After clearing, the next getXlUserBean call creates a fresh empty bean instead of returning
     * null.
     */
    public void clearXlUserBean() {
        this.xlUserBean = null;
    }

    /**
     * Looks the user up by the game-side id string, sent under gameuserid. The other lookups use
     * numeric ids.
     */
    public void getGangUserInfo(String gameUserId, final DataCallBack<XLUserInfoBean> callback){
        Map<String, Object> param = new HashMap<>();
        param.put("gameuserid", gameUserId);
        mClient = XLHttpEncryptedClient.getInstance();
        mClient.post(ApiService.QueryUserInfoByGameUserIdService, param, new XLHttpCallback<XLUserInfoBean>() {
            @Override
            public void onBefore() {

            }

            @Override
            public void onSuccess(XLHttpResult<XLUserInfoBean> result) {
                if (result.status == 1) {
                    callback.onSuccess(result.status, result.message, result.result);
                } else {
                    callback.onFail(result.message);
                }

            }

            @Override
            public void onError(Exception e) {
                callback.onFail(e.getMessage());
            }
        });

    }


    /**
     * Posts an empty map; the request sets no parameters of its own. The reply list is typed as
     * XLGangApplyListBean entries.
     */
    public void getGangApplyList(final DataCallBack<List<XLGangApplyListBean>> callback) {
        Map<String, Object> param = new HashMap<>();
        mClient = XLHttpEncryptedClient.getInstance();
        mClient.post(ApiService.QueryUserApplicationService, param, new XLHttpCallback<List<XLGangApplyListBean>>() {
            @Override
            public void onBefore() {

            }

            @Override
            public void onSuccess(XLHttpResult<List<XLGangApplyListBean>> result) {
                if (result.status == 1) {
                    callback.onSuccess(result.status, result.message, result.result);
                } else {
                    callback.onFail(result.message);
                }

            }

            @Override
            public void onError(Exception e) {
                callback.onFail(e.getMessage());
            }
        });
    }


    /**
     * Same empty-parameter request shape as getGangApplyList, for the list of invitations
     * received.
     */
    public void getGangInviteList(final DataCallBack<List<XLGangInviteListBean>> callback) {
        Map<String, Object> param = new HashMap<>();
        mClient = XLHttpEncryptedClient.getInstance();
        mClient.post(ApiService.QueryConsortiaVisitService, param, new XLHttpCallback<List<XLGangInviteListBean>>() {
            @Override
            public void onBefore() {

            }

            @Override
            public void onSuccess(XLHttpResult<List<XLGangInviteListBean>> result) {
                if (result.status == 1) {
                    callback.onSuccess(result.status, result.message, result.result);
                } else {
                    callback.onFail(result.message);
                }

            }

            @Override
            public void onError(Exception e) {
                callback.onFail(e.getMessage());
            }
        });
    }


    /**
     * Same empty-parameter request shape again, returning the message notification list.
     */
    public void getMessageNotificationList(final DataCallBack<List<XLGangCenterMessageBean>> callback) {
        Map<String, Object> param = new HashMap<>();
        mClient = XLHttpEncryptedClient.getInstance();
        mClient.post(ApiService.QueryUserMessageService, param,
                new XLHttpCallback<List<XLGangCenterMessageBean>>() {
                    @Override
                    public void onBefore() {

                    }

                    @Override
                    public void onSuccess(XLHttpResult<List<XLGangCenterMessageBean>> result) {
                        if (result.status == 1) {
                            callback.onSuccess(result.status, result.message, result.result);
                        } else {
                            callback.onFail(result.message);
                        }

                    }

                    @Override
                    public void onError(Exception e) {
                        callback.onFail(e.getMessage());
                    }
                });
    }


    /**
     * nickname is final because the success callback reads it after the request has returned.
     */
    public void updateNickName(final String nickname, final DataCallBack callback) {
        Map<String, Object> param = new HashMap<>();
        param.put("nickname", nickname);
        mClient = XLHttpEncryptedClient.getInstance();
        mClient.post(ApiService.UpdateNicknameService, param, new XLHttpCallback() {
            @Override
            public void onBefore() {

            }

            @Override
            public void onSuccess(XLHttpResult result) {
                if (result.status == 1) {
                    // The cached bean is changed only after the server accepts the new name, and
                    // before the caller is told. A failed request leaves the old nickname in
                    // place.
                    getXlUserBean().setNickname(nickname);
                    callback.onSuccess(result.status, result.message, result.result);
                } else {
                    callback.onFail(result.message);
                }
            }

            @Override
            public void onError(Exception e) {
                callback.onFail(e.getMessage());
            }
        });
    }


    /**
     * @param path     图片的路径, 先上传文件, 再用返回的地址更新头像
     * @param callback
     */
    public void updateHeadIcon(String path, final DataCallBack<XLUploadImageBean> callback) {
        // First uploads the local file under the fixed name "android.png". The avatar request is
        // sent only from inside the upload's success callback, so the two steps always run in that
        // order.
        XLUploadFileUtils.uploadFile(path, "android.png", new DataCallBack<XLUploadFileBean>() {
            @Override
            public void onSuccess(int status, String message, XLUploadFileBean data) {
                // An upload that reports success with no data becomes a failure carrying the
                // upload's message, and the avatar request is skipped.
                if (data != null) {
                    Map<String, Object> param = new HashMap<>();
                    // The URL returned by the upload is sent as iconurl. Unlike updateNickName,
                    // this method does not touch the cached user bean.
                    param.put("iconurl", data.getUrl());
                    mClient = XLHttpEncryptedClient.getInstance();
                    mClient.post(ApiService.UpdateIconService, param,
                            new XLHttpCallback<XLUploadImageBean>() {
                                @Override
                                public void onBefore() {

                                }

                                @Override
                                public void onSuccess(XLHttpResult<XLUploadImageBean> result) {
                                    if (result.status == 1) {
                                        callback.onSuccess(result.status, result.message, result.result);
                                    } else {
                                        callback.onFail(result.message);
                                    }

                                }

                                @Override
                                public void onError(Exception e) {
                                    callback.onFail(e.getMessage());
                                }
                            });
                } else {
                    callback.onFail(message);
                }
            }

            @Override
            public void onFail(String message) {
                // Upload failures pass straight through, so the caller sees a single onFail
                // whichever step failed.
                callback.onFail(message);
            }
        });

    }


    /**
     * Marks one message as read. It shares UpdateUserMessageService with deleteMessageNotification
     * and differs only in the flag it sends.
     */
    public void updateMessageNotificationStateRead(Integer messageid, final DataCallBack callback) {
        Map<String, Object> param = new HashMap<>();
        param.put("messageid", messageid);
        param.put("isread", 1); // 标记为已读
        mClient = XLHttpEncryptedClient.getInstance();
        mClient.post(ApiService.UpdateUserMessageService, param, new XLHttpCallback() {
            @Override
            public void onBefore() {

            }

            @Override
            public void onSuccess(XLHttpResult result) {
                if (result.status == 1) {
                    callback.onSuccess(result.status, result.message, result.result);
                } else {
                    callback.onFail(result.message);
                }

            }

            @Override
            public void onError(Exception e) {
                callback.onFail(e.getMessage());
            }
        });
    }


    /**
     * Deleting hides the message by sending isshow 0 to the same update endpoint, rather than
     * using a separate delete endpoint.
     */
    public void deleteMessageNotification(Integer messageid, final DataCallBack callback) {
        Map<String, Object> param = new HashMap<>();
        param.put("messageid", messageid);
        param.put("isshow", 0); // 设为不显示
        mClient = XLHttpEncryptedClient.getInstance();
        mClient.post(ApiService.UpdateUserMessageService, param, new XLHttpCallback() {
            @Override
            public void onBefore() {

            }

            @Override
            public void onSuccess(XLHttpResult result) {
                if (result.status == 1) {
                    callback.onSuccess(result.status, result.message, result.result);
                } else {
                    callback.onFail(result.message);
                }
            }

            @Override
            public void onError(Exception e) {
                callback.onFail(e.getMessage());
            }
        });
    }


    /**
     * Applies to join gang consortiaId with a free-text note. A successful reply with a payload
     * also puts this user into the gang locally.
     */
    public void applyJoinGang(int consortiaId, String note,
                              final DataCallBack<XLGangInfoBean> callback) {
        Map<String, Object> param = new HashMap<>();
        param.put("consortiaid", consortiaId);
        param.put("note", note);
        mClient = XLHttpEncryptedClient.getInstance();
        mClient.post(ApiService.ConsortiaApplicationService, param,
                new XLHttpCallback<XLGangInfoBean>() {
                    @Override
                    public void onBefore() {

                    }

                    @Override
                    public void onSuccess(XLHttpResult<XLGangInfoBean> result) {
                        System.out.println(result.toString());
                        if (result.status == 1) {
                            // A status-1 reply without a payload still reaches onSuccess, but with
                            // null data and none of the join steps. No gang id is stored, no
                            // connection is made and no countdown starts.
                            if (result.result != null) {
                                // The bean is edited in place and then set back. The stored
                                // consortiaid is therefore in place before the connection, the
                                // countdown and the caller's onSuccess.
                                XLUserBean xlUserBean = GangSDKCore.getInstance().userManager().getXlUserBean();
                                xlUserBean.setConsortiaid(result.result.getConsortiaid());
                                GangSDKCore.getInstance().userManager().setXlUserBean(xlUserBean);
                                // 加入战会后连接 pomelo 并开始在线计时
                                GangSDKCore.getInstance().websocketManager().connect(ApiService.HOSTPOMELO, GangSDKCore.getInstance().userManager().getXlUserBean().getUserid().toString());
                                // The countdown started here is the one that quitGang cancels and
                                // clears.
                                TaskOnlineCountDown.getInstance().startOnlineTimeCountDown();
                            }
                            callback.onSuccess(result.status, result.message, result.result);
                        } else {
                            callback.onFail(result.message);
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        callback.onFail(e.getMessage());
                    }
                });
    }

    /**
     * Withdraws a pending application, identified by its application id.
     */
    public void cancelApplyJoinGang(int applicationid, final DataCallBack callback) {
        Map<String, Object> param = new HashMap<>();
        param.put("applicationid", applicationid);
        mClient = XLHttpEncryptedClient.getInstance();
        mClient.post(ApiService.CancelConsortiaApplicationService, param, new XLHttpCallback() {
            @Override
            public void onBefore() {

            }

            @Override
            public void onSuccess(XLHttpResult result) {
                if (result.status == 1) {
                    callback.onSuccess(result.status, result.message, result.result);
                } else {
                    callback.onFail(result.message);
                }
            }

            @Override
            public void onError(Exception e) {
                callback.onFail(e.getMessage());
            }
        });
    }

    /**
     * Answers an invitation. The caller's status value and the related message id are sent
     * unchanged alongside visitid.
     */
    public void dealGangInvitation(int visitid, int status, int messageId,
                                   final DataCallBack<XLGangInfoBean> callback) {
        Map<String, Object> param = new HashMap<>();
        param.put("visitid", visitid);
        param.put("status", status);
        param.put("messageid", messageId);
        mClient = XLHttpEncryptedClient.getInstance();
        mClient.post(ApiService.ConsortiaVisitApproveService, param,
                new XLHttpCallback<XLGangInfoBean>() {
                    @Override
                    public void onBefore() {

                    }

                    @Override
                    public void onSuccess(XLHttpResult<XLGangInfoBean> result) {
                        if (result.status == 1) {
                            // On success with a payload, this repeats the join sequence of
                            // applyJoinGang: store the gang id, connect, start the countdown, then
                            // notify the caller.
                            if (result.result != null) {
                                XLUserBean xlUserBean = GangSDKCore.getInstance().userManager().getXlUserBean();
                                xlUserBean.setConsortiaid(result.result.getConsortiaid().intValue());
                                GangSDKCore.getInstance().userManager().setXlUserBean(xlUserBean);
                                // 加入战会后连接 pomelo 并开始在线计时
                                GangSDKCore.getInstance().websocketManager().connect(ApiService.HOSTPOMELO, GangSDKCore.getInstance().userManager().getXlUserBean().getUserid().toString());
                                TaskOnlineCountDown.getInstance().startOnlineTimeCountDown();
                            }
                            callback.onSuccess(result.status, result.message, result.result);
                        } else {
                            callback.onFail(result.message);
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        callback.onFail(e.getMessage());
                    }
                });
    }


    // 用户退出战会
    public void quitGang(final DataCallBack dataCallBack) {
        // Leaving changes local state only after the server confirms with status 1. On any other
        // status or an exception, the user keeps the gang id, the connection and the countdown.
        Map<String, Object> param = new HashMap<>();
        mClient = XLHttpEncryptedClient.getInstance();
        mClient.post(ApiService.LeftConsortiaService, param,
                new XLHttpCallback() {
                    @Override
                    public void onBefore() {

                    }

                    @Override
                    public void onSuccess(XLHttpResult result) {
                        // Teardown order: the disconnect reads the user id, then the gang chat
                        // cache is cleared, then the gang id is set to null. After that the
                        // countdown is cancelled and its entity cleared, all before the caller is
                        // notified.
                        if (result.status == 1) {

                            // pomelo 断掉连接
                            GangSDKCore.getInstance().websocketManager().disGangConnect(GangSDKCore.getInstance().userManager().getXlUserBean().getUserid().toString());
                            // 清除战会聊天缓存
                            GangSDKCore.getInstance().chatManager().clearMessagesGangCache();
                            // 清空用户的战会 id
                            XLUserBean xlUserBean = GangSDKCore.getInstance().userManager().getXlUserBean();
                            // The bean itself is kept and only its gang id becomes null, so fields
                            // such as the user id and nickname survive leaving.
                            xlUserBean.setConsortiaid(null);
                            GangSDKCore.getInstance().userManager().setXlUserBean(xlUserBean);
                            //清除倒计时推送任务
                            TaskOnlineCountDown.getInstance().cancelOnlineTimeCountDowntime();
                            // The online-time entity is cleared as well as the countdown being
                            // cancelled, undoing what joining started.
                            TaskOnlineCountDown.getInstance().clearTaskOnlineTimeEntity();
                            dataCallBack.onSuccess(result.status, result.message, result.result);

                        } else {
                            dataCallBack.onFail(result.message);
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        dataCallBack.onFail(e.getMessage());
                    }
                });
    }

}
