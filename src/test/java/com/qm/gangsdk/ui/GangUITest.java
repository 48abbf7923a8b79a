/*
 * Drives the GangSDK screens under Robolectric against the GangServer from TestSupport. The tested
 * player logs in through the SDK, other players act by calling server services directly, and the
 * test reads the text views the screens build. GangSDK start calls launch activities from a bare
 * host activity. open turns that started intent into a running screen and records it so tearDown
 * can destroy it. History is checked once loaded, live pushes are resent until seen, and taps on
 * special messages are checked through receiverManager listeners.
 */
package com.qm.gangsdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.qm.gangsdk.TestSupport;
import com.qm.gangsdk.core.GangSDKCore;
import com.qm.gangsdk.core.outer.common.callback.DataCallBack;
import com.qm.gangsdk.core.outer.common.entity.XLGangFriendFollowGameBean;
import com.qm.gangsdk.core.outer.common.entity.XLGangInfoBean;
import com.qm.gangsdk.core.outer.common.entity.XLMessageSpecialBean;
import com.qm.gangsdk.core.outer.common.entity.XLUserBean;
import com.qm.gangsdk.ui.utils.XLActivityManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.server.GangServer;

@RunWith(RobolectricTestRunner.class)
public class GangUITest {
    /**
     * Special messages carry this JSON. The screens render it as title and content, as "[T] C" in
     * gang chat and "[邀请] T C" in friend chat, and the tap event carries its url and content.
     */
    private static final String SPECIAL = "{\"title\":\"T\",\"content\":\"C\",\"url\":\"u\"}";
    private GangServer server;
    private Activity host;
    /**
     * Every controller built by open, so tearDown can destroy those still alive.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() {
        server = TestSupport.server();
        GangSDK.getInstance().init(RuntimeEnvironment.getApplication(), TestSupport.API_KEY);
        // A bare activity used only as the caller of startUI and startFriendUI; open reads the
        // intents it started.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Screens left open would keep the last-screen rule from firing in a later test. */
    @After
    public void tearDown() {
        for (ActivityController<?> screen : screens) {
            if (!screen.get().isDestroyed()) {
                screen.pause().stop().destroy();
            }
        }
    }

    @Test
    public void gangChatShowsHistoryLiveAndSentMessagesAndSpecialTapPosts() throws Exception {
        login("ui-leader");
        List<XLGangInfoBean> gang = new ArrayList<>();
        GangSDKCore.getInstance().groupManager().createGang("ui-gang", null, "d", callback(gang));
        TestSupport.await(() -> !gang.isEmpty());
        int member = player("ui-member");
        // The member applies to the leader's new gang, so its messages with chattype 1 appear in
        // that gang's chat screen.
        call("ConsortiaApplicationService", member, "consortiaid", gang.get(0).getConsortiaid());
        // Both messages are sent before the screen opens, so they can only come back as history.
        // Messagetype 3 marks the special one, whose content is the SPECIAL JSON.
        call("SendMessageService", member, "chattype", 1, "messagetype", 1, "content", "old");
        call("SendMessageService", member, "chattype", 1, "messagetype", 3, "content", SPECIAL);

        GangSDK.getInstance().startUI(host);
        XLGangChatActivity chat = open(XLGangChatActivity.class).get();
        // Rows read as "sender: text". Waiting here covers the history request completing.
        TestSupport.await(() -> texts(chat.messageLayout).contains("ui-member: old"));

        List<XLMessageSpecialBean> clicked = new ArrayList<>();
        GangSDK.getInstance().receiverManager().addReceiveClickedSpecialMessageListener(this, clicked::add);
        // settle gives the subscription time to take effect before the tap posts the event.
        settle();
        find(chat.messageLayout, "ui-member: [T] C").performClick();
        TestSupport.await(() -> clicked.size() == 1);
        assertEquals("u", clicked.get(0).getUrl());
        // A plain text row gets no click listener; only the special row is tappable.
        assertFalse(find(chat.messageLayout, "ui-member: old").hasOnClickListeners());

        // Sent after the screen is open, so this message can only appear by push, not as history.
        sendUntilSeen(() -> call("SendMessageService", member, "chattype", 1, "messagetype", 1, "content", "live"),
                () -> texts(chat.messageLayout).contains("ui-member: live"));

        // Sending from the screen must show the leader's own message and empty the input box.
        chat.editText.setText("mine");
        chat.sendButton.performClick();
        TestSupport.await(() -> texts(chat.messageLayout).contains("ui-leader: mine"));
        assertEquals("", chat.editText.getText().toString());
    }

    @Test
    public void friendScreenListsFriendsShowsChatAndPostsFollowAndInviteTaps() throws Exception {
        XLUserBean me = login("ui-me");
        int friend = player("ui-friend");
        // The server makes ui-friend a friend of the tested player, and the special message is
        // sent before the friend screen opens.
        call("AddFriendService", me.getUserid(), "friendid", friend);
        call("SendFriendMessageService", friend, "receivers", "" + me.getUserid(), "messagetype", 3, "content", SPECIAL);

        GangSDK.getInstance().startFriendUI(host);
        XLFriendActivity screen = open(XLFriendActivity.class).get();
        TestSupport.await(() -> !texts(screen.contentLayout).isEmpty());

        List<XLGangFriendFollowGameBean> follows = new ArrayList<>();
        List<XLMessageSpecialBean> invites = new ArrayList<>();
        GangSDK.getInstance().receiverManager().addReceiveGangFriendFollowGameListener(this, follows::add);
        GangSDK.getInstance().receiverManager().addReceiveClickedGangFriendInviteListtener(this, invites::add);
        settle();
        // The first row is the only friend. The test treats child 1 as the follow-game button and
        // child 0 as the opener of the chat with that friend.
        ViewGroup row = (ViewGroup) screen.contentLayout.getChildAt(0);
        row.getChildAt(1).performClick();
        TestSupport.await(() -> follows.size() == 1);
        // The follow event carries the friend's server user id.
        assertEquals(friend, (int) follows.get(0).getFriendid());

        row.getChildAt(0).performClick();
        // Opening the chat loads the earlier invite as history, shown with the [邀请] prefix.
        TestSupport.await(() -> texts(screen.contentLayout).contains("ui-friend: [邀请] T C"));
        find(screen.contentLayout, "ui-friend: [邀请] T C").performClick();
        TestSupport.await(() -> invites.size() == 1);
        assertEquals("C", invites.get(0).getContent());

        // This friend message is sent after the chat is open, so it arrives by push.
        sendUntilSeen(() -> call("SendFriendMessageService", friend, "receivers", "" + me.getUserid(), "messagetype", 1, "content", "hey"),
                () -> texts(screen.contentLayout).contains("ui-friend: hey"));
    }

    @Test
    public void finishAllClosesEveryScreenAndTheLastOnePostsUIFinish() throws Exception {
        List<Object> finished = new ArrayList<>();
        // The listener is subscribed and settled before any screen exists, so the single finish
        // event cannot be missed.
        GangSDK.getInstance().receiverManager().addReceiveGangUIFinishListener(this, finished::add);
        settle();
        ActivityController<XLGangChatActivity> chat = Robolectric.buildActivity(XLGangChatActivity.class).setup();
        ActivityController<XLFriendActivity> friends = Robolectric.buildActivity(XLFriendActivity.class).setup();

        // finishAllActivity marks both screens finishing at once. The finish event waits for the
        // last destroy: destroying chat alone leaves finished empty even after the main looper
        // drains.
        XLActivityManager.getInstance().finishAllActivity();
        assertTrue(chat.get().isFinishing() && friends.get().isFinishing());
        chat.pause().stop().destroy();
        idle();
        assertTrue(finished.isEmpty());
        friends.pause().stop().destroy();
        TestSupport.await(() -> finished.size() == 1);
    }

    // ---- helpers ----

    /** The screen the host's GangSDK call started, built from that intent. */
    private <T extends Activity> ActivityController<T> open(Class<T> cls) {
        // getNextStartedActivity pops the intent the SDK started from host. Checking its class
        // catches a start of the wrong screen.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // Building from that intent hands the SDK's extras to the screen as a real launch would.
        ActivityController<T> screen = Robolectric.buildActivity(cls, intent).setup();
        screens.add(screen);
        return screen;
    }

    private XLUserBean login(String uid) {
        List<XLUserBean> user = new ArrayList<>();
        GangSDK.getInstance().login(uid, "t", uid, "1", null, null, callback(user));
        TestSupport.await(() -> !user.isEmpty());
        return user.get(0);
    }

    /** A second player, logged in on the server. */
    private int player(String uid) {
        // The LoginService answer holds the new user's id under result.userid. This player gets no
        // SDK session and acts only through call.
        return call("LoginService", null, "gameuserid", uid, "nickname", uid).getAsJsonObject("result").get("userid").getAsInt();
    }

    /**
     * Turns alternating key and value arguments into a map, so ("chattype", 1, "content", "old")
     * gives {chattype=1, content=old}. It fails the test unless status is 1, showing the whole
     * answer.
     */
    private JsonObject call(String service, Integer userid, Object... keyValues) {
        Map<String, Object> params = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put((String) keyValues[i], keyValues[i + 1]);
        }
        JsonObject answer = server.call(service, userid, params);
        assertEquals(answer.toString(), 1, answer.get("status").getAsInt());
        return answer;
    }

    /** Pushes may come before the push connection is up: the second player sends again until one arrives. */
    private static void sendUntilSeen(Runnable send, BooleanSupplier seen) throws Exception {
        // Up to 20 sends, each followed by up to 50 rounds of draining the main looper and
        // sleeping 10 ms, so about half a second per send. It stops as soon as the text is seen,
        // so extra copies only arrive if several sends went out first.
        for (int i = 0; i < 20 && !seen.getAsBoolean(); i++) {
            send.run();
            for (int j = 0; j < 50 && !seen.getAsBoolean(); j++) {
                idle();
                Thread.sleep(10);
            }
        }
        assertTrue(seen.getAsBoolean());
    }

    /**
     * Collects the success data into a list that await can poll. A failure throws an
     * AssertionError with the server message, and the awaited list stays empty.
     */
    private static <T> DataCallBack<T> callback(List<T> into) {
        return new DataCallBack<T>() {
            @Override
            public void onSuccess(int status, String message, T data) {
                into.add(data);
            }

            @Override
            public void onFail(String message) {
                throw new AssertionError(message);
            }
        };
    }

    /**
     * Collects, depth first and in layout order, the text of every TextView below group,
     * flattening nested groups in place.
     */
    private static List<String> texts(ViewGroup group) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView) {
                texts.add(((TextView) child).getText().toString());
            } else if (child instanceof ViewGroup) {
                texts.addAll(texts((ViewGroup) child));
            }
        }
        return texts;
    }

    private static View find(ViewGroup group, String text) {
        // The index is taken over the flattened texts but applied to group's direct children. It
        // picks the right child only when every direct child before it contributes exactly one
        // text.
        int i = texts(group).indexOf(text);
        assertTrue(text + " in " + texts(group), i >= 0);
        return group.getChildAt(i);
    }

    private static void idle() {
        // Runs the tasks already posted to the main looper, where the screens update their views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The bus subscribes on the io scheduler: give it a moment before posting. */
    private static void settle() throws InterruptedException {
        Thread.sleep(100);
    }
}
