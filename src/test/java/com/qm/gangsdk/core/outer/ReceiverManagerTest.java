/*
 * Checks GangReceiverManager registrations against events posted through GangPosterManager's
 * static methods. Each add call ties a listener to an owner object and an event kind and returns a
 * handle, and removeReceiverListener with that handle stops delivery. Delivery is asynchronous, so
 * each test calls settle after subscribing and then polls with TestSupport.await instead of
 * asserting at once.
 */
package com.qm.gangsdk.core.outer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.qm.gangsdk.TestSupport;
import com.qm.gangsdk.core.outer.common.entity.XLMessageSpecialBean;
import com.qm.gangsdk.core.outer.manager.GangPosterManager;
import com.qm.gangsdk.core.outer.manager.GangReceiverManager;
import com.qm.gangsdk.core.outer.receiver.listener.GangReceiverListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReceiverManagerTest {
    /**
     * JUnit makes a new test object for each method, so every test gets its own manager.
     */
    private final GangReceiverManager receivers = new GangReceiverManager();

    /** The bus subscribes on the io scheduler: give it a moment before posting. */
    private static void settle() throws InterruptedException {
        Thread.sleep(100);
    }

    @Test
    public void postedEventsReachTheirListenerUntilRemoved() throws Exception {
        Object owner = new Object();
        List<XLMessageSpecialBean> clicked = new ArrayList<>();
        List<Object> finished = new ArrayList<>();
        GangReceiverListener clickHandle = receivers.addReceiveClickedSpecialMessageListener(owner, clicked::add);
        receivers.addReceiveGangUIFinishListener(owner, finished::add);
        settle();

        XLMessageSpecialBean bean = new XLMessageSpecialBean();
        // Only the clicked-special listener should hear this event, and the finish list stays
        // empty, so events are routed by kind.
        GangPosterManager.postClickedSpecialMessageEvent(bean);
        TestSupport.await(() -> clicked.size() == 1);
        assertSame(bean, clicked.get(0));
        assertEquals(0, finished.size());

        receivers.removeReceiverListener(clickHandle);
        // After removal, this click must not reach clicked. Waiting for the finish event posted
        // next gives the click time to arrive, so clicked staying at 1 shows that the removal
        // held.
        GangPosterManager.postClickedSpecialMessageEvent(bean);
        GangPosterManager.postGangUIFinishEvent();
        TestSupport.await(() -> finished.size() == 1);
        assertEquals(1, clicked.size());
    }

    @Test
    public void oneRegistrationPerObjectAndEventClass() throws Exception {
        Object owner = new Object();
        List<Object> first = new ArrayList<>();
        List<Object> second = new ArrayList<>();
        GangReceiverListener a = receivers.addReceiveClickedGangFriendInviteListtener(owner, first::add);
        // A second add for the same owner and event kind returns the first handle. The test
        // expects only the first listener to be called.
        GangReceiverListener b = receivers.addReceiveClickedGangFriendInviteListtener(owner, second::add);
        assertSame(a, b);
        settle();
        GangPosterManager.postClickedGangFriendInviteEvent(new XLMessageSpecialBean());
        TestSupport.await(() -> first.size() == 1);
        assertEquals(0, second.size());
        // Removing the handle at the end keeps this owner's subscription from reaching later
        // tests.
        receivers.removeReceiverListener(a);
    }
}
