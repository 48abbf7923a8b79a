/*
 * Drives the SDK's Java entry points in the order a game uses them: it registers a second player
 * straight on the server, inits and logs in, creates and searches a gang, chats, publishes a post,
 * adds that player as a friend and lists friends. Every request goes through call, which hands a
 * DataCallBack to the request, blocks until that callback fires and prints the outcome. The steps
 * therefore run strictly one after another, and each one sees the server state the previous step
 * left.
 */
package com.qm.gangsdk.example;

import com.qm.gangsdk.TestSupport;
import com.qm.gangsdk.core.GangSDKCore;
import com.qm.gangsdk.core.inner.common.utils.JsonUtil;
import com.qm.gangsdk.core.outer.common.callback.DataCallBack;
import com.qm.gangsdk.core.outer.manager.GangDynamicManager;
import com.qm.gangsdk.ui.GangSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import stubs.server.GangServer;

/**
 * The SDK's Java API the way a game calls it, against the stand-in gang server, printing each result.
 * Run: mvn -q test -Dtest=GangSDKExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class GangSDKExample {

    @Test
    public void run() {
        GangServer server = TestSupport.server();
        // another player the game knows, to have a friend to list
        Map<String, Object> dave = new HashMap<>();
        dave.put("gameuserid", "gamer-2");
        dave.put("nickname", "Dave");
        // Logging gamer-2 in directly on the server makes that player known, so
        // addFriendWithGameFriendId later has someone to find.
        server.call("LoginService", null, dave);

        GangSDK.getInstance().init(RuntimeEnvironment.getApplication(), TestSupport.API_KEY);
        Map<String, Object> extra = new HashMap<>();
        extra.put("level", 30);
        // extra carries game-side fields, here a level of 30, along with the login.
        call("login", cb -> GangSDK.getInstance().login("gamer-1", "token-1", "Carol", "2", "", extra, cb));
        call("createGang", cb -> GangSDKCore.getInstance().groupManager().createGang("Night Owls", null, "We play at night", cb));
        call("searchGang", cb -> GangSDKCore.getInstance().groupManager().searchGang("Night", 1, 10, cb));
        call("sendTextMessage", cb -> GangSDK.getInstance().chatManager().sendTextMessage("Hello, owls!", 1, cb));
        // the first text is what is published; no pictures
        call("publishDynamic", cb -> new GangDynamicManager().publishDynamic("Raid at nine tonight", null, 0, (String) null, cb));
        call("addFriendWithGameFriendId", cb -> GangSDK.getInstance().friendsManager().addFriendWithGameFriendId("gamer-2", cb));
        call("getFriendList", cb -> GangSDK.getInstance().friendsManager().getFriendList(cb));
    }

    /** Makes one SDK call, waits for its callback (on the main looper) and prints the result. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static void call(String name, Consumer<DataCallBack> request) {
        // A one-element array, because the anonymous callback can only capture effectively final
        // locals yet must still flag completion.
        boolean[] done = new boolean[1];
        request.accept(new DataCallBack() {
            @Override
            public void onSuccess(int status, String message, Object data) {
                System.out.println(name + ": status=" + status + " message=" + message + " data=" + JsonUtil.toJson(data));
                done[0] = true;
            }

            @Override
            public void onFail(String message) {
                System.out.println(name + " failed: " + message);
                done[0] = true;
            }
        });
        // Either callback ends the wait, so a failed step is printed and the run moves on to the
        // next step instead of stopping.
        TestSupport.await(() -> done[0]);
    }
}
