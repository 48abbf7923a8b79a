/*
 * Base class for the manager tests, with one GangServer shared by the class, a fresh SDK init
 * before each test and a logout after it. call, ok and fail turn the SDK's asynchronous
 * DataCallBack into a blocking answer. as, player and server reach the GangServer directly, either
 * to act as other players or to read stored rows.
 */
package com.qm.gangsdk.core;

import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.qm.gangsdk.TestSupport;
import com.qm.gangsdk.core.inner.manager.InnerGangCoreManager;
import com.qm.gangsdk.core.inner.task.TaskOnlineCountDown;
import com.qm.gangsdk.core.outer.common.callback.DataCallBack;
import com.qm.gangsdk.core.outer.common.entity.XLUserBean;
import com.qm.gangsdk.ui.GangSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import stubs.server.GangServer;

/** The manager tests against the stand-in server: SDK calls as one player, server.call as the others. */
public abstract class ServerTestBase {
    /**
     * Static, so every test in a class talks to the single server that startServer fetched.
     */
    static GangServer s;

    @BeforeClass
    public static void startServer() {
        s = TestSupport.server();
    }

    @Before
    public void initSdk() {
        // Runs before every test because each test gets a new Application, and the SDK must be
        // bound to it.
        GangSDK.getInstance().init(RuntimeEnvironment.getApplication(), TestSupport.API_KEY);
    }

    /** Leaves no session, network receiver or countdown to the next test (each test has its own Application). */
    @After
    public void logout() {
        InnerGangCoreManager.getInstance().logout();
        // The online countdown is a singleton that outlives the test instance, so it is cancelled
        // here as well as logging out.
        TaskOnlineCountDown.getInstance().cancelOnlineTimeCountDowntime();
    }

    /** One callback's answer: data on onSuccess, fail (message or "null") on onFail. */
    static final class Answer {
        Object data;
        /**
         * Holds String.valueOf(message), so a null failure message becomes "null" and still counts
         * as a failure.
         */
        String fail;
        /**
         * Both callbacks write data or fail first and set done last; await polls done.
         */
        boolean done;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    static Answer call(Consumer<DataCallBack> request) {
        Answer a = new Answer();
        request.accept(new DataCallBack() {
            @Override
            public void onSuccess(int status, String message, Object data) {
                a.data = data;
                a.done = true;
            }

            @Override
            public void onFail(String message) {
                a.fail = String.valueOf(message);
                a.done = true;
            }
        });
        TestSupport.await(() -> a.done);
        return a;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    static <T> T ok(Consumer<DataCallBack> request) {
        Answer a = call(request);
        // The assert message carries the failure text, for example "failed: user not found".
        assertTrue("failed: " + a.fail, a.fail == null);
        // Unchecked cast: the caller's target type decides T, so a wrong type only shows up as a
        // ClassCastException where the result is assigned.
        return (T) a.data;
    }

    @SuppressWarnings("rawtypes")
    static String fail(Consumer<DataCallBack> request) {
        Answer a = call(request);
        // Fails the test when the request succeeded; the returned text is what tests compare with
        // server messages.
        assertTrue("no failure", a.fail != null);
        return a.fail;
    }

    static XLUserBean login(String gameuserid) {
        return ok(cb -> GangSDK.getInstance().login(gameuserid, "token", gameuserid + "-nick", "1", null, null, cb));
    }

    static XLUserBean me() {
        return GangSDKCore.getInstance().userManager().getXlUserBean();
    }

    /** A second player's request on the server; key/value pairs as params; its result. */
    static JsonObject as(Integer userid, String service, Object... kv) {
        Map<String, Object> params = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            params.put((String) kv[i], kv[i + 1]);
        }
        JsonObject answer = s.call(service, userid, params);
        assertTrue(answer.toString(), answer.get("status").getAsInt() == 1);
        return answer.get("result").isJsonObject() ? answer.getAsJsonObject("result") : null;
    }

    static int player(String gameuserid) {
        // Logs a player in with a null userid on the server only, so the SDK session stays with
        // whoever called login; returns the new user id.
        return as(null, "LoginService", "gameuserid", gameuserid, "nickname", gameuserid + "-nick").get("userid").getAsInt();
    }

    static JsonObject server(String table, String key, Object value) {
        return s.find(table, key, value);
    }

    static String pngFile() throws IOException {
        // Writes four fixed bytes to a temp .png file and returns its path for updateHeadIcon.
        File f = File.createTempFile("icon", ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        }
        return f.getPath();
    }
}
