/*
 * Registers and removes listeners for the gang SDK's pushed events. Each add method pairs a
 * caller-chosen binding object and a listener with one fixed event class. It passes them to
 * GangPosterReceiver.addReceiverListener and returns the GangReceiverListener handle that call
 * produces. removeReceiverListener takes only that handle, so callers must keep it to stop
 * listening. The class holds no state of its own, and all registration state sits behind
 * GangPosterReceiver.
 */
package com.qm.gangsdk.core.outer.manager;

import com.qm.gangsdk.core.inner.receiver.event.ReceiveAccidentTaskEvent;
import com.qm.gangsdk.core.inner.receiver.event.ReceiveApproveEvent;
import com.qm.gangsdk.core.inner.receiver.event.ReceiveChatSingleMessagesEvent;
import com.qm.gangsdk.core.inner.receiver.event.ReceiveClickedGangFriendInviteEvent;
import com.qm.gangsdk.core.inner.receiver.event.ReceiveClickedSpecialMessageEvent;
import com.qm.gangsdk.core.inner.receiver.event.ReceiveGangDissolvedEvent;
import com.qm.gangsdk.core.inner.receiver.event.ReceiveGangFriendFollowGameEvent;
import com.qm.gangsdk.core.inner.receiver.event.ReceiveGangFriendInviteEvent;
import com.qm.gangsdk.core.inner.receiver.event.ReceiveGangFriendMessageEvent;
import com.qm.gangsdk.core.inner.receiver.event.ReceiveGangInviteEvent;
import com.qm.gangsdk.core.inner.receiver.event.ReceiveGangMessagesEvent;
import com.qm.gangsdk.core.inner.receiver.event.ReceiveGangUIFinishEvent;
import com.qm.gangsdk.core.inner.receiver.event.ReceiveKickoutEvent;
import com.qm.gangsdk.core.inner.receiver.event.ReceiveLoginOnOtherPlatEvent;
import com.qm.gangsdk.core.inner.receiver.event.ReceiveNewTaskEvent;
import com.qm.gangsdk.core.inner.receiver.event.ReceiveNotifyMessageEvent;
import com.qm.gangsdk.core.inner.receiver.event.ReceiveRecruitMessagesEvent;
import com.qm.gangsdk.core.inner.receiver.event.ReceiveTipsEntityEvent;
import com.qm.gangsdk.core.outer.common.entity.XLGangAccidentTaskBean;
import com.qm.gangsdk.core.outer.common.entity.XLGangFriendChatMessageBean;
import com.qm.gangsdk.core.outer.common.entity.XLGangFriendFollowGameBean;
import com.qm.gangsdk.core.outer.common.entity.XLGangInviteListBean;
import com.qm.gangsdk.core.outer.common.entity.XLGangTaskBean;
import com.qm.gangsdk.core.outer.common.entity.XLGangTipsBean;
import com.qm.gangsdk.core.outer.common.entity.XLMessageBody;
import com.qm.gangsdk.core.outer.common.entity.XLMessageSpecialBean;
import com.qm.gangsdk.core.outer.receiver.GangPosterReceiver;
import com.qm.gangsdk.core.outer.receiver.base.OnGangReceiverListener;
import com.qm.gangsdk.core.outer.receiver.listener.GangReceiverListener;

/**
 * 监听接收器管理者
 */
public class GangReceiverManager {

    /**
     * 监听 招募消息
     *
     * @param obj
     * @param onGangReceiverListener
     * @return
     */
    public GangReceiverListener addReceiveRecruitMessageListener(Object obj, OnGangReceiverListener<XLMessageBody> onGangReceiverListener) {
        // The generic bound on addReceiverListener makes the compiler check that
        // ReceiveRecruitMessagesEvent's payload can be assigned to XLMessageBody. The returned
        // handle is needed later for removeReceiverListener.
        return GangPosterReceiver.addReceiverListener(obj, ReceiveRecruitMessagesEvent.class, onGangReceiverListener);
    }

    /**
     * 监听帮会消息
     *
     * @param object
     * @param listener
     */
    public GangReceiverListener addReceiveGangMessageListener(Object object, OnGangReceiverListener<XLMessageBody> listener) {
        // Same route as recruit messages but keyed on ReceiveGangMessagesEvent, so a listener
        // added here is kept apart from recruit-message listeners even though both receive
        // XLMessageBody.
        return GangPosterReceiver.addReceiverListener(object, ReceiveGangMessagesEvent.class, listener);
    }

    /**
     * 界面居中提示消息接口
     *
     * @param object
     * @param listener
     */
    public GangReceiverListener addReceiveTipsListener(Object object, OnGangReceiverListener<XLGangTipsBean> listener) {
        // Centred tips carry an XLGangTipsBean payload. The object argument is passed through
        // unchanged as the binding target that the handle records.
        return GangPosterReceiver.addReceiverListener(object, ReceiveTipsEntityEvent.class, listener);
    }

    /**
     * 监听帮会同意
     *
     * @param object
     * @param listener
     */
    public GangReceiverListener addReceiveGangAgreeListener(Object object, OnGangReceiverListener listener) {
        // The listener is a raw type, so the compiler does not tie its payload type to the
        // event's, and the callback must cast whatever it receives itself.
        return GangPosterReceiver.addReceiverListener(object, ReceiveApproveEvent.class, listener);
    }

    /**
     * 监听解散帮会
     *
     * @param object
     * @param listener
     */
    public GangReceiverListener addReceiveGangDissolvedListener(Object object, OnGangReceiverListener listener) {
        // Registers on ReceiveGangDissolvedEvent. As with approval, the raw listener leaves
        // payload typing unchecked.
        return GangPosterReceiver.addReceiverListener(object, ReceiveGangDissolvedEvent.class, listener);
    }

    /**
     * 监听帮会邀请
     *
     * @param object
     * @param listener
     * @return
     */
    public GangReceiverListener addMemberInviteListener(Object object, OnGangReceiverListener<XLGangInviteListBean> listener) {
        // Invite pushes deliver XLGangInviteListBean, the same bean type that
        // GangUserManager.getGangInviteList returns in a list, so one type serves both the push
        // and the fetched list.
        return GangPosterReceiver.addReceiverListener(object, ReceiveGangInviteEvent.class, listener);
    }

    /**
     * 监听被帮会踢出
     *
     * @param object
     * @param listener
     * @return
     */
    public GangReceiverListener addReceiveKickoutListener(Object object, OnGangReceiverListener listener) {
        // Kick-out notifications are keyed on ReceiveKickoutEvent only. Registering here does not
        // also subscribe to dissolution events, which need their own listener.
        return GangPosterReceiver.addReceiverListener(object, ReceiveKickoutEvent.class, listener);
    }

    /**
     * 监听新任务事件
     *
     * @param activity
     * @param listener
     */
    public GangReceiverListener addReceiveGangTaskListener(Object activity, OnGangReceiverListener<XLGangTaskBean> listener) {
        // The parameter is named activity but typed Object, so any object can serve as the binding
        // target.
        return GangPosterReceiver.addReceiverListener(activity, ReceiveNewTaskEvent.class, listener);
    }

    /**
     * 监听突发任务事件
     *
     * @param activity
     * @param listener
     * @return
     */
    public GangReceiverListener addReceiveGangAttackListener(Object activity, OnGangReceiverListener<XLGangAccidentTaskBean> listener) {
        // Keyed on ReceiveAccidentTaskEvent with an XLGangAccidentTaskBean payload, separate from
        // the new-task registration above.
        return GangPosterReceiver.addReceiverListener(activity, ReceiveAccidentTaskEvent.class, listener);
    }

    /**
     * 在其他平台登录事件(账号在其他平台登录时，该事件被触发)
     *
     * @param activity
     * @param listener
     */
    public GangReceiverListener addReceiveLoginOnOtherPlatListener(Object activity, OnGangReceiverListener listener) {
        // Raw listener again, so whatever payload the login-elsewhere event carries reaches the
        // callback untyped.
        return GangPosterReceiver.addReceiverListener(activity, ReceiveLoginOnOtherPlatEvent.class, listener);
    }


    /**
     * 单聊消息
     *
     * @param activity
     * @param listener
     * @return
     */
    public GangReceiverListener addReceiveChatSingleMessagesListener(Object activity, OnGangReceiverListener<XLMessageBody> listener) {
        // One-to-one chat uses the same XLMessageBody payload as gang and recruit messages and is
        // told apart only by its event class.
        return GangPosterReceiver.addReceiverListener(activity, ReceiveChatSingleMessagesEvent.class, listener);
    }

    /**
     * 操作消息监听，所有特殊处理消息都在此接口，比如点击跳转链接等
     *
     * @param activity
     * @param listener
     */
    public GangReceiverListener addReceiveClickedSpecialMessageListener(Object activity, OnGangReceiverListener<XLMessageSpecialBean> listener) {
        // Delivers XLMessageSpecialBean for clicked special messages. Friend-invite clicks
        // register through ReceiveClickedGangFriendInviteEvent instead, with the same bean type.
        return GangPosterReceiver.addReceiverListener(activity, ReceiveClickedSpecialMessageEvent.class, listener);
    }

    /**
     * 提醒信息监听
     *
     * @param activity
     * @param listener
     * @return
     */
    public GangReceiverListener addReceiveNotifyMessageListener(Object activity, OnGangReceiverListener listener) {
        // Notify messages use a raw listener, so payload typing is left to the callback.
        return GangPosterReceiver.addReceiverListener(activity, ReceiveNotifyMessageEvent.class, listener);
    }

    /**
     * 移除接收器
     * @param listener 接收器管理者
     */
    public void removeReceiverListener(GangReceiverListener listener) {
        // Removal goes by handle, not by binding object or event class, so a handle that was not
        // kept cannot be removed through this class.
        GangPosterReceiver.removeReceiverListener(listener);
    }

    /**
     * 界面的结束事件
     * @param activity
     * @param listener
     * @return
     */
    public GangReceiverListener addReceiveGangUIFinishListener(Object activity, OnGangReceiverListener listener) {
        // Registers for UI finish events with a raw listener, so no payload type is enforced.
        return GangPosterReceiver.addReceiverListener(activity, ReceiveGangUIFinishEvent.class, listener);
    }

    /**
     * 好友消息监听
     * @param activity
     * @param listener
     */
    public GangReceiverListener addReceiveFriendChatMessageListener(Object activity, OnGangReceiverListener<XLGangFriendChatMessageBean> listener) {
        // Friend chat uses XLGangFriendChatMessageBean rather than XLMessageBody, unlike the other
        // chat listeners here.
        return GangPosterReceiver.addReceiverListener(activity, ReceiveGangFriendMessageEvent.class, listener);
    }

    /**
     * 好友关注游戏事件接受监听
     * @param activity
     * @param listener
     * @return
     */
    public GangReceiverListener addReceiveGangFriendFollowGameListener(Object activity, OnGangReceiverListener<XLGangFriendFollowGameBean> listener) {
        return GangPosterReceiver.addReceiverListener(activity, ReceiveGangFriendFollowGameEvent.class, listener);
    }

    /**
     * 点击了好友邀请事件接受监听
     * @param activity
     * @param listener
     * @return
     */
    public GangReceiverListener addReceiveClickedGangFriendInviteListtener(Object activity, OnGangReceiverListener<XLMessageSpecialBean> listener) {
        // This and the friend-invite registration below both take an XLMessageSpecialBean payload.
        // Only the event class passed decides which registration matches.
        return GangPosterReceiver.addReceiverListener(activity, ReceiveClickedGangFriendInviteEvent.class, listener);
    }

    /**
     * 好友邀请事件接受监听
     * @param activity
     * @param listener
     * @return
     */
    public GangReceiverListener addReceiveGangFriendInviteListener(Object activity, OnGangReceiverListener<XLMessageSpecialBean> listener) {
        return GangPosterReceiver.addReceiverListener(activity, ReceiveGangFriendInviteEvent.class, listener);
    }

}
