/*
 * Plays a whole session through the Unity bridge. Bob is set up directly on the server, then Alice
 * goes through GangSDKUnity for init, login, gang chat, friends, invites, the SDK screens, kick
 * and dissolution, and finally the asset-pack calls. Each bridge call is followed by an await on
 * the Unity method name its answer should arrive on. UnityPlayer keeps every message as a
 * |-separated string with the method name in the second field and the payload in the third, and
 * count and last split on that. Server calls go through result, which throws unless status is 1,
 * so a failed setup step stops the run at once.
 */
package com.unity3d.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.play.core.assetpacks.AssetPackManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qm.gangsdk.TestSupport;
import com.qm.gangsdkunity.GangSDKUnity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.server.GangServer;

/**
 * Unity's part, played under Robolectric: the Unity activity, the bridge calls a game's C# scripts make, and the
 * asset-pack calls of the player's wrapper `a`. A second player (Bob) acts on the stand-in gang server so pushes come.
 * Every message that reaches Unity is printed by UnityPlayer.UnitySendMessage.
 * Run: mvn -q test -Dtest=UnityHostExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class UnityHostExample {
    /**
     * Valid JSON, sent both by Bob and by Alice, in contrast to the "not json" text that must end
     * in the failure callback.
     */
    private static final String INVITE = "{\"title\":\"Raid\",\"content\":\"Join my raid\",\"url\":\"game://raid/7\",\"extra\":{\"room\":7}}";
    private GangServer server;
    private Activity unity;

    @Test
    public void run() throws Exception {
        server = TestSupport.server();
        unity = Robolectric.buildActivity(Activity.class).setup().get();
        // Points UnityPlayer at this activity and empties its message log, so every count below
        // starts from zero.
        UnityPlayer.currentActivity = unity;
        UnityPlayer.clearMessages();

        // Bob, the second player, logs in on the server and founds a gang
        int bob = result(server.call("LoginService", null, params("gameuserid", "bob", "nickname", "Bob"))).get("userid").getAsInt();
        int gang = result(server.call("CreateConsortiaService", bob, params("consortianame", "Lions", "declaration", "Roar"))).get("consortiaid").getAsInt();

        title("init and login");
        GangSDKUnity.initGangSDK(TestSupport.API_KEY);
        // The last argument is the extra data as JSON text, and it may contain nested objects.
        GangSDKUnity.loginGangSDK("alice", "token-1", "Alice", 1, "", "{\"level\":12,\"vip\":{\"rank\":2}}");
        await("loginSuccessCallback", 1);
        // Alice's own userid is taken from the payload of the last loginSuccessCallback message.
        int me = JsonParser.parseString(last("loginSuccessCallback")).getAsJsonObject().get("userid").getAsInt();
        // Waits for exactly one push session for Alice, so pushes triggered by Bob have somewhere
        // to go before he acts.
        TestSupport.await(() -> server.pomelo().sessions(me, true) == 1);

        title("gang chat");
        // Alice joins Bob's gang (in a game this happens in the SDK's screens; here straight on the server)
        result(server.call("ConsortiaApplicationService", me, params("consortiaid", gang, "note", "hi")));
        result(server.call("SendMessageService", bob, params("chattype", 1, "messagetype", 1, "content", "Welcome, Alice!")));
        // Counts are cumulative since the log was cleared, so a count of 1 means the first message
        // to that method.
        await("OnConsortiaMessageReceived", 1);
        GangSDKUnity.sendMessage("Thanks, Bob!", 1);
        await("OnSendMessageCallback", 1);
        GangSDKUnity.getMessageHistory(1, 20, 1);
        await("OnReceivedGangSDKMessageHistroyCallback", 1);

        title("friends");
        GangSDKUnity.addFriend("bob");
        await("addFriendSuccessCallback", 1);
        GangSDKUnity.getFriends();
        await("getFriendsSuccessCallback", 1);
        // receivers is a string of user ids; messagetype 1 arrives as OnFrientMessageReceived,
        // while 3 with the invite JSON arrives as onReceivedGangFriendInvite.
        result(server.call("SendFriendMessageService", bob, params("receivers", "" + me, "messagetype", 1, "content", "Hi friend")));
        await("OnFrientMessageReceived", 1);
        result(server.call("SendFriendMessageService", bob, params("receivers", "" + me, "messagetype", 3, "content", INVITE)));
        await("onReceivedGangFriendInvite", 1);
        GangSDKUnity.sendInviteMessage("" + bob, INVITE);
        await("sendInviteMessageSuccessCallback", 1);
        GangSDKUnity.sendInviteMessage("" + bob, "not json");
        await("sendInviteMessageFailureCallback", 1);

        title("SDK screens");
        GangSDKUnity.startGangSDK();
        // The bridge call only starts an activity from the Unity activity; open builds that
        // started screen so it actually runs.
        ActivityController<?> gangScreen = open();
        GangSDKUnity.startFriendGangSDK();
        ActivityController<?> friendScreen = open();
        GangSDKUnity.exitGangSDK();
        // Both screens must be finishing after exitGangSDK before they are destroyed below.
        TestSupport.await(() -> gangScreen.get().isFinishing() && friendScreen.get().isFinishing());
        // Android destroys the finished screens; the last one closing tells Unity
        gangScreen.pause().stop().destroy();
        friendScreen.pause().stop().destroy();
        await("stopedCallback", 1);

        title("kick and dissolution");
        result(server.call("KickConsortiaService", bob, params("kickuserid", me, "reason", "test")));
        await("OnReceiveKickout", 1);
        // Alice rejoins after the kick, so the dissolution has a member to notify.
        result(server.call("ConsortiaApplicationService", me, params("consortiaid", gang, "note", "again")));
        result(server.call("DissolvedConsortiaService", bob, params()));
        await("OnReceiveGangDissolved", 1);

        assetPacks();
        // The total covers every step, because the log was only cleared at the start.
        System.out.println("== " + UnityPlayer.messages().size() + " messages reached Unity");
    }

    /** The asset-pack calls Unity makes through `a` on the Play asset delivery stand-in. */
    private void assetPacks() {
        title("asset packs");
        // Sizes are in bytes; the download line awaited below expects levels to reach 4000000 of
        // 4000000.
        AssetPackManager.addPack("levels", 4_000_000);
        AssetPackManager.addPack("music", 1_000_000);
        d packs = a.a(unity);
        List<String> seen = new ArrayList<>();

        packs.a(new String[]{"levels", "music"}, (total, names, statuses, errors) -> print(seen, "states total=" + total
                + " names=" + Arrays.toString(names) + " statuses=" + Arrays.toString(statuses) + " errors=" + Arrays.toString(errors)));
        // This request mixes a registered pack with "nosuch", which was never added.
        packs.a(new String[]{"levels", "nosuch"}, (total, names, statuses, errors) -> print(seen, "states total=" + total
                + " names=" + Arrays.toString(names) + " statuses=" + Arrays.toString(statuses) + " errors=" + Arrays.toString(errors)));
        // Waits for two printed lines, one expected from each request above.
        TestSupport.await(() -> seen.size() == 2);

        Object listener = packs.a((name, status, total, done, percent, error) ->
                print(seen, "listener " + name + " status=" + status + " " + done + "/" + total));
        IAssetPackManagerDownloadStatusCallback download = (name, status, total, done, percent, error) ->
                print(seen, "download " + name + " status=" + status + " " + done + "/" + total + " " + percent + "% error=" + error);
        packs.a(new String[]{"levels"}, download);
        // The exact line expected once levels is complete: status 4, all 4000000 bytes, 100% and
        // error 0.
        TestSupport.await(() -> seen.contains("download levels status=4 4000000/4000000 100% error=0"));
        print(seen, "location of levels: " + packs.a("levels"));

        packs.a(new String[]{"music"}, download);
        packs.a(new String[]{"music"});
        // Waits until the newest printed line reports music with status 6.
        TestSupport.await(() -> seen.get(seen.size() - 1).startsWith("download music status=6"));

        packs.b("levels");
        // The quotes make an empty location visible in the output.
        print(seen, "removed levels, location now: \"" + packs.a("levels") + "\"");
        packs.a(listener);

        boolean[] answered = new boolean[1];
        // answered is set from inside the lambda, which is why it is held in a one-element array.
        packs.a(unity, ok -> {
            answered[0] = true;
            print(seen, "mobile data confirmed: " + ok);
        });
        TestSupport.await(() -> answered[0]);
    }

    /** The screen Unity's call started, created by "Android" from its intent. */
    private ActivityController<?> open() throws ClassNotFoundException {
        // Robolectric records activities started from unity instead of launching them; the next
        // recorded intent is the screen the bridge call asked for.
        Intent intent = shadowOf(unity).getNextStartedActivity();
        // The class comes from the intent's component name and must be an Activity, or asSubclass
        // throws ClassCastException.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("   (Android opens " + screen.getSimpleName() + ")");
        // setup drives the screen through create, start and resume with the original intent.
        return Robolectric.buildActivity(screen, intent).setup();
    }

    private static void print(List<String> seen, String line) {
        // Every line is kept in seen so that the waits in assetPacks can test for it.
        seen.add(line);
        System.out.println("AssetPack " + line);
    }

    private static void title(String title) {
        System.out.println("== " + title);
    }

    /** Waits until Unity has had `count` messages to this method. */
    private static void await(String method, int count) {
        TestSupport.await(() -> count(method) >= count);
    }

    private static int count(String method) {
        int n = 0;
        for (String m : UnityPlayer.messages()) {
            // The split limit of 3 keeps any | inside the payload within the third part, while the
            // method is always the second part.
            if (m.split("\\|", 3)[1].equals(method)) n++;
        }
        return n;
    }

    private static String last(String method) {
        String found = null;
        for (String m : UnityPlayer.messages()) {
            String[] parts = m.split("\\|", 3);
            // Later matches overwrite earlier ones, so the last message wins; the result is null
            // if there is none.
            if (parts[1].equals(method)) found = parts[2];
        }
        return found;
    }

    private static JsonObject result(JsonObject answer) {
        // Any status other than 1 throws, with the whole answer as the message.
        if (answer.get("status").getAsInt() != 1) throw new IllegalStateException(answer.toString());
        // A result that is not an object, such as null or a number, becomes an empty object, so
        // callers can still call get on it.
        return answer.get("result").isJsonObject() ? answer.getAsJsonObject("result") : new JsonObject();
    }

    private static Map<String, Object> params(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        // Reads the arguments as key, value pairs; keys must be Strings, and an odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < keyValues.length; i += 2) map.put((String) keyValues[i], keyValues[i + 1]);
        return map;
    }
}
