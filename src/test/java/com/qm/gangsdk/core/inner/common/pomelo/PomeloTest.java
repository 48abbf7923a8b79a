/*
 * Tests the Pomelo layer in two parts. The first is the byte encoding of PomeloPacket and
 * PomeloMessage. The second is WebSocketManager against a local PomeloServer: pushes delivered to
 * GangReceiverManager listeners and caches, leaving only the gang channel, approve and kick pushes
 * changing the user bean, and reconnecting on a network change. Each test starts a new server and
 * inits the SDK. tearDown removes the registered listeners, unregisters the network receiver,
 * disconnects and stops the server, so the singleton WebSocketManager starts clean next time.
 */
package com.qm.gangsdk.core.inner.common.pomelo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.qm.gangsdk.TestSupport;
import com.qm.gangsdk.core.GangSDKCore;
import com.qm.gangsdk.core.inner.manager.InnerGangChatManager;
import com.qm.gangsdk.core.inner.manager.InnerGangFriendsManager;
import com.qm.gangsdk.core.inner.manager.InnerGangUserManager;
import com.qm.gangsdk.core.outer.common.entity.XLGangFriendChatMessageBean;
import com.qm.gangsdk.core.outer.common.entity.XLMessageBody;
import com.qm.gangsdk.core.outer.common.entity.XLMessageSpecialBean;
import com.qm.gangsdk.core.outer.manager.GangReceiverManager;
import com.qm.gangsdk.core.outer.receiver.listener.GangReceiverListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.server.PomeloServer;

@RunWith(RobolectricTestRunner.class)
public class PomeloTest {
    private final WebSocketManager ws = WebSocketManager.getInstance();
    private final GangReceiverManager receivers = new GangReceiverManager();
    /**
     * Keeps every listener a test registers, so that tearDown can remove them from the receiver
     * manager.
     */
    private final List<GangReceiverListener> listeners = new ArrayList<>();
    private PomeloServer server;

    @Before
    public void setUp() {
        server = new PomeloServer();
        server.start();
        GangSDKCore.getInstance().init(RuntimeEnvironment.getApplication(), TestSupport.API_KEY);
    }

    @After
    public void tearDown() {
        for (GangReceiverListener l : listeners) {
            receivers.removeReceiverListener(l);
        }
        ws.unregisterNetworkChange();
        ws.disconnect();
        server.stop();
    }

    private void enter(int userid) {
        // Connects with the user id as a string, then waits until the server reports one session
        // for that user with the flag true. disGangConnect later brings that count to zero while
        // the count with false stays at one.
        ws.connect("ws://127.0.0.1:" + server.port(), String.valueOf(userid));
        TestSupport.await(() -> server.sessions(userid, true) == 1);
    }

    @Test
    public void framingRoundTrips() {
        byte[] data = new PomeloPacket(PomeloPacket.TYPE_DATA, new byte[]{7, 8}).encode();
        // The bytes are the type 4, a three-byte length of 2, then the body 7 and 8.
        assertArrayEquals(new byte[]{4, 0, 0, 2, 7, 8}, data);
        // 3 字节大端长度：70000 = 0x011170
        byte[] big = new PomeloPacket(PomeloPacket.TYPE_KICK, new byte[70000]).encode();
        assertArrayEquals(new byte[]{5, 1, 0x11, 0x70}, Arrays.copyOf(big, 4));
        byte[] beat = new PomeloPacket(PomeloPacket.TYPE_HEARTBEAT, null).encode();
        // Joins the data packet and the heartbeat into one buffer, so decode must split it into
        // two packets.
        byte[] two = Arrays.copyOf(data, data.length + beat.length);
        System.arraycopy(beat, 0, two, data.length, beat.length);
        List<PomeloPacket> packets = PomeloPacket.decode(two);
        assertEquals(2, packets.size());
        assertArrayEquals(new byte[]{7, 8}, packets.get(0).body);
        assertEquals(PomeloPacket.TYPE_HEARTBEAT, packets.get(1).type);
        // A heartbeat encoded with a null body decodes with an empty body, not null.
        assertEquals(0, packets.get(1).body.length);
        // The header declares 9 body bytes but only 1 follows, so decode throws instead of
        // returning a partial packet.
        assertThrows(IllegalArgumentException.class, () -> PomeloPacket.decode(new byte[]{4, 0, 0, 9, 1}));

        // 请求：标志 0，id 300 = base128 0xAC 0x02，路由长度 + 路由，消息体
        byte[] request = new PomeloMessage(PomeloMessage.TYPE_REQUEST, 300, "a.b", "{}").encode();
        assertArrayEquals(new byte[]{0, (byte) 0xAC, 2, 3, 'a', '.', 'b', '{', '}'}, request);
        PomeloMessage back = PomeloMessage.decode(request);
        assertEquals(300, back.id);
        assertEquals("a.b", back.route);
        assertEquals("{}", back.body);
        // 推送：标志 6，无 id；响应：标志 4，有 id，无路由
        assertArrayEquals(new byte[]{6, 1, 'r', '1'}, new PomeloMessage(PomeloMessage.TYPE_PUSH, 0, "r", "1").encode());
        // The id 5 is under 128, so it takes a single byte; a response has no route, so route
        // decodes as null.
        PomeloMessage response = PomeloMessage.decode(new byte[]{4, 5, '{', '}'});
        assertEquals(PomeloMessage.TYPE_RESPONSE, response.type);
        assertEquals(5, response.id);
        assertNull(response.route);
        // The Chinese body text and the route survive a full encode and decode unchanged.
        PomeloMessage push = PomeloMessage.decode(new PomeloMessage(PomeloMessage.TYPE_PUSH, 0, "onGangMessage", "{\"content\":\"你好\"}").encode());
        assertEquals("onGangMessage", push.route);
        assertEquals("{\"content\":\"你好\"}", push.body);
    }

    @Test
    public void pushReachesListenerAndCacheButNotARemovedListener() {
        List<XLMessageBody> got = new ArrayList<>();
        List<XLMessageBody> removed = new ArrayList<>();
        // The listener is keyed by this, and the object returned is kept for tearDown.
        listeners.add(receivers.addReceiveGangMessageListener(this, got::add));
        // This listener is registered under another key object and removed at once, so it must
        // receive nothing.
        receivers.removeReceiverListener(receivers.addReceiveGangMessageListener(removed, removed::add));
        enter(7);
        // The push is sent only after enter has confirmed the session, so it cannot be lost to a
        // connection that is not ready yet.
        server.push(7, "onGangMessage", "{\"messageid\":1,\"chattype\":1,\"messagetype\":1,\"content\":\"hi\"}", true);
        TestSupport.await(() -> got.size() == 1);
        assertEquals("hi", got.get(0).getContent());
        // The object the listener received is the same one found in the gang message cache.
        assertTrue(InnerGangChatManager.getInstance().getMessagesGangCache().contains(got.get(0)));
        assertTrue(removed.isEmpty());
    }

    @Test
    public void leavingTheGangChannelKeepsOtherPushes() {
        List<XLMessageBody> gang = new ArrayList<>();
        List<XLGangFriendChatMessageBean> friend = new ArrayList<>();
        List<XLMessageSpecialBean> invites = new ArrayList<>();
        listeners.add(receivers.addReceiveGangMessageListener(this, gang::add));
        listeners.add(receivers.addReceiveFriendChatMessageListener(this, friend::add));
        listeners.add(receivers.addReceiveGangFriendInviteListener(this, invites::add));
        enter(8);
        // Leaves only the gang channel for user "8"; the connection itself stays open.
        ws.disGangConnect("8");
        TestSupport.await(() -> server.sessions(8, true) == 0);
        assertEquals(1, server.sessions(8, false));
        // The gang push is sent before the friend push, so waiting for the invite also gives it
        // time to arrive; it must never reach the gang listener.
        server.push(8, "onGangMessage", "{\"content\":\"gang\"}", true);
        // 好友邀请（messagetype 3）：content 是特殊消息的 JSON
        server.push(8, "onFriendMessage", "{\"messageid\":5,\"senderid\":9,\"messagetype\":3,\"content\":\"{\\\"title\\\":\\\"join\\\"}\"}", false);
        TestSupport.await(() -> invites.size() == 1);
        assertEquals("join", invites.get(0).getTitle());
        // The invite also reaches the plain friend-chat listener and the friends cache as an
        // ordinary friend message.
        assertEquals(1, friend.size());
        assertTrue(InnerGangFriendsManager.getInstance().getFriendChatMessagesCache().contains(friend.get(0)));
        assertTrue(gang.isEmpty());
    }

    @Test
    public void approveSetsTheGangAndKickClearsIt() {
        List<Object> events = new ArrayList<>();
        listeners.add(receivers.addReceiveGangAgreeListener(this, msg -> events.add("approve")));
        listeners.add(receivers.addReceiveKickoutListener(this, msg -> events.add("kick")));
        enter(9);
        // onApprove with consortiaid 3 sets the cached bean's gang, and the onKick push below
        // clears it to null; the events list confirms both listeners ran in push order.
        server.push(9, "onApprove", "{\"consortiaid\":3}", false);
        TestSupport.await(() -> events.size() == 1);
        assertEquals(Integer.valueOf(3), InnerGangUserManager.getInstance().getXlUserBean().getConsortiaid());
        server.push(9, "onKick", "{}", false);
        TestSupport.await(() -> events.size() == 2);
        assertEquals(Arrays.asList("approve", "kick"), events);
        assertNull(InnerGangUserManager.getInstance().getXlUserBean().getConsortiaid());
    }

    @Test
    public void networkBackReconnectsAndReentersUntilDisconnected() throws Exception {
        enter(6);
        // The private client field is read by reflection so the socket can be closed from
        // underneath, the way a dropped connection would close it.
        java.lang.reflect.Field field = WebSocketManager.class.getDeclaredField("client");
        field.setAccessible(true);
        ((PomeloClient) field.get(ws)).closeBlocking(); // 连接断了
        TestSupport.await(() -> server.sessions(6, false) == 0);
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // A connectivity broadcast makes the manager reconnect and re-enter the gang channel,
        // which brings the flagged session count back to 1.
        RuntimeEnvironment.getApplication().sendBroadcast(change);
        TestSupport.await(() -> server.sessions(6, true) == 1);
        ws.disconnect();
        TestSupport.await(() -> server.sessions(6, false) == 0);
        // After disconnect, the same broadcast must not reconnect; idle runs the main looper so
        // that any receiver would have acted before client is checked to be null.
        RuntimeEnvironment.getApplication().sendBroadcast(change);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(field.get(ws)); // disconnect 之后不再重连
    }
}
