/*
 * Tests GangSDK login and GangUserManager against the GangServer routes. The areas covered are the
 * game config that login needs first, repeated logins and user info reads, API key checks, profile
 * edits, message notifications, and the apply, invite and quit flow. Each test logs in with its
 * own game user id, so rows on the shared server stay apart, and ServerTestBase.logout clears the
 * session between tests. Two steps change global state, ApiService.HOST and the API key, and
 * restore it in finally blocks so that later calls still reach the server.
 */
package com.qm.gangsdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonParser;
import com.qm.gangsdk.TestSupport;
import com.qm.gangsdk.core.inner.common.http.ApiService;
import com.qm.gangsdk.core.outer.common.entity.XLGangApplyListBean;
import com.qm.gangsdk.core.outer.common.entity.XLGangCenterMessageBean;
import com.qm.gangsdk.core.outer.common.entity.XLGangInfoBean;
import com.qm.gangsdk.core.outer.common.entity.XLGangInviteListBean;
import com.qm.gangsdk.core.outer.common.entity.XLUploadImageBean;
import com.qm.gangsdk.core.outer.common.entity.XLUserBean;
import com.qm.gangsdk.core.outer.common.entity.XLUserInfoBean;
import com.qm.gangsdk.core.outer.manager.GangUserManager;
import com.qm.gangsdk.ui.GangSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.List;

import stubs.server.GangServer;
import stubs.server.UserRoutes;

@RunWith(RobolectricTestRunner.class)
public class GangUserTest extends ServerTestBase {
    private final GangUserManager users = GangSDKCore.getInstance().userManager();

    @Test
    public void loginAndAnswerRules() throws Exception {
        // 游戏配置先于登录：配置失败时不发登录请求
        s.route("QueryGameConfigService", r -> {
            // Throwing GangServer.Fail makes the config route answer with this message, which
            // login passes to onFail.
            throw new GangServer.Fail("config off");
        });
        assertEquals("config off", fail(cb -> GangSDK.getInstance().login("u-cfg", "t", "n", "1", null, null, cb)));
        // There is no user row for u-cfg, so the login request was never sent after the config
        // failed.
        assertNull(server("user", "gameuserid", "u-cfg"));
        // Restores a working config so that the logins below succeed; its speak_task_num of 3 is
        // read back through groupManager.
        s.route("QueryGameConfigService", r -> JsonParser.parseString("{\"gameconfig\":{\"speak_task_num\":3}}"));

        XLUserBean a = login("u-a");
        assertEquals("u-a-nick", a.getNickname());
        assertEquals(3, GangSDKCore.getInstance().groupManager().getGameConfigEntity().getGameconfig().getSpeak_task_num());
        String host = ApiService.HOST;
        // Binding port 0 gets a free port, and closing the socket at once leaves HOST pointing at
        // a port with no listener, so any real request fails at transport level.
        try (ServerSocket closed = new ServerSocket(0)) {
            ApiService.HOST = "http://127.0.0.1:" + closed.getLocalPort() + "/";
        }
        try {
            // 同一用户从缓存回答，不发请求；传输错误走 onFail
            assertEquals(a.getUserid(), login("u-a").getUserid());
            // The failure text is not checked; the point is only that a transport error arrives
            // through onFail and does not throw or hang.
            fail(cb -> users.getGangUserInfo("u-a", cb));
        } finally {
            ApiService.HOST = host;
        }
        // HOST is restored by now, so this login for a new game user id reaches the server and
        // gets its own user id.
        assertNotEquals(a.getUserid(), login("u-b").getUserid());
        assertEquals("user not found", fail(cb -> users.getGangUserInfo("nobody", cb)));
        // Re-initializing with a wrong key makes the server answer "apikey error". The finally
        // block puts TestSupport.API_KEY back, because initSdk only runs again before the next
        // test.
        GangSDK.getInstance().init(RuntimeEnvironment.getApplication(), "bad-key");
        try {
            assertEquals("apikey error", fail(cb -> users.getGangUserInfo("u-a", cb)));
        } finally {
            GangSDK.getInstance().init(RuntimeEnvironment.getApplication(), TestSupport.API_KEY);
        }
    }

    @Test
    public void profileAndNotifications() throws Exception {
        login("u-c");
        XLUserInfoBean info = ok(cb -> users.getGangUserInfo("u-c", cb));
        // The info fetched for the logged-in game user id carries the same server user id as the
        // cached bean.
        assertEquals(me().getUserid(), info.getUserid());
        ok(cb -> users.updateNickName("u-c-new", cb));
        assertEquals("u-c-new", me().getNickname());
        // The rename shows up both in the local bean and in the server's user row.
        assertEquals("u-c-new", server("user", "gameuserid", "u-c").get("nickname").getAsString());
        String png = pngFile();
        XLUploadImageBean icon = ok(cb -> users.updateHeadIcon(png, cb));
        // Only the suffix of the URL the server returns is checked, not the name of the uploaded
        // temp file.
        assertTrue(icon.getIconurl().endsWith("android.png"));

        // UserRoutes.notify stores a notification for this user on the server and returns its id,
        // which is used below to mark it read and then delete it.
        int id = UserRoutes.notify(s, me().getUserid(), "welcome");
        List<XLGangCenterMessageBean> list = ok(cb -> users.getMessageNotificationList(cb));
        assertEquals("welcome", list.get(0).getContent());
        ok(cb -> users.updateMessageNotificationStateRead(id, cb));
        list = ok(cb -> users.getMessageNotificationList(cb));
        assertEquals(1, list.get(0).getIsread());
        ok(cb -> users.deleteMessageNotification(id, cb));
        list = ok(cb -> users.getMessageNotificationList(cb));
        assertTrue(list.isEmpty());
    }

    @Test
    public void applyInviteAndQuit() {
        int owner = player("u-owner");
        // The owner creates the gang and turns on approval directly on the server, so u-d is the
        // only player going through the SDK.
        int gang = as(owner, "CreateConsortiaService", "consortianame", "Owls").get("consortiaid").getAsInt();
        as(owner, "SetJoinConsortiaIsNeedApproveService", "isneedapprove", 1);
        login("u-d");
        // 需审核：result 为 null，不加入
        assertNull(ok(cb -> users.applyJoinGang(gang, "let me in", cb)));
        // While the application waits, the cached user has no gang.
        assertNull(me().getConsortiaid());
        List<XLGangApplyListBean> applied = ok(cb -> users.getGangApplyList(cb));
        ok(cb -> users.cancelApplyJoinGang(applied.get(0).getApplicationid(), cb));
        assertTrue(((List<?>) ok(cb -> users.getGangApplyList(cb))).isEmpty());
        ok(cb -> users.applyJoinGang(gang, "again", cb));
        // The application id is looked up in the server row by gang name, because the owner
        // approves by that id.
        int application = server("application", "consortianame", "Owls").get("applicationid").getAsInt();
        // u-d only learns of the approval through the onApprove push, so the next line polls the
        // cached bean instead of asserting at once.
        as(owner, "ConsortiaApplicationApproveService", "applicationid", application, "status", 1);
        TestSupport.await(() -> Integer.valueOf(gang).equals(me().getConsortiaid())); // onApprove
        ok(cb -> users.quitGang(cb));
        assertNull(me().getConsortiaid());
        assertTrue(!server("user", "gameuserid", "u-d").has("consortiaid"));

        // 邀请：拒绝不加入，同意加入
        for (int status : new int[]{2, 1}) {
            // The owner sends a fresh invite by nickname in each round, so both status 2 (refuse)
            // and status 1 (accept) find an invite at the head of the list.
            as(owner, "ConsortiaVisitService", "nickname", "u-d-nick");
            List<XLGangInviteListBean> invites = ok(cb -> users.getGangInviteList(cb));
            XLGangInviteListBean v = invites.get(0);
            assertEquals("u-owner-nick", v.getNickname());
            XLGangInfoBean joined = ok(cb -> users.dealGangInvitation(v.getVisitid(), status, v.getMessageid(), cb));
            // On refusal both the bean's gang and the returned bean are null; on acceptance both
            // equal gang.
            assertEquals(status == 1 ? Integer.valueOf(gang) : null, me().getConsortiaid());
            assertEquals(status == 1 ? Integer.valueOf(gang) : null, joined == null ? null : joined.getConsortiaid());
        }
        // The call goes through s.call instead of as(), because as() asserts status 1 and this
        // answer is a refusal; only its message is checked.
        assertEquals("the owner must transfer or dissolve the gang", s.call("LeftConsortiaService", owner, null).get("message").getAsString());
        // u-d leaves, so the join without approval below starts from outside the gang.
        ok(cb -> users.quitGang(cb));
        // 免审核：直接加入并返回帮会
        as(owner, "SetJoinConsortiaIsNeedApproveService", "isneedapprove", 0);
        XLGangInfoBean joined = ok(cb -> users.applyJoinGang(gang, null, cb));
        // A membernum of 2 counts the owner plus u-d.
        assertEquals(2, joined.getMembernum());
        assertEquals(Integer.valueOf(gang), me().getConsortiaid());
    }
}
