/*
 * Calls GangSDKUnity's static bridge methods and reads what reaches Unity from UnityPlayer's
 * recorded messages, each of the form "object|method|text". setUp makes a fresh activity the
 * current Unity activity, clears old messages and initialises with the shared key. next polls for
 * a message to one object and method and then clears the record, so each call's answer is read
 * once. The tests cover login success and failure, gang chat and history, friends, sent and pushed
 * invites, and exitGangSDK closing an open screen.
 */
package com.qm.gangsdkunity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qm.gangsdk.TestSupport;
import com.qm.gangsdk.ui.XLGangChatActivity;
import com.unity3d.player.MainApplication;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

import stubs.server.GangServer;

/** The bridge's jobs: SDK results reach Unity through the native stand-in and UnitySendMessage. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class GangSDKUnityTest {
    /**
     * An invite with a nested extra object. The integer 7 must stay an integer, not text, both in
     * what is sent and in what is pushed back.
     */
    private static final String INVITE = "{\"title\":\"Raid\",\"content\":\"Join\",\"url\":\"u\",\"extra\":{\"room\":7}}";
    private GangServer server;

    @Before
    public void setUp() {
        server = TestSupport.server();
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.clearMessages();
        GangSDKUnity.initGangSDK(TestSupport.API_KEY);
    }

    /** Waits for the next message to object.method and answers its text. */
    private static String next(String objectMethod) {
        // For "GangSDKUnity.loginSuccessCallback" the prefix is
        // "GangSDKUnity|loginSuccessCallback|", and the answer is whatever follows it.
        String prefix = objectMethod.replace('.', '|') + "|";
        String[] found = new String[1];
        TestSupport.await(() -> {
            for (String m : UnityPlayer.messages()) {
                // If several recorded messages match, the last one seen wins.
                if (m.startsWith(prefix)) found[0] = m.substring(prefix.length());
            }
            return found[0] != null;
        });
        // Clearing everything, not only the match, also drops messages to other methods that
        // arrived meanwhile.
        UnityPlayer.clearMessages();
        return found[0];
    }

    private int login(String uid) {
        // The last argument is the extra JSON. A failed login shows up as next timing out on the
        // success message.
        GangSDKUnity.loginGangSDK(uid, "t", uid, 1, "", "{\"level\":3}");
        JsonObject user = JsonParser.parseString(next("GangSDKUnity.loginSuccessCallback")).getAsJsonObject();
        assertEquals(uid, user.get("gameuserid").getAsString());
        return user.get("userid").getAsInt();
    }

    @Test
    public void loginSendsTheUserOrTheFailure() {
        // With a wrong key, the failure text itself contains '|' separators after the prefix:
        // "com.qm.gangunitybridge|0|apikey error".
        GangSDKUnity.initGangSDK("wrong-key");
        GangSDKUnity.loginGangSDK("u-fail", "t", "n", 1, "", null);
        assertEquals("com.qm.gangunitybridge|0|apikey error", next("GangSDKUnity.loginFailureCallback"));
        // extra 不是 JSON：登录前就失败，Unity 仍收到失败回调
        GangSDKUnity.loginGangSDK("u-bad", "t", "n", 1, "", "not json");
        assertTrue(next("GangSDKUnity.loginFailureCallback").startsWith("com.qm.gangunitybridge|0|"));
        // Initialising again with the right key lets the next login succeed.
        GangSDKUnity.initGangSDK(TestSupport.API_KEY);
        login("u-ok");
    }

    @Test
    public void chatFriendsAndInvitesReachUnity() {
        int me = login("u-chat");
        GangSDKUnity.sendMessage("hi", 1);
        // Sending is refused with this text before the player belongs to a gang.
        assertEquals("not a gang member", next("GlobalListener.OnSendMessageCallback"));
        // The gang is made on the server directly, not through the bridge.
        server.call("CreateConsortiaService", me, Map.of("consortianame", "unity-gang"));
        GangSDKUnity.sendMessage("hello gang", 1);
        assertEquals("success", next("GlobalListener.OnSendMessageCallback"));
        GangSDKUnity.getMessageHistory(1, 20, 1);
        // The history comes back as JSON holding the message just sent.
        assertTrue(next("GlobalListener.OnReceivedGangSDKMessageHistroyCallback").contains("\"content\":\"hello gang\""));

        GangSDKUnity.getFriends();
        assertEquals("[]", next("GangSDKUnity.getFriendsSuccessCallback"));
        // u-friend must exist on the server before addFriend can find it by game user id. "nobody"
        // never logs in, so it is not found.
        int friend = server.call("LoginService", null, Map.of("gameuserid", "u-friend"))
                .getAsJsonObject("result").get("userid").getAsInt();
        GangSDKUnity.addFriend("u-friend");
        assertEquals("success", next("GangSDKUnity.addFriendSuccessCallback"));
        GangSDKUnity.addFriend("nobody");
        assertEquals("user not found", next("GangSDKUnity.addFriendFailureCallback"));
        GangSDKUnity.getFriends();
        assertTrue(next("GangSDKUnity.getFriendsSuccessCallback").contains("\"gameuserid\":\"u-friend\""));

        GangSDKUnity.sendInviteMessage("" + friend, INVITE);
        assertEquals("success", next("GangSDKUnity.sendInviteMessageSuccessCallback"));
        // org.json 的 extra 按其所含的 JSON 发出；推来的邀请里整数到 Unity 仍是整数
        String sent = server.find("friendmessage", "receiverid", friend).get("content").getAsString();
        assertTrue(sent, sent.contains("\"extra\":{\"room\":7}"));
        // Waits until the tested player has a push session on the server, so the pushed invite has
        // somewhere to go.
        TestSupport.await(() -> server.pomelo().sessions(me, false) > 0);
        server.call("SendFriendMessageService", friend, Map.of("receivers", "" + me, "messagetype", 3, "content", sent));
        assertTrue(next("GangSDKUnity.onReceivedGangFriendInvite").contains("\"extra\":{\"room\":7}"));
        GangSDKUnity.sendInviteMessage("" + friend, "not json");
        // Content that is not JSON fails before sending, with this text.
        assertEquals("消息初始化失败", next("GangSDKUnity.sendInviteMessageFailureCallback"));
    }

    @Test
    public void exitClosesTheScreensAndUnityHearsTheStop() {
        login("u-exit");
        GangSDKUnity.startGangSDK();
        Intent intent = shadowOf(UnityPlayer.currentActivity).getNextStartedActivity();
        assertEquals(XLGangChatActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<XLGangChatActivity> screen = Robolectric.buildActivity(XLGangChatActivity.class, intent).setup();
        GangSDKUnity.exitGangSDK();
        // exitGangSDK finishes the screen asynchronously. The empty stopedCallback message is read
        // after the screen is destroyed.
        TestSupport.await(() -> screen.get().isFinishing());
        screen.pause().stop().destroy();
        assertEquals("", next("GangSDKUnity.stopedCallback"));
    }
}
