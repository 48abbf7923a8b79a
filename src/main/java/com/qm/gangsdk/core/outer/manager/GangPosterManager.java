/*
 * Wraps SDK happenings in event objects and hands each one to GangPosterReceiver.post. Every
 * method is static and keeps no state, so callers need no instance.
 */
package com.qm.gangsdk.core.outer.manager;

import com.qm.gangsdk.core.inner.receiver.event.ReceiveClickedGangFriendInviteEvent;
import com.qm.gangsdk.core.inner.receiver.event.ReceiveClickedSpecialMessageEvent;
import com.qm.gangsdk.core.inner.receiver.event.ReceiveGangFriendFollowGameEvent;
import com.qm.gangsdk.core.inner.receiver.event.ReceiveGangFriendInviteEvent;
import com.qm.gangsdk.core.inner.receiver.event.ReceiveGangUIFinishEvent;
import com.qm.gangsdk.core.outer.common.entity.XLGangFriendFollowGameBean;
import com.qm.gangsdk.core.outer.common.entity.XLMessageSpecialBean;
import com.qm.gangsdk.core.outer.receiver.GangPosterReceiver;

public class GangPosterManager {
    public static void postClickedSpecialMessageEvent(XLMessageSpecialBean xlMessageSpecialBean) {
        GangPosterReceiver.post(new ReceiveClickedSpecialMessageEvent(xlMessageSpecialBean));
    }

    /**
     * Carries no payload; the event type alone signals that the gang UI has finished.
     */
    public static void postGangUIFinishEvent() {
        GangPosterReceiver.post(new ReceiveGangUIFinishEvent());
    }

    public static void postGangFriendFollowGameEvent(XLGangFriendFollowGameBean followGame) {
        GangPosterReceiver.post(new ReceiveGangFriendFollowGameEvent(followGame));
    }

    /**
     * Both invite methods take an XLMessageSpecialBean. This one wraps it in the clicked-invite
     * event and the next wraps it in the plain invite event, so receivers tell the two apart by
     * the event class.
     */
    public static void postClickedGangFriendInviteEvent(XLMessageSpecialBean invitation) {
        GangPosterReceiver.post(new ReceiveClickedGangFriendInviteEvent(invitation));
    }

    public static void postGangFriendInviteEvent(XLMessageSpecialBean invitation) {
        GangPosterReceiver.post(new ReceiveGangFriendInviteEvent(invitation));
    }
}
